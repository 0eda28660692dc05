/*
 * Forwards send-mail requests from the page to MDHMailProvider, which also receives the WebView.
 * When bound to the launcher, it replies at once by calling the notifying function with
 * "MDH_STR_NOT_SUPPORTED".
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider.MDHMailProvider;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

public class MDHMailAgent {
	
	private Context context = null;
    private WebView webView = null;

	private MDHMailProvider mailProvider = null;

	
	public MDHMailAgent(Context context, WebView webView) {
		
		this.context = context;
		this.webView = webView;

		mailProvider = new MDHMailProvider(context, this.webView);

	}

	public void release() {

		this.context = null;
		this.webView = null;

	}

	public void sendMail(String mailTo, String cc, String bcc, String subject, String text, String attachmentPaths, String notifyingCallerName) {
		
        // notifyingCallerName is inserted verbatim as a script function name. For example,
        // "onMail" yields javascript:onMail("MDH_STR_NOT_SUPPORTED").
        if (MDHCommon.isBoundToLauncher()) {
        	
            ((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:" + notifyingCallerName + "(\"" + "MDH_STR_NOT_SUPPORTED" + "\")");

        } else {

        	// All seven arguments, including the attachment path string, reach the provider
        	// unchanged.
        	mailProvider.sendMail(mailTo, cc, bcc, subject, text, attachmentPaths, notifyingCallerName);
            
        }
		
	}

}
