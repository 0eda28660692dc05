package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHDeviceProvider.MDHContactProvider;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommonException;

import org.json.JSONException;

/**
 * MDHybrid가 제공하는 연락처 관련 API.
 */
public class MDHContactAgent {

    /**
     * Context (Activity) of the hybrid application.
     */
    private Context                  context         = null;

    /**
     * 현재 실행중인 윈도우의 WebView object
     */
    private WebView             webView               = null;

    /**
     * Exposed so callers can reach the provider; it is null after release().
     */
    public MDHContactProvider contactProvider = null;

    /**
     * MDHContactAgent 생성자<br>
     * 
     * @param context
     *            context
     * @param webView
     *            WebView
     */
    public MDHContactAgent(Context context, WebView webView) {

        this.context = context;

        this.webView = webView;

        this.contactProvider = new MDHContactProvider(this.context, this.webView);
    }

    /**
     * MDHContactAgent 자원해제<br>
     * 
     */
    public void release() {
        this.context = null;
        this.webView = null;
        this.contactProvider = null;
    }

    /**
     * 연락처 API
     *
     * @param callbackId
     *            : 콜백 ID
     * @param value
     *            : 요청 인자
     */
    public void requestContacts(final String callbackId, final String value) {
        // An empty request is answered with -10001 alone; no search is made.
        if ("".equals(value)) {
            ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10001)));
            return;
        }

        // The contact query runs on its own thread, so it does not block the caller's thread.
        final WebView webView = this.webView;
        new Thread(new Runnable() {
            public String result;

            public void run() {
                try {
                    result = contactProvider.getContacts(callbackId, value);

                    ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, result));

                } catch (MDHCommonException e) {
                    ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(e.getErrorCode())));

                } catch (JSONException e) {
                    // Error codes: -10002 for malformed JSON, -10099 for any other failure;
                    // provider errors pass their own code.
                    e.printStackTrace();
                    ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10002)));

                } catch (Exception e) {
                    e.printStackTrace();
                    ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10099)));

                }
            }
        }).start();

    }

}
