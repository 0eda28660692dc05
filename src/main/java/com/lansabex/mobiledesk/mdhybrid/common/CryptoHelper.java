/*
 * Static helpers for uppercase hex conversion, AES encryption keyed by an app package name, and
 * MD5 digests. AES and MD5 output is passed through Base64String, and aesDecrypt only reverses
 * aesEncrypt when it is given the same package name. UTF-8 is used for message text everywhere
 * except the hex string helpers, which use the platform default charset.
 */
package com.lansabex.mobiledesk.mdhybrid.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoHelper {
    private static final byte[] KEY_BYTES = new byte[] {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    private static final String HEX_CHARS = "0123456789ABCDEF";

    public static String hexEncodeString(final String data) {
        return CryptoHelper.bytesToHex(data.getBytes());
    }

    public static String hexDecodeToString(final String data) {
        return new String(CryptoHelper.hexToBytes(data));
    }

    /**
     * Returns null if UTF-8 is unavailable, which callers pass straight on.
     */
    private static byte[] getUtf8Bytes(final String data) {
        try {
            return data.getBytes("UTF-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String toUtf8String(final byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] hexToBytes(final String hex) {
        // An odd-length input drops its last character; for example, "0A1" gives a single byte,
        // 0x0A.
        final int length = hex.length() / 2;
        final byte[] buffer = new byte[length];
        for(int i = 0; i < length; i++) {
            // byteValue wraps values above 127, so "FF" becomes -1.
            buffer[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }

        return buffer;
    }

    public static String bytesToHex(final byte[] data) {
        if(null == data) {
            return "";
        }

        final StringBuffer buffer = new StringBuffer(2 * data.length);
        for(int i = 0; i < data.length; i++) {
            appendHexByte(buffer, data[i]);
        }

        return buffer.toString();
    }

    private static void appendHexByte(final StringBuffer buffer, final byte value) {
        // Masking after the shift strips sign extension; for example, byte 0xAB (-85) gives digit
        // 10 ('A') from the high nibble and 11 ('B') from the low nibble.
        buffer.append(HEX_CHARS.charAt((value >> 4) & 0x0F)).append(HEX_CHARS.charAt(value & 0x0F));
    }

    public static String aesEncrypt(final String message, final String packageName) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");

        final byte[] iv = new byte[16];
        final byte[] temp = getUtf8Bytes(packageName);
        // Copies at most 16 UTF-8 bytes of the package name and leaves the rest zero; for example,
        // "com.a" fills bytes 0-4.
        final int length = (temp.length > iv.length ? iv.length : temp.length);
        System.arraycopy(temp, 0, iv, 0, length);

        // The same 16 bytes serve as both the AES-128 key and the IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(iv, "AES"), new IvParameterSpec(iv));
        return Base64String.encode(cipher.doFinal(getUtf8Bytes(message)));
    }

    public static String aesDecrypt(final String message, final String packageName) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/CFB/PKCS5Padding");

        final byte[] iv = new byte[16];
        final byte[] temp = getUtf8Bytes(packageName);
        final int length = (temp.length > iv.length ? iv.length : temp.length);
        System.arraycopy(temp, 0, iv, 0, length);

        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(iv, "AES"), new IvParameterSpec(iv));
        // Needs the same package name as aesEncrypt so that the same key and IV are rebuilt.
        return toUtf8String(cipher.doFinal(Base64String.decode(message)));
    }

    public static String md5(final String message) throws NoSuchAlgorithmException {
        final byte[] data = getUtf8Bytes(message);

        final MessageDigest message_digest = MessageDigest.getInstance("MD5");
        message_digest.reset();
        message_digest.update(data);

        // The 16-byte digest is returned in Base64 form, not hex.
        return Base64String.encode(message_digest.digest());
    }
}
