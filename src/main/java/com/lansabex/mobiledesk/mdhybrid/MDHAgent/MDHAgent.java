package com.lansabex.mobiledesk.mdhybrid.MDHAgent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHBinder.IMDHBinder;
import com.lansabex.mobiledesk.mdhybrid.MDHPlugin.MDHPlugin;
import com.lansabex.mobiledesk.mdhybrid.MDHPlugin.MDHPluginManager;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import unnamed.UiManager;

/**
 * <pre> 
 * APIs 개요: 기본 Javascript ↔ Native ↔ Javascript Interface를 제공하며,
 * 각 OS별 Application이 각 Agent 계층을 추상화하여 API를 제공한다.
 * </pre>
 */
public class MDHAgent {
	/**
	 * 변수: 안드로이드 컨텍스트
	 */
	private Context context = null;

	/**
	 * 변수: 자바스크립트 인터페이스 처리를 위한 웹뷰
	 */
	private WebView webView = null;

	/**
	 * 변수: 자바스크립트 이벤트 처리를 핸들러를 외부로부터 전달받음
	 */
	private Handler handler = null;

	/**
	 * <b>변수: 텔레포니 Agent</b>
	 * <p>전화(Telephony) 서비스</p> - MDHTelephonyAgent
	 */
	private MDHTelephonyAgent telephonyAgent = null;

	/**
	 * <b>변수: Mail Agent</b>
	 * <p>E-mail(Mail) 서비스</p> - MDHMailAgent
	 */
	private MDHMailAgent mailAgent = null;

	/**
	 * 변수: 디바이스 정보 Agent
	 */
	private MDHInfoAgent infoAgent = null;

	/**
	 * 변수: 주소록 관련 Agent
	 */
	private MDHLookupAgent lookupAgent = null;

	/**
	 * <b>변수: 화면 잠금 에이전트</b>
	 * <p>화면 잠금 서비스</p> - MDHScreenLockAgent
	 */
	private MDHScreenLockAgent screenLockAgent = null;

	/**
	 * <b>변수: 앱 관리 에이전트</b>
	 * <p>앱 관리 서비스</p> - MDHAppMgrAgent
	 */
	private MDHAppMgrAgent appMgrAgent = null;

	/**
	 * <b>변수: SSO 에이전트</b>
	 * <p>SSO 서비스</p> - MDHSSOAgent
	 */
	private MDHSSOAgent ssoAgent = null;

	/**
	 * 변수: 브라우져 관련 Agent
	 */
	private MDHBrowserAgent browserAgent = null;

	/**
	 * 변수: 디바이스 관련 Agent
	 * 
	 */
	private MDHDeviceAgent deviceAgent = null;

	/**
	 * 변수: 안드로이드 자바스크립트 인터페이스 Agent
	 */
	private MDHAndroidAgent androidAgent = null;

	/**
	 * <b>변수: 연락처 Agent</b>
	 * <p>연락처 검색 서비스</p> - MDHContactAgent
	 */
	private MDHContactAgent contactAgent = null;

	/**
	 * <b>변수: 파일 Agent</b>
	 * <p>파일 읽기, 쓰기 등의 서비스</p> - MDHFileAgent
	 */
	private MDHFileAgent fileAgent = null;

	/**
	 * <b>변수: Audio Agent</b>
	 * <p>오디오 서비스</p> - MDHAudioAgent
	 */
	private MDHAudioAgent audioAgent = null;

	/**
	 * 변수: UI Agent
	 */
	private UiManager uiAgent = null;

	/**
	 * <b>변수: Pause 여부 - 이 값이 true이면 onResume 호출 시 플러그인을 resume하지 않는다.</b>
	 */
	public boolean paused = false;

	/**
	 * <b>변수: Active Plugin 설정 시 그 전 Pause 상태에 대한 참조용 변수</b>
	 */
	private boolean pausedBefore;

	/**
	 * <b>변수: Plugin Manager</b>
	 * <p>플러그인 관련</p>
	 */
	public MDHPluginManager pluginManager;

	/**
	 * <b>변수: Active Plugin</b>
	 */
	private MDHPlugin activePlugin = null;

	public MDHAgent(Context context, WebView webView, Handler handler) {
		this.context = context;
		this.webView = webView;
		this.handler = handler;
	}

