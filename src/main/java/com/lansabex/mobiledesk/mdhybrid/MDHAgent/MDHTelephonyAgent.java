/*
 * Carries dialing and SMS requests from a hybrid web page to Android. dialNumber and
 * sendSmsWithCallback act on the calling thread. They either return a status string or call named
 * JavaScript functions by posting "javascript:" URLs to the web view. dialPhoneNumber and
 * sendSmsMessages take a callbackId and a JSON argument string and return "" at once. They do the
 * work on a new thread and post a result built by MDHCommon.makeSuccessResult or makeErrorResult.
 * Every send path checks airplane mode and SIM readiness before acting, and isNumericArray screens
 * recipient lists for sendSmsMessages.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds the context used for system services and activity launches, and the web view that receives
 * every result.
 */
public class MDHTelephonyAgent {
    private Context context = null;
    private WebView webView = null;

    public MDHTelephonyAgent(Context context, WebView webView){
        this.context = context;
        this.webView = webView;
    }

    /**
     * Clears both references; every method below reads them, so this must follow the last call.
     */
    public void release() {
        context = null;
        this.webView = null;
    }
    
    public String dialNumber(String uid){
		// Only the empty string is rejected; any other text is appended to "tel:" as is, so
		// "0101234" becomes tel:0101234. ACTION_DIAL opens the dialer with the number filled in
		// rather than placing the call.
		if( "".equals(uid) ){
			return "MDH_INVALID_ARGUMENT";
		}
		MDHCommon.LOG("Start to call with " + uid);
    	Uri urlNumber = Uri.parse("tel:" + uid);
    	Intent intentCall = new Intent( Intent.ACTION_DIAL, urlNumber);
    	this.context.startActivity(intentCall);

		return "MDH_SUCCESS";
    }
    
    /**
     * Sends an SMS and reports the outcome to the given JavaScript callbacks.
     */
    public void sendSmsWithCallback( String uid, String msg, String successCallback, String failCallback ) {
        String returnValue;
        // Set when failCallback arrives as function source instead of a function name, which
        // changes how the airplane-mode failure is posted.
        boolean fcallbackFunction = false;
        
        if( failCallback.startsWith("function") ){
            //anonymous function is not supported
            MDHCommon.LOG("anonymous function is not supported" + failCallback);
            fcallbackFunction = true;
            // Wraps the source so it runs when posted, e.g. "function(){...}" becomes
            // "(function(){...})();". This is why that branch posts it without appending an
            // argument.
            failCallback = "(" + failCallback + ")();";
        }
        else{
            MDHCommon.LOG("22 sendSMS with " + uid + "[" + failCallback + "]");
        }
        
        // Both recipient and body must be non-empty; otherwise the fail callback receives
        // "MDH_INVALID_ARGUMENT".
        if( uid.length() > 0 && msg.length() > 0 ){
            MDHCommon.LOG("airplane mode is " + MDHCommon.isAirplaneModeOn(this.context));
            
            try
            {
                SmsManager smsMgr = SmsManager.getDefault();
                TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    
                // SIM support and enabled Air Plan Mode check    
               
                if( MDHCommon.isAirplaneModeOn(this.context) || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY )
                {
                    // Airplane mode and every SIM state other than SIM_STATE_READY both report
                    // "MDH_TELE_AIRPLANE_MODE", and nothing is sent.
                    returnValue = "MDH_TELE_AIRPLANE_MODE";
                    if( fcallbackFunction ){
                        ((MDHybridActivity.MDHWebView) this.webView).postLoadUrl("javascript:" + failCallback);
                    }
                    else{
                        ((MDHybridActivity.MDHWebView) this.webView).postLoadUrl("javascript:" + failCallback + "(\"" + returnValue + "\")");
                    }
                    return;
                }
                
                // divideMessage splits a long body into SMS-sized parts. No sent or delivery
                // intents are passed, so success is reported as soon as this call returns.
                smsMgr.sendMultipartTextMessage(uid, null, smsMgr.divideMessage(msg), null, null);
            } catch (SecurityException e) {
                // A SecurityException from the platform (for instance, a missing SMS permission)
                // is reported as "MDH_UNKNOWN_ERROR".
                returnValue = "MDH_UNKNOWN_ERROR";
                ((MDHybridActivity.MDHWebView) this.webView).postLoadUrl("javascript:" + failCallback + "(\"" + returnValue + "\")");
    
                return;
            } catch (IllegalArgumentException e)
            {
                returnValue = "MDH_INVALID_ARGUMENT";
                ((MDHybridActivity.MDHWebView) this.webView).postLoadUrl("javascript:" + failCallback + "(\"" + returnValue + "\")");
               
                return;
            }
            // The success callback receives the recipient as a JSON-quoted string, e.g. uid 010
            // gives successCallback("010").
            returnValue = uid;
            ((MDHybridActivity.MDHWebView) this.webView).postLoadUrl("javascript:" + successCallback + "(" + JSONObject.quote(returnValue) + ")");
           
            return;
        }
        else{
            returnValue = "MDH_INVALID_ARGUMENT";
            ((MDHybridActivity.MDHWebView) this.webView).postLoadUrl("javascript:" + failCallback + "(\"" + returnValue + "\")");
        }
    }
    
