/*
 * Bridges browser-level requests from web pages to native actions on one Activity and its WebView:
 * loading dialogs, the soft keyboard, screen orientation, listener registration, app exit, cache
 * and history. Loading-bar calls never touch the dialog directly; they queue messages on an
 * internal Handler, which parses options, shows or dismisses the ProgressDialog and, after an
 * optional timeout, loads a fallback URL. A broadcast receiver registered in the constructor
 * reports keyboard visibility, either by forwarding show/hide messages to the caller's Handler or
 * by running a JavaScript fire call in the page. Results go back to the page as callback URLs
 * posted through the hybrid WebView. The constructor and release bracket the object's life:
 * release unregisters the receiver and nulls the context, WebView and internal Handler, so the
 * agent is not usable afterwards.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHMobiledeskProvider.MDHMainProvider;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 웹페이지에서 호출하는 브라우저 관련 기능(로딩바, 키보드, 화면전환, 리스너 등)을 제공한다.<br>
 * KEYBOARD LISTENER
 * FIREEVENT
 */

public class MDHBrowserAgent {

    /**
     * Context (Activity) of the hybrid application.
     */
    private Context         context                     = null;

    /**
     * 현재 실행중인 윈도우의 WebView object
     */
    private WebView         webView                     = null;

    /**
     * Handler object for messaging
     */
    private Handler         handler                     = null;

    /**
     * ProgressDialog 생성 및 Stop / Start 관련기능을 이용하기 위함
     */
    private ProgressDialog  progressDialog              = null;

    /**
     * MISC API provider instance
     */
    private MDHMainProvider provider                    = null;

    /**
     * 키보드를 숨기고 보이기 위한 InputMethosManager
     */
    private InputMethodManager inputMethodManager = null;

    /**
     * KEYBOARD LISTENER용
     * KEYBOARD의 현재 VISIBLE 상태를 읽어오기 위해 RECEIVER를 등록
     */
    private BroadcastReceiver receiver = null;

    /**
     * 화면 전환시 필요한 ORIENTATION CODE
     */
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Title, content and cancelable keep the values from the last loading-bar options that were
     * parsed, so a later call with an empty or "undefined" option reuses them instead of falling
     * back to defaults.
     */
    private String title = "";

    private String content = "";

    private boolean cancelable = true;

    /**
     * Loading-bar timeout in seconds; -1 means no timeout is armed. It is reset to -1 on cancel,
     * on stop, on release and after the timeout fires.
     */
    private int timeout = -1;

    /**
     * Page to open when the timeout fires; a value starting with "http" is loaded as is, anything
     * else is resolved under ASSET_BASE_URL.
     */
    private String timeoutUrl = "";
    
    //Keyboard task
    public String keyboardTarget = "";
    /**
     * Set by registerKeyboardListener; the receiver calls target.fire(...) only while both fields
     * are non-empty.
     */
    public String keyboardEvent  = "";

    /**
     * Boolean extra key that carries the keyboard visibility in the ACTION_AXT9_INFO broadcast.
     */
    public static final String KEY_VISIBLE_WINDOW = "AxT9IME.isVisibleWindow";

    public static final String ACTION_AXT9_INFO = "ResponseAxT9Info";

    /**
     * for progress handling
     */
    private static final int MSG_HIDE_LOADING = 10;

    private static final int MSG_SHOW_LOADING = 11;

    private static final int MSG_TIMEOUT = 12;

    /**
     * 화면 전환시 필요한 ORIENTATION CODE
     */
    private static final int ORIENTATION_LANDSCAPE = 0;

    private static final int ORIENTATION_PORTRAIT = 1;

    private static final int ORIENTATION_USER = 2;

    private static final int ORIENTATION_BEHIND = 3;

    private static final int ORIENTATION_SENSOR = 4;

    private static final int ORIENTATION_NOSENSOR = 5;

    private static final int ORIENTATION_SENSOR_LANDSCAPE = 6;

