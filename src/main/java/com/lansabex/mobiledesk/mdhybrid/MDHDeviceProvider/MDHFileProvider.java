/*
 * Reads and writes text files under an app directory on external storage for the web page, storing
 * their content as AES ciphertext made with cryptoKey, which the constructor builds. Every file
 * name first goes through resolveFile, which rejects any path whose canonical form lies outside
 * fileRoot. Reads load the whole file into memory and decrypt it; if decryption throws, the raw
 * bytes are used as plain text instead. Appends, positional writes and truncation decrypt the
 * current text, change the plaintext, re-encrypt it and replace the file's bytes. readAsDataUri
 * instead Base64-encodes raw bytes without decrypting, and further methods report free space, list
 * files and read the Wi-Fi MAC address.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.common.Base64;
import com.lansabex.mobiledesk.mdhybrid.common.CryptoHelper;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommonException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.json.JSONException;
import org.json.JSONStringer;

/*******************************************************************************
 * Class to provide file access (R/W) for MDHybrid Framework *
 ********************************************************************************/
public class MDHFileProvider{
	/** webView object */
	public WebView webView = null;
	/** context object */
	public Context context = null;
	/** key used to encrypt and decrypt file contents */
	public String cryptoKey = ""; 
	/** root path of app files */
	public String fileRoot = "";
	/**
	 * The key is the telephony device ID plus a fixed suffix, and every encrypt and decrypt in
	 * this class uses this same key; fileRoot is the "file" subdirectory of the app's external
	 * files directory.
	 */
	public MDHFileProvider( Context context, WebView webView ) {
		this.webView = webView;
		this.context = context;
		
		TelephonyManager mTelephonyMgr = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		cryptoKey = mTelephonyMgr.getDeviceId()+" : STAMP";
		
		File extFile = this.context.getExternalFilesDir(null);
		fileRoot = extFile.getPath() + "/file";
					
		File rootDir = new File(fileRoot);
		// mkdirs runs only when the directory is missing; if it fails, fileRoot becomes the parent
		// directory, which moves where every later relative name resolves.
		if( !rootDir.exists() && !rootDir.mkdirs() )
		{
			fileRoot = extFile.getPath();
		} 
	}
	
	/**
	 * Clears the view and context; readAsset, content: URIs and getMacAddress dereference context,
	 * so this must be the last call on the instance.
	 */
	public void release() {
		webView = null;
		context = null;
	}
	
	/**
	 * Reads a bundled asset, not a file under fileRoot and without decryption, then flattens it
	 * for embedding in a JavaScript string: double quotes become single quotes and CR, LF and tab
	 * each become one space, so the result has no line breaks.
	 */
	public String readAsset(String filePath, String encoding) throws FileNotFoundException, IOException {

		InputStream is = context.getAssets().open(filePath);
		String file = null;

		byte[] buffer = new byte[1000];
		int count = 0;

		BufferedInputStream bis = new BufferedInputStream(is, 1024);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Copies in 1000-byte chunks until read returns -1; the same loop is repeated in the other
		// read methods below.
		while (true) {
			count = bis.read(buffer, 0, 1000);
			if (count >= 0) {
				baos.write(buffer, 0, count);
			} else {
				break;
			}
		}
		bis.close();

		buffer = baos.toByteArray();

		file = new String(buffer, encoding).replace("\"", "'").replace("\r", " ").replace("\n", " ").replace("\t", " ");

		return file;
	}

