package com.lansabex.mobiledesk.mdhybrid.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;

import java.lang.reflect.Field;
import java.util.List;

public class MDHCommon {
	// Logging
	public static final String MDH_LOG = "MDHLog";
	public static final String MDH_STR_NULL = "null";
	
	/**~	for Key Delimeter	*/
	public static final String SEPERATE_KEY = "~";
	
	/**	 Package Name Definition
	 * 	If Package name = com.lansabex.mobiledesk.hybrid
	 * 	MDH_PACKAGE_NAME value has "com.lansabex.mobiledesk.hybrid". 
	 */
	public static String MDH_PACKAGE_NAME = "";
	
	/**	mDebugMode : [true] - Show Log,   [false] - Not show Log */
	public static boolean mDebugMode = false;
	
    /**
     * Only checkWhetherLauncherIsInstalled sets this, and only to true. Nothing in this class
     * resets it to false.
     */
    public static boolean mIsLauncherInstalled = false;
	
	/**	Framework version	*/
	public static final String MDH_VERSION = "2.6.1";	
	
	/**	Sync for SEMP version	*/
	public static final String SEMP_VERSION = "1.9.0.with.VPN.20110602";
	
	/**	MD Service is not Bound	*/
	public static final int MDH_MDSERVICE_IS_NOT_BOUND = 1;
	/**	MD Service is Binding	*/
	public static final int MDH_MDSERVICE_IS_BINDING = 2;
	/**	MD Service is Bound	*/
	public static final int MDH_MDSERVICE_IS_BOUND = 3;
	
	/** Screen is UnLocked Status	 */
	public static final int MDH_SCREEN_IS_UNLOCK = 0;		
	/**	Screen is Locked Status	*/
	public static final int MDH_SCREEN_IS_LOCK = 1;	
	/**	ScreenLock is not Set */
	public static final int MDH_SCREENLOCK_IS_NOT_SET = 2;
	
	
	/** Source : PhotoLibrary(Gallery) */
	public static final int MDH_SOURCETYPE_PHOTOLIBRARY = 0;
	/** Source : Camera	*/
	public static final int MDH_SOURCETYPE_CAMERA = 1;
	/** SOURCE : Saved Photo Album */
	public static final int MDH_SOURCETYPE_SAVEDPHOTOALBUM = 2;
	/**	Destination : URL encoded as base64 string destType */
	public static final int MDH_DESTTYPE_DATA_URL = 0;
	/**	Destination : file_Uri Type destType */ 
	public static final int MDH_DESTTYPE_FILE_URI = 1;   
	
	/**
	 * Camera request codes span 512 to 767 inclusive (256 codes). The range ends just below the
	 * attachment code 768, so the two never overlap.
	 */
	public static final int ACTIVITY_RESULT_FOR_CAMERA_START = 512;
	public static final int ACTIVITY_RESULT_FOR_CAMERA_END = 767;
	
	/** Request code for ATTACHMENT function */
	public static final int ACTIVITY_RESULT_FOR_ATTACHMENT = 768;

	/** Activity Message Values **/
	public static final int MSG_ACTIVITY_SET_FIXED_AREA = 0;
	public static final int MSG_ACTIVITY_KEYBOARD_SHOW = 1;
	public static final int MSG_ACTIVITY_KEYBOARD_HIDE = 2;
	public static final int MSG_ACTIVITY_LOAD_URL = 3;
	public static final int MSG_ACTIVITY_UI_OPERATION = 7;

	static public boolean mSkipAllJavaScriptForDestroying = false;
	
	/**	remove Quotation 
	 *	Method to remove the character of  "
	 */
	public static final String REMOVE_QUOTATION(String string){
		// The pattern removes every double quote, including ones inside the text. A null string
		// throws NullPointerException.
		return string.replaceAll("\"","");
	}
	/**	add Quotation 
	 *	Method to add the character of  "
	 */
	public static final String ADD_QUOTATION(String string){
		// Concatenation turns null into the text null, so ADD_QUOTATION(null) gives the quoted
		// word "null".
		return "\""+string+"\"";
	}

	/**	현재 PackageName을 MDH_PACKAGE_NAME 에 저장하고 return 한다.
	 *	@param context - android.content.Context
	 * 	@return PackageName - String 로 return
	 */
	public static final String getPackageName(Context context) {
		LOG(context.getApplicationInfo().packageName);

		// getResource and getResourceArray build class names from this field, so this must run
		// before them. Until then the field is empty.
		MDH_PACKAGE_NAME = context.getApplicationInfo().packageName;
		return MDH_PACKAGE_NAME;
	}
	/** 
	 * OS FROYO이상 체크 
	 */
	public static final boolean isOverFroyo(){
		// True for API level 8 and above.
		int os_version = Build.VERSION.SDK_INT;
		
		if(os_version >= Build.VERSION_CODES.FROYO){
			return true;
		}
		else{
			return false;
		}
	}
	/** 
	 * OS Gingerbread에 해당되면 true을 리턴하는 메서드.
	 */
	public static final boolean isGingerbread(){
		int os_version = Build.VERSION.SDK_INT;
		
		// True for API levels 9 and 10 only.
		if(os_version == Build.VERSION_CODES.GINGERBREAD || os_version == Build.VERSION_CODES.GINGERBREAD_MR1){
			return true;			
		}
		else{
			return false;
		}
	}
	/**	
	 * 	Get AppName
	 * 	@return - application 의 PackageName String
	 */
	public static final String getAppName(Context context) {
		return context.getApplicationInfo().packageName;
	}
	
