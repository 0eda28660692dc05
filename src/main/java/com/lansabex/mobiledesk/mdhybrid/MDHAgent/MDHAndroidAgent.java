/*
 * Receives service calls from page JavaScript, where MDHAgent registers an instance under the name
 * MDHAndroid, and routes each call by its service and action names. _exec splits a dotted name and
 * then takes one of three paths. It calls a method on an agent found through
 * MDHAgent.getAgentByName, queues a Handler message for UiManager, or passes services it does not
 * handle to the plugin manager. A known service with an unmatched action gets an error result
 * posted back to the web view. The context and web view given at construction are kept until
 * releaseViews clears them, and _notify, scrollTop and every reply in _exec use them.
 */
package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHPlugin.MDHPluginManager;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.UiManager;

/**
 * <pre> 
 * MDHAndroid object
 * </pre>
 */
public class MDHAndroidAgent {
	/**
	 * 변수: 안드로이드 컨텍스트
	 */
	private Context context = null;

	/**
	 * 변수: 자바스크립트 인터페이스 처리를 위한 웹뷰
	 */
	private WebView webView = null;

	/**
	 * 변수: Commander Instance
	 */
	private MDHAgent agent = null;

	/**
	 * <b>변수: Plugin Manager</b>
	 * <p>플러그인 관련</p>
	 */
	public MDHPluginManager pluginManager;

	/**
	 * Passed unchanged as the last argument of pluginManager.execute for every service not handled
	 * in _exec; nothing in this class reassigns it.
	 */
	private boolean forwardToPlugin = true;

	/**
	 * MDHAgent.initServices builds this with the MDHAgent itself, so each lookup in _exec sees
	 * whatever agents that MDHAgent holds at call time, including null after MDHAgent.release.
	 */
	public MDHAndroidAgent(Context context, WebView webView, MDHAgent agent) {
		this.context = context;
		this.webView = webView;
		this.agent = agent;

		// Create Plugin Manager
		this.pluginManager = MDHPluginManager.getInstance(this.context, this.webView);
	}

	/**
	 * 메소드: Agent 해제 (view unbind)
	 */
	public void releaseViews() {
		// Called from MDHAgent.release; the methods below read these fields, so they depend on
		// being called before this clears them.
		this.context = null;
		this.webView = null;
	}

	/**
	 * 메소드: Sync 처리 용도
	 */
	public void _notify() {
		// Object.notify may only be called by a thread holding the object's monitor, so the call
		// sits in a block synchronized on the same context; it wakes one thread waiting on that
		// context.
		synchronized (context) {
			context.notify();
			MDHCommon.LOG("_notify");
		}
	}

	/**
	 * 메소드: Scroll Offset 반환용
	 */
	public int scrollTop() {
		// The context must be an MDHybridActivity for this cast to succeed; the value comes
		// straight from its getScaledScrollY.
		return ((MDHybridActivity) this.context).getScaledScrollY();
	}

