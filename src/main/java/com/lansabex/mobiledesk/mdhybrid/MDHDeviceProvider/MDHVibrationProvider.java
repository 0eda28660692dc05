/*
 * Vibrates the device for a requested time through the system vibrator service, using the context
 * passed in at construction.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider;

import android.content.Context;
import android.os.Vibrator;
import android.webkit.WebView;

public class MDHVibrationProvider {

	public WebView webView = null;
	public Context context = null;

	public MDHVibrationProvider(Context context, WebView webView) {
		this.webView = webView;
		this.context = context;
	}

	public void clear(){
		context = null;
		webView = null;
	}
	
	/**
	 * time is in milliseconds; context is read here, so this must not be called after clear.
	 */
	public void vibrate(int time) {
		Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibe.vibrate(time);
	}	
}
