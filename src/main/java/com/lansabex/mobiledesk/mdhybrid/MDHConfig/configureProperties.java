/*
 * Gives app code typed access to the configuration in the asset setting/harpconfig.xml, falling
 * back to caller-supplied defaults. getInstance(Context) opens the asset, runs
 * AndroidSaxFeedParser over it into the shared configureData, and keeps both objects in static
 * fields. getInstance() without a context binds to configureData as it stands, without reading any
 * file. Each getter looks the key up in the common or android map and converts the text to the
 * requested type or to a WebView or View constant. It returns the default when the data, the key
 * or a valid value is missing.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHConfig;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class configureProperties {
	private final String TAG = configureProperties.class.getSimpleName();
	
	/**
	 * Joined with a slash to give setting/harpconfig.xml, the asset path that both read helpers
	 * open.
	 */
	private static final String ConfigureFilePath = "setting";
	private static final String ConfigureFileName = "harpconfig.xml";
	private static final String AssetPath = "file:///android_asset";
	/**
	 * Both statics are checked by getInstance, so nulling either one forces a rebuild.
	 */
	private static configureProperties mConfig = null;
	private static configureData mData = null;
	
	private final String STR_HTTP = "http://";
	private final String STR_HTTPS = "https://";
	
	/**
	 * Reads no file: values are whatever an earlier parse left in configureData, and getters fall
	 * back to defaults where nothing is stored.
	 */
	private configureProperties() {
		mData = configureData.getInstance();
		
		MDHCommon.LOG(TAG + " ");
	}
	
	private configureProperties(Context context) {
		long ST = Calendar.getInstance().getTimeInMillis();
		
		// A null stream means the asset could not be opened; the data is then bound without
		// parsing, so getters return defaults.
		InputStream xmlInputStream = getConfigureXMLInputStream(context);
		
		if ( xmlInputStream != null ) {
			AndroidSaxFeedParser androidsax = new AndroidSaxFeedParser();
				
			mData = androidsax.parse(xmlInputStream);
			
			// Closed only after parse returns, since the parser reads from this stream.
			try {
				xmlInputStream.close();
			} catch (IOException e) {
				MDHCommon.LOG(TAG + " InputStream close error : " + e);
			}
		} else {
			mData = configureData.getInstance();
		}
		
		long ET = Calendar.getInstance().getTimeInMillis();
		MDHCommon.LOG(TAG + " xmlParsingTime : " + (ET - ST));
	}
	
	public static configureProperties getInstance() {
		// Rebuilds when either static is null, for example after removeInstance. An existing
		// instance is returned as it is, even if it was built without a context.
		if ( mConfig == null || mData == null) {
			mConfig = new configureProperties();
		}
		return mConfig;
	}
	
	/**
	 * The context is used only on a rebuild; once an instance exists, a later call with a context
	 * does not read the file again.
	 */
	public static configureProperties getInstance(Context context) {
		if ( mConfig == null || mData == null) {
			if ( context != null ) {
				mConfig = new configureProperties(context);
			} else {
				mConfig = new configureProperties();
			}
		}
		return mConfig;
	}
	
	/**
	 * Acts on the statics, not on this object, and clear() runs before mData is nulled. Any
	 * Throwable is logged, and statics not yet nulled at that point stay in place.
	 */
	public void removeInstance() {
		
		if ( mConfig != null ) {
			try {
				mData.clear();
				mData = null;
				mConfig.finalize();
				mConfig = null;
			} catch (Throwable t) {
				MDHCommon.LOGException(t);
			}
		}
	}
	
	/**
	 * Reads the asset line by line into one string, ending each line, the last included, with
	 * '\n'. An IOException is logged and yields an empty string. Closing the reader in finally
	 * also closes the asset stream beneath it.
	 */
	private static String getConfigureXML(Context context) {
		BufferedReader in = null;
		InputStream cfgFP = null;
		String strline = null;
		try {
			cfgFP = context.getAssets().open(ConfigureFilePath + "/" + ConfigureFileName);
			in = new BufferedReader(new InputStreamReader(cfgFP));
			StringBuffer buffer = new StringBuffer();
			while ((strline = in.readLine()) != null) {
				buffer.append(strline).append('\n');
			}
			return buffer.toString();
			
		} catch (IOException e) {
			MDHCommon.LOGException(e);
			
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Returns the open stream for the caller to close, or null after logging when the asset cannot
	 * be opened.
	 */
	private static InputStream getConfigureXMLInputStream(Context context) {
		InputStream cfgFP = null;
		
		try {
			cfgFP = context.getAssets().open(ConfigureFilePath + "/" + ConfigureFileName);
			
			return cfgFP;
		} catch (IOException e) {
			MDHCommon.LOGException(e);
		}
		
		return null;
	}
	
	
	// common functions
	public String getCommonVal(String strName, String strDefVal) {
		// mData is null after removeInstance until getInstance runs again; a reference held across
		// that gap returns defaults.
		if ( mData != null ) {
			String strVal = mData.getCommonVal(strName);
			if ( strVal == null ) {
				strVal = strDefVal;
			}
			
			return strVal;
		}
		MDHCommon.LOG("getCommonVal String mData is null");
		return strDefVal;
	}
	
	/**
	 * A failed parse, such as "12ab", a value beyond int range or text with surrounding spaces, is
	 * logged and replaced by nDefVal.
	 */
	public int getCommonVal(String strName, int nDefVal) {
		if ( mData != null ) {
			String strVal = mData.getCommonVal(strName);
			if ( strVal == null ) {
				return nDefVal;
			}
			int nVal = 0;
			try {
				nVal = Integer.parseInt(strVal);
			}catch ( Exception e) {
				MDHCommon.LOGException(e);
				nVal = nDefVal;
			}
			
			return nVal;
		}
		MDHCommon.LOG("getCommonVal int mData is null");
		return nDefVal;
	}
	
	public boolean getCommonVal(String strName, boolean bDefVal) {
		if ( mData != null ) {
			String strVal = mData.getCommonVal(strName);
			if ( strVal == null ) {
				return bDefVal;
			}
			
			// Only true or false in some letter case are accepted. "TRUE" gives true, while "yes"
			// or "1" returns bDefVal rather than the false that Boolean.parseBoolean would give.
			if ( !"true".equalsIgnoreCase(strVal) && !"false".equalsIgnoreCase(strVal)) {
				MDHCommon.LOG("getAndroidVal strVal = " + strVal);
				return bDefVal;
			}
			return Boolean.parseBoolean(strVal);
		}
		
		MDHCommon.LOG("getCommonVal boolean mData is null");
		return bDefVal;
	}
	
	public long getCommonVal(String strName, long nDefVal) {
		if ( mData != null ) {
			String strVal = mData.getCommonVal(strName);
			if ( strVal == null ) {
				return nDefVal;
			}
			long nVal = 0;
			try {
				nVal = Long.parseLong(strVal);
			}catch ( Exception e) {
				MDHCommon.LOGException(e);
				nVal = nDefVal;
			}
			
			return nVal;
		}
		MDHCommon.LOG("getCommonVal long mData is null");
		return nDefVal;
	}
	
	public float getCommonVal(String strName, float nDefVal) {
		if ( mData != null ) {
			String strVal = mData.getCommonVal(strName);
			if ( strVal == null ) {
				return nDefVal;
			}
			float nVal = 0;
			try {
				nVal = Float.parseFloat(strVal);
			}catch ( Exception e) {
				MDHCommon.LOGException(e);
				nVal = nDefVal;
			}
			
			return nVal;
		}
		MDHCommon.LOG("getCommonVal float mData is null");
		return nDefVal;
	}
	
	public String getCommonWebPageValue(String strName, String strDefVal) {
		// Default URL (file:///android_asset/)
		if ( mData != null ) {
			String strVal = mData.getCommonVal(strName);
			if ( strVal == null ) {
				strVal = strDefVal;
			} 

			if ( strVal.toLowerCase().indexOf(STR_HTTP) == 0 || strVal.toLowerCase().indexOf(STR_HTTPS) == 0) {
	    	} else {
	    		strVal = "file:///android_asset/" + strVal;
	    	}
			return strVal;
		}
		
		// Without data the default is returned as given, without the asset prefix.
		MDHCommon.LOG("getCommonWebPageValue mData is null");
		return strDefVal;
	}
	
	// android functions
	public String getAndroidVal(String strName, String strDefVal) {
		if ( mData != null ) {
			String strVal = mData.getAndroidVal(strName);
			if ( strVal == null ) {
				strVal = strDefVal;
			}
			
			return strVal;
		}
		MDHCommon.LOG("getAndroidVal String mData is null");
		return strDefVal;
	}
	
	public int getAndroidVal(String strName, int nDefVal) {
		if ( mData != null ) {
			String strVal = mData.getAndroidVal(strName);
			if ( strVal == null ) {
				return nDefVal;
			}
			int nVal = 0;
			try {
				nVal = Integer.parseInt(strVal);
			}catch ( Exception e) {
				MDHCommon.LOGException(e);
				nVal = nDefVal;
			}
			
			return nVal;
		}
		MDHCommon.LOG("getAndroidVal int mData is null");
		return nDefVal;
	}
	
	public boolean getAndroidVal(String strName, boolean bDefVal) {
		if ( mData != null ) {
			String strVal = mData.getAndroidVal(strName);
			if ( strVal == null ) {
				return bDefVal;
			}
			
			if ( !"true".equalsIgnoreCase(strVal) && !"false".equalsIgnoreCase(strVal)) {
				MDHCommon.LOG("getAndroidVal strVal = " + strVal);
				return bDefVal;
			}
			return Boolean.parseBoolean(strVal);
		}
		
		MDHCommon.LOG("getAndroidVal boolean mData is null");
		return bDefVal;
	}
	
	public long getAndroidVal(String strName, long nDefVal) {
		if ( mData != null ) {
			String strVal = mData.getAndroidVal(strName);
			if ( strVal == null ) {
				return nDefVal;
			}
			long nVal = 0;
			try {
				nVal = Long.parseLong(strVal);
			}catch ( Exception e) {
				MDHCommon.LOGException(e);
				nVal = nDefVal;
			}
			
			return nVal;
		}
		MDHCommon.LOG("getAndroidVal long mData is null");
		return nDefVal;
	}
	
	public float getAndroidVal(String strName, float nDefVal) {
		if ( mData != null ) {
			String strVal = mData.getAndroidVal(strName);
			if ( strVal == null ) {
				return nDefVal;
			}
			float nVal = 0;
			try {
				nVal = Float.parseFloat(strVal);
			}catch ( Exception e) {
				MDHCommon.LOGException(e);
				nVal = nDefVal;
			}
			
			return nVal;
		}
		MDHCommon.LOG("getAndroidVal float mData is null");
		return nDefVal;
	}
	
	/**
	 * Converts the text, or the default keyword when nothing is stored, into a View layer-type
	 * constant rather than returning it.
	 */
	public int getAndroidWebLayoutVal(String strName, String strDefVal) {
		String strVal = null;
		
		if ( mData != null ) {
			strVal = mData.getAndroidVal(strName);
			if ( strVal == null ) {
				strVal = strDefVal;
			}
		} else {
			MDHCommon.LOG("getAndroidWebLayoutVal mData is null");
			strVal = strDefVal;
		}
		
		int nType = View.LAYER_TYPE_NONE;
		// Below Honeycomb every keyword yields LAYER_TYPE_NONE. Example: on a newer device
		// "Software" matches case-insensitively and gives LAYER_TYPE_SOFTWARE.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
			if ( strVal.equalsIgnoreCase(XmlTag.TagType_android_webViewLayerType_None) ) {
				nType = View.LAYER_TYPE_NONE;
			} else if ( strVal.equalsIgnoreCase(XmlTag.TagType_android_webViewLayerType_Software) ) {
				nType = View.LAYER_TYPE_SOFTWARE;
			} else if ( strVal.equalsIgnoreCase(XmlTag.TagType_android_webViewLayerType_Hardware) ) {
				nType = View.LAYER_TYPE_HARDWARE;
			} else {
				nType = View.LAYER_TYPE_NONE;
			}
		}
		
		return nType;
	}
	
	public int getAndroidWebViewCacheModeVal(String strName, String strDefVal) {
		String strVal = null;
		
		if ( mData != null ) {
			strVal = mData.getAndroidVal(strName);
			if ( strVal == null ) {
				strVal = strDefVal;
			}
		} else {
			MDHCommon.LOG("getAndroidWebViewCacheModeVal mData is null");
			strVal = strDefVal;
		}
		
		// Unrecognized text keeps this starting mode, so a misspelled keyword gives LOAD_DEFAULT,
		// or LOAD_NORMAL below Jelly Bean MR1.
		int nType = WebSettings.LOAD_DEFAULT;
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			nType = WebSettings.LOAD_NORMAL;
		}
		
		if ( strVal.equalsIgnoreCase(XmlTag.TagType_android_webViewCacheMode_CacheElseNetwork) ) {
			nType = WebSettings.LOAD_CACHE_ELSE_NETWORK;
		} else if ( strVal.equalsIgnoreCase(XmlTag.TagType_android_webViewCacheMode_CacheOnly) ) {
			nType = WebSettings.LOAD_CACHE_ONLY;
		} else if ( strVal.equalsIgnoreCase(XmlTag.TagType_android_webViewCacheMode_Default) ) {
			nType = WebSettings.LOAD_DEFAULT;
		} else if ( strVal.equalsIgnoreCase(XmlTag.TagType_android_webViewCacheMode_Normal) ) {
			// "normal" maps by platform level: LOAD_NORMAL on older releases, LOAD_DEFAULT on
			// Jelly Bean MR1 and later.
			if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
				nType = WebSettings.LOAD_NORMAL;
			} else {
				nType = WebSettings.LOAD_DEFAULT;
			}
		} else if ( strVal.equalsIgnoreCase(XmlTag.TagType_android_webViewCacheMode_NoCache) ){
			nType = WebSettings.LOAD_NO_CACHE;
		}
		
		return nType;
	}
	
	public String getAndroidWebPageValue(String strName, String strDefVal) {
		// Default URL (file:///android_asset/)
		if ( mData != null ) {
			String strVal = mData.getAndroidVal(strName);
			if ( strVal == null ) {
				strVal = strDefVal;
			} 
			
			if ( strVal.toLowerCase().indexOf(STR_HTTP) == 0 || strVal.toLowerCase().indexOf(STR_HTTPS) == 0) {
			} else {
				// Values that already carry the asset prefix are returned as they are, so a full
				// asset URL such as the push-acturl default is not prefixed twice.
				if ( strVal.startsWith("file:///android_asset") )
					return strVal;
				strVal = "file:///android_asset/" + strVal;
			}
			return strVal;
		}
		MDHCommon.LOG("getAndroidWebPageValue mData is null");
		return strDefVal;
	}
}
