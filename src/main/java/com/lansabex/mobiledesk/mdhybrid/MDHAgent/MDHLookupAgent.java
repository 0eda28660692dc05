/*
 * Forwards caller-name lookups from the page to MDHLookupProvider, which receives the same WebView
 * at construction. When bound to the launcher, it instead calls the page's notifying function at
 * once with "MDH_STR_NOT_SUPPORTED" and does no lookup.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider.MDHLookupProvider;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

public class MDHLookupAgent {
	
	private Context context = null;
    private WebView webView = null;

	private MDHLookupProvider lookupProvider = null;
	
	public MDHLookupAgent(Context context, WebView webView) {

		this.context = context;
		this.webView = webView;

		lookupProvider = new MDHLookupProvider(context, this.webView);

	}

	public void release() {

		this.context = null;
		this.webView = null;

		lookupProvider.release();
		

	}

	public void reportCallerName(String msisdn, String requestingCallerName, String notifyingCallerName) {

        if (MDHCommon.isBoundToLauncher()) {
        	
        	((MDHybridActivity.MDHWebView)webView).postLoadUrl("javascript:" + notifyingCallerName + "(\"" + "MDH_STR_NOT_SUPPORTED" + "\")");

        } else {
	        
	        // keep only the function name, without any argument list
	        int index1 = requestingCallerName.contains("(") ? requestingCallerName.indexOf("(") : requestingCallerName.length();
	        
	        // For example, "onName(result)" becomes "onName", and a name with no parenthesis is
	        // kept whole.
	        requestingCallerName = requestingCallerName.substring(0, index1);
		    
		    int index2 = notifyingCallerName.contains("(") ? notifyingCallerName.indexOf("(") : notifyingCallerName.length();
		        
		    notifyingCallerName = notifyingCallerName.substring(0, index2);
		    
		    // A callback name of "anonymous" is passed on as an empty string, so the provider
		    // receives no function for that role.
		    if("anonymous".equals(requestingCallerName)) requestingCallerName = "";
		    if("anonymous".equals(notifyingCallerName)) notifyingCallerName = "";
	
	        // The msisdn is passed through unchanged, and the second argument is always true here.
	        lookupProvider.lookupEmployee(msisdn, true, requestingCallerName, notifyingCallerName);
	        
        }

	}
	
}
