/*
 * Answers device-information requests from a WebView page. Each send method builds a result from
 * Android system services, build constants and two providers, usually as a JSON object. It passes
 * that result and the caller's callback id to MDHCommon for formatting, then posts it through the
 * activity's MDHWebView. The context and WebView given to the constructor are shared by every
 * getter, and the context must be an MDHybridActivity for the status-bar query. Each send method
 * wraps its work in a Runnable on a Thread but calls run(), so the work finishes on the caller's
 * thread before the method returns.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.MDHDeviceInfoProvider;
import com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider.MDHMobiledeskProvider;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONStringer;

public class MDHInfoAgent {

	private Context context = null;
	private WebView webView = null;

	private MDHDeviceInfoProvider deviceInfoProvider = null;
	private MDHMobiledeskProvider mobiledeskProvider = null;
	/**
	 * Model strings passed to isTWAvailableDevice by the width and height getters; only on these
	 * models is the reported display size corrected.
	 */
	private String[] supportedTwModels = new String[]{"SHW-M380S","SHW-M380W","SHW-M380K"};
	/**
	 * Both providers are built from the same context; the WebView is kept only for posting results
	 * back to the page.
	 */
	public MDHInfoAgent(Context context,WebView pWebView) {
		this.context = context;
		this.webView = pWebView;
		deviceInfoProvider = new MDHDeviceInfoProvider(context);
		mobiledeskProvider = new MDHMobiledeskProvider(context);
	}

	/**
	 * Afterwards the agent holds no context, WebView or providers, so any later getter or send
	 * call that touches them hits a null reference.
	 */
	public void release() {
		this.context = null;
		this.webView = null;

		// Each provider is released while the reference is still live; the reference is cleared
		// only after that.
		deviceInfoProvider.release();
		mobiledeskProvider.release();

		this.deviceInfoProvider = null;
		this.mobiledeskProvider = null;
	}

	public String getLanguage() {
		return deviceInfoProvider.getLanguage();
	}

	public String getCountry() {
		return context.getResources().getConfiguration().locale.getCountry();
	}


	/**
	 * Returns the Mobiledesk provider's text size value, not version or name data.
	 */
	public String getMobiledeskInfo() {

		return mobiledeskProvider.getTextSize();

	}

	/**
	 * Calls getVersion(true); the version getters below call the same provider method with false.
	 */
	public String getMobiledeskName() {

		return mobiledeskProvider.getVersion(true);

	}

	private final String getMobiledeskVersion() {

		// The Mobiledesk and launcher versions never both hold a value. When the agent is bound to
		// the launcher, getVersion(false) is reported as the launcher version and this one is
		// "N/A". Otherwise it is the other way round.
		if (MDHCommon.isBoundToLauncher()) {
			return "N/A";
		}
		else {
			return mobiledeskProvider.getVersion(false);
		}

	}

	private final String getSempVersion() {

		return MDHCommon.SEMP_VERSION;

	}

	public String getFrameworkVersion() {
		return MDHCommon.getFrameworkVersion();
	}

	private final String getLauncherVersion() {

		if (MDHCommon.isBoundToLauncher()) {
			return mobiledeskProvider.getVersion(false);
		}
		else {
			return "N/A";
		}

	}

	private final String getImei() {

		// The telephony manager is looked up again on each call; nothing is cached between
		// requests.
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager.getDeviceId();

	}

	private final String getUuid() {

		return "N/A";

	}

	private final String getOsInformation() {

		// Produces text such as "android <release> <build display id>", with single spaces between
		// the parts.
		return "android " + android.os.Build.VERSION.RELEASE + " " + android.os.Build.DISPLAY;

	}

	private final String getModelInfo() {

		return android.os.Build.DEVICE;

	}

	private final String getOwnerInfo() {

		return "N/A";

	}

	/* On the listed tablet models, report 1280x800 when the display reports another size */
	private final String getActualWidth(){
		// The correction applies only from API level 13 (HONEYCOMB_MR2) upward, and only on a
		// listed model. Example: a display reporting 1232x800 is landscape with height 800, so
		// "1280" is returned. A display reporting 752x1280 is portrait with height 1280, so "800"
		// is returned.
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			  if(MDHybridActivity.isTWAvailableDevice(supportedTwModels, context)){
				  // Width greater than height, with the height exactly 800, is read as landscape.
				  if(width!=1280 && width > display.getHeight() && display.getHeight() == 800){
					  return Integer.toString(1280);
				  }
				  else if(width!=800 && width < display.getHeight() && display.getHeight() == 1280){
					  return  Integer.toString(800); 
				  }
			  }
		  }
		return Integer.toString(width);
	}
	
	private final String getActualHeight(){
		// Mirrors getActualWidth with the axes swapped. A height of 1232 with width 800 gives
		// "1280", and a height of 752 with width 1280 gives "800"; any other case returns the raw
		// height.
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int height = display.getHeight();
		  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			  if(MDHybridActivity.isTWAvailableDevice(supportedTwModels,context)){
				  if(height != 1280 && height > display.getWidth() && display.getWidth() == 800){
					  return Integer.toString(1280);
				  }
				  else if(height != 800 && height < display.getWidth() && display.getWidth() == 1280){
					  return  Integer.toString(800); 
				  }
			  }
		  }
		return Integer.toString(height);
	}
	
	private final String getActualStatusBarHeight(){
		Rect rectangle= new Rect();
		// The cast requires the context to be an MDHybridActivity. Any other Context throws
		// ClassCastException, which sendDeviceInfo's generic handler turns into error -10099.
		Window window= ((MDHybridActivity)context).getWindow();
		// The visible display frame excludes the status bar, so when the bar sits at the top,
		// rectangle.top equals its height.
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		if(rectangle.top ==0){
			int height = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
			if(height == rectangle.bottom ){
				int statusBarHeight = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
				return Integer.toString(statusBarHeight);
			}
			else{
				// With top at 0, the gap below the frame is used instead. Example: a display 800
				// tall with a frame bottom of 752 gives "48".
				int statusBarHeight = height - rectangle.bottom ;
				return Integer.toString(statusBarHeight);
			}
		}else 
			return Integer.toString(rectangle.top);
	}

	private final String getPhoneNumber() {

		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		return telephonyManager.getLine1Number();

	}

	/* 0: no network, 1: mobile, 2: Wi-Fi */
    private final int getNetworkType() {

		// The result stays 0 when there is no connectivity service, no active network, or an
		// active network that is neither mobile nor Wi-Fi (Ethernet, for example).
		ConnectivityManager cm;
		NetworkInfo activeNetwork;

	    int networkType = 0;
		String ipAddress = "";

	    cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    if (cm != null) {

	    	activeNetwork = cm.getActiveNetworkInfo();

	    	if (activeNetwork != null) {

	        	if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
	        		networkType = 1;
	        	} else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
	        		networkType = 2;
	        	}

	        	try {
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {

					    NetworkInterface intf = en.nextElement();

					    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {

					        InetAddress inetAddress = enumIpAddr.nextElement();

					        if (!inetAddress.isLoopbackAddress()) {
					        }
					    }
					}

	        	} catch (SocketException ex) {

	        		// A SocketException from the interface enumeration is only logged; the network
	        		// type already chosen is still returned.
	        		MDHCommon.LOG("" + ex.toString());

	        	}
	        }
	    } else {
	    	networkType = 0;
	    }

	    return networkType;

	}


	/**
	 * Builds one JSON object of nine fields in a fixed order and posts it as a success result. A
	 * JSONException posts -10002 and any other exception posts -10099, so a partly built object is
	 * never sent.
	 */
	public void sendDeviceInfo(final String callbackId) {

		Runnable runnable = new Runnable() {

			public void run() {

				JSONStringer deviceInfo = new JSONStringer();

				try {

					deviceInfo.object();

					// Every getter runs inside the try, so a failing system call, such as a denied
					// telephony query, ends in error -10099.
					deviceInfo.key("osInformation").value(getOsInformation());
					deviceInfo.key("uuid").value(getUuid());
					deviceInfo.key("phoneNumber").value(getPhoneNumber());
					deviceInfo.key("modelInfo").value(getModelInfo());
					deviceInfo.key("ownerInfo").value(getOwnerInfo());
					deviceInfo.key("imei").value(getImei());
					deviceInfo.key("actualWidth").value(getActualWidth());
					deviceInfo.key("actualHeight").value(getActualHeight());
					deviceInfo.key("actualStatusBarHeight").value(getActualStatusBarHeight());
					deviceInfo.endObject();

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, deviceInfo.toString()));

				} catch (JSONException e) {

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
                            Integer.toString(-10002)));

					e.printStackTrace();

				} catch (Exception e) {

                    ((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
                            Integer.toString
                                    (-10099)));

                    e.printStackTrace();

                }

			}

		};

		Thread dispatchThread = new Thread(runnable);

		// run() executes the Runnable on the current thread; no second thread is started.
		dispatchThread.run();

	}

	/**
	 * The language is a bare string, so ADD_QUOTATION quotes it before it is wrapped as the
	 * result.
	 */
	public void sendLanguage(final String callbackId) {

		Runnable runnable = new Runnable() {

			public void run() {

				try {

					String lang = getLanguage();

					MDHCommon.LOG("lang is " + lang);

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION(lang)));

				} catch (Exception e) {

                    ((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
                            Integer.toString(-10099)));

                    e.printStackTrace();

                }

			}

		};

		Thread dispatchThread = new Thread(runnable);

		dispatchThread.run();

	}

	/**
	 * Posts the network code as a quoted string, for example "2" for Wi-Fi. There is no try block
	 * here, so any exception propagates to the caller instead of becoming an error result.
	 */
	public void sendNetworkType(final String callbackId) {

		Runnable runnable = new Runnable() {

			public void run() {

				int networkType = getNetworkType();

				((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION(String.valueOf(networkType))));

			}

		};

		Thread dispatchThread = new Thread(runnable);

		dispatchThread.run();

	}

	/**
	 * Posts the provider's four storage figures as they are returned, internal then external,
	 * under totalSize, freeSize, extTotalSize and extFreeSize.
	 */
	public void sendStorageInfo(final String callbackId) {

		Runnable runnable = new Runnable() {

			public void run() {
				JSONStringer storageInfo = new JSONStringer();

				try {

					storageInfo.object();

					storageInfo.key("totalSize").value(deviceInfoProvider.getTotalInternalMemory());
					storageInfo.key("freeSize").value(deviceInfoProvider.getAvailableInternalMemory());
					storageInfo.key("extTotalSize").value(deviceInfoProvider.getTotalExternalMemory());
					storageInfo.key("extFreeSize").value(deviceInfoProvider.getAvailableExternalMemory());
					storageInfo.endObject();

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, storageInfo.toString()));

				} catch (JSONException e) {

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
							Integer.toString(-10002)));

					e.printStackTrace();

				} catch (Exception e) {

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
							Integer.toString(-10099)));

					e.printStackTrace();
				}

			}

		};

		Thread dispatchThread = new Thread(runnable);

		dispatchThread.run();

	}

	public void sendBatteryInfo(final String callbackId) {

		Runnable runnable = new Runnable() {

			public void run() {
				JSONStringer batteryInfo = new JSONStringer();

				try {

					batteryInfo.object();

					batteryInfo.key("level").value(deviceInfoProvider.getBatteryLevel());
					// A plugged state of 1 or more is reported as charging, and 0 or below as not
					// charging.
					batteryInfo.key("isCharging").value(deviceInfoProvider.getPluggedState() >= 1);
					batteryInfo.endObject();

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, batteryInfo.toString()));

				} catch (JSONException e) {

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
							Integer.toString(-10002)));

					e.printStackTrace();

				} catch (Exception e) {

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
							Integer.toString(-10099)));

					e.printStackTrace();
				}

			}

		};

		Thread dispatchThread = new Thread(runnable);

		dispatchThread.run();

	}

	/**
	 * Reports four version strings. Exactly one of Mobiledesk and Launcher is "N/A", depending on
	 * whether the agent is bound to the launcher.
	 */
	public void sendVersionInfo(final String callbackId) {

		Runnable runnable = new Runnable() {

			public void run() {

				JSONStringer versionInfo = new JSONStringer();

				try {

					versionInfo.object();
					versionInfo.key("Hybrid").value(getFrameworkVersion());
					versionInfo.key("SEMP").value(getSempVersion());
					versionInfo.key("Mobiledesk").value(getMobiledeskVersion());
					versionInfo.key("Launcher").value(getLauncherVersion());
					versionInfo.endObject();

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, versionInfo.toString()));

				} catch (JSONException e) {

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
                            Integer.toString(-10002)));

					e.printStackTrace();

				} catch (Exception e) {

					((MDHybridActivity.MDHWebView)webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
							Integer.toString(-10099)));

					e.printStackTrace();
				}

			}

		};

		Thread dispatchThread = new Thread(runnable);

		dispatchThread.run();

	}

}