	/**
	 * Resolves the name under fileRoot, decrypts, then escapes for HTML display: each double quote
	 * becomes &quot; and each LF becomes <br/>, while CR is left as is. Example: decrypted text
	 * a"b followed by a newline comes back as a&quot;b<br/>.
	 */
	public String readTextFile(String fileName, String encoding) throws FileNotFoundException, IOException {
		String path = MDHFileProvider.resolveFile(fileRoot, fileName).getPath();
		String file = null;

		byte[] buffer = new byte[1000];
		int count = 0;

		BufferedInputStream bis = new BufferedInputStream(openInputStream(path), 1024);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		while (true) {
			count = bis.read(buffer, 0, 1000);
			if (count >= 0) {
				baos.write(buffer, 0, count);
			} else {
				break;
			}
		}
		bis.close();

		buffer = baos.toByteArray();

		String encoded_content = new String(buffer, encoding);
		file = encoded_content;
		try {
			String decrypted_content = CryptoHelper.aesDecrypt(encoded_content, cryptoKey);
			file = decrypted_content;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Each search restarts at index 0 after a splice; the loop ends because &quot; contains no
		// double quote, just as <br/> contains no newline in the loop below.
		int pos = file.indexOf("\"");
		while (pos >= 0) {
			file = file.substring(0, pos) + "&quot;" + file.substring(pos+1);
			pos = file.indexOf("\"");
		}
		
		pos = file.indexOf("\n");
		while (pos >= 0) {
			file = file.substring(0, pos) + "<br/>" + file.substring(pos+1);
			pos = file.indexOf("\n");
		}

		return file.toString();
	}
	
	/**
	 * A name starting with "content:" is opened as a URI, and its MIME type comes from the content
	 * resolver; any other name is resolved under fileRoot, and its type comes from the extension,
	 * so photo.png gives data:image/png;base64,... An unknown type is null, and string
	 * concatenation writes it as "null".
	 */
	public String readAsDataUri(String fileName) throws IOException {
		String path = fileName.startsWith("content:") ? fileName : MDHFileProvider.resolveFile(fileRoot, fileName).getPath();

		byte[] buffer = new byte[1000];
		int count = 0;

		BufferedInputStream bis = new BufferedInputStream(openInputStream(path), 1024);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		while (true) {
			count = bis.read(buffer, 0, 1000);
			if (count >= 0) {
				baos.write(buffer, 0, count);
			} else {
				break;
			}
		}
		bis.close();

		buffer = baos.toByteArray();

		String mimeType = null;
		
		if (fileName.startsWith("content:")) {
			Uri fileUri = Uri.parse(fileName);
			mimeType = context.getContentResolver().getType(fileUri);
		} else {
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			String ext = MimeTypeMap.getFileExtensionFromUrl(fileName);
			mimeType = mimeTypeMap.getMimeTypeFromExtension(ext);
		}
		
		byte[] encoded = Base64.encode(baos.toByteArray());
		String base64Str = new String(encoded);
		return "data:" + mimeType + ";base64," + base64Str;
	}
	
	

	/**
	 * Without append, or when the file does not yet exist, the whole string is encrypted and
	 * written as the file's only content; a missing file is created. Appending to an existing file
	 * delegates to writeFileAt at the current plaintext length and turns its MDHCommonException
	 * into an IOException.
	 */
	public void writeFile(String fileName, String fileString, boolean append_flag) throws FileNotFoundException, IOException {
		String path = MDHFileProvider.resolveFile(fileRoot, fileName).getPath();

		// Appending rewrites the whole file as one ciphertext, as a second one could not be decrypted
		if( append_flag && new File(path).exists() ) {
			try {
				writeFileAt(fileName, fileString, getFileSize(fileName));
			} catch (MDHCommonException e) {
				throw new IOException("Cannot append to " + fileName);
			}
			return;
		}

		// Crypto
		String encrypted_content = "";
		// If encryption throws, encrypted_content stays empty and an empty file is written.
		try {
			encrypted_content = CryptoHelper.aesEncrypt(fileString, cryptoKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] buf = encrypted_content.getBytes("UTF-8");

		// The copy buffer is exactly buf.length long, so one read from the byte-array stream fills
		// it.
		ByteArrayInputStream bais = new ByteArrayInputStream(buf);
		FileOutputStream fos = new FileOutputStream(path, append_flag);
		
		byte[] buffer = new byte[buf.length];
		bais.read(buffer, 0, buffer.length);
		fos.write(buffer, 0, buf.length);
		fos.flush();
		fos.close();
	}

	/**
	 * Overwrites the plaintext from character position onward with fileString, extending the text
	 * when fileString runs past the end, and returns fileString's length rather than the new
	 * total. Example: with existing "abcdef" at position 2, "XY" gives "abXYef" and "XYZW1" gives
	 * "abXYZW1".
	 */
	public long writeFileAt(String fileName, String fileString, long position) throws FileNotFoundException, IOException, MDHCommonException {

		File file = MDHFileProvider.resolveFile(fileRoot, fileName);
		String path = file.getPath();
		// Get current file string
		String exts_string = "";
		// A missing file counts as empty text; opening the RandomAccessFile in rw mode below then
		// creates it.
		if( true == file.exists() ) {
			byte[] buffer = new byte[1000];
			int count = 0;

			BufferedInputStream bis = new BufferedInputStream(openInputStream(path), 1024);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while (true) {
				count = bis.read(buffer, 0, 1000);
				if (count >= 0) {
					baos.write(buffer, 0, count);
				} else {
					break;
				}
			}
			bis.close();

			buffer = baos.toByteArray();

			String encoded_content = new String(buffer, "UTF-8");
			exts_string = encoded_content;
			try {
				encoded_content = CryptoHelper.aesDecrypt(encoded_content, cryptoKey);
				exts_string = encoded_content;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The file is opened, and created if missing, before position is checked, which is why the
		// too-far branch closes it before throwing.
		RandomAccessFile raf = new RandomAccessFile(path, "rw");

		// positioning algorithm
		String new_string = "";
		// Strictly inside the text: the head is kept and the tail is overwritten by fileString,
		// keeping any tail characters past its end.
		if( 0 < position && position < exts_string.length() ) {
			String head_exts_string = exts_string.substring(0, (int) position);
			String tail_exts_string = exts_string.substring((int) position);
			if( fileString.length() >= tail_exts_string.length() ) tail_exts_string = fileString; 
			else {
				tail_exts_string = fileString + tail_exts_string.substring(fileString.length());
			}
			new_string = head_exts_string + tail_exts_string; 
		}
		else if( position == exts_string.length() ) new_string = exts_string + fileString; 
		else if( position > exts_string.length() ) {
			// A position past the end is rejected with -10001 rather than padding the gap.
			raf.close();
			throw new MDHCommonException(-10001);
		}
		else {
			// Reached for position 0 or a negative position on non-empty text: fileString
			// overwrites from the start, so "abcdef" with "XY" gives "XYcdef".
			if( fileString.length() >= exts_string.length() ) new_string = fileString; 
			else {
				new_string = fileString + exts_string.substring(fileString.length());
			}
		}

		// Crypto
		String encrypted_content = "";
		try {
			encrypted_content = CryptoHelper.aesEncrypt(new_string, cryptoKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Truncating to zero first means a shorter new ciphertext leaves no stale bytes from the
		// old one.
		raf.setLength(0);
		raf.write(encrypted_content.getBytes("UTF-8"));
		raf.close();
		return fileString.length();
	}	

	/**
	 * Returns the decrypted text's length in characters, not the size on disk, so it matches the
	 * positions used by writeFileAt and truncateFile. Codes: -10409 when storage is not mounted,
	 * -10001 for a null or empty name, -10400 when the file does not exist.
	 */
	public long getFileSize(String fileName) throws MDHCommonException, SecurityException,
	FileNotFoundException, IOException {
		if (!isExternalStorageMounted()) {
			throw new MDHCommonException(-10409);
		} else if (fileName == null || fileName.equals("")) {
			throw new MDHCommonException(-10001);
		} else {

			File file = MDHFileProvider.resolveFile(fileRoot, fileName);
			String path = file.getPath();
			if (file.exists() == true) {
				byte[] buffer = new byte[1000];
				int count = 0;

				BufferedInputStream bis = new BufferedInputStream(openInputStream(path), 1024);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				while (true) {
					count = bis.read(buffer, 0, 1000);
					if (count >= 0) {
						baos.write(buffer, 0, count);
					} else {
						break;
					}
				}
				bis.close();

				buffer = baos.toByteArray();

				String encoded_content = new String(buffer, "UTF-8");
				String decrypted_content = encoded_content;
				try {
					decrypted_content = CryptoHelper.aesDecrypt(encoded_content, cryptoKey);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return decrypted_content.length();
			}
			else {
				throw new MDHCommonException(-10400);
			}
		}
	}

	/**
	 * Cuts the decrypted text to limit_size characters and re-encrypts it. Example: with 10
	 * characters, limit 4 keeps the first 4 and returns 4, while limit 12 leaves the file
	 * untouched and returns 10. A negative limit makes substring throw.
	 */
	public long truncateFile(String fileName, long limit_size) throws FileNotFoundException, IOException {
		String path = MDHFileProvider.resolveFile(fileRoot, fileName).getPath();

		byte[] buffer = new byte[1000];
		int count = 0;

		BufferedInputStream bis = new BufferedInputStream(openInputStream(path), 1024);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		while (true) {
			count = bis.read(buffer, 0, 1000);
			if (count >= 0) {
				baos.write(buffer, 0, count);
			} else {
				break;
			}
		}
		bis.close();

		buffer = baos.toByteArray();

		String encoded_content = new String(buffer, "UTF-8");
		String decrypted_content = encoded_content;
		try {
			decrypted_content = CryptoHelper.aesDecrypt(encoded_content, cryptoKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		RandomAccessFile raf = new RandomAccessFile(path, "rw");

		String fileString = null;

		// Equal length still takes this branch and rewrites the same text.
		if (decrypted_content.length() >= limit_size) {
			fileString = decrypted_content.substring(0, (int) limit_size);
		}
		else {
			raf.close();
			return decrypted_content.length();
		}

		// Crypto; the untruncated content is written if encryption fails
		String encrypted_content = decrypted_content;
		try {
			encrypted_content = CryptoHelper.aesEncrypt(fileString, cryptoKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		raf.setLength(0);
		raf.write(encrypted_content.getBytes("UTF-8"));
		raf.close();
		return limit_size;
	}	

	/**
	 * A name beginning with "content" goes through the content resolver as a URI; resolved paths
	 * begin with fileRoot, so they take the file branch.
	 */
	private final InputStream openInputStream(String fileName) throws FileNotFoundException {
		if (fileName.startsWith("content")) {
			Uri fileUri = Uri.parse(fileName);
			return context.getContentResolver().openInputStream(fileUri);
		} else {
			return new FileInputStream(fileName);
		}
	}

	/**
	 * Same mount and name checks as getFileSize; exists() is also true for a directory.
	 */
	public boolean fileExists(String fileName) throws MDHCommonException, SecurityException, Exception {
		if (!isExternalStorageMounted()) {
			throw new MDHCommonException(-10409);
		} else if (fileName == null || fileName.equals("")) {
			throw new MDHCommonException(-10001);
		} else {
			return MDHFileProvider.resolveFile(fileRoot, fileName).exists();
		}
	}

	/**
	 * Measures the primary external storage volume, not fileRoot itself, and returns available
	 * bytes divided by 1024, rounded down. Example: 2000 blocks of 4096 bytes give 8000.
	 */
	public long getFreeSpace() throws MDHCommonException, Exception {
		String status = Environment.getExternalStorageState();
		long freeSpace = 0;

		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stats = new StatFs(path.getPath());
			long blockSize = stats.getBlockSize();
			long availableBlocks = stats.getAvailableBlocks();
			freeSpace = (availableBlocks * blockSize)/1024;
		}
		else {
			throw new MDHCommonException(-10409);
		}
		return freeSpace;
	}

	/**
	 * Creates a single directory level under fileRoot; mkdir gives false when the parent is
	 * missing or the directory already exists, and an empty name or unmounted storage gives false
	 * without touching the disk.
	 */
	public boolean makeDirectory(String dir)
	{
		boolean result = false;

		if( true == MDHFileProvider.isExternalStorageMounted() && !dir.equals("") ) 
		{
			File file = MDHFileProvider.resolveFile(fileRoot, dir);
			result = file.mkdir();
		}

		return result;
	}

	/**
	 * Only MEDIA_MOUNTED counts, so a read-only mount reports false.
	 */
	public static boolean isExternalStorageMounted() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}

		return mExternalStorageAvailable;
	}

	/**
	 * Recursively deletes a directory under fileRoot and returns true only if it no longer exists
	 * afterwards; an empty name, unmounted storage or a non-directory gives false.
	 */
	public boolean deleteDirectory(String dir){
		SecurityManager securityManager = new SecurityManager();

		boolean result = false;

		if(true == MDHFileProvider.isExternalStorageMounted() && !dir.equals("") ) 
		{            
			File rootF = MDHFileProvider.resolveFile(fileRoot, dir);

			securityManager.checkDelete(rootF.toString());

			if ( rootF.isDirectory() ) { 
				String[] children = rootF.list();         
				try { 
					int count = 0;
					while (count < children.length) { 
						File tmp = new File(rootF.toString() + "/" + children[count].toString());
						// Subdirectories recurse with their full path, which resolveFile accepts
						// unchanged because it begins with fileRoot. A child that fails to delete
						// leaves the directory non-empty, so rootF.delete fails and the result is
						// false; a null listing throws inside the try and also leaves false.
						if ( tmp.isDirectory() ) deleteDirectory(tmp.getPath());
						else tmp.delete(); 
						count ++; 
					}                                      
					rootF.delete(); 

					MDHCommon.LOG("DirectoryManager deleteDirectory" + dir);

					result = !rootF.exists();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}                             
		}

		return result;
	}

	/**
	 * Deletes a regular file under fileRoot and returns true after calling delete; a directory or
	 * missing path throws -10400, after the same mount and name checks as getFileSize.
	 */
	public boolean deleteFile(String fileName) throws FileNotFoundException, MDHCommonException, SecurityException, IOException, Exception {
		SecurityManager securityManager = new SecurityManager();

		if (!isExternalStorageMounted()) {
			throw new MDHCommonException(-10409);
		} else if (fileName == null || fileName.equals("")) {
			throw new MDHCommonException(-10001);
		}

		File deleteFile = MDHFileProvider.resolveFile(fileRoot, fileName); 
		securityManager.checkDelete(deleteFile.toString()); 
		if (deleteFile.isFile()) {     
			MDHCommon.LOG("deleteFile " + fileName);  
			deleteFile.delete();                          
			return true;
		} else{
			throw new MDHCommonException(-10400);                                          
		}                        
	}
	
	/**
	 * A name already starting with rootPath is taken as a full path; any other name is joined
	 * under rootPath. Both are canonicalised, which resolves .. and symlinks. Example: with root
	 * /x/file, "../y" becomes /x/y and throws, while "a/../b" becomes /x/file/b and passes. The
	 * File returned is the uncanonicalised one.
	 */
	private static File resolveFile(String rootPath, String fileName)
	{
		File file = null;
		if( fileName.startsWith(rootPath) ) file = new File(fileName);
		else file = new File(rootPath + "/" + fileName);
		try {
			String basePath = new File(rootPath).getCanonicalPath();
			String targetPath = file.getCanonicalPath();
			// Adding the separator before the prefix test stops a sibling such as /x/file2 passing
			// for /x/file.
			if( !targetPath.equals(basePath) && !targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator) ) {
				throw new SecurityException("Path is outside of file root: " + fileName);
			}
		} catch (IOException e) {
			throw new SecurityException("Cannot resolve path: " + fileName, e);
		}
		return file;
	}


	/**
	 * Names are collected into the JSON array as a side effect of the filter, keeping only
	 * non-hidden, non-directory entries directly in fileRoot; a missing fileRoot throws -10409.
	 */
	public String listFiles() throws MDHCommonException, JSONException, Exception {

		final JSONStringer json = new JSONStringer();
		json.array();
		File rootF = new File(fileRoot);
		if( false == rootF.exists() ) {
			throw new MDHCommonException(-10409);
		}
		rootF.list(
				new FilenameFilter(){
					public boolean accept(File dir, String name)
					{
						//Folder는 제외하고
						String pathstring = dir.getAbsolutePath() + "/" + name;
						File targetFile = new File(pathstring); 
						if ( targetFile.isHidden() || targetFile.isDirectory() ) return false;
						else {
							try {
								json.value(name);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return true;
						}
					}
				}
				);
		json.endArray();            
		return json.toString();
	}

	/**
	 * Returns what WifiManager reports for the current connection, or "00:00:00" if that lookup
	 * throws.
	 */
	public String getMacAddress() {
		ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		String macAddress = "00:00:00";
		
		try{
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			
			macAddress = wifiMan.getConnectionInfo().getMacAddress();
			
		}catch(Exception e){
		}
		return macAddress;
	}
	
}