	/**
	 * 메소드: 서비스 호출을 해당 Agent 또는 플러그인으로 전달한다.
	 * 
	 * @param callbackId
	 *            결과 전달용 콜백 ID
	 * @param fullName
	 *            Service + Action 명
	 * @param option
	 *            각 서비스 옵션
	 */
	public void _exec(final String callbackId, final String fullName, final String option) {
		// debug
		MDHCommon.LOG("MDHAndroid._exec() is called: [" + fullName + ":" + callbackId + "]" + option);

		// >>>> destroy skip
		if (MDHCommon.mSkipAllJavaScriptForDestroying) {
			// Once MDHCommon.mSkipAllJavaScriptForDestroying is set, calls are dropped here
			// without posting any callback result.
			return;
		}

		// 1. Service Name을 처리한다.
		String serviceName = new String(fullName.substring(0, fullName.lastIndexOf(".")));

		// 2. Action Name을 처리한다.
		String actionName = new String(fullName.substring(fullName.lastIndexOf(".") + 1, fullName.length()));

		// Service and action come from splitting fullName at its last dot, so fullName must
		// contain one: 'GPS.watchNetwork' gives 'GPS' and 'watchNetwork', and 'a.b.c' gives 'a.b'
		// and 'c'. Every branch compares exact, case-sensitive names.
		if (serviceName.equals("SSO")) {
			if (actionName.equals("getInfo")) {
				((MDHSSOAgent) this.agent.getAgentByName("MDHSSOAgent")).querySsoInfo(callbackId, option);
			} else {
				// Each known service ends with this same fallback: the miss is logged, and an
				// error result carrying code -10098 and the callback ID is posted to the web view,
				// so the JavaScript caller still gets a reply.
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("ScreenLock")) {
			// isLocked passes only the callback ID; unlock also passes the option string to the
			// password check.
			if (actionName.equals("isLocked")) {
				((MDHScreenLockAgent) this.agent.getAgentByName("MDHScreenLockAgent")).checkLockTime(callbackId);
			} else if (actionName.equals("unlock")) {
				((MDHScreenLockAgent) this.agent.getAgentByName("MDHScreenLockAgent")).checkLockPassword(callbackId, option);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("App")) {
			// Both App actions call the app manager agent's methods whose names end in 2.
			if (actionName.equals("getList")) {
				((MDHAppMgrAgent) this.agent.getAgentByName("MDHAppMgrAgent")).getList2(callbackId);
			} else if (actionName.equals("install")) {
				((MDHAppMgrAgent) this.agent.getAgentByName("MDHAppMgrAgent")).install2(callbackId, option);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("CustomEvent")) {
			// Starts empty so that a missing or unparsable option gives no touch.button match, and
			// dispatch then falls to the action name.
			String eventName = "";

			try {
				// For valid JSON that is not an object, such as an array or a string, nextValue
				// returns that value and the cast throws ClassCastException, which the catch below
				// handles along with JSONException.
				JSONObject obj = (JSONObject) new JSONTokener(option).nextValue();
				eventName = obj.getString("type");
			} catch (JSONException | ClassCastException e) {
				// The failure is only printed; eventName stays empty and dispatch continues.
				e.printStackTrace();
			}

			// The match is on the event type's prefix, so 'touch.button' and 'touch.button.ok'
			// both go to the UI handler whatever the action name is.
			if (eventName.startsWith("touch.button")) {
				Handler handler = this.agent.getHandler();
				// Built like the message in the UI branch below, except that the option entry
				// holds only the parsed event type, not the raw JSON.
				Message msg = handler.obtainMessage(MDHCommon.MSG_ACTIVITY_UI_OPERATION);
				Bundle bundle = new Bundle();
				bundle.putString("service", serviceName);
				bundle.putString("action", actionName);
				bundle.putString("callbackId", callbackId);
				bundle.putString("option", eventName);
				msg.setData(bundle);

				// The UiManager travels in msg.obj so that the handler can act on it when it
				// processes the message.
				msg.obj = ((UiManager) this.agent.getAgentByName("MDHUI"));
				// Sending through the Handler defers the work to that Handler's thread, so no
				// result is posted here; any callback is left to whatever handles the message.
				handler.sendMessage(msg);

			} else if (actionName.equals("link")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).fireEvent(option, "on");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
			} else if (actionName.equals("unlink")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).fireEvent(option, "off");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("Contact")) {
			if (actionName.equals("search")) {
				((MDHContactAgent) this.agent.getAgentByName("MDHContactAgent")).requestContacts(callbackId, option);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("Telephony")) {
			// call and sendSMS both pass the raw option string; parsing it is up to the telephony
			// agent.
			if (actionName.equals("call")) {
				((MDHTelephonyAgent) this.agent.getAgentByName("MDHTelephonyAgent")).dialPhoneNumber(callbackId, option);
			} else if (actionName.equals("sendSMS")) {
				((MDHTelephonyAgent) this.agent.getAgentByName("MDHTelephonyAgent")).sendSmsMessages(callbackId, option);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("GPS")) {
			// Every GPS action goes to the device agent, and stop needs only the callback ID.
			if (actionName.equals("start")) {
				((MDHDeviceAgent) this.agent.getAgentByName("MDHDeviceAgent")).startGps(callbackId, option);
			} else if (actionName.equals("stop")) {
				((MDHDeviceAgent) this.agent.getAgentByName("MDHDeviceAgent")).stopGps(callbackId);
			} else if (actionName.equals("network")) {
				((MDHDeviceAgent) this.agent.getAgentByName("MDHDeviceAgent")).getGpsPosition(callbackId, option);
			} else if (actionName.equals("watchNetwork")) {
				((MDHDeviceAgent) this.agent.getAgentByName("MDHDeviceAgent")).watchGps(callbackId, option);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("Accelerator")) {
			// Accelerator and Compass follow the same pattern on the device agent: start takes the
			// option, stop takes only the callback ID.
			if (actionName.equals("start")) {
				((MDHDeviceAgent) this.agent.getAgentByName("MDHDeviceAgent")).startAccelerometer(callbackId, option);
			} else if (actionName.equals("stop")) {
				((MDHDeviceAgent) this.agent.getAgentByName("MDHDeviceAgent")).stopAccelerometer(callbackId);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("Compass")) {
			if (actionName.equals("start")) {
				((MDHDeviceAgent) this.agent.getAgentByName("MDHDeviceAgent")).startCompass(callbackId, option);
			} else if (actionName.equals("stop")) {
				((MDHDeviceAgent) this.agent.getAgentByName("MDHDeviceAgent")).stopCompass(callbackId);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("Vibrator")) {
			if (actionName.equals("run")) {
				((MDHDeviceAgent) this.agent.getAgentByName("MDHDeviceAgent")).vibrate(callbackId, option);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("Camera")) {
			if (actionName.equals("getPicture")) {
				((MDHDeviceAgent) this.agent.getAgentByName("MDHDeviceAgent")).getPicture(callbackId, option);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("Sound")) {
			// Only prepare passes a callback ID; play, pause, stop and the two recording actions
			// receive just the option, so no callback ID reaches the audio agent for them.
			if (actionName.equals("prepare")) {
				((MDHAudioAgent) this.agent.getAgentByName("MDHAudioAgent")).setOptions(callbackId, option);
			} else if (actionName.equals("play")) {
				((MDHAudioAgent) this.agent.getAgentByName("MDHAudioAgent")).play(option);
			} else if (actionName.equals("pause")) {
				((MDHAudioAgent) this.agent.getAgentByName("MDHAudioAgent")).pause(option);
			} else if (actionName.equals("stop")) {
				((MDHAudioAgent) this.agent.getAgentByName("MDHAudioAgent")).stop(option);
			} else if (actionName.equals("startRecord")) {
				((MDHAudioAgent) this.agent.getAgentByName("MDHAudioAgent")).startRecording(option);
			} else if (actionName.equals("stopRecord")) {
				((MDHAudioAgent) this.agent.getAgentByName("MDHAudioAgent")).stopRecording(option);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("Network")) {
			// Reachability is checked by the device agent's lookupHost, not by the info agent used
			// for the Device actions.
			if (actionName.equals("isReachable")) {
				((MDHDeviceAgent) this.agent.getAgentByName("MDHDeviceAgent")).lookupHost(callbackId, option);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("File")) {
			// read, write and truncate receive only the option, and getFreeDiskSpace and list
			// receive only the callback ID; the other file actions get both.
			if (actionName.equals("read")) {
				((MDHFileAgent) this.agent.getAgentByName("MDHFileAgent")).readFile(option);
			} else if (actionName.equals("write")) {
				((MDHFileAgent) this.agent.getAgentByName("MDHFileAgent")).writeFile(option);
			} else if (actionName.equals("truncate")) {
				((MDHFileAgent) this.agent.getAgentByName("MDHFileAgent")).truncateFile(option);
			} else if (actionName.equals("readAsXml")) {
				((MDHFileAgent) this.agent.getAgentByName("MDHFileAgent")).readTestCase(callbackId, option);
			} else if (actionName.equals("getFreeDiskSpace")) {
				((MDHFileAgent) this.agent.getAgentByName("MDHFileAgent")).getFreeSpace(callbackId);
			} else if (actionName.equals("exists")) {
				((MDHFileAgent) this.agent.getAgentByName("MDHFileAgent")).checkFileExists(callbackId, option);
			} else if (actionName.equals("remove")) {
				((MDHFileAgent) this.agent.getAgentByName("MDHFileAgent")).deleteFile(callbackId, option);
			} else if (actionName.equals("list")) {
				((MDHFileAgent) this.agent.getAgentByName("MDHFileAgent")).getStoragePath(callbackId);
			} else if (actionName.equals("fileSize")) {
				((MDHFileAgent) this.agent.getAgentByName("MDHFileAgent")).getFileSize(callbackId, option);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("Browser")) {
			// startLoadingBar, stopLoadingBar, clearHistory, clearCache and both terminate actions
			// are called without a callback ID, and this branch posts no result for them.
			if (actionName.equals("startLoadingBar")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).startLoadingBar(option);
			} else if (actionName.equals("stopLoadingBar")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).stopLoadingBar();
			} else if (actionName.equals("clearHistory")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).clearHistory();
			} else if (actionName.equals("setOrientation")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).setOrientationByCode(callbackId, option);
			} else if (actionName.equals("getOrientation")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).getOrientationCode(callbackId, option);
			} else if (actionName.equals("clearCache")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).clearCache();
			} else if (actionName.equals("terminateApp2")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).terminateApp2();
			} else if (actionName.equals("terminateApp")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).terminateApp(option);
			} else if (actionName.equals("setFixedArea")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).setFixedArea(callbackId, option);
			} else if (actionName.equals("getCurrentOrientation")) {
				((MDHBrowserAgent) this.agent.getAgentByName("MDHBrowserAgent")).sendScreenRotation(callbackId);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("Device")) {
			// Each Device action maps to one sender on the info agent that takes only the callback
			// ID.
			if (actionName.equals("getDeviceInfo")) {
				((MDHInfoAgent) this.agent.getAgentByName("MDHInfoAgent")).sendDeviceInfo(callbackId);
			} else if (actionName.equals("getLanguage")) {
				((MDHInfoAgent) this.agent.getAgentByName("MDHInfoAgent")).sendLanguage(callbackId);
			} else if (actionName.equals("getNetworkInfo")) {
				((MDHInfoAgent) this.agent.getAgentByName("MDHInfoAgent")).sendNetworkType(callbackId);
			} else if (actionName.equals("getStorageInfo")) {
				((MDHInfoAgent) this.agent.getAgentByName("MDHInfoAgent")).sendStorageInfo(callbackId);
			} else if (actionName.equals("getBatteryInfo")) {
				((MDHInfoAgent) this.agent.getAgentByName("MDHInfoAgent")).sendBatteryInfo(callbackId);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("Platform")) {
			if (actionName.equals("getVersions")) {
				((MDHInfoAgent) this.agent.getAgentByName("MDHInfoAgent")).sendVersionInfo(callbackId);
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("DebugConsole")) {
			// log is answered at once with an empty-string success result; the option is not used
			// in this branch.
			if (actionName.equals("log")) {
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
			} else {
				MDHCommon.LOG("There is NO matched service. [" + fullName + "]");
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer.toString(-10098)));
			}
		} else if (serviceName.equals("UI")) {
			// _trick1 is answered at once with an empty-string success result; every other UI
			// action is forwarded to the Handler.
			if (actionName.equals("_trick1")) {
				((MDHybridActivity.MDHWebView) this.webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
			} else {
				// Unlike the CustomEvent path, this bundle keeps the raw option string, so
				// whatever handles MSG_ACTIVITY_UI_OPERATION receives both forms under the option
				// key.
				Handler handler = this.agent.getHandler();
				Message msg = handler.obtainMessage(MDHCommon.MSG_ACTIVITY_UI_OPERATION);
				Bundle bundle = new Bundle();
				bundle.putString("service", serviceName);
				bundle.putString("action", actionName);
				bundle.putString("callbackId", callbackId);
				bundle.putString("option", option);
				msg.setData(bundle);

				msg.obj = ((UiManager) this.agent.getAgentByName("MDHUI"));
				handler.sendMessage(msg);
			}
		} else {

			// 그 외 서비스는 플러그인으로 전달한다.
			this.pluginManager.execute(serviceName, actionName, callbackId, option, forwardToPlugin);
		}
	}
}