	/**
	 * 메소드: UI 외의 Agent 초기화 및 관리
	 */
	public void initServices() {
		// Must run before getInstance() on the next line, which binds through the shared binder
		// instance; release() unbinds the same instance with the same context.
		IMDHBinder.initialize();

		// Binder를 초기화하고 Service에 접속한다.
		IMDHBinder.getInstance().doBindService(context);

		/* ============================================================ */
		// MDHA 서비스를 실행한다. (Core <-> MDHA <-> JS)
		// Define JavascriptInterface
		this.telephonyAgent = new MDHTelephonyAgent(context, webView);
		// The script-side names here (MDHA… prefix) differ from the keys used by getAgentByName();
		// renaming one does not rename the other.
		this.webView.addJavascriptInterface(telephonyAgent, "MDHATelephonyAgent");

		this.mailAgent = new MDHMailAgent(context, webView);
		this.webView.addJavascriptInterface(mailAgent, "MDHAMailAgent");

		this.infoAgent = new MDHInfoAgent(context, webView);
		this.webView.addJavascriptInterface(infoAgent, "MDHAInfoAgent");

		this.lookupAgent = new MDHLookupAgent(context, webView);
		this.webView.addJavascriptInterface(lookupAgent, "MDHALookupAgent");

		this.screenLockAgent = new MDHScreenLockAgent(context, webView);
		this.webView.addJavascriptInterface(screenLockAgent, "MDHAScreenLockAgent");

		this.appMgrAgent = new MDHAppMgrAgent(context, webView);
		this.webView.addJavascriptInterface(appMgrAgent, "MDHAAppMgrAgent");

		this.ssoAgent = new MDHSSOAgent(context, webView);
		this.webView.addJavascriptInterface(ssoAgent, "MDHASSOAgent");

		this.browserAgent = new MDHBrowserAgent(context, webView, handler);
		this.webView.addJavascriptInterface(browserAgent, "MDHABrowserAgent");

		this.deviceAgent = new MDHDeviceAgent(context, webView, handler);
		this.webView.addJavascriptInterface(deviceAgent, "MDHADeviceAgent");

		this.androidAgent = new MDHAndroidAgent(context, webView, this);
		this.webView.addJavascriptInterface(androidAgent, "MDHAndroid");

		// These three agents get no script name of their own; script code reaches them only
		// through MDHAndroid._exec, which looks them up with getAgentByName().
		this.contactAgent = new MDHContactAgent(context, webView);
		this.fileAgent = new MDHFileAgent(context, webView);
		this.audioAgent = new MDHAudioAgent(context, webView);

		// 1. Set DebugMode from the Application
		boolean debugMode = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		// Debug mode follows the manifest's debuggable flag: any nonzero result of the
		// FLAG_DEBUGGABLE mask means true.
		MDHCommon.setDebugMode(debugMode);

		// 2. Create Plugin Manager
		this.pluginManager = MDHPluginManager.getInstance(context, webView);

		// The UI agent is created last, so notifyUi() and getAgentByName("MDHUI") yield nothing
		// usable until initServices() has finished.
		this.uiAgent = new UiManager(context, webView, handler);
		this.webView.addJavascriptInterface(this.uiAgent, "MDHUI");
	}

	/**
	 * 메소드: UI 외의 Agent 초기화 및 해제
	 */
	public void release() {
		// Binder를 해제하고 Service와 접속을 해제한다.
		IMDHBinder.getInstance().doUnbindService(context);

		// Undefined JavascriptInterface
		this.webView.addJavascriptInterface(this.telephonyAgent, "");
		this.webView.addJavascriptInterface(this.mailAgent, "");
		this.webView.addJavascriptInterface(this.infoAgent, "");
		this.webView.addJavascriptInterface(this.lookupAgent, "");
		this.webView.addJavascriptInterface(this.screenLockAgent, "");
		this.webView.addJavascriptInterface(this.appMgrAgent, "");
		this.webView.addJavascriptInterface(this.ssoAgent, "");
		this.webView.addJavascriptInterface(this.browserAgent, "");

		this.webView.addJavascriptInterface(this.deviceAgent, "");
		this.webView.addJavascriptInterface(this.androidAgent, "");

		// Destroy Inner JavascriptInterface Class
		if (this.telephonyAgent != null) {
			this.telephonyAgent.release();
		}
		this.telephonyAgent = null;

		if (this.mailAgent != null) {
			this.mailAgent.release();
		}
		this.mailAgent = null;

		if (this.infoAgent != null) {
			this.infoAgent.release();
		}
		this.infoAgent = null;

		if (this.lookupAgent != null) {
			this.lookupAgent.release();
		}
		this.lookupAgent = null;

		if (this.screenLockAgent != null) {
			this.screenLockAgent.release();
		}
		this.screenLockAgent = null;

		if (this.appMgrAgent != null) {
			this.appMgrAgent.release();
		}
		this.appMgrAgent = null;

		if (this.ssoAgent != null) {
			this.ssoAgent.release();
		}
		this.ssoAgent = null;

		if (this.browserAgent != null) {
			this.browserAgent.release();
		}
		this.browserAgent = null;

		if (this.deviceAgent != null) {
			this.deviceAgent.release();
		}
		this.deviceAgent = null;

		if (this.contactAgent != null) {
			this.contactAgent.release();
		}
		this.contactAgent = null;

		if (this.fileAgent != null) {
			this.fileAgent.release();
		}
		this.fileAgent = null;

		if (this.audioAgent != null) {
			this.audioAgent.release();
		}
		this.audioAgent = null;

		if (this.androidAgent != null) {
			// This agent only drops its context and web view; it has no release() call.
			this.androidAgent.releaseViews();
		}
		this.androidAgent = null;

		if (this.pluginManager != null) {
			// After this, sendToPlugin() does nothing, but pause() and resume() dereference
			// pluginManager and audioAgent unchecked, so they must only run between initServices()
			// and release().
			this.pluginManager.destroyAll();
		}
		this.pluginManager = null;
		/* ============================================================ */

		this.webView.addJavascriptInterface(this.uiAgent, "");
		if(this.uiAgent != null) {
			this.uiAgent.destroy();
		}
		this.uiAgent = null;
	}

