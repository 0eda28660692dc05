/*
 * Holds the element names, preference keys, value keywords and fallback values that the
 * configuration reader uses. The first group names the XML structure that AndroidSaxFeedParser
 * reads: a harp root with id, version, versionCode and description text children, plus common and
 * android sections of preference elements. The indented names are keys to pass as strName to the
 * configureProperties getters. The DEFVAL_ constants are the defaults to pass with them, returned
 * when the key is absent or its value cannot be parsed.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHConfig;

public class XmlTag {
	//harp
	public final static String Tag_root = "harp";
	public final static String Tag_id = "id";
	public final static String Tag_version = "version";
	public final static String Tag_versionCode = "versionCode";
	public final static String Tag_description = "description";
	
	//common
	public final static String Tag_common = "common";
		/**
		 * Both sections use the same element name; the parser tells them apart only by the parent
		 * element.
		 */
		public final static String Tag_common_preference = "preference";
			/**
			 * Matched against the name attribute of a common preference, as in a preference
			 * element with name="startPage" plus value and type attributes.
			 */
			public final static String Tag_common_startPage = "startPage";
			public final static String Tag_common_errorPage = "errorPage";
			public final static String Tag_common_webViewVerticalScrollBar = "webViewVerticalScrollBar";
			public final static String Tag_common_webViewHorizontalScrollBar = "webViewHorizontalScrollBar";
			public final static String Tag_common_webViewLink_tel = "webViewLink-tel";
			public final static String Tag_common_webViewLink_sms = "webViewLink-sms";
			public final static String Tag_common_webViewLink_geo = "webViewLink-geo";
			public final static String Tag_common_webViewLink_mailto = "webViewLink-mailto";
			public final static String Tag_common_applicationCache = "applicationCache";
			public final static String Tag_common_resourcePath = "resourcePath";
			public final static String Tag_common_webViewBackgroundColor = "webViewBackgroundColor";
			public final static String Tag_common_logEnable = "logEnable";
			public final static String Tag_common_webViewLink_internalURLs = "internalURLs";
			public final static String Tag_common_maxSendSize = "maxSendSize";
			public final static String Tag_common_maxRecvSize = "maxRecvSize";
			public final static String Tag_common_logSEMP = "log-semp";
			public final static String Tag_common_logSEMPLevel = "log-semp-level";
			public final static String Tag_common_logSEMPmSize = "log-semp-maxSize";
			public final static String Tag_common_logSEMPmHistory = "log-semp-maxHistory";
			public final static String Tag_common_logSEMPDir = "log-semp-dir";
	
	//android
	public final static String Tag_android = "android";
		public final static String Tag_android_preference = "preference";
			/**
			 * Keys for preferences stored in the android section, read with the getAndroidVal
			 * family.
			 */
			public final static String Tag_android_webViewLayerType = "webViewLayerType";
			public final static String Tag_android_windowHardwareAcceleration = "windowHardwareAcceleration";
			public final static String Tag_android_webViewCacheMode = "webViewCacheMode";
			public final static String Tag_android_onDestoryClearCache = "onDestoryClearCache";
			public final static String Tag_android_push_senderid = "push-senderid";
			public final static String Tag_android_push_senderpw = "push-senderpw";
			public final static String Tag_android_push_actpkgname = "push-actpkgname";
			public final static String Tag_android_push_actactivityname = "push-actactivityname";
			public final static String Tag_android_push_acturl = "push-acturl"; 
			public final static String Tag_android_push_icon_onoff = "push-icon_onoff";
			public final static String Tag_android_push_type = "push-type";
			public final static String Tag_android_push_gcmprojectid = "push-gcmprojectid";
			public final static String Tag_android_push_gcmappserverkey = "push-gcmappserverkey";
			public final static String Tag_android_launcher_pkgname = "launcher-pkgname";
			public final static String Tag_android_webViewLongClickable = "webViewLongClickable";
	
			//ios
	public final static String Tag_ios = "ios";
		public final static String Tag_ios_preference = "preference";
			public final static String Tag_ios_webViewBounce = "webViewBounce";
			public final static String Tag_ios_topActivityIndicator = "topActivityIndicator";
			public final static String Tag_ios_urlScheme = "urlScheme";
	
	// Default value.
		//common
		public final static String DEFVAL_common_startPage = "www/index.html";
		public final static String DEFVAL_common_errorPage = "www/pageError.html";
		/**
		 * Boolean defaults are returned by getCommonVal(String, boolean) when the stored value is
		 * missing or is not true or false in some letter case.
		 */
		public final static boolean DEFVAL_common_webViewVerticalScrollBar = true;
		public final static boolean DEFVAL_common_webViewHorizontalScrollBar = true;
		public final static boolean DEFVAL_common_webViewLink_tel = false;
		public final static boolean DEFVAL_common_webViewLink_sms = false;
		public final static boolean DEFVAL_common_webViewLink_geo = false;
		public final static boolean DEFVAL_common_webViewLink_mailto = false;
		public final static boolean DEFVAL_common_applicationCache = false;
		public final static String DEFVAL_common_resourcePath = "www/resource/";
		/**
		 * A colour string returned as plain text; nothing in these files parses it.
		 */
		public final static String DEFVAL_common_webViewBackgroundColor = "#000000";
		public final static boolean DEFVAL_common_logEnable = false;
		public final static String DEFVAL_common_webViewLinkInternalURLs = "";
		/**
		 * 2 * 1024 * 1024 = 2097152 and 5 * 1024 * 1024 = 5242880. Both fit in an int, which
		 * getCommonVal(String, int) produces from the stored text.
		 */
		public final static int DEFVAL_common_maxSendSize = 2 * 1024 * 1024; // 2M
		public final static int DEFVAL_common_maxRecvSize = 5 * 1024 * 1024; // 5M

		//common log
		public final static boolean DEFVAL_common_logSEMP = false;
		public final static String DEFVAL_common_logSEMPLevel = "";
		public final static String DEFVAL_common_logSEMPmSize = "";
		public final static String DEFVAL_common_logSEMPmHistory = "";
		public final static String DEFVAL_common_logSEMPDir = "";

		//android
		public final static String TagType_android_webViewLayerType_None = "none";
		public final static String TagType_android_webViewLayerType_Software = "software";
		public final static String TagType_android_webViewLayerType_Hardware = "hardware";
		
		/**
		 * Keywords matched case-insensitively by getAndroidWebViewCacheModeVal. Unmatched text
		 * keeps the starting mode: LOAD_DEFAULT, or LOAD_NORMAL below Jelly Bean MR1.
		 */
		public final static String TagType_android_webViewCacheMode_CacheElseNetwork = "cache_else_network";
		public final static String TagType_android_webViewCacheMode_CacheOnly = "cache_only";
		public final static String TagType_android_webViewCacheMode_Default = "default";
		public final static String TagType_android_webViewCacheMode_Normal = "normal";
		public final static String TagType_android_webViewCacheMode_NoCache = "no_cache";

		public final static String DEFVAL_android_webViewLayerType = TagType_android_webViewLayerType_None;
		public final static boolean DEFVAL_android_windowHardwareAcceleration = false;
		/**
		 * normal resolves to WebSettings.LOAD_NORMAL below Jelly Bean MR1 and to LOAD_DEFAULT from
		 * that level on.
		 */
		public final static String DEFVAL_android_webViewCacheMode = TagType_android_webViewCacheMode_Normal;
		public final static boolean DEFVAL_android_onDestoryClearCache = true;
		
		public final static String DEFVAL_android_push_senderid = "";
		public final static String DEFVAL_android_push_senderpw = "";
		public final static String DEFVAL_android_push_actpkgname = "com.HybridPlatformExample";
		public final static String DEFVAL_android_push_actactivityname = "HybridPlatformExampleActivity";
		/**
		 * Already carries the asset prefix, so getAndroidWebPageValue returns it unchanged instead
		 * of prefixing it again.
		 */
		public final static String DEFVAL_android_push_acturl  = "file:///android_asset/www/util/push.html";
		public final static String DEFVAL_android_push_icon_onoff = "ON";
		public final static String DEFVAL_android_push_type = "SOUND, VIBRATE";
		public final static String DEFVAL_android_push_gcmprojectid = "";
		public final static String DEFVAL_android_push_gcmappserverkey = "";
		
		public final static String DEFVAL_android_launcher_pkgname = "com.lansabex.BizAppLauncher";
		public final static boolean DEFVAL_android_webViewLongClickable = true;
}
