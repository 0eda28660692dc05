/*
 * Bridges device requests from the web page in the WebView to one provider object per device
 * feature. Each request is answered by posting a script built with MDHCommon.makeSuccessResult or
 * makeErrorResult for the caller's callback id back through the web view. The constructor creates
 * all seven providers with the same context and web view, and release() tears them down.
 * Start/stop calls only acknowledge the request, while vibration, camera and host lookup first
 * parse a JSON argument string and report failures as negative error codes.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.MDHAcceleratorProvider;
import com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.MDHCameraProvider;
import com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.MDHCompassProvider;
import com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.MDHGpsProvider;
import com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.MDHNetworkProvider;
import com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.MDHOrientationProvider;
import com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.MDHVibrationProvider;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommonException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MDHDeviceAgent {

	/**
	 * Must hold a MDHybridActivity.MDHWebView, because every reply is posted by casting this field
	 * to that type; any other WebView makes each method throw ClassCastException.
	 */
	public WebView webView	= null;
	public Context context	= null;	
	
	public String resultText	= "";
	public String errorText	= "";
	
	/**
	 * Each provider is created in the constructor and set back to null by release(), so every
	 * device method depends on release() not having run yet.
	 */
	public MDHGpsProvider				gpsProvider				= null;
	public MDHAcceleratorProvider		acceleratorProvider		= null;	
	public MDHVibrationProvider		vibrationProvider		= null;
	public MDHCameraProvider			cameraProvider			= null;
	public MDHCompassProvider			compassProvider			= null;
	public MDHNetworkProvider			networkProvider			= null;
	public MDHOrientationProvider		orientationProvider		= null;	

	// Constructor
	public MDHDeviceAgent(Context context, WebView webView, Handler uiHandler)
	{
		this.webView		= webView;
		this.context		= context;
		
		// All seven providers share the same context and web view that this agent was built with.
		this.gpsProvider			= new MDHGpsProvider(context, webView);
		this.acceleratorProvider	= new MDHAcceleratorProvider(context, webView);
		this.vibrationProvider		= new MDHVibrationProvider(context, webView);
		this.cameraProvider			= new MDHCameraProvider(context, webView);
		this.compassProvider		= new MDHCompassProvider(context, webView);
		this.networkProvider		= new MDHNetworkProvider(context, webView);
		this.orientationProvider	= new MDHOrientationProvider(context, webView);
	}
	
	/**
	 * Drops the shared references first, then releases each provider; vibration and orientation
	 * are torn down with clear() instead of release(). After this, any device method here
	 * dereferences a null provider and throws NullPointerException, so it must be the last call on
	 * this agent.
	 */
	public void release()
	{
		  this.webView	= null;
		  this.context	= null;
		
		  this.gpsProvider.release();	  
		  this.gpsProvider = null;
		  
		  this.acceleratorProvider.release();		  
		  this.acceleratorProvider = null;
		  
		  this.vibrationProvider.clear();		  
		  this.vibrationProvider = null;
		  
		  this.cameraProvider.release();		  
		  this.cameraProvider = null;
		  
		  this.compassProvider.release(); 
		  this.compassProvider = null;
		  
		  this.networkProvider.release();		  
		  this.networkProvider = null;
		  
		  this.orientationProvider.clear();	  
		  this.orientationProvider = null;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Check which request we're responding to
	    if (requestCode >= MDHCommon.ACTIVITY_RESULT_FOR_CAMERA_START
	    		&& requestCode <= MDHCommon.ACTIVITY_RESULT_FOR_CAMERA_END
	    		) {
	    	// Camera request codes occupy a reserved range, and the provider receives the offset
	    	// from its start, so a requestCode of ACTIVITY_RESULT_FOR_CAMERA_START + 2 reaches the
	    	// provider as 2; codes outside the range are ignored.
	    	cameraProvider.handleActivityResult(requestCode - MDHCommon.ACTIVITY_RESULT_FOR_CAMERA_START, resultCode, data);
	    }
	}

	/***********************************************************************
	**  This function is for GPS device Handling
	**********************************************************************/
	public void startGps(String callBack, String options)
	{
		// The success reply is posted as soon as the provider's start() returns and only
		// acknowledges the request, carrying a quoted empty string as its value.
		gpsProvider.start(options);
		((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callBack, "\"\""));		
	}

	public void stopGps(String callbackId)
	{		
		gpsProvider.stop();
		((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
	}

	public void getGpsPosition(String callbackId, String options)
	{
		// The callback id also goes to the provider, so the success posted right after only
		// acknowledges that the request was accepted.
		gpsProvider.getNetworkLocation(callbackId, options);
		((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
	}

	public void watchGps(String callbackId, String options)
	{
		gpsProvider.watchNetworkLocation(callbackId, options);
		((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
	}

	/***********************************************************************
	**  This function is for Orientation sensor Handling
	**********************************************************************/	
	public void startOrientation(String callbackId, String options)
	{
		// Same pattern as the GPS calls: the options string is handed to the provider unparsed,
		// and the acknowledgement follows immediately.
		orientationProvider.startListening(options);
		((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
	}

	public void stopOrientation(String callbackId)
	{
		orientationProvider.stopListening();
		((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
	}
	
	/***********************************************************************
	**  This function is for accelerometer device Handling
	**********************************************************************/
	public void startAccelerometer(String callbackId, String options)
	{
		acceleratorProvider.start(options);
		((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
	}

	public void stopAccelerometer(String callbackId)
	{
		acceleratorProvider.stop();
		((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
	}
	
	/***********************************************************************
	**  This function is for compass device Handling
	**********************************************************************/
	public void startCompass(String callBack, String options)
	{
		compassProvider.start(options);
		((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callBack, "\"\""));
	}

	public void stopCompass(String callBack)
	{
		compassProvider.stop();
		((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callBack, "\"\""));
	}	
	
	/***********************************************************************
	**  This function is for Vibration device Handling
	**********************************************************************/	
	public void vibrate(final String callbackId, final String args)
	{
		new Thread(new Runnable() {
			public void run() {
				// A missing argument arrives as an empty string or the literal text "undefined";
				// both skip the try block and fall through to the -10001 error below.
				if(!args.isEmpty() && !args.equals("undefined")) {
		            try {
						// The cast assumes a JSON object; an array or plain value throws
						// ClassCastException, which lands in the generic handler and reports
						// -10099.
						JSONObject obj = (JSONObject) new JSONTokener(args).nextValue(); 
						
						// getString then parseInt accepts "duration": 500 or "500", but 1.5 fails
						// parseInt and reports -10001, and a missing key throws JSONException and
						// reports -10002.
						Integer duration = Integer.parseInt(obj.getString("duration"));

						// A negative duration is rejected through MDHCommonException, whose own
						// error code is what the caller receives.
						if(duration < 0) 
							throw new MDHCommonException(-10001);

						vibrationProvider.vibrate(duration);
						((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION("OK")));
		            } catch (JSONException e) {
		                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10002)));
		                e.printStackTrace();
		            } catch (NumberFormatException e) {
		            	((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10001)));
		            	e.printStackTrace();
		            } catch ( MDHCommonException e) {
		                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(e.getErrorCode())));
		                e.printStackTrace();
		            } catch (Exception e) {
		                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099)));
		                e.printStackTrace();
		            }
		            // Stops the fall-through error below from being posted after a success or a
		            // caught error has already been sent.
		            return;
				}
				((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10001)));
			}
		}).run();
	}

	/***********************************************************************
	**  This function is for Camera device Handling
	**********************************************************************/	
	public void getPicture(final String callBackId, final String args)
	{
		MDHCommon.LOG("MDHDeviceAgent.getPicture()");
		new Thread(new Runnable() {
			public void run() {
	            try {
					if(args.isEmpty() || args.equals("undefined")) {
						((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callBackId, Integer.toString(-10001)));						
					} else {
						JSONObject obj = (JSONObject) new JSONTokener(args).nextValue();
						// Defaults apply when a key is absent: quality 50, a data-URL result and
						// the photo library as source.
						Integer quality = 50;
						Integer destinationType		= MDHCommon.MDH_DESTTYPE_DATA_URL;
						Integer sourceType			= MDHCommon.MDH_SOURCETYPE_PHOTOLIBRARY;

						if (obj.has("quality")) {
							quality = Integer.parseInt(obj.getString("quality"));
						    // Quality must be within 0 to 100 inclusive; for example 101 posts
						    // -10001 and returns before any camera work starts.
						    if(quality < 0 || quality > 100) {
						    	((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callBackId, Integer.toString(-10001)));
						    	return;
							}
						}

						if (obj.has("destinationType"))	destinationType = Integer.parseInt(obj.getString("destinationType"));
						if(obj.has("sourceType")) sourceType = Integer.parseInt(obj.getString("sourceType"));

						// Only the photo library and saved album read an existing image; any other
						// sourceType value, including unknown ones, opens the camera through
						// takePicture.
						if(sourceType == MDHCommon.MDH_SOURCETYPE_PHOTOLIBRARY || sourceType == MDHCommon.MDH_SOURCETYPE_SAVEDPHOTOALBUM) {	
							cameraProvider.getImage(callBackId, quality, sourceType, destinationType);
						}
						else {
							cameraProvider.takePicture(callBackId, quality, destinationType);
						}
					}
	            } catch (NumberFormatException e) {
	            	((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callBackId, Integer.toString(-10001)));
	            } catch (JSONException e) {
	                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callBackId, Integer.toString(-10002)));
	                e.printStackTrace();
	            } catch (Exception e) {
	                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callBackId, Integer.toString(-10099)));
	                e.printStackTrace();
	            }
			}
		}).run();
	}

	/***********************************************************************
	**  This function is for the Network Handling 
	**********************************************************************/	
	public String lookupHost(final String callbackId, final String options) {
		MDHCommon.LOG("MDHDeviceAgent.getPicture()");		
		// The reference is copied into a local so the background thread keeps its web view even if
		// release() later clears the field.
		final WebView webView = this.webView;
		new Thread(new Runnable() {
			public void run() {
	            try {
					if(options.isEmpty() || options.equals("undefined")) {
						((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10001)));						
					} else {
						// Boolean.parseBoolean yields true only for "true" in any letter case; any
						// other text, or a missing key, leaves isIpAddress false.
						Boolean isIpAddress = false;
						String result = "";
						
						JSONObject obj = (JSONObject) new JSONTokener(options).nextValue();
						if(obj.has("isIpAddress"))
							isIpAddress = Boolean.parseBoolean(obj.getString("isIpAddress"));
						
						if(obj.has("hostName")) {
							String hostName = obj.getString("hostName");	
							MDHCommon.LOG("hostName" +  hostName);
							// The lookup runs on the new thread started below, and its result
							// string is passed unchanged as the success value.
							result = networkProvider.checkUrlStatus(hostName, isIpAddress);							
							((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, result));
							
						} else {
							// A request without hostName is answered with error -10201 through the
							// MDHCommonException handler.
							throw new MDHCommonException(-10201);
						}
					}
	            } catch (MDHCommonException e) {
	            	((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(e.getErrorCode())));
	                e.printStackTrace();
	            } catch (JSONException e) {
	                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10002)));
	                e.printStackTrace();
	            } catch (Exception e) {
	                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099)));
	                e.printStackTrace();
	            }
			}

		}).start();
		
		// Returns at once with an empty string; the real answer reaches the page only through the
		// callback posted from the background thread.
		return "";
	}

}