    /**
     * Expects a JSON object with "phoneNumber" (string) and "direct" (boolean, default true). For
     * example, {"phoneNumber":"123"} uses ACTION_CALL and places the call, while adding
     * "direct":false only opens the dialer.
     */
    public String dialPhoneNumber(final String callbackId, final String jsonArgs){
        final WebView webView = this.webView;
        Thread dialPhoneNumberTask = new Thread(new Runnable() {
            
            @Override
            public void run() {
                String phoneNumber = "";
                Boolean direct = true;
                JSONObject args;
                String result = "";
                // JSON parsing function
                try {
                    // Malformed text throws JSONException and gives -10002. Valid JSON that is not
                    // an object, such as an array, fails the cast and falls into the generic
                    // catch, giving -10099.
                    args = (JSONObject) new JSONTokener(jsonArgs).nextValue();
                    if( args.has("phoneNumber") ){
                        phoneNumber = args.getString("phoneNumber");
                    }
                    if( args.has("direct") ){
                        direct = args.getBoolean("direct");
                    }
                    // The checks run in order: empty number -10001, then airplane mode -10201,
                    // then SIM not ready -10200. The first failure posts its result and returns,
                    // which skips the post at the end.
                    if( phoneNumber.equals("") ){
                        result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10001));
                        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                        return;
                    }
                    if( MDHCommon.isAirplaneModeOn(context) ){
                        result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10201));
                        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                        return;
                    }
                    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    if( telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY ){
                        result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10200));
                        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                        return;
                    }
                    MDHCommon.LOG("Start to call with " + phoneNumber);
                    Uri urlNumber = Uri.parse("tel:" + phoneNumber);
                    Intent intentCall = new Intent( direct?Intent.ACTION_CALL:Intent.ACTION_DIAL, urlNumber);
                    context.startActivity(intentCall);
                    
                    // "OK" means the call activity was started, not that the call connected.
                    result = MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION("OK"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10002));
                } catch (Exception e) {
                    // This also covers the cast failure above and any failure from startActivity.
                    result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099));
                }
                
                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
            }
        });
        
        dialPhoneNumberTask.start();
        
        return "";
    }
    
    /**
     * Expects "phoneNumber" (array), "message" and "direct" (default false). Direct mode sends
     * through SmsManager and answers from a broadcast receiver. Otherwise the messaging app opens
     * prefilled, and a result is posted only if an exception occurs.
     */
    public String sendSmsMessages(final String callbackId, final String jsonArgs){
        final WebView webView = this.webView;
        Thread sendSmsTask = new Thread(new Runnable() {
            
            @Override
            public void run() {
                JSONArray phoneNumber = null;
                String message = "";
                Boolean direct = false;
                JSONObject args;
                String result = "";
                
                // JSON parsing function
                try {
                    args = (JSONObject) new JSONTokener(jsonArgs).nextValue();
                    if( args.has("phoneNumber") ){
                        // A value that is not an array, e.g. "phoneNumber":"123", makes
                        // getJSONArray throw JSONException, which gives -10002.
                        phoneNumber = args.getJSONArray("phoneNumber");
                        if( null != phoneNumber ) {
                            // [""] counts as no recipients, and so does any array with an entry
                            // that is not a plain number, such as ["010-1234"]. In direct mode
                            // that gives -10001, and in normal mode the composer opens with no
                            // recipients.
                            if( 1 == phoneNumber.length() && 0 == phoneNumber.get(0).toString().length() ) {
                                phoneNumber = null;
                            } else if( !isNumericArray(phoneNumber) ) {
                                phoneNumber = null;
                            }
                        }
                    }
                    if( args.has("message") ){
                        message = args.getString("message");
                    }
                    if( args.has("direct") ){
                        direct = args.getBoolean("direct");
                    }
                    
                    // The airplane-mode and SIM checks apply to both modes, before the direct
                    // branch is chosen.
                    if( MDHCommon.isAirplaneModeOn(context) ){
                        result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10201));
                        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                        return;
                    }
                    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    if( telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY ){
                        result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10200));
                        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                        return;
                    }

                    // direct == true
                    if( direct ){
                        SmsManager smsMgr;
                        if( phoneNumber == null ){
                            result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10001));
                            ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                            return;
                        }
                        // An empty body is refused only in direct mode; the composer path accepts
                        // it.
                        if( message.equals("") ){
                            result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10001));
                            ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                            return;
                        }
                        String SENT = "SMS_SENT";
                        // One PendingIntent with action SMS_SENT and request code 0 is shared by
                        // every part and every recipient.
                        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT), 0);
                        
                        //---when the SMS has been sent---
                        context.registerReceiver(new BroadcastReceiver(){
                            @Override
                            public void onReceive(Context arg0, Intent arg1) {
                                String result;
                                // The result code is the one the platform set on the SMS_SENT
                                // broadcast for a sent part.
                                switch (getResultCode())
                                {
                                    case Activity.RESULT_OK:
                                        MDHCommon.LOG("SMS_RESULT_OK");
                                        result = MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION("OK"));
                                        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                                        break;
                                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                        MDHCommon.LOG("SMS_ERROR_GENERIC_FAILURE");
                                        result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10250));
                                        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                                        break;
                                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                                        MDHCommon.LOG("SMS_ERROR_NO_SERVICE");
                                        result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10251));
                                        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                                        break;
                                    case SmsManager.RESULT_ERROR_NULL_PDU:
                                        MDHCommon.LOG("SMS_ERROR_NULL_PDU");
                                        result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10252));
                                        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                                        break;
                                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                                        MDHCommon.LOG("SMS_ERROR_RADIO_OFF");
                                        result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10253));
                                        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                                        break;
                                    default:
                                        MDHCommon.LOG("default error");
                                        result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099));
                                        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                                        break;
                                }
                                // Once it has unregistered, later SMS_SENT broadcasts are not
                                // handled, so at most one result is posted per callbackId.
                                context.unregisterReceiver(this);
                            }
                        }, new IntentFilter(SENT));

                        MDHCommon.LOG("Start to call with " + message + " directly");
                        smsMgr = SmsManager.getDefault();
                        // a message longer than one SMS goes in parts; the receiver answers the first result
                        ArrayList<String> parts = smsMgr.divideMessage(message);
                        // sendMultipartTextMessage takes one sent intent per part, so a body split
                        // into 3 parts gets a list of 3 references to the same sentPI.
                        ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>(Collections.nCopies(parts.size(), sentPI));
                        // Each number is sent the same parts and sent intents.
                        for(int i=0;i<phoneNumber.length();i++) {
                            smsMgr.sendMultipartTextMessage(phoneNumber.get(i).toString(), null, parts, sentPIs, null);
                        }
                    } else {
                        MDHCommon.LOG("Start to call with " + message + " normally");
                        // Matched case-insensitively against Build.DEVICE, and only on API levels
                        // 9 and 10 (GINGERBREAD and GINGERBREAD_MR1).
                        if( Build.DEVICE.equalsIgnoreCase("SHW-M110S")
                                && ( Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD || Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1 ) ){
                               MDHCommon.LOG("M110S - Gingerbread");
                               // recipients go in the "address" extra instead of the URI on this device
                               String recipients = "";
                               if( phoneNumber != null ){
                                   for(int i=0;i<phoneNumber.length();i++) {
                                       // Numbers are joined with a trailing ";", so [123,456]
                                       // gives "123;456;".
                                       recipients += phoneNumber.get(i) + ";";
                                   }
                               }
                               
                               Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms://"));
                               sendIntent.putExtra("address", recipients);
                               sendIntent.putExtra("sms_body", message);
                               sendIntent.putExtra("exit_on_sent", true);
                               context.startActivity(sendIntent);
                           } else {
                               Uri callUri;
                               // For [123,456] the URI is "smsto:123;456;"; with no valid list it
                               // is just "smsto:".
                               String recipients = "smsto:";
                               if( phoneNumber != null ){
                                   for(int i=0;i<phoneNumber.length();i++) {
                                       recipients += phoneNumber.get(i) + ";";
                                   }
                               }
                               callUri = Uri.parse(recipients);
                               
                               Intent sendIntent = new Intent(Intent.ACTION_SENDTO, callUri);
                               sendIntent.putExtra("sms_body", message);
                               sendIntent.putExtra("exit_on_sent", true);
                               context.startActivity(sendIntent);
                           }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Raised by parsing, getJSONArray, getString or getBoolean; the page gets
                    // -10002.
                    result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10002));
                    ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                } catch (Exception e) {
                    result = MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099));
                    ((MDHybridActivity.MDHWebView) webView).postLoadUrl(result);
                }
            }
        });
        
        sendSmsTask.start();
        return "";
    }
    
    /**
     * Returns true only if every element's string form parses as a long, so an empty array gives
     * true. ["0101234"] passes, while ["010-1234"] fails, and so does a number longer than a long
     * can hold. Any other throwable, such as one from get, also gives false.
     */
    public static boolean isNumericArray(JSONArray array) {
        try {
            for( int i=0;i<array.length();i++) {
                Long.parseLong(array.get(i).toString());
            }
        } catch (NumberFormatException nfe) {
            return false;
        } catch (Throwable t) {
            return false;
        }
        return true;
    }
}
