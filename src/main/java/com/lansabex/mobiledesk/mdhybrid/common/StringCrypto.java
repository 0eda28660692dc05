/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as uppercase hex. Both
 * directions derive the key from the given string in the same way: the string's bytes seed a
 * SHA1PRNG SecureRandom, and a KeyGenerator draws a 256-bit key from it. Cipher is then run with
 * the provider's default AES transformation. Strings become bytes with the platform default
 * charset in both directions.
 */
package com.lansabex.mobiledesk.mdhybrid.common;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class StringCrypto
{

	public static String encryptString(String encryptionKey, String input) throws Exception{
		 byte[] rawKey = getRawKey(encryptionKey.getBytes());
		 byte[] result = encryptAes(rawKey, input.getBytes());
		 return bytesToHex(result);
	}
	
	public static String decryptString(String encryptionKey, String input) throws Exception{
		 byte[] rawKey = getRawKey(encryptionKey.getBytes());
		 byte[] enc = hexToBytes(input);
		 byte[] result = decryptAes(rawKey, enc);
		 return new String(result);
	}
	
	private static byte[] getRawKey( byte[] seed ) throws Exception
	{
	    KeyGenerator kgen = KeyGenerator.getInstance("AES");
	    SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
	    sr.setSeed(seed);
	    // The SecureRandom is seeded before this call and supplies the randomness for the 256-bit
	    // key, so getEncoded returns 32 bytes.
	    kgen.init(256, sr);
	    SecretKey skey = kgen.generateKey();
	    byte[] raw = skey.getEncoded();
	    return raw;
	}

	private static byte[] encryptAes(byte[] raw, byte[] clear) throws Exception
	{
	    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	    byte[] encrypted = cipher.doFinal(clear);
	    return encrypted;
	}

	private static byte[] decryptAes(byte[] raw, byte[] encrypted) throws Exception
	{
	    SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
	    Cipher cipher = Cipher.getInstance("AES");
	    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
	    byte[] decrypted = cipher.doFinal(encrypted);
	    return decrypted;
	}

	public static String toHex(String txt) {
	  return bytesToHex(txt.getBytes());
	}
	
	public static String hexToString(String hex) {
	  return new String(hexToBytes(hex));
	}

	/**
	 * Reads length/2 two-digit pairs and ignores an odd last character. "FF" parses as 255 and
	 * byteValue turns it into -1. A non-hex digit throws NumberFormatException.
	 */
	public static byte[] hexToBytes(String hex) {
	  int len = hex.length() / 2;
	  byte[] result = new byte[len];
	  for (int i = 0; i < len; i++)
	    result[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
	  return result;
	}

	public static String bytesToHex(byte[] data) {
	    // A null array gives the empty string, and an empty array also gives "" through the loop.
	    if(data==null) {
	        return "";
	    } else {
	        int len = data.length;
	        StringBuffer str_buffer = new StringBuffer(2 * len);
	        for(int i=0; i<len; i++) {
	        	byte_2_hex(str_buffer, data[i]);
	        }
	        return str_buffer.toString();
	    }
	}
	
	private static final String HEX_CHARS = "0123456789ABCDEF";
	private static void byte_2_hex(StringBuffer buf, byte data) {
	    // For the byte -1, data>>4 is still -1, but masking with 0x0F gives 15, so both digits are
	    // F.
	    buf.append(HEX_CHARS.charAt((data >> 4) & 0x0F)).append(HEX_CHARS.charAt(data & 0x0F));
	}
}
