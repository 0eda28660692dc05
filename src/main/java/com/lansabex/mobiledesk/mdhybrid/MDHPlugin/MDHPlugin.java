/*
 * Base class for plugins that MDHPluginManager creates by reflection and calls from worker
 * threads; init must run before the context helpers, and an action either returns its result or
 * delivers it later through sendAsyncResult.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHPlugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;

public abstract class MDHPlugin {
	
	private WebView mWebView = null;
	private Context mContext = null; // apps context
	private Handler mHandler = null;

	public MDHPlugin() {
		super();
	}

	public void init(Context intctx, WebView intWebView) {
		this.mWebView = intWebView;
		this.mContext = intctx;
	}

	public abstract MDHPluginResult getVersions();

	public abstract void onPause();

	public abstract void onResume();

	public abstract void onDestroy();

	public abstract void onActivityResult(int requestCode, int resultCode,
			Intent intent);

	public String getPackageName() {
		ApplicationInfo appInfo = this.mContext.getApplicationInfo();
		return appInfo.packageName;
	}

	public Context getContext() {
		return mContext;
	}

	public void startActivity(Intent intent) {
		mContext.startActivity(intent);

	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	/**
	 * Holds the callback id only on the worker thread that execute names after it, so read it
	 * there before passing work to other threads.
	 */
	public String getCurrentCallbackId() {
		return Thread.currentThread().getName();
	}

	public void sendAsyncResult(MDHPluginResult result) {
		
		// With no handler (execute sets one for the running call and clears it after a synchronous
		// success), the result is silently dropped.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(1);
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	public void sendAsyncResult(String callbackId, MDHPluginResult result) {		
		
		MDHPluginManager.getInstance(mContext, mWebView).sendResult(callbackId, result);
	}

	/**
	 * The context given to init must be an MDHybridActivity, or the cast throws.
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		((MDHybridActivity) mContext).startActivityForResult(intent, requestCode);
	}

	public void startActivityForResult(MDHPlugin plugin, Intent intent,
			int requestCode) {
		((MDHybridActivity) mContext).startActivityForResult(plugin, intent,	requestCode);
	}

}