	/**
	 * 메소드: 자바스크립트 (Agent JavascriptInterface) 객체 참조용
	 */
	public Object getAgentByName(final String agentName) {
		// Keys are the MDH… names, not the MDHA… script names. The mail and MDHAndroid agents have
		// no key, and any unknown or null name returns null.
		if ("MDHTelephonyAgent".equals(agentName)) {
			return telephonyAgent;
		} else if ("MDHInfoAgent".equals(agentName)) {
			return infoAgent;
		} else if ("MDHLookupAgent".equals(agentName)) {
			return lookupAgent;
		} else if ("MDHScreenLockAgent".equals(agentName)) {
			return screenLockAgent;
		} else if ("MDHAppMgrAgent".equals(agentName)) {
			return appMgrAgent;
		} else if ("MDHSSOAgent".equals(agentName)) {
			return ssoAgent;
		} else if ("MDHBrowserAgent".equals(agentName)) {
			return browserAgent;
		} else if ("MDHDeviceAgent".equals(agentName)) {
			return deviceAgent;
		} else if ("MDHContactAgent".equals(agentName)) {
			return contactAgent;
		} else if ("MDHFileAgent".equals(agentName)) {
			return fileAgent;
		} else if ("MDHAudioAgent".equals(agentName)) {
			return audioAgent;
		} else if ("MDHUI".equals(agentName)) {
			return uiAgent;
		}
		return null;
	}

	/**
	 * 메소드: 플러그인에게 메시지 전달한다.
	 * 
	 * @param className
	 *            수신 Plugin Class
	 * @param message
	 */
	public void sendToPlugin(String className, String message) {
		if (pluginManager != null) {
			// Forwarding goes through registerPlugin; before initServices() or after release() the
			// message is dropped.
			pluginManager.registerPlugin(className, message);
		}
	}

	/**
	 * 메소드: Paused 상태를 체크하고 해당 루틴을 수행한다. MDHybridActivity에서 call.
	 */
	public void pause() {
		// A playing audio agent takes precedence: its own background pause is used and plugins are
		// left running. With no audio and paused already set, nothing is paused.
		if (audioAgent.playing) {
			audioAgent.pauseOnBackground();
			webView.pauseTimers();
		} else if (!paused) {
			pluginManager.pauseAll();
			webView.pauseTimers();
		}
	}

	/**
	 * 메소드: Paused 상태를 체크하고 자신 또는 플러그인의 Pause 상태를 resume 한다. MDHybridActivity에서 call.
	 */
	public void resume() {
		if (audioAgent.playing) {
			audioAgent.resumeOnForeground();
			webView.resumeTimers();
		} else if (!paused || pausedBefore) {
			if (pausedBefore) {
				paused = pausedBefore;
				pausedBefore = false;
			}
			pluginManager.resumeAll();
			webView.resumeTimers();
		}
	}

	/**
	 * 메소드: StartActivity 요청을 받는다. 현재는 아무 동작도 하지 않는다.
	 * 
	 * @param intent
	 * @param requestCode
	 */
	public void onStartActivity(final Intent intent, final int requestCode) throws RuntimeException {
	}

	/**
	 * 메소드: Active Plugin을 설정한다.
	 * 
	 * @param plugin
	 */
	public void setActivePlugin(MDHPlugin plugin, Intent intent, int requestCode) {
		this.activePlugin = plugin;
		// Saves the current paused flag for resume(). A non-null plugin clears paused so the next
		// resume() reaches the plugins; a null plugin leaves paused as it was.
		pausedBefore = paused;
		if (plugin != null) {
			paused = false;
		}
	}

	/**
	 * 메소드: ActivityResult 이벤트를 전달받아 Active Plugin과 디바이스 Agent에 전달한다.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param intent
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		if (this.activePlugin != null) {
			this.activePlugin.onActivityResult(requestCode, resultCode, intent);
		}
		// The device agent receives every result, whether or not an active plugin exists; this
		// requires initServices() to have run and release() not to have.
		deviceAgent.onActivityResult(requestCode, resultCode, intent);
	}

	// UI 관련 Event 처리
	public void notifyUi(int eventType) {
		// Requires initServices(), which creates uiAgent.
		this.uiAgent.switchVisibility(eventType);
	}

	/**
	 * 메소드: UI에이전트에 전달할 핸들러 확인용
	 */
	public Handler getHandler() {
		return this.handler;
	}
}
