/*
 * Turns the WebView's JavaScript alert, confirm and prompt calls and its geolocation requests into
 * native dialogs that cannot be cancelled by touch, and logs most other chrome callbacks before
 * passing them to the superclass. In each dialog a button, or a released Back key, settles the
 * pending result. Full-screen content goes through showCustomView, which wraps the view in a black
 * FullscreenHolder on the window's decor view, hides the activity's frame layout, makes the window
 * full screen and applies a requested orientation; hideCustomView undoes these steps. A non-null
 * mCustomView marks the shown state that all these methods share. The custom-view path needs the
 * context to be an MDHybridActivity.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHActivity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

public class MDHWebChromeClient extends WebChromeClient {
    /**
     * Builds every dialog; the custom-view methods also cast it to MDHybridActivity.
     */
    private Context mContext = null;
    /**
     * Title for every dialog; while it is the empty string, dialogs are built with no title.
     */
    private String mAlertTitle = "";

    public MDHWebChromeClient(Context context) {
        this.mContext = context;
    }

    @Override
    public void onCloseWindow(WebView window) {
        MDHCommon.LOG("onCloseWindow");
        super.onCloseWindow(window);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Whatever MDHCommon.WebLOG returns is passed back unchanged, so it decides whether the
        // WebView treats the console message as handled.
        return MDHCommon.WebLOG(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        MDHCommon.LOG("onCreateWindow");
        return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        MDHCommon.LOG("onGeolocationPermissionsHidePrompt");
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        MDHCommon.LOG("onGeolocationPermissionsShowPrompt" + origin + callback);

        // The superclass runs first; the dialog built after it answers the request through the
        // callback.
        super.onGeolocationPermissionsShowPrompt(origin, callback);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        if (!"".equals(this.mAlertTitle))
            alertDialog.setTitle(this.mAlertTitle);
        alertDialog.setMessage("Allow " + origin + " to access your location?");
        // Not cancelable, so a touch outside cannot close the dialog without an answer; only the
        // buttons or the Back key handler below settle the callback.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Grants access for this origin; the third argument false means the choice is not
                // retained, so a later request asks again.
                callback.invoke(origin, true, false);
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback.invoke(origin, false, false);
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on key release, so one Back press answers once; returning false leaves
                // the event unconsumed.
                if(keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    dialog.dismiss();
                    callback.invoke(origin, false, false);
                }
                return false;
            }
        });
        alertDialog.show();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        MDHCommon.LOG("onJsAlert");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        if (!"".equals(this.mAlertTitle))
            alertDialog.setTitle(this.mAlertTitle);
        alertDialog.setMessage(message);
        // The dialog is not cancelable, so the script's alert stays blocked until OK or Back
        // resolves the result.
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton(android.R.string.ok, // Android built-in
                // string translation
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        MDHCommon.LOG("onClick in Dialog");
                        // confirm() lets the page's blocked alert call return.
                        result.confirm();
                    }
                });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    dialog.dismiss();
                    // Back resolves the alert through cancel, so the script is not left waiting.
                    result.cancel();
                }
                return false;
            }
        });
        alertDialog.show();
        // Returning true tells the WebView this client shows the dialog itself, which is why every
        // path above must confirm or cancel the result.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        MDHCommon.LOG("onJsConfirm");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        if (!"".equals(this.mAlertTitle))
            alertDialog.setTitle(this.mAlertTitle);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(android.R.string.ok, 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // confirm() makes the page's confirm() return true; cancel() below makes it return
                // false.
                result.confirm();
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    dialog.dismiss();
                    // A released Back key answers the same as Cancel.
                    result.cancel();
                }
                return false;
            }
        });
        alertDialog.show();
        return true;
    }

    @Override
    public boolean onJsPrompt(final WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        MDHCommon.LOG("onJsPrompt");
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        if (!"".equals(this.mAlertTitle))
            alertDialog.setTitle(this.mAlertTitle);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);

        // The EditText becomes the dialog's content view; select-all on focus, single-line text,
        // bold and horizontal scrolling are applied only when a default value is given, otherwise
        // it starts empty with default settings.
        final EditText input = new EditText(view.getContext());
        if(defaultValue != null){
            input.setText(defaultValue);
            input.setSelectAllOnFocus(true);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setTypeface(null, Typeface.BOLD);
            input.setHorizontallyScrolling(true);
        }
        alertDialog.setView(input);
        alertDialog.setPositiveButton(android.R.string.ok, 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Returns the field's text as it is when OK is pressed; an empty field gives the
                // script an empty string.
                result.confirm(input.getText().toString());
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, 
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    dialog.dismiss();
                    // Back cancels, so the page's prompt() returns null, as with the Cancel
                    // button.
                    result.cancel();
                }
                return false;
            }
        });
        alertDialog.show();
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        MDHCommon.LOG("onJsBeforeUnload");
        // Before-unload confirmation gets no dialog here; it is logged and left to the superclass.
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        MDHCommon.LOG("onProgressChanged " + newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        MDHCommon.LOG("onReceivedIcon");
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        MDHCommon.LOG("onReceivedTitle " + title);
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        MDHCommon.LOG("onReceivedTouchIconUrl");
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        MDHCommon.LOG("onRequestFocus");
        super.onRequestFocus(view);
    }

    /**
     * Affects only dialogs built after this call; passing the empty string turns the title off.
     */
    public void setAlertTitle(String title) {
        this.mAlertTitle = title;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Shows the view first, then runs the superclass; the orientation-aware overload below
        // uses the same order.
        this.showCustomView(view, callback);
        super.onShowCustomView(view, callback);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        this.showCustomView(view,requestedOrientation, callback);
        super.onShowCustomView(view, requestedOrientation, callback);

    }

    @Override
    public void onHideCustomView() {


        // Calls hideCustomView only while a view is showing; the superclass runs in either case.
        if(isCustomViewShowing())
        {
            this.hideCustomView ();
        }
        super.onHideCustomView();
    }

    /**
     * The view being shown full screen; it is non-null exactly while isCustomViewShowing reports
     * true.
     */
    private View mCustomView = null;
    /**
     * Read by setFullscreen only in its branch for when no custom view is showing.
     */
    private FrameLayout mContentView = null;
    /**
     * Black holder placed on the decor view; created in showCustomView and cleared in
     * hideCustomView.
     */
    private FrameLayout mFullscreenContainer = null;
    /**
     * Kept so that hideCustomView can tell the WebView the custom view is gone.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback = null;
    /**
     * Requested orientation from before the view was shown; hideCustomView restores it.
     */
    private int mOriginalOrientation;
    /**
     * Both layouts fill the parent. This class only ever uses COVER_SCREEN_PARAMS.
     */
    protected final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    protected final FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

    /**
     * The cast here runs outside any try block, so the context must be an MDHybridActivity before
     * this overload is called.
     */
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        MDHCommon.LOG("onShowCustomView 1-1" + " view = " + view.toString() + ", callback = " + callback.toString());
        int originalOrientation = ((com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity)mContext).getRequestedOrientation();

        // keep the activity's current orientation while the custom view is shown
        this.showCustomView(view,originalOrientation,callback);
    }


    /**
     * Shows the view and applies requestedOrientation; any exception is printed and not rethrown.
     */
    public void showCustomView(View view,int requestedOrientation, WebChromeClient.CustomViewCallback callback)
    {
        MDHCommon.LOG("onShowCustomView 1-1" + " view = " + view.toString()
                + ", callback = " + callback.toString() + ", requestedOrientation = " + requestedOrientation);

        try
        {
            // if a view already exists then immediately terminate the new one
            if(isCustomViewShowing())
            {
                // The new view is refused at once, so the WebView is told it is hidden and does
                // not wait on a view that was never attached.
                callback.onCustomViewHidden();
                return;
            }

            // Saved before setRequestedOrientation below changes it, so hideCustomView can put it
            // back.
            mOriginalOrientation = ((com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity)mContext).getRequestedOrientation();

            FrameLayout decor = (FrameLayout) ((com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity)mContext).getWindow().getDecorView();

            mFullscreenContainer = new FullscreenHolder((com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity)mContext);

            // The view fills the holder and the holder fills the decor view, covering the whole
            // window, including the activity content.
            mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);

            decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
            // Set only after both addView calls succeed, so isCustomViewShowing turns true only
            // once the view is attached.
            mCustomView = view;
            setFullscreen(true,(com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity)mContext);
            ((com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity)mContext).getFrameLayout().setVisibility(android.view.View.INVISIBLE);
            // Stored last, after the frame layout is hidden, so hideCustomView has a callback to
            // notify.
            mCustomViewCallback = callback;
            ((com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity)mContext).setRequestedOrientation (requestedOrientation);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Restores the activity's frame layout and hides the holder before checking the state. Only
     * while a view is showing does it leave full screen, detach the holder, clear the state,
     * notify the stored callback and restore the orientation. Exceptions are printed and not
     * rethrown.
     */
    public void hideCustomView() {
        MDHCommon.LOG("onHideCustomView");
        try
        {
            ((com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity)mContext).getFrameLayout().setVisibility(View.VISIBLE);

            mFullscreenContainer.setVisibility(View.GONE);
            if (!isCustomViewShowing()) {
                return;
            }


            // Called while mCustomView is still set, so setFullscreen resets system UI visibility
            // on the custom view rather than on mContentView.
            setFullscreen(false,(com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity)mContext);
            FrameLayout decor = (FrameLayout) ((com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity)mContext).getWindow().getDecorView();
            // Removing the holder also removes the custom view inside it from the window.
            decor.removeView(mFullscreenContainer);
            mFullscreenContainer = null;
            mCustomView = null;
            mCustomViewCallback.onCustomViewHidden();
            ((com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity) mContext).setRequestedOrientation(mOriginalOrientation);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Every show and hide path branches on this, so a view stays shown until hideCustomView clears
     * mCustomView.
     */
    public boolean isCustomViewShowing() {
        return mCustomView != null;
    }

    /**
     * Black container that holds the full-screen view inside the decor view.
     */
    private class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            MDHCommon.LOG("FullscreenHolder onTouchEvent 1-1" + " evt.getAction() = " + evt.getAction());
            // Returns false, so touches that reach the holder are only logged and not consumed.
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setFullscreen(boolean enabled, Activity activity) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
            // On Honeycomb and later, leaving full screen also sets SYSTEM_UI_FLAG_VISIBLE, which
            // clears earlier requests on that view to hide the system bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                if(isCustomViewShowing())
                {
                    mCustomView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
                else
                {
                    mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }


            }
        }
        win.setAttributes(winParams);
    }
}
