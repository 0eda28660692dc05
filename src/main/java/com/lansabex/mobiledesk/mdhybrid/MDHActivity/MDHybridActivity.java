/*
 * Hosts a hybrid app screen built around one WebView. onCreate builds a RelativeLayout frame that
 * holds the web view and, drawn over it, a vertical column with a header image and a footer image.
 * It then configures the web view's clients and settings and creates the MDHAgent, which owns the
 * plugins and services. Agents, clients and MDHWebView.postLoadUrl send work to
 * mMDHybridActivityHandler as messages for fixed-area layout, UI operations and URL loads. Page
 * scripts register listeners through setCustomListener; back, menu, orientation and resume events
 * then reach the page as "javascript:" URLs that call fire on the registered instance. The static
 * MDHCommon.mSkipAllJavaScriptForDestroying flag is cleared in onCreate and set in onDestroy, and
 * while it is set the handler drops every message.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lansabex.mobiledesk.mdhybrid.MDHAgent.MDHAgent;
import com.lansabex.mobiledesk.mdhybrid.MDHAgent.MDHBrowserAgent;
import com.lansabex.mobiledesk.mdhybrid.MDHAgent.MDHScreenLockAgent;
import com.lansabex.mobiledesk.mdhybrid.MDHInitializePlugin.v3mobile;
import com.lansabex.mobiledesk.mdhybrid.MDHPlugin.MDHPlugin;
import com.lansabex.mobiledesk.mdhybrid.MDHStorage.IAppCfgStorage;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.UiManager;

public class MDHybridActivity extends Activity {
	/**
	 * Created in onCreate and set to null in onDestroy, so every method that uses it must run
	 * between those two callbacks.
	 */
	private MDHWebView							mWebView = null;

	/**
	 * Both images are children of a vertical LinearLayout, header first and footer second, and
	 * their sizes are set only by MSG_ACTIVITY_SET_FIXED_AREA.
	 */
	private ImageView							mHeaderImageView = null, mFooterImageView = null;
	private RelativeLayout						mWebViewLinearLayout = null;
	private LinearLayout						mImageViewLinearLayout = null;
	public RelativeLayout						mFrameLayout = null;
	private Context								mContext = null;
	/**
	 * Holds the last orientation passed to onConfigurationChanged and starts as portrait.
	 * setCustomListener reads it to tell the page its current orientation.
	 */
	private int									mDeviceOrientation = Configuration.ORIENTATION_PORTRAIT;	

	public MDHAgent								mAgent = null;
	
	/**
	 * Empty until setErrorUrl stores a value; getErrorPageURL returns the stored value unchanged.
	 */
	private String								mErrorPageUrl = "";
	
	/**
	 * Name of the JavaScript object whose fire method receives custom events. An event is sent
	 * only when this name and that event's field are both non-empty.
	 */
	private String	mCustomCallbackInstance = "";
	/**
	 * These five fields each hold one event type. setCustomListener stores the callback name
	 * itself, so an enabled field equals its key, such as "menuKey" or "backKeyGoBack", and an
	 * empty string means the event is off.
	 */
	private String	mCustomCallbackMenuKey = "";
	private String	mCustomCallbackBackKey = "";
	private String	mCustomCallbackBackKeyWithGoBack = "";
	private String	mCustomCallbackOrientation = "";
	private String  mCustomCallbackOnResume = "";
	/**
	 * Title for the geolocation and alert dialogs; while it is empty the dialogs are shown with no
	 * title.
	 */
	private String  mAlertTitle = "";
	private v3mobile							mV3mobileInstance = null;
	
	/**
	 * Multiplier that turns fixed-area sizes from the page into pixels; getScaledScrollY also uses
	 * it for its scroll step. The message payload can replace it through "scale", which defaults
	 * to 1.5.
	 */
	private double	mUIScale		= 1.5;
	/**
	 * Each array takes the four integers from the JSON "header" or "footer" array. Only index 2
	 * (width) and index 3 (height) are used in layout.
	 */
	private int[]	mFixedAreaHeader = new int[4];
	private int[]	mFixedAreaFooter = new int[4];
	/**
	 * Callback id taken from the text before the first "~" of a fixed-area message and echoed back
	 * in the success result.
	 */
	private String	mFixedAreaCallbackId = "";
	
	/**
	 * Set by isSupportZoomWithoutControlsValide when the settings class has the method. onCreate
	 * calls setSupportZoomWithoutControls only after that lookup returned true.
	 */
	private Method mSupportZoommethod = null;
	
	private String 	m_strResourcePath = "";
	
	/**
	 * Holds the result of getDefaultRotationDirection, computed once in onCreate and returned by
	 * isTablet.
	 */
	private boolean m_bTablet = false;
	
	/*****************************************************
	 * Constants for LayerType															 *
	 *****************************************************/
	public static final int LAYER_TYPE_NONE = 0;
	/**
	 * Values that setWebviewLayerType accepts; each one maps to the View layer type of the same
	 * name.
	 */
	public static final int LAYER_TYPE_SOFTWARE = 1;
	public static final int LAYER_TYPE_HARDWARE = 2;
	
	/**
	 * A Handler made with the no-argument constructor binds to the looper of the thread that
	 * builds the activity, so messages from agents and clients run on that thread.
	 */
	private Handler	mMDHybridActivityHandler = new Handler() {
		public void handleMessage(Message msg) {	
			// After onDestroy sets the flag, every message is dropped, so none of them touches the
			// released web view or agent.
			if( MDHCommon.mSkipAllJavaScriptForDestroying ) { return; }
			switch( msg.what ) {
				case MDHCommon.MSG_ACTIVITY_SET_FIXED_AREA: {
					MDHCommon.LOG("MDHCommon.MSG_ACTIVITY_SET_FIXED_AREA");
					// The payload has the form "callbackId~json". For
					// "cb7~{\"control\":\"on\",\"header\":[0,0,320,45]}" the id is "cb7" and the
					// rest is parsed as the JSON object.
					String	sArgString = (String)msg.obj;
					String	sSetFixedAreaOn;
					
					int offset = sArgString.indexOf("~");
					
					sSetFixedAreaOn = sArgString.substring(0, offset);
					mFixedAreaCallbackId = sArgString.substring(0, sArgString.indexOf("~"));
					sArgString = sArgString.substring((sArgString.indexOf("~")+1), sArgString.length());
					
					JSONObject jsonObj;
					try {
						// nextValue returns whatever JSON value opens the text, and the cast
						// expects that value to be an object.
						jsonObj				= (JSONObject)new JSONTokener(sArgString).nextValue();
						// Only "control":"on" resizes the images. A missing or different control
						// only logs, leaves the current image layout as it is, and still reports
						// success below.
						if( jsonObj.optString("control","off").equals("on") == true ) {
							MDHCommon.LOG("setFixedArea on");
							
							int adjustedFooterTop = 0, adjustedHeaderBottom = 0, adjustedFooterWidth = 0, adjustedFooterHeight = 0;
							
							// 1. UIScale.
							mUIScale = jsonObj.optDouble("scale", 1.5);

							// 2. Header configuration.
							JSONArray headerConfig = jsonObj.optJSONArray("header");
							// optJSONArray returns null when "header" is absent or not an array.
							// That, or an array that is not exactly 4 long, leaves the header
							// layout unchanged.
							if( headerConfig != null && headerConfig.length() == 4 ) {
								mFixedAreaHeader[0] = headerConfig.getInt(0);
								mFixedAreaHeader[1] = headerConfig.getInt(1);
								mFixedAreaHeader[2] = headerConfig.getInt(2);
								mFixedAreaHeader[3] = headerConfig.getInt(3);
								
								// Sizes are rounded to the nearest pixel: width 320 at scale 1.5
								// gives 480.5, truncated to 480, and height 45 gives 67.5 + 0.5 =
								// 68. That height is also the header bottom that the footer margin
								// uses below.
								int adjustedHeaderWidth		= (int)(mFixedAreaHeader[2] * mUIScale + 0.5);
								adjustedHeaderBottom = adjustedFooterTop = (int)(mFixedAreaHeader[3] * mUIScale + 0.5);
								
								// The header's height comes from adjustedFooterTop, which the line
								// above set to the same value as adjustedHeaderBottom.
								mHeaderImageView.setLayoutParams(new LinearLayout.LayoutParams(adjustedHeaderWidth, adjustedFooterTop));
								mHeaderImageView.setScaleType(ScaleType.FIT_START);
							}
							
							// 3. Footer configuration.
							JSONArray footerConfig = jsonObj.optJSONArray("footer");
							// The footer follows the same rule as the header: the array must be
							// present and exactly 4 long, otherwise the footer layout is
							// unchanged.
							if( footerConfig != null && footerConfig.length() == 4 ) {
								mFixedAreaFooter[0] = footerConfig.getInt(0);
								mFixedAreaFooter[1] = footerConfig.getInt(1);
								mFixedAreaFooter[2] = footerConfig.getInt(2);
								mFixedAreaFooter[3] = footerConfig.getInt(3);
								
								adjustedFooterWidth		= (int)(mFixedAreaFooter[2] * mUIScale + 0.5);
								adjustedFooterHeight	= (int)(mFixedAreaFooter[3] * mUIScale + 0.5);
								
								MDHCommon.LOG("setFixedArea on, adjustedFooterWidth:" + adjustedFooterWidth + ", " + (mFixedAreaFooter[2] * mUIScale + 0.5));
								MDHCommon.LOG("setFixedArea on, adjustedFooterHeight:" + adjustedFooterHeight + ", " + (mFixedAreaFooter[3] * mUIScale + 0.5));
								
								// In the vertical layout the footer comes right after the header,
								// so a top margin equal to the leftover height puts the footer's
								// bottom at the bottom of the usable area.
								LinearLayout.LayoutParams imgParams		= new LinearLayout.LayoutParams(adjustedFooterWidth, adjustedFooterHeight);
								// Actual height - actual status bar height
								int adjustedViewHeight = getActualHeight() - getActualStatusbarHeight();
								// Example: display height 800 and status bar 38 leave 762. With a
								// header bottom of 68 and a footer height of 90, the top margin is
								// 762 - (68 + 90) = 604. If this message had no valid header,
								// adjustedHeaderBottom stays 0.
								imgParams.setMargins(0, (adjustedViewHeight - (adjustedHeaderBottom + adjustedFooterHeight)), 0, 0);
								mFooterImageView.setLayoutParams(imgParams);
								mFooterImageView.setScaleType(ScaleType.FIT_END);
							}
						} else {
							MDHCommon.LOG("setFixedArea off");
						}
						// The success result goes out whether control was on or off. A
						// JSONException skips this line, so the page gets no reply for a payload
						// that fails to parse.
						mWebView.loadUrl(MDHCommon.makeSuccessResult(mFixedAreaCallbackId, "\"\""));
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				// The keyboard show and hide messages are only logged.
				case MDHCommon.MSG_ACTIVITY_KEYBOARD_SHOW:	{	MDHCommon.LOG("MSG_ACTIVITY_KEYBOARD_SHOW"); } break;
				case MDHCommon.MSG_ACTIVITY_KEYBOARD_HIDE:	{	MDHCommon.LOG("MSG_ACTIVITY_KEYBOARD_HIDE"); } break;
				// UIOperation expects msg.obj to be a UiManager and the message data to hold the
				// service, action, callbackId and option keys.
				case MDHCommon.MSG_ACTIVITY_UI_OPERATION:	{	UIOperation(msg);		} break;
				case MDHCommon.MSG_ACTIVITY_LOAD_URL:
				{
					// Posted by MDHWebView.postLoadUrl, so a load asked for on any thread runs on
					// the handler's thread.
					mWebView.loadUrl( (String)msg.obj );
				} break;
				// Any other message code goes to the base Handler.
				default: { super.handleMessage(msg); } break;
			}
		}
	};
	
	/**
	 * Sets the key listener of the currently focused view when its parent is the MDHWebView,
	 * so that key events are handled by _onKey().
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		MDHCommon.LOG("Activity dispatchKeyEvent event:"  + event.getAction());
		
		// The listener is installed again on every key event for any focused child of the web
		// view. Keys pressed while such a child has focus then go through _onKey, the same as keys
		// sent to the web view itself, and the event still continues to normal dispatch.
		View viewFocused = this.getCurrentFocus();
		if( viewFocused != null ) {
			View viewParent = (View)viewFocused.getParent();
			if( viewParent instanceof MDHWebView ) {
				viewFocused.setOnKeyListener(new View.OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						return ((MDHybridActivity)mContext)._onKey(v, keyCode, event);
					}					
				});
			}
		}
		
		return super.dispatchKeyEvent(event);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
	}
	
	public void invoke(String sInvokeUrl, boolean bNeedZip, boolean bReLaunch)	{}
  
	public void onCreate(Bundle savedInstanceState) {
		MDHCommon.LOG("onCreate");
		
		mContext = this;
		// The flag is static, so an earlier activity that was destroyed may have left it true.
		// Clearing it first lets this instance's handler messages run.
		MDHCommon.mSkipAllJavaScriptForDestroying = false;
		
		super.onCreate(savedInstanceState);
		
		// Build.VERSION.SDK is parsed to an integer, and the window is hardware accelerated only
		// on API level 11 and above.
		if ( Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB){			
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,  
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		// Storage is initialized here because onStart later reads the "v3plus" value through
		// IAppCfgStorage.getInstance().
		IAppCfgStorage.initialize(this);
		
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws; this is why the call comes before the view tree is built.
		getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
		
		// Computed before the web view exists; it is true when the display's natural orientation
		// is landscape.
		m_bTablet = getDefaultRotationDirection();
		
		// Create and configure WebView instance.
		mWebView = new MDHWebView(this);
		mWebView.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		
		// 1. Create overlay frame.
		
		// For footer/header images.
		mHeaderImageView	= new ImageView(this);
		mFooterImageView	= new ImageView(this);
		mImageViewLinearLayout = new LinearLayout(this);
		// The header is added before the footer, and the footer margin set by the fixed-area
		// message depends on that order.
		mImageViewLinearLayout.addView(mHeaderImageView);
		mImageViewLinearLayout.addView(mFooterImageView);
		mImageViewLinearLayout.setGravity(Gravity.LEFT);
		mImageViewLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mImageViewLinearLayout.setLayoutParams( new LinearLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		
		// Add mWebView to mWebViewLinearLayout.
		mWebViewLinearLayout = new RelativeLayout(this);
		mWebViewLinearLayout.addView(mWebView);
		mWebViewLinearLayout.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		
		// Add mImageViewLinearLayout and mWebViewLinearLayout to mFrameLayout.
		mFrameLayout = new RelativeLayout(this);
		// The web view container is added before the image overlay, so in the RelativeLayout the
		// images are drawn on top of the page.
		mFrameLayout.addView(mWebViewLinearLayout);
		mFrameLayout.addView(mImageViewLinearLayout);
		mFrameLayout.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );

		this.setContentView(mFrameLayout);
		
		// The clients and listeners are installed before the agent exists. They look up agents
		// through mAgent only when an event arrives, so mAgent has to be set only by the first
		// touch or key.
		this.configureWebViewInstance();
		this.mAgent = new MDHAgent(this, mWebView, mMDHybridActivityHandler);
		this.mAgent.initServices();
		mV3mobileInstance = new v3mobile(this);
		
		// If the reflected zoom method exists it is used. Otherwise built-in zoom controls are
		// turned off for the listed models or when the launcher package is present, and turned on
		// on every other device.
		if (isSupportZoomWithoutControlsValide()) {
			this.setSupportZoomWithoutControls(true);
		} else {
			if ( isTWAvailableDevice(new String [] {"SHW-M180S","SHW-M180L","SHW-M180K","SHW-M185S","SHW-M180W","SHW-M185W"}, mContext) )
				mWebView.getSettings().setBuiltInZoomControls(false);
			else
				mWebView.getSettings().setBuiltInZoomControls(true);
		}
	}
	
	/**
	 * Looks up WebSettings.setSupportZoomWithoutControls(boolean) by reflection and keeps it.
	 */
	private boolean isSupportZoomWithoutControlsValide() {
		try {
			// getMethod either returns the method or throws. A SecurityException is logged and a
			// missing method quietly returns false; in both cases the built-in zoom branch in
			// onCreate is taken.
			mSupportZoommethod = mWebView.getSettings().getClass()
					.getMethod("setSupportZoomWithoutControls", new Class[] { boolean.class });
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchMethodException e) {
			return false;
		}

		if (mSupportZoommethod != null) {
			return true;
		}

		return false;
	}
	
	
	/**
	 * Invokes the reflected setSupportZoomWithoutControls method on the WebView settings.
	 * @param on value passed to the method
	 */
	private void setSupportZoomWithoutControls(boolean on) {
		try {
			// Errors from the reflective call are only logged, which leaves the zoom settings as
			// they were.
			mSupportZoommethod.invoke(mWebView.getSettings(), on);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	// True if the device model is in the list or the TouchWiz launcher is installed.
	public static boolean isTWAvailableDevice(String []modelSet, Context context){
		boolean isTWDevice = false;
		
		// A null list returns false at once, without checking for the launcher package.
		if(modelSet == null){
			return false;
		}
		
		String curModel = Build.MODEL.toString();
		  
		int nModelTotalCount = modelSet.length;
		    
		for(int i=0; i<nModelTotalCount; i++){
			// The model must match in full, ignoring case, and the first match stops the scan.
			if(curModel.equalsIgnoreCase(modelSet[i])){
				isTWDevice = true;
				break;
			}
		}
		
		if(isTWDevice == false){
			try{
				// getPackageInfo throws when the package is not installed, and any exception here
				// counts as "not present".
				context.getPackageManager().getPackageInfo("com.sec.android.app.twlauncher", 0);
				isTWDevice = true;
			}
			catch(Exception e){
				isTWDevice = false;
			}
		}

		return isTWDevice;
	}

	public void onResume() {
		MDHCommon.LOG("onResume");
		super.onResume();
		
		// The agent resumes before the page event fires, so plugins are active when the page
		// handles onResume.
		mAgent.resume();
		// The page gets the onResume event only after it registered an instance and turned on the
		// "onResume" callback.
		if( mCustomCallbackInstance != "" && mCustomCallbackOnResume != "" ) {
			mWebView.loadUrl("javascript:"+mCustomCallbackInstance+".fire({ type: \""+mCustomCallbackOnResume + "\" })");
		}
	}
	
	public void onPause() {
		MDHCommon.LOG("onPause");
		super.onPause();
		
		mAgent.pause();
	}
	
	public void startActivityForResult(Intent intent, int requestCode){
		MDHCommon.LOG("startActivityForResult");
		
		super.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * This overload records the plugin after launching the intent, so onActivityResult can route
	 * the result through mAgent.
	 */
	public void startActivityForResult(MDHPlugin plugin, Intent intent, int requestCode){
		MDHCommon.LOG("startActivityForResult");
		
		super.startActivityForResult(intent, requestCode);
		
		this.mAgent.setActivePlugin(plugin, intent, requestCode);
	}
	
	public void setLoadableUrl( String loadableUrl ) {
		mWebView.loadUrl( loadableUrl );
	}
	
	public void setErrorUrl( String errUrl) {
		mErrorPageUrl = errUrl;
	}
	
	public String getErrorPageURL() {
		return mErrorPageUrl;
	}
	
	/**
	 * The title is stored for this activity's dialogs and also passed to the chrome client. The
	 * cast expects the MDHWebChromeClient installed by configureWebViewInstance, so this works
	 * only after onCreate.
	 */
	public void setAlertTitle( String alertTitle) {
		mAlertTitle = alertTitle;
		((MDHWebChromeClient) mWebView.getWebChromeClient()).setAlertTitle(alertTitle);
	}
	
	private void showDialog(){
		// The browser agent is looked up by name on each call, and the loading bar starts with an
		// empty message.
		MDHBrowserAgent mdhBrowserAgent = (MDHBrowserAgent)this.mAgent.getAgentByName("MDHBrowserAgent");
		mdhBrowserAgent.startLoadingBar("");
	}
	
	private void hideDialog(){
		// This check lets hideDialog run during onDestroy before the agent is released, and do
		// nothing once mAgent is null.
		if( mAgent != null) {
			MDHBrowserAgent mdhBrowserAgent = (MDHBrowserAgent)this.mAgent.getAgentByName("MDHBrowserAgent");
			mdhBrowserAgent.stopLoadingBar();
		}
	}
		
	/**
	 * Most client overrides below only log and then call the MDH client's own handling. Those
	 * whose behaviour differs are commented where they occur.
	 */
	private void configureWebViewInstance() {
		// Configure WebView instance.
		mWebView.setWebChromeClient(new MDHWebChromeClient(this){
			public void onCloseWindow(WebView window) {
				MDHCommon.LOG("onCloseWindow");
				super.onCloseWindow(window);
			}
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
				MDHCommon.LOG("onCreateWindow");
				return super.onCreateWindow(view, dialog, userGesture, resultMsg);
			}
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,	long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				MDHCommon.LOG("onExceededDatabaseQuota");
				super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize,totalUsedQuota, quotaUpdater);
				// After the default handling the quota is raised to twice the estimated size, for
				// example to 10 MB for a 5 MB estimate.
				quotaUpdater.updateQuota(estimatedSize * 2);
			}
			public void onGeolocationPermissionsHidePrompt() {
				MDHCommon.LOG("onGeolocationPermissionsHidePrompt");
				super.onGeolocationPermissionsHidePrompt();
			}
			// OK grants the location request; Cancel or dismissing the dialog denies it. The third
			// argument, false, means the platform does not remember the choice.
			public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
				MDHCommon.LOG("onGeolocationPermissionsShowPrompt" + origin + callback);

				final String geoOrigin = origin;
				final android.webkit.GeolocationPermissions.Callback geoCallback = callback;

				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

				if ( mAlertTitle != "" ) {
					alert.setTitle( mAlertTitle );
				}

				alert.setMessage(geoOrigin + " wants to use your location.");
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						geoCallback.invoke(geoOrigin, false, false);
					}
				});
				alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						geoCallback.invoke(geoOrigin, true, false);
					}
				});
				alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						geoCallback.invoke(geoOrigin, false, false);
					}
				}).show();
			}
			// Returning true tells the WebView that this dialog handles the alert. Both the button
			// and a cancel call confirm on the result, so the script always resumes.
			public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
				MDHCommon.LOG("onJsAlert");

				AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

				if ( mAlertTitle != "" ) {
					alert.setTitle( mAlertTitle );	
				}

				alert.setMessage(message);
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						MDHCommon.LOG("onCancel in Dialog");
						result.confirm();					
					}
				});
				alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MDHCommon.LOG("onClick in Dialog");
						result.confirm();					
					}
				}).show();
				
				return true;
			}
			public void onHideCustomView() {
				MDHCommon.LOG("onHideCustomView");
				super.onHideCustomView();
			}
			public boolean onJsBeforeUnload(WebView view, String url, String message, android.webkit.JsResult result) {
				MDHCommon.LOG("onJsBeforeUnload");
				return super.onJsBeforeUnload(view, url, message, result);
			}
			public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
				MDHCommon.LOG("onJsConfirm");
				return super.onJsConfirm(view, url, message, result);
			}
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, android.webkit.JsPromptResult result) {
				MDHCommon.LOG("onJsPrompt");
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
			public boolean onJsTimeout() {
				MDHCommon.LOG("onJsTimeout");
				return super.onJsTimeout();
			}
			public void onProgressChanged(WebView view, int newProgress) {
				MDHCommon.LOG("onProgressChanged " + newProgress);
				super.onProgressChanged(view, newProgress);
			}
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				MDHCommon.LOG("onReachedMaxAppCacheSize");
				super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
			}
			public void onReceivedIcon(WebView view, Bitmap icon) {
				MDHCommon.LOG("onReceivedIcon");
				super.onReceivedIcon(view, icon);
			}
			public void onReceivedTitle(WebView view, String title) {
				MDHCommon.LOG("onReceivedTitle" + title);
				super.onReceivedTitle(view, title);
			}
			public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
				MDHCommon.LOG("onReceivedTouchIconUrl");
				super.onReceivedTouchIconUrl(view, url, precomposed);
			}
			public void onRequestFocus(WebView view) {
				MDHCommon.LOG("onRequestFocus");
				super.onRequestFocus(view);
			}
			public void onShowCustomView(View view, CustomViewCallback callback) {
				MDHCommon.LOG("onShowCustomView");
				super.onShowCustomView(view, callback);
			}
		});
		
		mWebView.setWebViewClient(new MDHWebViewClient(this, mMDHybridActivityHandler) {
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				MDHCommon.LOG("doUpdateVisitedHistory in WebViewClient, url[" + url + "], isReload[" + isReload + "]");
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				MDHCommon.LOG("onFormResubmission in WebViewClient");
				super.onFormResubmission(view, dontResend, resend);
			}

			public void onLoadResource(WebView view, String url) {
				MDHCommon.LOG("onLoadResource in WebViewClient" + url);

				// The WebView's built-in error image returns early here without the default
				// handling.
				if ("file:///android_asset/webkit/android-weberror.png".equals(url)) return;
					
				super.onLoadResource(view, url);
			}

			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				MDHCommon.LOG("onReceivedHttpAuthRequest in WebViewClient");
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				MDHCommon.LOG("onScaleChanged in WebViewClient");
				super.onScaleChanged(view, oldScale, newScale);
			}

			public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
				MDHCommon.LOG("onTooManyRedirects in WebViewClient");
				super.onTooManyRedirects(view, cancelMsg, continueMsg);
			}

			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				MDHCommon.LOG("shouldOverrideKeyEvent in WebViewClient");
				return super.shouldOverrideKeyEvent(view, event);
			}
			
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				MDHCommon.LOG("onReceivedSslError in WebViewClient " + handler.toString() + ", " + error.toString());
				// Every SSL error cancels the load without asking the user.
				handler.cancel();
			}
			
			// This override only logs and does not call the MDH client's onPageStarted.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				MDHCommon.LOG("onPageStarted in WebViewClient" + view + url);
			}
	
			public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
				MDHCommon.LOG("onUnhandledKeyEvent in WebViewClient");
				super.onUnhandledKeyEvent(view, event);
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            MDHCommon.LOG("shouldOverrideUrlLoading in WebViewClient view:" + view + ", url:" + url);
	            
	            // tel:, mailto:, geo:, sms: and external http(s) links are routed by the
	            // configuration; all other URLs are loaded in this same WebView.
	            return super.shouldOverrideUrlLoading(view, url);
	        }
		});
		
		// The web view's own key listener uses the same _onKey as the listener installed on
		// focused children in dispatchKeyEvent.
		mWebView.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return ((MDHybridActivity)mContext)._onKey(v, keyCode, event);
			}
		});
		
		// Returning false leaves each touch to the web view's normal handling; the listener only
		// queries the screen lock agent.
		mWebView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				MDHScreenLockAgent mdhScreenLockAgent = (MDHScreenLockAgent)mAgent.getAgentByName("MDHScreenLockAgent");
				mdhScreenLockAgent.isLockEnabled();
				
				return false;
			}
		});
		
		// JavaScript is turned on here and turned off again in onDestroy before the web view is
		// destroyed.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		
		// The WebView databases are kept in the app-private "MobileDB" directory, which getDir
		// creates when it is missing.
		String strAppCachePath = getApplicationContext().getDir("MobileDB", Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setDatabasePath(strAppCachePath);
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setNeedInitialFocus(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		WebView.enablePlatformNotifications();
		
		// Vertical scroll bar on and horizontal scroll bar off at start;
		// setVisibleWebViewScrollBar can change both later.
		setVisibleWebViewScrollBar(true, false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(true);
		
		
		// Black shows behind the page until its content draws.
		mWebView.setBackgroundColor(Color.BLACK);
	}
	
	private boolean _onKey(View v, int keyCode, KeyEvent event) {
		// The back key is handled only on release. The branches are tried in order: custom back
		// event, custom back event with goBack, plain goBack, then none.
		if( keyCode == KeyEvent.KEYCODE_BACK &&	event.getAction() == KeyEvent.ACTION_UP) {
			// With the custom back key on, only the page event fires and no navigation happens;
			// the page decides what to do.
			if( mCustomCallbackBackKey != "" ) {
				// Custom back key is on
				
				MDHCommon.LOG("BACK KEY is pressed for custom " + event.getAction());
				
				// If the back key is on but no instance is registered, control falls to the lock
				// check below and the method returns false.
				if( mCustomCallbackInstance != "" ) {
					MDHCommon.LOG("javascript:"+mCustomCallbackInstance+".fire({ type: \""+mCustomCallbackBackKey + "\" })");
					
					mWebView.loadUrl("javascript:"+mCustomCallbackInstance+".fire({ type: \""+mCustomCallbackBackKey + "\" })");						
					return true;
				}
			} else if( mCustomCallbackBackKeyWithGoBack != "" && mWebView.canGoBack() ) {
				// Custom back key with goback() is on
				
				MDHCommon.LOG("BACK KEY is pressed for custom with goback() " + event.getAction());
				
				// This branch is reached only when history exists. The event is queued first and
				// goBack follows at once, so the page script runs on the page being left only if
				// it executes before navigation starts.
				if( mCustomCallbackInstance != "" ) {
					MDHCommon.LOG("javascript:"+mCustomCallbackInstance+".fire({ type: \""+mCustomCallbackBackKeyWithGoBack + "\" })");
					
					mWebView.loadUrl("javascript:"+mCustomCallbackInstance+".fire({ type: \""+mCustomCallbackBackKeyWithGoBack + "\" })");						
					
					mWebView.goBack();
					
					return true;
				}
			} else if ( mWebView.canGoBack() ) {
				// Default backkey
				MDHCommon.LOG("BACK KEY is pressed for normal");
				
				MDHScreenLockAgent mdhScreenLockAgent = (MDHScreenLockAgent)mAgent.getAgentByName("MDHScreenLockAgent");
				mdhScreenLockAgent.isLockEnabled();
				
				// Returning true after goBack consumes the key, so the activity stays open while
				// history remains.
				mWebView.goBack();
				
				return true;
			}
			
			// With no custom handling and no history, the method returns false and the system's
			// default back handling applies.
			MDHScreenLockAgent mdhScreenLockAgent = (MDHScreenLockAgent)mAgent.getAgentByName("MDHScreenLockAgent");
			mdhScreenLockAgent.isLockEnabled();
		}
		
		// The custom menu event fires only on ACTION_UP, but the lock agent is queried on both
		// press and release. The method always returns false for the menu key.
		if( keyCode == KeyEvent.KEYCODE_MENU ) {
			if( event.getAction() == KeyEvent.ACTION_UP ) {
				if( mCustomCallbackMenuKey != "" ) {
					// Custom menu key is on
					MDHCommon.LOG("MENU KEY is pressed for custom");
					
					if( mCustomCallbackInstance != "" ) {
						mWebView.loadUrl("javascript:"+mCustomCallbackInstance+".fire({ type: \""+mCustomCallbackMenuKey + "\" })");						
					}
				} else {
					// Default menu key
					MDHCommon.LOG("MENU KEY is pressed for normal");
				}
			}
			
			MDHScreenLockAgent mdhScreenLockAgent = (MDHScreenLockAgent)mAgent.getAgentByName("MDHScreenLockAgent");
			mdhScreenLockAgent.isLockEnabled();
		}
		
		// False means the key was not consumed, so the view and the system carry on with their own
		// handling.
		return false;
	}
	
	public int getScaledScrollY() {
		int ret = 0;
		
		// The step is 10 times the scale, truncated, so 15 at scale 1.5. A scale below 0.1 gives a
		// step of 0, and the modulo then throws ArithmeticException.
		int scaledScrollingHeight = (int)(10 * mUIScale);
		// Together with the next statement this equals scrollY * 10 / step rounded down, which is
		// about scrollY / mUIScale.
		int mod = ( (int)(mWebView.getScrollY() * 10) )  % scaledScrollingHeight;
		
		// Worked example at scale 1.5, so the step is 15: a scroll of 100 gives 1000 % 15 = 10 and
		// (1000 - 10) / 15 = 66. A scroll of 3 gives 30 % 15 = 0 and the result is 30 / 15 = 2.
		ret = ((int)(mWebView.getScrollY() * 10) - mod)/scaledScrollingHeight;
		// Clamps any negative scroll offset to 0.
		if( ret <= 0 ) ret = 0;
		
		return ret;
	}
		
	public void onDestroy() {
		MDHCommon.LOG("onDestroy");
		// The flag is set first, so queued handler messages and UIOperation calls become no-ops
		// while the objects below are released.
		MDHCommon.mSkipAllJavaScriptForDestroying = true;
		
		mWebView.clearAnimation();
		mWebView.clearCache(true);
		// hideDialog runs before the agent is released because it looks up the browser agent
		// through mAgent.
		hideDialog();
		
		mAgent.release();
		mAgent = null;
		
		// JavaScript, the clients and the touch listener are detached before stopLoading and
		// destroy, so no callback reaches this activity during teardown.
		mWebView.getSettings().setJavaScriptEnabled(false); 
		mWebView.setWebViewClient(null);
		mWebView.setWebChromeClient(null);
		mWebView.setOnTouchListener(null);
		mWebView.stopLoading();
		mWebView.destroy();
		mWebView = null;
		
		// super.onDestroy runs last, after all web view and agent cleanup.
		super.onDestroy();
	}
	
	public void onStart() {
		super.onStart();
		
		// The "v3plus" value is read on every start, so launchV3 runs each time the activity
		// becomes visible while the value is "on", not only the first time.
		String v3 = IAppCfgStorage.getInstance().getConfigValue("v3plus");
		if("on".equals(v3)) {
			MDHCommon.LOG("v3plus is on");
			mV3mobileInstance.launchV3();
		}
		else {
			MDHCommon.LOG("v3plus is off");
		}
	}
	
	public Dialog onCreateDialog(int id) {
		// v3mobile gets the first chance to build the dialog; a null return falls back to the
		// Activity default.
		Dialog ret = mV3mobileInstance.createDialog(id);
		
		if (ret != null) {
			return ret;
		}
		
		return super.onCreateDialog(id);
	}
	
	public void onStop() {
		super.onStop();
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	    
		// Agents are notified before the page event fires. Orientations other than landscape or
		// portrait skip both branches and are only recorded.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			MDHCommon.LOG( "LANDSCAPE" );
			mAgent.notifyUi(Configuration.ORIENTATION_LANDSCAPE);
			
			if( mCustomCallbackInstance != "" && mCustomCallbackOrientation != "" ) {
				mWebView.loadUrl("javascript:"+mCustomCallbackInstance+".fire({ type: \""+mCustomCallbackOrientation + "\", value: \"landscape\" })");						
			}
			
		}else if(newConfig.orientation ==Configuration.ORIENTATION_PORTRAIT){
			MDHCommon.LOG("PORTRAIT");
			mAgent.notifyUi(Configuration.ORIENTATION_PORTRAIT);				

			if( mCustomCallbackInstance != "" && mCustomCallbackOrientation != "" ) {
				mWebView.loadUrl("javascript:"+mCustomCallbackInstance+".fire({ type: \""+mCustomCallbackOrientation + "\", value: \"portrait\" })");						
			}
		}
		
		// Recorded after the notifications, so setCustomListener reports the latest orientation.
		mDeviceOrientation = newConfig.orientation;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the agent, which routes it to the plugin saved by
		// startActivityForResult; the Activity method is not called.
		mAgent.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		MDHCommon.LOG("onBackPressed()");
		super.onBackPressed();
	}

	public void setCustomListener(
			String mCustomCallbackInstance, String callback, String action) {
		
		// The parameter hides the field. A non-empty name replaces the stored instance, and an
		// empty name keeps the one registered before.
		if( !"".equals(mCustomCallbackInstance) ) this.mCustomCallbackInstance = mCustomCallbackInstance;
		
		// "on" stores the callback name in its field, and any other action clears it. Callback
		// names not listed here are ignored in both cases.
		if( "on".equals(action) == true ) {
			if( "menuKey".equals(callback) == true ) {
				this.mCustomCallbackMenuKey = callback;
			} else if( "backKey".equals(callback) == true ) {
				mCustomCallbackBackKey = callback;
			} else if( "backKeyGoBack".equals(callback) == true ) {
				mCustomCallbackBackKeyWithGoBack = callback;
			} else if( "orientation".equals(callback) == true ) {
				mCustomCallbackOrientation = callback;

				// Turning orientation on fires an event at once so the page learns its current
				// state. For example, after a change to landscape it gets value "landscape".
				String	value = "portrait";
				if( mDeviceOrientation ==Configuration.ORIENTATION_LANDSCAPE) {
					value = "landscape";
				}
				
				mWebView.loadUrl("javascript:"+this.mCustomCallbackInstance+".fire({ type: \""+mCustomCallbackOrientation + "\", value: \"" + value + "\" })");
			} else if( "onResume".equals(callback) == true ) {
				mCustomCallbackOnResume = callback;
			}
		} else {
			if( "menuKey".equals(callback) == true ) {
				  this.mCustomCallbackMenuKey = "";
			} else if( "backKey".equals(callback) == true ) {
				mCustomCallbackBackKey = "";
			} else if( "backKeyGoBack".equals(callback) == true ) {
				mCustomCallbackBackKeyWithGoBack = "";
			} else if( "orientation".equals(callback) == true ) {
				mCustomCallbackOrientation = "";
			} else if( "onResume".equals(callback) == true ) {
				mCustomCallbackOnResume = "";
			}
		}
	}
	
	private int getActualHeight() {
		// The height comes from the default display, not from this window, so it includes the
		// status bar area that the fixed-area code subtracts.
		WindowManager manager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
	    @SuppressWarnings("deprecation")
		int actualHeight = manager.getDefaultDisplay().getHeight();
	    
	    return actualHeight;
	}
		
	private int getActualStatusbarHeight() {
		// The top edge of the window's visible frame is taken as the status bar height.
		Rect rectgle= new Rect();
		Window window= ((MDHybridActivity)mContext).getWindow();

		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int statusBarHeight= rectgle.top;

		return statusBarHeight;
	}
	
	public void addService(String target, String data) {
		// The data is forwarded to the plugin whose name is target, through the agent.
		this.mAgent.sendToPlugin(target, data);
	}
	
	public RelativeLayout getFrameLayout(){
		return this.mFrameLayout;
	}
	
	public RelativeLayout getWebViewLayout(){
		return this.mWebViewLinearLayout;
	}
	
	public void UIOperation(Message msg){
		
		if( MDHCommon.mSkipAllJavaScriptForDestroying ) { return; }
		
		// Each action string maps to one UiManager call using callbackId and option, and an action
		// not listed here is only logged. action must be non-null, because equals is called on it.
		Bundle 	data = msg.getData();
		UiManager	uiManager = (UiManager)msg.obj;
		
		String target = data.getString("service");
		String	action	= data.getString("action");
		String	id		= data.getString("callbackId");
		String	option	= data.getString("option");
		
		if( action.equals("start") ) {
			uiManager.removeContainers(id, option);
		}else if( action.equals("end") ) {
			uiManager.restoreContainers(id, option);
		}else if( action.equals("createContainer") ) {
			uiManager.addContainer(id, option);
		}else if( action.equals("setWebContentView") ) {
			uiManager.addElement(id, option);
		}else if( action.equals("addContainer") ) {
			uiManager.attachElement(id, option);
		}
		else if( action.equals("createComponent") ) {
			uiManager.createElement(id, option);
		}
		else if( action.equals("addComponent") ) {
			uiManager.reparentElement(id,  option);
			
		}else if( action.equals("setAttribute") ) {
			uiManager.updateElement(id, option);
			
		}else if( action.equals("removeContainer") ) {
			uiManager.removeElement(id, option);
		}else if( action.equals("removeComponent") ) {
			uiManager.hideElement(id, option);
		}
		else if( action.equals("link") ) {
			// "link" and "unlink" register or remove a listener on the "MDHBasic.Event" object for
			// the given option.
			uiManager.setCustomListener( id, "MDHBasic.Event", option, "on" );
		}else if( action.equals("unlink") ) {
			uiManager.setCustomListener( id, "MDHBasic.Event", option, "off" );
		}
		else {
			MDHCommon.LOG("There is NO matched service. ["+target+"."+action+"]");
		}
	}
	
	public void setUIResourcePath(String	path)	{
		this.m_strResourcePath = path;
		
		// The path is also passed to the agent registered as "MDHUI", which the cast expects to be
		// a UiManager.
		UiManager	ui = (UiManager)mAgent.getAgentByName("MDHUI");
		ui.setResourcePath( path );
	}
	
	public String getUIResourcePath()	{
		// A null or empty stored path returns the default "www/resource/".
		if( (m_strResourcePath != null) && (!m_strResourcePath.equals("")) ) {
			return m_strResourcePath;
		}
		else {
			return "www/resource/";
		}		
	}
	
	public void setVisibleWebViewScrollBar(boolean bVerticalScroll, boolean bHorizontalScroll)	{
		mWebView.setHorizontalScrollBarEnabled(bHorizontalScroll);
		mWebView.setVerticalScrollBarEnabled(bVerticalScroll);
	}
	
	public boolean getDefaultRotationDirection() {
		boolean ret = false;
		
		// Natural landscape is detected from the current size and rotation. A 1280x800 display at
		// rotation 0 returns true. A 480x800 display at rotation 90 returns false. A square
		// display always returns false.
		WindowManager	w = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display			d = w.getDefaultDisplay();
		
		if( d.getRotation() == Surface.ROTATION_0 || d.getRotation() == Surface.ROTATION_180 ) {
			if( (d.getWidth() - d.getHeight()) > 0 ) {
				ret = true;
			}
		}
		else if( d.getRotation() == Surface.ROTATION_90 || d.getRotation() == Surface.ROTATION_270 ) {
			if( (d.getWidth() - d.getHeight()) < 0 ) {
				ret = true;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the value stored in onCreate; it does not follow later rotations.
	 */
	public boolean isTablet() { return m_bTablet; }
	
	/**
	 * Sets the layer type of the WebView on API level 11 and above.
	 * @param webViewLayerType one of the LAYER_TYPE_ constants
	 * @return false if the API level is below 11, true otherwise
	 */
	public boolean setWebviewLayerType(int webViewLayerType) {
		// Below API level 11 the method returns false and changes nothing.
		if( Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB ) {
			switch( webViewLayerType ) {
				case MDHybridActivity.LAYER_TYPE_NONE:
					// The layer type is set only when it differs from the current one, so repeated
					// calls with the same value do nothing.
					if( mWebView.getLayerType() != View.LAYER_TYPE_NONE )	mWebView.setLayerType(View.LAYER_TYPE_NONE, null); break;
				case MDHybridActivity.LAYER_TYPE_SOFTWARE:
					if( mWebView.getLayerType() != View.LAYER_TYPE_SOFTWARE )	mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); break;
				case MDHybridActivity.LAYER_TYPE_HARDWARE:
					if( mWebView.getLayerType() != View.LAYER_TYPE_HARDWARE ) 	mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null); break;
			}
		} else {
			return false;
		}
		
		// An unknown layer type value also reaches this line and returns true without changing
		// anything.
		return true;
	}
	
	/*****************************************************
	 * MDHWebView																			 *
	 *****************************************************/
	public class MDHWebView extends WebView {
		public MDHWebView(Context context) {
			super(context);
		}

		public void onDetachedFromWindow() {
			MDHCommon.LOG("MDHWebView.onDetachedFromWindow");

			super.onDetachedFromWindow();
		}

		public void onGlobalFocusChanged(View oldFocus, View newFocus) {
			MDHCommon.LOG("MDHWebView.onGlobalFocusChanged");

			super.onGlobalFocusChanged(oldFocus, newFocus);
		}

		public void onWindowFocusChanged(boolean hasWindowFocus) {
			MDHCommon.LOG("MDHWebView.onWindowFocusChanged, hasWindowFocus:" + hasWindowFocus);

			super.onWindowFocusChanged(hasWindowFocus);
		}

		public int[] onCreateDrawableState(int extraSpace) {
			MDHCommon.LOG("MDHWebView.onCreateDrawableState");

			return super.onCreateDrawableState(extraSpace);
		}

		public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
			MDHCommon.LOG("MDHWebView.onRequestFocusInDescendants");
			return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
		}

		public void onCreateContextMenu(ContextMenu menu) {
			MDHCommon.LOG("MDHWebView.onCreateContextMenu");
			super.onCreateContextMenu(menu);
		}

		public void onDisplayHint(int hint) {
			MDHCommon.LOG("MDHWebView.onDisplayHint");
			super.onDisplayHint(hint);
		}

		public void onFinishInflate() {
			MDHCommon.LOG("MDHWebView.onFinishInflate");
			super.onFinishInflate();
		}

		public boolean onCheckIsTextEditor() {
			MDHCommon.LOG("MDHWebView.onCheckIsTextEditor");
			return super.onCheckIsTextEditor();
		}

		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			MDHCommon.LOG("MDHWebView.onKeyPreIme");
			return super.onKeyPreIme(keyCode, event);
		}

		public void onRestoreInstanceState(Parcelable state) {
			MDHCommon.LOG("MDHWebView.onRestoreInstanceState");
			super.onRestoreInstanceState(state);
		}

		public Parcelable onSaveInstanceState() {
			MDHCommon.LOG("MDHWebView.onSaveInstanceState");
			return super.onSaveInstanceState();
		}

		public boolean onSetAlpha(int alpha) {
			MDHCommon.LOG("MDHWebView.onSetAlpha");
			return super.onSetAlpha(alpha);
		}

		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
		}

		public void onAttachedToWindow(){
			MDHCommon.LOG("MDHWebView.onAttachedToWindow");
			super.onAttachedToWindow();
		}

		public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
			return super.onCreateInputConnection(outAttrs);
		}

		public boolean onInterceptTouchEvent(MotionEvent ev){
			MDHCommon.LOG("MDHWebView.onInterceptTouchEvent");
			return super.onInterceptTouchEvent(ev);
		}

		public void onConfigurationChanged(Configuration newConfig) {
			MDHCommon.LOG("MDHWebView.onConfigurationChanged");
			super.onConfigurationChanged(newConfig);
		}
		
		public void onStartTemporaryDetach() {
			MDHCommon.LOG("MDHWebView.onStartTemporaryDetach");
			super.onStartTemporaryDetach();
		}

		public boolean verifyDrawable(Drawable who) {
			MDHCommon.LOG("MDHWebView.verifyDrawable");
			
			return super.verifyDrawable(who);
		}

		public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
			MDHCommon.LOG("MDHWebView.onFocusChanged, focused:" + focused + ", direction:" + direction + ", previouslyFocusedRect:" + "[" + "]");
			if( previouslyFocusedRect != null ) {
				MDHCommon.LOG("+ previouslyFocusedRect" + previouslyFocusedRect.centerX() + previouslyFocusedRect.centerY());
			}
			
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}

		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			MDHCommon.LOG("MDHWebView.onMeasure");
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			MDHCommon.LOG("MDHWebView.onSizeChanged");
			super.onSizeChanged(w, h, oldw, oldh);
		}

		public void onLayout(boolean changed, int left, int top, int right, int bottom) {
			MDHCommon.LOG("MDHWebView.onLayout");
			super.onLayout(changed, left, top, right, bottom);
		}

		public void onAnimationEnd() {
			MDHCommon.LOG("MDHWebView.onAnimationEnd");
			super.onAnimationEnd();
		}

		public void onAnimationStart() {
			MDHCommon.LOG("MDHWebView.onAnimationStart");
			super.onAnimationStart();
		}

		public void onVisibilityChanged(View changedView, int visibility) {
			MDHCommon.LOG("MDHWebView.onVisibilityChanged");
			super.onVisibilityChanged(changedView, visibility);
		}

		public void onWindowVisibilityChanged(int visibility) {
			MDHCommon.LOG("MDHWebView.onWindowVisibilityChanged");
			super.onWindowVisibilityChanged(visibility);
		}
		
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
		}
		
		/**
		 * Wraps the URL in MSG_ACTIVITY_LOAD_URL so it loads on the handler's thread. The load is
		 * dropped if the destroying flag is set by the time the message is handled.
		 */
		public void postLoadUrl(String url) {
			Message msg		= mMDHybridActivityHandler.obtainMessage(MDHCommon.MSG_ACTIVITY_LOAD_URL);
			msg.obj			= url;
			mMDHybridActivityHandler.sendMessage(msg);
		}
	}	
}
