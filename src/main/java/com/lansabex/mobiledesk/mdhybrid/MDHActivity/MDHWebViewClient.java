/*
 * Handles page-load events for the hybrid WebView. When an asset URL containing '#' fails,
 * onReceivedError loads it without the anchor and hides the view. When that plain URL finishes,
 * onPageFinished restores the anchored URL and, through the activity's handler, shows the view
 * again after a delay. mErrorUrlWithAnchor and retriedWithAnchorkUrl carry this state between the
 * two callbacks. shouldOverrideUrlLoading takes over every navigation: it hands a link to another
 * app, drops it, or loads it itself.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lansabex.mobiledesk.mdhybrid.MDHConfig.configureProperties;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

/**
 * WebView client. It retries anchored asset URLs that fail to load, sends other load
 * errors to the activity's error page, and routes tel, mailto, geo, sms and non-internal http(s)
 * links according to configuration.
 */
public class MDHWebViewClient extends WebViewClient {
    /**
     * Must be an MDHybridActivity; it is cast to get the error page URL and to start other apps.
     */
    private Context mContext = null;
    /**
     * Used only to post the delayed re-show of the view after an anchor retry.
     */
    private Handler mMDHybridActivityHandler = null;

    public MDHWebViewClient(Context context, Handler handler){
        this.mContext = context;
        mMDHybridActivityHandler = handler;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        MDHCommon.LOG("doUpdateVisitedHistory in WebViewClient, url["+url+"], isReload["+isReload+"]");
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        MDHCommon.LOG("onReceivedHttpAuthRequest in WebViewClient");
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    // state for retrying asset URLs that carry an anchor (#)
    private String mErrorUrlWithAnchor="";
    private int mHistoryCount = 0;
    /**
     * Set after one anchor retry, so a second such failure before onPageFinished resets it goes
     * down the error-page path instead.
     */
    private boolean retriedWithAnchorkUrl=false;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        MDHCommon.LOG("onReceivedError in WebViewClient failingUrl = "+failingUrl+", errorCode = "+errorCode+", description = "+description);

        // an asset URL with an anchor failed: load it without the anchor first, then restore it in onPageFinished
        if( (failingUrl != null && !this.retriedWithAnchorkUrl) && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD && failingUrl.startsWith("file:///android_asset/") && failingUrl.contains("#"))
        {
            String[] urlParts = failingUrl.split("#");
            view.loadUrl(urlParts[0]);
            // Hidden so the page without its anchor is not seen before onPageFinished restores the
            // anchored one.
            view.setVisibility(View.INVISIBLE);
            try
            {
                // Blocks the callback's thread for 400 ms before the retry state is recorded.
                Thread.sleep(400);
            } catch (InterruptedException e)
            {
                MDHCommon.LOGException(e);
            }
            this.retriedWithAnchorkUrl = true;
            this.mErrorUrlWithAnchor = failingUrl;
            return;
        }

        String strErrorPageUrl = ((MDHybridActivity) mContext).getErrorPageURL();
        // The error page loads unless none is configured or the failing URL is the error page
        // itself (compared ignoring case); in those cases the superclass handles it, so a failing
        // error page never reloads itself.
        if(!"".equals(strErrorPageUrl) && !strErrorPageUrl.equalsIgnoreCase(failingUrl))
        {
            view.stopLoading();

            // ERR_CACHE_MISS (-12)
            if(errorCode == -12 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            {
                // Only a cache miss on Jelly Bean and later loads the error page after a 300 ms
                // delay; every other error loads it at once.
                MDHCommon.MDHLoadUrlDelayed(view,strErrorPageUrl,300);
            }
            else
            {
                view.loadUrl(strErrorPageUrl);
            }

        }
        else
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // SSL errors are only logged and get the superclass behavior.
        MDHCommon.LOG("onReceivedSslError in WebViewClient "+handler.toString()+", "+error.toString());
        super. onReceivedSslError(view, handler, error);
    }

    public void onPageFinished(WebView view, String url) {
        MDHCommon.LOG("onPageFinished in WebViewClient"+url);
        super.onPageFinished(view, url);

        // This cast runs for every finished page, not only after a retry, so the view must always
        // be an MDHWebView.
        final MDHybridActivity.MDHWebView webview = (MDHybridActivity.MDHWebView)view;
        if(!"".equals(this.mErrorUrlWithAnchor) && this.mErrorUrlWithAnchor.split("#")[0].equals(url))
        {
            MDHCommon.LOG("onPageFinished:Previous page had error!, mErrorUrlWithAnchor:" + mErrorUrlWithAnchor);
            WebBackForwardList history = view.copyBackForwardList();
            int currentHistoryCount = history.getSize();

            // If the entry before the current one is the anchored URL, going back one step
            // restores it. Otherwise, or with no entry before the current one, the anchored URL
            // is loaded again.
            if(currentHistoryCount > 1 && history.getItemAtIndex(currentHistoryCount-2).getUrl().equals(this.mErrorUrlWithAnchor))
            {
                if( view != null && view.canGoBack())
                    view.goBack();
            }
            else
            {
                MDHCommon.MDHLoadUrl(view, this.mErrorUrlWithAnchor);
            }
            // Both reset so that a later anchored failure can be retried again.
            this.mErrorUrlWithAnchor = "";
            this.retriedWithAnchorkUrl = false;
            // The view hidden in onReceivedError is made visible 500 ms later through the
            // activity's handler.
            mMDHybridActivityHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if(webview != null)
                        webview.setVisibility(android.view.View.VISIBLE);
                }
            }, 500);
        }
    }

    /**
     * Always returns true, so the WebView never loads a URL on its own; each path either starts
     * another app, drops the URL, or calls loadUrl.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        MDHCommon.LOG("shouldOverrideUrlLoading in WebViewClient " + "view = " + view.toString() + ", url = " + url);

        // special schemes are handed to other apps only when enabled in the configuration
        configureProperties cfg = initConfiguration();

        try
        {
            if (url.startsWith("tel:"))
            {
                boolean bTel = true;

                // Defaults to false when unset; in that case the tel link is dropped, since true
                // is still returned and nothing loads.
                bTel = cfg.getCommonVal("webViewLink-tel", false);
                MDHCommon.LOG("Configuration - shouldOverrideUrlLoading Tel is " + bTel);

                if (bTel)
                {
                    // ACTION_CALL places the call directly rather than opening the dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url) );
                    ((MDHybridActivity)mContext).startActivity(intent);
                }
                return true;
            }
            else if (url.startsWith("mailto:"))
            {
                boolean bMailto = true;

                bMailto = cfg.getCommonVal("webViewLink-mailto", false);
                MDHCommon.LOG("Configuration - shouldOverrideUrlLoading Tel is " + bMailto);

                if (bMailto)
                {
                    // ACTION_SENDTO with a mailto URI opens an email app addressed from the link.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    ((MDHybridActivity)mContext).startActivity(intent);
                }
                return true;
            }
            else if (url.startsWith("geo:0,0?q=") || url.startsWith("geo:"))
            {
                boolean bGeo = true;

                bGeo = cfg.getCommonVal("webViewLink-geo", false);
                MDHCommon.LOG("Configuration - shouldOverrideUrlLoading Tel is " + bGeo);

                if (bGeo)
                {
                    // ACTION_VIEW passes the geo URI to a map-capable app.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url) );
                    ((MDHybridActivity)mContext).startActivity(intent);
                }
                return true;
            }
            else if (url.startsWith("sms:"))
            {
                boolean bsms = true;

                bsms = cfg.getCommonVal("webViewLink-sms", false);
                MDHCommon.LOG("Configuration - shouldOverrideUrlLoading SMS is " + bsms);

                if (bsms)
                {
                    // ACTION_SENDTO with an sms URI opens a messaging app; like the other schemes,
                    // a disabled setting drops the link.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url) );
                    ((MDHybridActivity)mContext).startActivity(intent);
                }
                return true;
            }
            else if (url.startsWith("http://") || url.startsWith("https://") )
            {
                String strInternalURLs = "";

                // When no internal URLs are configured, every http(s) link stays in the WebView.
                strInternalURLs = cfg.getCommonVal("internalURLs", "");
                MDHCommon.LOG("Configuration - shouldOverrideUrlLoading InternalURLs is " + strInternalURLs);

                // URLs not matching any configured internal prefix are opened externally
                if ( !"".equals(strInternalURLs) )
                {
                    // Prefixes are separated by '|', escaped because split takes a regex, and
                    // matched with startsWith: with "A|B", any URL beginning with A or B counts as
                    // internal.
                    String[] urls = strInternalURLs.split("\\|");
                    boolean internalUrlFlag = false;

                    for (int i = 0; i < urls.length; i++)
                    {
                        if (url.startsWith(urls[i]))
                            internalUrlFlag = true;
                    }

                    if ( !internalUrlFlag )
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url) );
                        ((MDHybridActivity)mContext).startActivity(intent);
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, such as having no app for an intent, is logged and the URL is consumed
            // without being loaded.
            MDHCommon.LOGException(e);
            return true;
        }//end try
        // Reached for internal http(s) links and for any scheme not listed above, such as file:.
        view.loadUrl(url);
        return true;
    }

    private configureProperties initConfiguration()
    {
        // Falls back to the no-argument getInstance when the lookup by application context returns
        // null.
        configureProperties config = configureProperties.getInstance(mContext.getApplicationContext());

        if ( config == null )
            config = configureProperties.getInstance();

        return config;
    }

}
