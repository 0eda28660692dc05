package com.lansabex.mobiledesk.mdhybrid.Utils.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

public class SecureManager {
	private static SecureManager sm = null;
	private static final String PREFERENCEKEY = "SecutiryManagerSharedPreference";

	private SecureManager() {
	}

	/**
	 * get the instance
	 * 
	 * @return SecureManager
	 */
	public static SecureManager getInstance() {
		// Not synchronized, so two threads calling this at the same time can each create an
		// instance.
		if (sm == null)
			sm = new SecureManager();

		return sm;
	}

	/**
	 * Encrypt the text with the key.
	 * 
	 * @param text
	 * @param key
	 * @return String
	 * @throws Exception
	 */
	public String encrypt(String text, String key) throws Exception {
		SecurityAES256Cipher scForEncode = new SecurityAES256Cipher();
		return scForEncode.encode(text, key);
	}

	/**
	 * Decrypt the text with the key.
	 * 
	 * @param text
	 * @param key
	 * @return String
	 * @throws Exception
	 */
	public String decrypt(String text, String key) throws Exception {
		SecurityAES256Cipher scForDecode = new SecurityAES256Cipher();
		return scForDecode.decode(text, key);
	}

	/**
	 * The key is returned which is unique at least in application level.
	 * 
	 * @param context
	 * @return String
	 *         <ul>
	 *         <li>If the key is duplicated in application, the only key will be
	 *         returned.</li>
	 *         <li>If the key does not exist, new unique key will return.</li>
	 *         <li>If there is empty string in LogCat. Please check if Android
	 *         ID is created normally or not.</li>
	 *         </ul>
	 */
	public String getKey(Context context) {
		String appId = context.getPackageName();
		return keyGenerator(appId, context);
	}

	/**
	 * The key is returned which is unique at least in application level.
	 * 
	 * @param applicationId
	 * @param context
	 * @return String
	 *         <ul>
	 *         <li>If the key is duplicated in application, the only key will be
	 *         returned.</li>
	 *         <li>If the key does not exist, new unique key will return.</li>
	 *         <li>If there is empty string in LogCat. Please check if Android
	 *         ID is created normally or not.</li>
	 *         </ul>
	 */
	public String getKey(String applicationId, Context context) {
		return keyGenerator(applicationId, context);
	}

	/**
	 * Key Generation
	 * 
	 * @param applicationId
	 * @param context
	 * @return String
	 */
	private String keyGenerator(String applicationId, Context context) {
		String ticCounter  = "";
		String strAndroidID = "";
		String secureKey = "";
		try {
			// String.valueOf turns a null Android ID into the text "null", so the native generator
			// still gets a non-null argument.
			strAndroidID = String.valueOf(getAndroidID(context));
		} catch (Exception e) {
			MDHCommon.LOGException(e);
		}
		// Must run before generation: on the first call it stores the current time as the seed, so
		// later calls find it and yield the same key.
		ticCounter = getTicCounter(applicationId, context);
		// The key is a function of application id, Android ID and stored seed; removing the stored
		// seed makes the next call produce a different key.
		secureKey = getNativeHARPCoreForJni(applicationId, strAndroidID, ticCounter);
		return secureKey;
	}

	/**
	 * Get key from HARP library
	 * 
	 * @param applicationId
	 * @param strUniqueId
	 * @param strTicCnt
	 * @return String
	 */
	private String getNativeHARPCoreForJni(String applicationId, String strUniqueId, String strTicCnt) {
		NativeHARPCoreForJni nativeGenerator = new NativeHARPCoreForJni();
		String key = nativeGenerator.doGenerration(applicationId, strUniqueId, strTicCnt);
		nativeGenerator = null;
		return key;
	}

	/**
	 * Checks whether a key was already generated for this application.
	 * 
	 * @param context
	 * @return boolean
	 *         <ul>
	 *         <li>If the key was generated already. return true,</li>
	 *         <li>If the key is not generated. return false.</li>
	 *         </ul>
	 */
	public boolean hasKey(Context context) {
		String applicationId = context.getPackageName();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
		// The result of this call is discarded; only the return line below decides the answer.
		pref.contains(applicationId);
		return pref.contains(applicationId);
	}

	/**
	 * Checks whether a key was already generated for the given application id.
	 * 
	 * @param applicationId
	 * @param context
	 * @return boolean
	 *         <ul>
	 *         <li>If the key was generated already. return true,</li>
	 *         <li>If the key is not generated. return false.</li>
	 *         </ul>
	 */
	public boolean hasKey(String applicationId, Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
		return pref.contains(applicationId);
	}

	/**
	 * Removes the stored key seed of this application.
	 * 
	 * @param context
	 * @return boolean, If the key was removed well, It will return true.
	 *         <ul>
	 *         <li>If the key was generated already. return true,</li>
	 *         <li>If the key is not generated. return false.</li>
	 *         </ul>
	 */
	public boolean removeKey(Context context) {
		String ApplicationId = context.getPackageName();
		// Returns false without touching preferences when nothing is stored, so false can mean
		// either "absent" or "commit failed".
		if (hasKey(ApplicationId, context)) {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editorForRemoving = pref.edit();
			editorForRemoving.remove(ApplicationId);
			return editorForRemoving.commit();
		}
		return false;
	}

	/**
	 * Removes the stored key seed of the given application id.
	 * 
	 * @param applicationId
	 * @param context
	 * @return boolean, If the key was removed well, It will return true.
	 *         <ul>
	 *         <li>If the key was generated already. return true,</li>
	 *         <li>If the key is not generated. return false.</li>
	 *         </ul>
	 */
	public boolean removeKey(String applicationId, Context context) {
		if (hasKey(applicationId, context)) {
			SharedPreferences pref = context.getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
			SharedPreferences.Editor editorForRemoving = pref.edit();
			editorForRemoving.remove(applicationId);
			return editorForRemoving.commit();
		}
		return false;
	}

	/**
	 * To get Android ID from system.
	 * 
	 * @param context
	 * @return String
	 */
	private String getAndroidID(Context context) {
		return android.provider.Settings.Secure.getString(
				context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	/**
	 * To get the variable value which changes every time.
	 * 
	 * @param applicationId
	 * @param context
	 * @return String
	 */
	private String getTicCounter(String applicationId, Context context) {

		String savedSeed = "";
		SharedPreferences pref = context.getSharedPreferences(PREFERENCEKEY, Context.MODE_PRIVATE);
		boolean hasSeed = pref.contains(applicationId);

		// First call for this application id: the seed is the current time in milliseconds, for
		// example "1437013464000".
		if (!hasSeed) {
			long currentTime = 0;
			currentTime = System.currentTimeMillis();
			try {
				savedSeed = String.valueOf(currentTime);
			} catch (Exception e) {
				MDHCommon.LOGException(e);
			}
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(applicationId, savedSeed);
			// If the commit fails, an empty seed is returned and nothing is stored, so the next
			// call tries again with a new time.
			return editor.commit() ? savedSeed : "";
		} else {
			// Returns an empty string if the stored value is absent, which contains() above rules
			// out.
			savedSeed = pref.getString(applicationId, "");
			return savedSeed;
		}
	}

}
