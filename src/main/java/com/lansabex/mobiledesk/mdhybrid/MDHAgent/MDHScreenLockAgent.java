/*
 * Answers screen-lock questions from the hybrid web page by handing each one to an MDHSSOProvider
 * that the constructor builds on the same context. isLockEnabled, checkLockState and
 * verifyLockPassword return the provider's answer directly. checkLockTime and checkLockPassword
 * instead return "" at once and do the provider call on a new thread. That thread builds a success
 * or error result string for the given callbackId and hands it to the web view's postLoadUrl.
 * release clears the fields and the provider's context, so it has to be the last call.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider.MDHSSOProvider;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

public class MDHScreenLockAgent {
    private Context context = null;
    private WebView webView = null;
    private MDHSSOProvider ssoProvider = null;

    /**
     * Every later query goes through the provider built here, so it shares this agent's context.
     */
    public MDHScreenLockAgent(Context context, WebView webView){
        this.context = context;
        this.webView = webView;

        this.ssoProvider = new MDHSSOProvider(this.context);
    }

    /**
     * Call this only once the page is finished with the agent: the provider's context is released
     * and both fields are cleared, and every method below reads them.
     */
    public void release() {
        context = null;
        this.webView = null;
        this.ssoProvider.releaseContext();
    }
    
    public String checkLockState(){
        return this.ssoProvider.getStatus(true);
    }
    
    /**
     * Gives true only when getStatus(false) returns exactly "MDH_SUCCESS"; any other status string
     * gives false.
     */
    public boolean isLockEnabled(){
        if(this.ssoProvider.getStatus(false).equals("MDH_SUCCESS")){
            return true;
        }else{
            return false;
        }
    }
    
    public boolean verifyLockPassword(String password){
        return this.ssoProvider.checkLockPassword(password);
    }
    
    public String checkLockTime(final String callbackId){
        // The field is copied to a final local so the Runnable can capture it. The page gets its
        // answer later through postLoadUrl, matched by callbackId.
        final WebView webView = this.webView;
        Thread task = new Thread(new Runnable() {
            
            @Override
            public void run() {
                MDHCommon.LOG("new checkLockTime()");
                String result = null;
                
                int retCode =  ssoProvider.getStatusCode(true);

                // -10103 is reported to the page as a successful "true" result
                if(retCode == 0 || retCode == -10103) {
                    // Example: retCode 0 gives a success result with quoted "false", -10103 gives
                    // quoted "true", and any other code such as -1 gives an error result carrying
                    // "-1".
                    result = MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION(Boolean.toString(retCode == -10103)));
                } else {
                    result = MDHCommon.makeErrorResult(callbackId, Integer.toString(retCode));
                }
                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);

            }
        });
        task.start();
        
        
        return "";
    }
    
    public String checkLockPassword(final String callbackId, final String password){
        final WebView webView = this.webView;
        
  
        
        Thread task = new Thread(new Runnable() {
            
            @Override
            public void run() {
                MDHCommon.LOG("new checkLockPassword()");
                String result = null;
                
                // REMOVE_QUOTATION is applied to the password before the provider checks it.
                int retCode = ssoProvider.verifyLockPassword(MDHCommon.REMOVE_QUOTATION(password));

                // -10105 is reported to the page as a successful "false" result
                if(retCode == 0 || retCode == -10105) {
                    // Example: retCode 0 gives quoted "true", -10105 gives quoted "false", and any
                    // other code becomes an error result with the code as its text.
                    result = MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION(Boolean.toString(retCode == 0)));
                } else {
                    result = MDHCommon.makeErrorResult(callbackId, Integer.toString(retCode));
                }
                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);

            }
        });
        task.start();
        
        
        return "";
    }
    
 
    
 
}
