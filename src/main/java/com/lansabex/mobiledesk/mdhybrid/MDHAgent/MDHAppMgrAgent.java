/*
 * Bridges app-management calls from the JavaScript page in the web view to an MDHAppMgrProvider
 * built in the constructor. Callers pass app descriptions as JSON text, and each must carry
 * non-empty appId, appName, appCurrVersion and appServerURL strings before it is copied into a
 * HashMap for the provider. addApp and getProviderStatus return their answer directly, while
 * getList2 and install2 return an empty string at once and later deliver the outcome to the page
 * through postLoadUrl, tagged with the caller's callbackId. The web view must be an
 * MDHybridActivity.MDHWebView, and release should come last, since it nulls the web view the
 * asynchronous paths post to.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHBinder.IMDHAppBinder;
import com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider.MDHAppMgrProvider;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MDHAppMgrAgent {
	private Context context = null;
	private WebView webView = null;
	private MDHAppMgrProvider provider = null;
    
	public MDHAppMgrAgent(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;

		this.provider = new MDHAppMgrProvider(this.context, this.webView);
	}
	
	/**
	 * Clears this agent's references before releasing the provider, which was built with the same
	 * context and web view.
	 */
	public void release() {
		this.context = null;
		this.webView = null;

		provider.release();
	}
	
	public String getProviderStatus() {
		return this.provider.getAppListJson();
	}
	
	/**
	 * Synchronous single-app install that returns the provider's result string unchanged. It
	 * returns MDH_INVALID_ARGUMENT when any of the four fields is empty, and MDH_UNKNOWN_ERROR
	 * when the text is not a JSON object or a field is missing.
	 */
	public String addApp(String param) {
    	try {
			
			HashMap<String, Object> paramMap = new HashMap<String, Object>();	    		
    		String strAppId = "";
    		String strAppName = "";
    		String strAppCurrVer = "";
			String strAppServerURL = "";

			MDHCommon.LOG(param);
    		
	    		// nextValue can yield a JSONArray or a plain value, so the cast may throw
	    		// ClassCastException, which is caught alongside JSONException.
	    		JSONObject jsonParam = (JSONObject)new JSONTokener(param).nextValue();
	    		
				// getString throws JSONException when a key is absent, so a missing field ends in
				// MDH_UNKNOWN_ERROR, while a present but empty one ends in MDH_INVALID_ARGUMENT.
				strAppId = jsonParam.getString("appId");
				strAppName = jsonParam.getString("appName");
				strAppCurrVer = jsonParam.getString("appCurrVersion");
				strAppServerURL = jsonParam.getString("appServerURL");

				if("".equals(strAppId) || "".equals(strAppName) || "".equals(strAppCurrVer) || "".equals(strAppServerURL)) {
					return "MDH_INVALID_ARGUMENT";
				} else {
	    			
	    			MDHCommon.LOG("strAppId:"+strAppId);
	    			MDHCommon.LOG("strAppName"+strAppName);
	    			MDHCommon.LOG("strAppCurrVer:"+strAppCurrVer);
	    			MDHCommon.LOG("strAppServerURL:"+strAppServerURL);
	
	                paramMap.put("appId",strAppId); 
	                paramMap.put("appName",strAppName);
	                paramMap.put("appCurrVersion",strAppCurrVer);
	                paramMap.put("appServerURL",strAppServerURL);	    			
	    			
					return provider.installApp(paramMap);
				}
		} catch (JSONException | ClassCastException e) {
    		e.printStackTrace();
			return "MDH_UNKNOWN_ERROR";
		}
    }
	
	/**
	 * Fetches the app list on a new thread so the caller is not blocked, and returns an empty
	 * string at once; the real answer reaches the page later under callbackId.
	 */
	public String getList2(final String callbackId) {
		final WebView webView = this.webView;
		

		new Thread(new Runnable() {
			public void run() {
				MDHCommon.LOG("enter getList()");
				String result = provider.getList(callbackId);

				// A result beginning with MDH_ is treated as a status, not data:
				// MDH_STR_NOT_SUPPORTED maps to -108, MDH_JSON_EXCEPTION maps to -10002, and every
				// other MDH_ value maps to -10099. Any other string is passed on as the success
				// payload.
				if (result.startsWith("MDH_")){
					if (result.equals("MDH_STR_NOT_SUPPORTED")){
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-108)));
					}else if (result.equals("MDH_JSON_EXCEPTION")){
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10002))); 
					}else {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099)));
					}
				} else {
					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, result));
				}
			}
		}).start();

		return "";
	}
	
	/**
	 * Installs one app (JSON object) or several (JSON array) on a background thread and returns an
	 * empty string immediately. Validation and provider errors are posted to the page right away.
	 */
	public String install2(final String callbackId, final String param) {
		final WebView webView = this.webView;

		 // receives the install result code from the provider and reports it to javascript
		 final Handler handler = new Handler() { 
	            // new Handler() with no Looper argument binds to the Looper of the thread that
	            // calls install2, so handleMessage runs there and that thread must have a Looper.
	            @Override 
	            public void handleMessage(Message msg) { 
	                // Only what == 1 carries an install result, and obj must be a String holding a
	                // decimal code, because Integer.parseInt throws on anything else.
	                switch(msg.what){ 
	                case 1: 
	                	String str = (String)msg.obj;
	                	
	                	MDHCommon.LOG("app install result : "+str);
	                	
                		// INSTALL_SUCCEED sends success with an empty JS string, INSTALL_FAIL
                		// sends -10107, INSTALL_CANCEL sends -10106, and any other code sends
                		// -10099.
                		switch(Integer.parseInt(str)) {
                		case IMDHAppBinder.INSTALL_SUCCEED :
                			Log.d("Hybrid Test", "send success event to javascript");
                			((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
	                		break;
                		case IMDHAppBinder.INSTALL_FAIL :
                			Log.d("Hybrid Test", "send fail event to javascript");
                			((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10107)));
	                		break;
                		case IMDHAppBinder.INSTALL_CANCEL :
                			Log.d("Hybrid Test", "send cancel event to javascript");
                			((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10106)));
	                		break;
                		default :
                			Log.d("Hybrid Test", "send unknown event to javascript");
                			((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099)));
	                		break;
                		}           		                	
	                	break; 
	                default : 
	                   	super.handleMessage(msg); 
	                   	break;
	                } 
	            }
	        };
	    
	    new Thread( new Runnable() {
			public void run() {
				// These are declared outside the loop and overwritten for each array element; only
				// the map built per element is kept.
				String strAppId = "";
				String strAppName = "";
				String strAppCurrVer = "";
				String strAppServerURL = "";        	
				String status = null;
				
				try {
					MDHCommon.LOG("enter install()");
					
					final ArrayList<HashMap> paramArr = new ArrayList<HashMap>();
					
					MDHCommon.LOG(param);
					// Leading whitespace is ignored when choosing the shape: trimmed text starting
					// with [ is parsed as an array, and anything else as a single object.
					if(param.trim().startsWith("[")){
						JSONArray jsonParams = (JSONArray)new JSONTokener(param).nextValue();
						int length = jsonParams.length();
						for (int i = 0; i <  length ;i++){
							JSONObject jsonObject = jsonParams.getJSONObject(i);

							HashMap<String, Object> paramMap = new HashMap<String, Object>();	    		

			        		strAppId = jsonObject.getString("appId");
			        		strAppName = jsonObject.getString("appName");
			        		strAppCurrVer = jsonObject.getString("appCurrVersion");
			    			strAppServerURL = jsonObject.getString("appServerURL");

							// Validation is all-or-nothing, because the provider is called only
							// after every element passes. With two entries where the second has
							// appName "", nothing is installed and one error carrying the text
							// MDH_INVALID_ARGUMENT is posted.
							if("".equals(strAppId) || "".equals(strAppName) || "".equals(strAppCurrVer) || "".equals(strAppServerURL)) {
								((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, "MDH_INVALID_ARGUMENT"));
								return;
							} else {
				    			
				    			MDHCommon.LOG("strAppId:"+strAppId);
				    			MDHCommon.LOG("strAppName"+strAppName);
				    			MDHCommon.LOG("strAppCurrVer:"+strAppCurrVer);
				    			MDHCommon.LOG("strAppServerURL:"+strAppServerURL);
				
				                paramMap.put("appId",strAppId); 
				                paramMap.put("appName",strAppName);
				                paramMap.put("appCurrVersion",strAppCurrVer);
				                paramMap.put("appServerURL",strAppServerURL);	   						
							}
							paramArr.add(paramMap);
						}
						// status is checked after both branches: anything other than MDH_SUCCESS,
						// including null, posts -108 for MDH_STR_NOT_SUPPORTED and -10099
						// otherwise, and MDH_SUCCESS is confirmed at once only when
						// isBoundToLauncher is false.
						status = provider.installApps(paramArr, handler);
					} else{
						JSONObject jsonParam = (JSONObject)new JSONTokener(param).nextValue();

			    		HashMap<String, Object> paramMap = new HashMap<String, Object>();	    		

						strAppId = jsonParam.getString("appId");
						strAppName = jsonParam.getString("appName");
						strAppCurrVer = jsonParam.getString("appCurrVersion");
						strAppServerURL = jsonParam.getString("appServerURL");

						if("".equals(strAppId) || "".equals(strAppName) || "".equals(strAppCurrVer) || "".equals(strAppServerURL)) {

							((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, "MDH_INVALID_ARGUMENT"));
							return;
						} else {
			    			
			    			MDHCommon.LOG("strAppId:"+strAppId);
			    			MDHCommon.LOG("strAppName"+strAppName);
			    			MDHCommon.LOG("strAppCurrVer:"+strAppCurrVer);
			    			MDHCommon.LOG("strAppServerURL:"+strAppServerURL);
			
			                paramMap.put("appId",strAppId); 
			                paramMap.put("appName",strAppName);
			                paramMap.put("appCurrVersion",strAppCurrVer);
			                paramMap.put("appServerURL",strAppServerURL);
		                
		                	paramArr.add(paramMap);//a single app is still passed to the provider as a list
							
							status = provider.installApps(paramArr, handler);
						}
					}				
					// launcher mode answers from the handler once the install result comes back
					if (!"MDH_SUCCESS".equals(status)) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString("MDH_STR_NOT_SUPPORTED".equals(status) ? -108 : -10099)));
					} else if (!MDHCommon.isBoundToLauncher()) {
						((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
					}
					MDHCommon.LOG("leave install()");
		    	} catch (JSONException | ClassCastException e) {
		    		// Parse failures, including a missing key in any array element, post
		    		// MDH_UNKNOWN_ERROR as text and skip the provider call.
		    		e.printStackTrace();
		    		MDHCommon.LOG("json error");
		    		((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, "MDH_UNKNOWN_ERROR"));
		    	}
	    	}
	    }).start();

		return "";
	}
}