	public static boolean checkWhetherLauncherIsInstalled(Context context) {
        LOG("checkWhetherLauncherIsInstalled");
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo resolveInfo = list.get(i);
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;

            // Returns on the first activity from that package. With no match, mIsLauncherInstalled
            // is left as it was rather than set to false.
            if (("com.lansabex.BizAppLauncher").equals(packageName)) {
                LOG("Launcher is installed");
                mIsLauncherInstalled = true;
                return true;
            }
        }

        LOG("Launcher is NOT installed");
        return false;
    }

	public static boolean isBoundToLauncher() {
	    // Reports only the cached result, which is false until checkWhetherLauncherIsInstalled has
	    // found the launcher.
	    return mIsLauncherInstalled;
	}
	
	/**	#TEL Airplane Mode Check
	 * 	@return true = Airplane Mode 일때 
	 */
	public static final boolean isAirplaneModeOn(Context context) {
		// A missing setting counts as 0, meaning not in airplane mode.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	};
	/**
	 * 	Set DebugMode
	 * 	@param is - true = Show Log 
	 */
	public static final void setDebugMode(boolean is){
		MDHCommon.mDebugMode = is;
	}
	/**
	 * 	Show only Log_Info()
	 * 	@param str - Show Log data
	 */
	public static final void LOG(String str){
		if(mDebugMode)
			Log.i(MDH_LOG,str);			
	}
	/**
	 * These overloads log whenever show is true, whatever mDebugMode is.
	 */
	public static final void LOG(boolean show, String str){
		if(show)
			Log.i(MDH_LOG,str);
	}
	public static final void LOGException(Throwable e){
		if(mDebugMode)
			Log.e(MDH_LOG,e.toString(),e);
	}
	public static final void LOGException(boolean show, Exception e){
		if(show)
			Log.e(MDH_LOG,e.toString(),e);
	}
	/**	Web console message, logged under HARPLog.MDH_WEBLOG */
	public static final boolean WebLOG(ConsoleMessage msg){
		Log.i(HARPLog.MDH_WEBLOG,msg.message()+" ("+msg.sourceId()+":"+msg.lineNumber()+")");
		return true;
	}
	/**	Loads url into the activity's WebView on the main thread (MDHWebView.postLoadUrl) */
	public static void MDHLoadUrl(WebView view, String url){
		((MDHybridActivity.MDHWebView)view).postLoadUrl(url);
	}
	/**	Loads url into view on the main thread ms milliseconds later */
	public static void MDHLoadUrlDelayed(final WebView view, final String url, int ms){
		// Runs on the view's thread after ms milliseconds and calls loadUrl directly, not
		// postLoadUrl.
		view.postDelayed(new Runnable() {
			public void run() {
				view.loadUrl(url);
			}
		}, ms);
	}
	
	/**	Java Framework Version
	 *	@return Framework_Version -  버젼 정보를 String 로 return
	 */
	public static String getFrameworkVersion(){
		return MDH_VERSION;
	}
	/**	String 이 빈 문자열인지 TEST
	 * 	@param str - 한 String 값
	 * 	@return true : ""
	 */
	public static boolean isNull(String str){
		// Only the empty string counts. Null returns false.
		if("".equals(str))
			return true;
		else
			return false;
	}
	
	/** Success result formatting */
	public static String makeSuccessResult(String in_CBID, String message,int keepCallback)
    {
		String result = null;

		// message goes in unquoted, so it must already be a JavaScript literal. With in_CBID
		// "cb1", message "\"ok\"" and keepCallback 1, the result is
		// javascript:MDHMgr.CallbackMgr.onSuccess("cb1", {status:1,message:"ok",keepCallback:1}).
		result = "{status:" + 1
			+ ",message:" + message+ ",keepCallback:" + keepCallback + "}";
		result = "javascript:MDHMgr.CallbackMgr.onSuccess(\""
		+ in_CBID + "\", " + result + ")";
		
		return result;
    }
	
	public static String makeSuccessResult(String in_CBID, String message)
    {
		String result = null;
		
		// Same as above, with keepCallback fixed at 0.
		result = "{status:" + 1
			+ ",message:" + message+ ",keepCallback:" + 0 + "}";
		result = "javascript:MDHMgr.CallbackMgr.onSuccess(\""
		+ in_CBID + "\", " + result + ")";
		
		return result;
    }
	
	public static String makeErrorResult(String in_CBID, String message)
    {
		String result = null;

		// Unlike makeErrorResultNoQuotation, this wraps the message in double quotes, so plain
		// text becomes a string literal.
		result = "{status:" + 1
			+ ",message:" + ADD_QUOTATION(message)+ ",keepCallback:" + 0 + "}";
		result = "javascript:MDHMgr.CallbackMgr.onError(\""
		+ in_CBID + "\", " + result + ")";
		
		return result;
    }
	
	public static String makeErrorResultNoQuotation(String in_CBID, String message)
    {
		String result = null;

		result = "{status:" + 1
			+ ",message:" + message+ ",keepCallback:" + 0 + "}";
		result = "javascript:MDHMgr.CallbackMgr.onError(\""
		+ in_CBID + "\", " + result + ")";
		
		return result;
    }
	
	/**
	 * 	Android Resource 를 Get 하는 함수 
	 *  if No Data in Resource , return 0
	 *  이 함수 실행 전에 getPackageName 함수를 반드시 호출할 것!!!! 
	 * 	@param input - resource 에서 res id 를 Get 하고자 하는 변수이름 
	 * 	@param context - android.content.Context
	 *  @return resource Id 값 , if NO data is found or error occurred, return 0
	 */
	public static int getResource(String input, Context context) {
		// input needs at least three dot-separated parts. For example, "R.drawable.icon" looks up
		// field icon in nested class drawable of <package>.R. Fewer parts throw
		// ArrayIndexOutOfBoundsException, which is not caught.
		String[] temp = input.split("\\.");
		
		int resourceId = 0;
		String combineString = MDH_PACKAGE_NAME + "." + temp[0];
		
		try {
			Class c = Class.forName(combineString);
			Class classes[] = c.getDeclaredClasses();
			for (int i = 0; i < classes.length; i++) {
				if (classes[i].getSimpleName().equals(temp[1]) ) { //drawable == temp[1]
					Field[] fields = classes[i].getDeclaredFields();
					for (int j = 0; j < fields.length; j++) {
						if (fields[j].getName().equals(temp[2]) ) {
							// For a static field, getInt ignores its argument.
							resourceId = fields[j].getInt(context);
							return resourceId;
						}
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} 
		
		// Also returned when the nested class or the field is absent.
		return 0;
	}
	
	 /**
     * 	Android Resource 배열을 Get 하는 함수 
     *  if NO Data in Resource , return null
     *  이 함수 실행 전에 getPackageName 함수를 반드시 호출할 것!!!! 
     * 	@param input - resource 에서 배열을 Get 하고자 하는 변수이름 
     * 	@param context - android.content.Context
     *  @return resource 배열 , if NO data is found or error occurred, return null
     */
    public static int[] getResourceArray(String input, Context context) {
        String[] temp = input.split("\\.");
        
        int[] resource = null;
        String combineString = MDH_PACKAGE_NAME + "." + temp[0];
        
        try {
            Class c = Class.forName(combineString);
            Class classes[] = c.getDeclaredClasses();
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getSimpleName().equals(temp[1]) ) { //drawable == temp[1]
                    Field[] fields = classes[i].getDeclaredFields();
                    for (int j = 0; j < fields.length; j++) {
                        if (fields[j].getName().equals(temp[2]) ) {
                            // The field must hold an int[]. Any other type throws
                            // ClassCastException, which is not caught.
                            resource = (int[]) fields[j].get(context);
                            return resource;
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } 
        
        return null;
    }
	
	public static void getMemInfo() {
		Debug.MemoryInfo info = new Debug.MemoryInfo();
		Debug.getMemoryInfo(info);
		
		// Logs at error level whatever mDebugMode is. Debug.MemoryInfo values are in kilobytes.
		Log.e("", "dalvikPrivateDirty : " + info.dalvikPrivateDirty + "dalvikPss : " + info.dalvikPss + "dalvikSharedDirty : " + info.dalvikSharedDirty);
		Log.e("", "nativePrivateDirty : " + info.nativePrivateDirty + "nativePss : " + info.nativePss + "nativeSharedDirty : " + info.nativeSharedDirty);
		Log.e("", "otherPrivateDirty : " + info.otherPrivateDirty + "otherPss : " + info.otherPss + "otherSharedDirty : " + info.otherSharedDirty);
		Log.e("", "getTotalPrivateDirty : " + info.getTotalPrivateDirty() + "getTotalPss : " + info.getTotalPss() + "getTotalSharedDirty : " + info.getTotalSharedDirty());
	}
}