    /**
     * file scheme uri로 시작하도록 하기 위해.
     */
    private static final String ASSET_BASE_URL = "file:///android_asset/www/";

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the agent, and all dialog work below runs on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_HIDE_LOADING:
                if (progressDialog != null) {
                    progressDialog.hide();
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                break;
            case MSG_SHOW_LOADING:
                // The option string comes from startLoadingBar, for example
                // {"title":"Wait","content":"Loading","cancelable":false,"timeout":"5","timeoutUrl":"error.html"}.
                String stringOption = (String) msg.obj;
                try {
                    // An empty or "undefined" option skips parsing; a value that is not a JSON
                    // object throws ClassCastException, caught below, and no dialog is shown.
                    if (!stringOption.equals("") && !stringOption.equals("undefined")) {
                        JSONTokener tokener = new JSONTokener(stringOption);
                        JSONObject json = (JSONObject) tokener.nextValue();
                        title = json.optString("title", "");
                        content = json.optString("content", "");
                        cancelable = json.optBoolean("cancelable", true);
                        try {
                            // Timeout is read as a string and parsed as an integer; a non-numeric
                            // value lands in the catch below and leaves the previous timeout in
                            // place.
                            if (json.has("timeout") && !json.getString("timeout").equalsIgnoreCase("")) {
                                timeout = Integer.parseInt(json.getString("timeout"));
                            }
                            if (json.has("timeoutUrl")) {
                                timeoutUrl = json.getString("timeoutUrl");
                            }

                        } catch (Exception e) {
                            MDHCommon.LOG("STARTLOADINGBAR Invalid Argument : timeout-" + json.getString("timeout")
                                    + " timeoutUrl-" + json.getString("timeoutUrl"));
                        }
                    }

                    // An existing dialog is reused, so a second start while one is showing only
                    // updates its title, message and timeout.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(context);
                    }
                    if (!title.equals("")) {
                        progressDialog.setTitle(title);
                    }

                    if (!content.equals("")) {
                        progressDialog.setMessage(content);
                    }

                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(cancelable);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Cancelling by the back key clears the timeout state and every pending
                    // loading message, so a cancelled dialog never triggers the timeout
                    // navigation.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        public synchronized void onCancel(DialogInterface dialog) {
                            timeout = -1;
                            timeoutUrl = "";
                            if (messageHandler != null) {
                                messageHandler.removeMessages(MSG_TIMEOUT);
                                messageHandler.removeMessages(MSG_SHOW_LOADING);
                                messageHandler.removeMessages(MSG_HIDE_LOADING);
                            }
                        }

                    });
                    progressDialog.show();

                    // Timeout is in seconds: "timeout":"5" schedules MSG_TIMEOUT 5000 ms later.
                    if (timeout > 0) {
                        Message timeoutMsg = messageHandler.obtainMessage(MSG_TIMEOUT);
                        messageHandler.sendMessageDelayed(timeoutMsg, timeout * 1000);
                    }

                } catch (JSONException | ClassCastException e) {
                    e.printStackTrace();
                }
                break;
            case MSG_TIMEOUT:
                if (progressDialog != null) {
                    progressDialog.hide();
                    progressDialog.dismiss();
                    progressDialog = null;
                    // Navigation happens only if the dialog was still up when the timeout fired;
                    // if it was already hidden the state is just reset.
                    if (timeoutUrl.equalsIgnoreCase("")) {
                        timeout = -1;
                        timeoutUrl = "";
                    } else {
                        if (timeoutUrl.startsWith("http")) {
                            if (webView != null) {
                                webView.loadUrl(timeoutUrl);
                            }
                            timeout = -1;
                            timeoutUrl = "";
                        } else {
                            if (webView != null) {
                                String url = ASSET_BASE_URL + timeoutUrl;
                                webView.loadUrl(url);
                            }
                            timeout = -1;
                            timeoutUrl = "";
                        }
                    }
                }
                // Reset again after the branch so the state is cleared even when no dialog was
                // showing.
                timeout = -1;
                timeoutUrl = "";
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }

    };

    /**
     * The context must be an Activity, because the constructor casts it to read the requested
     * orientation; the handler receives keyboard show/hide messages from the receiver.
     */
    public MDHBrowserAgent(Context context, WebView webView, Handler handler) {
        MDHCommon.LOG("MDHBrowserAgent.constructor");

        // application Context
        this.context = context;

        // 현재 사용중인 WebView
        this.webView = webView;

        // handler
        this.handler = handler;

        // provider definition
        this.provider = new MDHMainProvider(this.context, this.webView);

        // InputMethodController
        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        /**
         * 화면 전환시 필요한 ORIENTATION CODE
         */
        this.orientation = ((Activity) context).getRequestedOrientation();

        /**
         * 텐키패드 상태를 바로 가져오기 위해, 텐키 상태관련 브로드 케스트를 등록
         */
        if (receiver == null) {
            // The receiver is registered here for every new agent and must be unregistered by
            // release.
            receiver = createReceiver();
        }
        this.context.registerReceiver(receiver, new IntentFilter(ACTION_AXT9_INFO));
    }

    /**
     * Call once when the owning screen goes away; it cancels the pending timeout, closes the
     * dialog, unregisters the receiver and releases the provider.
     */
    public void release() {
        timeout = -1;
        timeoutUrl = "";
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_TIMEOUT);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        context.unregisterReceiver(receiver);

        provider.release();

        inputMethodManager = null;

        this.context = null;

        this.webView = null;
        
        // With the internal Handler gone, startLoadingBar and stopLoadingBar silently do nothing.
        this.messageHandler = null;
    }

    /**
     * Show VKB.<br>
     * 보이지 않는 키보드를 보이도록 바꾼다.
     */
    public void showKeyboard() {
        MDHCommon.LOG("MDHBrowserAgent.showKeyboard()");
        // The keyboard is requested twice, once with SHOW_IMPLICIT through the cached manager and
        // once with no flags through a fresh lookup of the same service.
        inputMethodManager.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(webView, 0);
    }

    /**
     * Hide VKB.<br>
     * 보이는키보드를 보이지 않게 바꾼다.
     */
    public void hideKeyboard() {
        MDHCommon.LOG("MDHBrowserAgent.hideKeyboard()");
        inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }

    /**
     * ProgressDialog(loading bar). show debunk, loading bar.<br>
     * 로딩바 이미지를 보여준다. 버그 디번크, 로딩바
     */
    public void showProgressDialog() {
        // Builds the dialog directly instead of going through the message handler; settings are
        // applied only when it is created, so an existing dialog keeps its earlier title and
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("loading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    /**
     * ProgressDialog(loading bar). show debunk, loading bar.<br>
     * 로딩바 이미지를 보여준다. 버그 디번크, 로딩바
     */
    public void startLoadingBar(String stringOption) {
        // Pending timeout and hide messages are removed first, so a stop queued just before this
        // start cannot close the new dialog.
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_TIMEOUT);
            messageHandler.removeMessages(MSG_HIDE_LOADING);

            // The message is obtained before older show messages are removed; it is not in the
            // queue yet, so it survives and only the latest option string is shown.
            Message msg = messageHandler.obtainMessage(MSG_SHOW_LOADING);
            messageHandler.removeMessages(MSG_SHOW_LOADING);            
            msg.obj = stringOption;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * ProgressDialog(loading bar). show debunk, loading bar.<br>
     * 로딩바 이미지를 보치하지 않게 한다. 버그 디번크, 로딩바
     */
    public void stopLoadingBar() {
        // The timeout state is cleared at once, before the queued hide runs, so a timeout already
        // due cannot navigate the page.
        timeout = -1;
        timeoutUrl = "";
        if (messageHandler != null) {
            messageHandler.removeMessages(MSG_TIMEOUT);
            messageHandler.removeMessages(MSG_SHOW_LOADING);

            // As in startLoadingBar, only this newest hide message stays queued.
            Message msg = messageHandler.obtainMessage(MSG_HIDE_LOADING);
            messageHandler.removeMessages(MSG_HIDE_LOADING);
            msg.obj = "";
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * WebView의 History를 삭제한다
     */
    public void clearHistory() {
        MDHCommon.LOG("clear history");
        webView.clearHistory();
    }

    public void terminateApp2() {
        MDHCommon.LOG("terminateApp2");

        if (context != null) {
            if (context instanceof MDHybridActivity) {
                // On API level 11 and above the whole process exits; on older levels only the
                // hybrid activity is finished.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) { System.exit(0);}
                else { ((MDHybridActivity) context).finish();}
            } else {
                MDHCommon.LOG("terminateApp2() is NOT working because your application is not using MDHybirdActivity");
            }
        }
    }

    /**
     * terminate application
     */
    public void terminateApp(String param) {
        MDHCommon.LOG("terminateApp");

        if (context != null) {
            if (context instanceof MDHybridActivity) {
                // Same exit rule as terminateApp2; the param argument is not read.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) { System.exit(0);}
                else { ((MDHybridActivity) context).finish();}
            } else {
                MDHCommon.LOG("terminateApp() is NOT working because your application is not using MDHybirdActivity");
            }
        }
    }
    
    /**
     * The args string must be a JSON object with a "type" field, for example {"type":"resume"},
     * which becomes the listener name.
     */
    public String fireEvent(String args, String callbackId) {
        try {
            JSONObject argObj = (JSONObject) new JSONTokener(args).nextValue();
            String type = argObj.getString("type");

            // Registers under the fixed target "MDHBasic.Event" with the event type as listener
            // name; parse errors are logged and the call still returns an empty string.
            setListener("MDHBasic.Event", type, callbackId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 리스너를 등록한다.<br>
     * mdhybrid_LOG에 수신한 등록정보 남기기
     * 
     * @param type
     *            : 리스너 대상
     * @param listenerName
     *            : listener 명칭
     * @param callback
     *            : 웹쪽에서 넘겨준 콜백
     * @return
     */
    public String setListener(String type, String listenerName, String callback) {
        MDHCommon.LOG("setCustomListener " + type + ", " + listenerName + ", " + callback);
        // Routing depends on listenerName: "mobiledesk" goes to the provider's sign listener,
        // "keyboard" to the local keyboard listener, any other name to the activity's custom
        // listeners.
        String result = "MDH_SUCCESS";

        // sign, 보안키패드 커스텀 리스너 등록
        if (context instanceof MDHybridActivity) {
            if ("mobiledesk".equals(listenerName)) {
                result = provider.registerSignListener(type, listenerName, callback);
            } else if ("keyboard".equals(listenerName)) {// (launch TENKEY) custom listener로 구현을 함
                MDHCommon.LOG("set keyboard listener " + callback);
                // The return value of registerKeyboardListener is not used, so this path reports
                // MDH_SUCCESS even when it returns MDH_INVALID_ARGUMENT.
                registerKeyboardListener(type, listenerName, callback);
            } else {
                ((MDHybridActivity) context).setCustomListener(type, listenerName, callback);
            }
        } else {
            MDHCommon.LOG("setCustomListener() is NOT working because your application is not using MDHybirdActivity");
            result = "MDH_NO_HYBRID_INSTANCE";
        }

        return result;
    }

    /**
     * 화면전환 기능 1. 화면전환 정보를 받아서 화면을 전환한다.<br>
     * 
     * @param orientation
     *            : sensor type (sensor|landscape|portrait|nosensor)
     */
    public void setOrientation(String orientation) {
        // The chosen value is stored in the field as well as requested from the activity, so
        // getOrientation reports what was last requested.
        if ("sensor".equals(orientation)) {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else if ("landscape".equals(orientation)) {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(orientation)) {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("nosensor".equals(orientation)) {
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        } else {
            // Any unrecognised name, including null, falls back to sensor.
            this.orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    /**
     * 화면전환 기능 2. 화면전환값을 변환한다. --> 상태값 얻어오기<br>
     */
    public int getOrientation() {
        return this.orientation;
    }

    /**
     * 화면전환 기능 3. 화면전환값을 문자열로 변환한다.<br>
     */
    public String getOrientationName() {
        // Values other than the four handled below include SCREEN_ORIENTATION_UNSPECIFIED, which
        // the constructor may have read from the activity.
        String result = "MDH_UNKNOWN_ERROR";

        switch (this.orientation) {
        case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            result = "landscape";
            break;
        case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            result = "portrait";
            break;
        case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
            result = "sensor";
            break;
        case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
            result = "nosensor";
            break;
        // Besides naming the value, this branch requests sensor orientation on the activity but
        // leaves the field unchanged, so every later call repeats the request.
        default:
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            result = "sensor";

            break;
        }

        return result;
    }
    
    /**
     * 화면전환 기능 4. 화면전환(코드값 기반에서 사용)<br>
     */
    public void setOrientationByCode(final String callbackId, final String args) {

        // run() is called instead of start(), so the body runs synchronously on the caller's
        // thread and no new thread is started.
        new Thread(new Runnable() {
            public void run() {
                String orientation = "sensor";
                // A non-numeric args value throws NumberFormatException back to the caller before
                // any orientation change or callback; codes 1 to 4 map to sensor, nosensor,
                // landscape and portrait, and any other number to sensor.
                int code = Integer.parseInt(args);
                if (code == 1) {
                    orientation = "sensor";
                } else if (code == 2) {
                    orientation = "nosensor";
                } else if (code == 3) {
                    orientation = "landscape";
                } else if (code == 4) {
                    orientation = "portrait";
                } else {
                    orientation = "sensor";
                }

                // The callback then returns the original args string in quotes, not the mapped
                // name; for "3" the page receives "3".
                setOrientation(orientation);

                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION(args)));
            }
        }).run();

    }
    
    /**
     * 화면전환 기능 5. 화면전환값을 코드로 변환한다.<br> //ResultCode
     */
    public void getOrientationCode(final String callbackId, final String args) {

        // Also runs synchronously through run(); the mapping is the inverse of
        // setOrientationByCode, so landscape gives 3.
        new Thread(new Runnable() {
            public void run() {
                //result 값
                int result = 1;
                // getOrientationName may request sensor orientation as a side effect, and the
                // result then is 1.
                String orientation = getOrientationName();
                if (orientation.equals("sensor")) {
                    result = 1;
                } else if (orientation.equals("nosensor")) {
                    result = 2;
                } else if (orientation.equals("landscape")) {
                    result = 3;
                } else if (orientation.equals("portrait")) {
                    result = 4;
                }

                ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, MDHCommon.ADD_QUOTATION(String.valueOf(result))));
            }
        }).run();

    }

    public void clearCache() {
        webView.clearCache(true);
    }

    public void reloadPage() {
        MDHCommon.LOG("refresh page");
        webView.reload();
    }

    /**
     * Static, so the 200 ms window is shared by every agent instance in the process.
     */
    private static Long lastEventTime     = System.currentTimeMillis();
    private static Long minEventInterval  = new Long(200);

    /**
     * 1. 브로드케스트 생성<br>
     * 텐키상태관련 브로드케스트로 등록하여 텐키 상태정보를 직접 가져오는 방식
     */
    private final BroadcastReceiver createReceiver() {
        // Assigns the field as well as returning it; the constructor then registers this same
        // object.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Long thisTime = System.currentTimeMillis();

                // A broadcast within 200 ms of the last one that was handled is sent to the
                // caller's Handler as a keyboard show or hide message and does not move
                // lastEventTime; for example, broadcasts at 0, 150 and 350 ms after one handled
                // take this path, because each is measured against that same time.
                if( ( thisTime - lastEventTime ) < minEventInterval ) {
                    if( intent.getBooleanExtra(KEY_VISIBLE_WINDOW, false) ) {
                        Message msg = MDHBrowserAgent.this.handler.obtainMessage(MDHCommon.MSG_ACTIVITY_KEYBOARD_SHOW);
                        MDHBrowserAgent.this.handler.sendMessage(msg);
                    } else {
                        Message msg = MDHBrowserAgent.this.handler.obtainMessage(MDHCommon.MSG_ACTIVITY_KEYBOARD_HIDE);
                        MDHBrowserAgent.this.handler.sendMessage(msg);
                    }
                    return;
                }

                // Only broadcasts outside the window reach here and restart the window.
                lastEventTime = thisTime;

                /*************************************
                 * (1) 엑션정보 (2) intent의 extra값
                 *************************************/
                String action = intent.getAction();

                if (ACTION_AXT9_INFO.equals(action)) {
                    boolean bIsVisible = intent.getBooleanExtra(KEY_VISIBLE_WINDOW, false);
                    MDHCommon.LOG("action:" + action + ", visible:" + bIsVisible);
                    
                    // A visible keyboard is only logged; the page is notified only when the
                    // keyboard hides.
                    if(bIsVisible) { // VISIBLE
                        if( keyboardTarget != "" && keyboardEvent != "" ) {
                            MDHCommon.LOG("keyboard visible" + keyboardTarget + ".fire({ type: \"" + keyboardEvent + "\", value: \"didShow\" })");
                        }
                    } else { // NOT VISIBLE
                        // With setListener("myObj", "keyboard", "on") the page runs
                        // javascript:myObj.fire({ type: "keyboard", value: "didHide" }).
                        if( keyboardTarget != "" && keyboardEvent != "" ) {
                            MDHCommon.LOG("keyboard invisible" + keyboardTarget + ".fire({ type: \"" + keyboardEvent + "\", value: \"didHide\" })");
                            ((MDHybridActivity.MDHWebView) webView).postLoadUrl("javascript:" + keyboardTarget + ".fire({ type: \"" + keyboardEvent + "\", value: \"didHide\" })");
                        }
                    }
                }
            }
        };
        return receiver;
    }

    /**
     * An empty target is rejected; otherwise the target is always stored, and callback "on"
     * enables events while any other value clears keyboardEvent and so turns notifications off.
     */
    private final String registerKeyboardListener(String type, String pName, String callback) {
        if ("".equals(type)) {
            return "MDH_INVALID_ARGUMENT";
        }

        String result = "MDH_SUCCESS";

        if (result.equals("MDH_SUCCESS")) {
            if( ! "".equals(type) ) {
                keyboardTarget  = type;
            }

            if( "on".equals(callback) ) {
                keyboardEvent   = pName;
            } else {
                keyboardEvent   = "";
            }

        }

        return result;
    }

    public void setFixedArea(String top, String bottom) {
        MDHCommon.LOG("setFixedArea " + top + ", " + bottom);
        Message msg = handler.obtainMessage(MDHCommon.MSG_ACTIVITY_SET_FIXED_AREA);
        // Top and bottom are packed into one string for the activity's handler, for example
        // "50~30".
        msg.obj = top + "~" + bottom;
        handler.sendMessage(msg);
    }

    /**
     * The context must be an MDHybridActivity, because it is cast to ask whether the device is a
     * tablet.
     */
    public void sendScreenRotation(String callback) {
        MDHybridActivity activity = (MDHybridActivity) context;
        boolean isTablet = activity.isTablet();
        WindowManager windowMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowMgr.getDefaultDisplay();
        int orientation = display.getRotation();
        int degree = 0;

        // Phone rotations 0, 90, 180 and 270 give codes 1, 3, 2 and 4; tablet rotations give 3, 2,
        // 4 and 1. The code is sent to the callback unquoted.
        switch (orientation) {
            case Surface.ROTATION_0:   // 세로 모드
                if(isTablet)
                    degree = 3;
                else
                    degree = 1;
                break;

            case Surface.ROTATION_90:  // 가로 모드
                if(isTablet)
                    degree = 2;
                else
                    degree = 3;
                break;

            case Surface.ROTATION_180: // 역세로 모드
                if(isTablet)
                    degree = 4;
                else
                    degree = 2;
                break;

            case Surface.ROTATION_270: // 역가로 모드
                if(isTablet)
                    degree = 1;
                else
                    degree = 4;
                break;
        }

        ((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callback,Integer.toString(degree)));
    }

}
