/*
 * Exercises the page's sign-on jobs and agent objects against a SignOnService object that PageHost
 * binds when started with it. The constructor seeds its password, profile, settings, one app and
 * one person, and tests change fields such as signedOn and lock before or after start to drive
 * refusal codes. The exec helper builds an `_exec` call with callback id "c1", ok and error build
 * the expected one-line callbacks, host.run returns the recorded lines and host.call returns an
 * agent method's value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import com.lansabex.mobiledesk.mdhybrid.MDHBinder.IMDHAppBinder;
import com.lansabex.mobiledesk.mdhybrid.MDHBinder.installResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Jobs 16-22: the sign-on container's jobs, with the stand-in sign-on service bound. */
@RunWith(RobolectricTestRunner.class)
public class SignOnTest {
	/**
	 * Both prefixes end right before the message, which ok and error fill in.
	 */
	private static final String OK = "load: javascript:MDHMgr.CallbackMgr.onSuccess(\"c1\", {status:1,message:";
	private static final String ERR = "load: javascript:MDHMgr.CallbackMgr.onError(\"c1\", {status:1,message:";
	private static final String APP = "{\"appId\":\"com.example.crm\",\"appName\":\"CRM\",\"appCurrVersion\":\"1.0\",\"appServerURL\":\"http://127.0.0.1/crm\"}";

	/**
	 * JUnit 4 makes a new test instance per test method, so each test gets a freshly seeded
	 * service.
	 */
	private final SignOnService sso = new SignOnService();

	public SignOnTest() {
		// ScreenLock.unlock and the agents compare passwords with this one.
		sso.password = "4321";
		sso.profile.put("email", "mira.han@example.com");
		sso.profile.put("fullname", "Mira Han");
		sso.profile.put("suborgname", "Seoul Branch");
		sso.settings.put("textsize", "2");
		sso.settings.put("version", "3.4.0");
		// This is the single entry App.getList answers.
		sso.addApp("com.example.orders", "1.2.0", "20240301120000");
		// The caller lookup matches this entry by its mobile number.
		sso.person("1").put("fullname", "Joon Park");
		sso.person("1").put("telephone_mobile", "01055500199");
	}

	private static String exec(String action, String option) {
		// Double quotes in the option are backslash-escaped so it stays inside the script's string
		// literal.
		return "MDHAndroid._exec(\"c1\", \"" + action + "\", \"" + option.replace("\"", "\\\"") + "\")";
	}

	private static List<String> ok(String message) {
		// The message is passed already as JSON text, while error wraps its message in quotes.
		return List.of(OK + message + ",keepCallback:0})");
	}

	private static List<String> error(String message) {
		return List.of(ERR + "\"" + message + "\",keepCallback:0})");
	}

	@Test
	public void ssoGetInfoAnswersTheRequestedProfileAndGettersReadIt() throws Exception {
		PageHost host = PageHost.start(null, sso);
		// A field the profile lacks, here fax, answers an empty string.
		assertEquals(ok("{\"fullname\":\"Mira Han\",\"fax\":\"\"}"), host.run(exec("SSO.getInfo", "[\"fullname\", \"fax\"]")));
		// The user id is the email up to the '@'; once the email has no '@' the whole value is
		// returned, and the change is read live from the service.
		assertEquals("mira.han", host.call("MDHASSOAgent.getUserId()"));
		sso.profile.put("email", "mira");
		assertEquals("mira", host.call("MDHASSOAgent.getUserId()"));
		assertEquals("Seoul Branch", host.call("MDHASSOAgent.getSuborgName()"));
	}

	@Test
	public void screenLockReportsTheLockAndChecksThePassword() throws Exception {
		PageHost host = PageHost.start(null, sso);
		// The answer is the string "false", not a JSON boolean.
		assertEquals(ok("\"false\""), host.run(exec("ScreenLock.isLocked", "")));
		assertEquals(ok("\"true\""), host.run(exec("ScreenLock.unlock", "\"4321\"")));
		// A wrong password answers "false" rather than an error.
		assertEquals(ok("\"false\""), host.run(exec("ScreenLock.unlock", "\"0000\"")));
		assertEquals("MDH_SUCCESS", host.call("MDHAScreenLockAgent.checkLockState()"));
		assertEquals(true, host.call("MDHAScreenLockAgent.isLockEnabled()"));
		assertEquals(false, host.call("MDHAScreenLockAgent.verifyLockPassword(\"0000\")"));
		// a touch check asks the service again 10 s (wall clock) after it last asked, however often touches come
		sso.lock = 1;
		// The call at 6 s is within 10 s of the last ask, so it changes nothing; the call at 10.5
		// s sees lock 1 and answers false.
		Thread.sleep(6000);
		host.call("MDHAScreenLockAgent.isLockEnabled()");
		Thread.sleep(4500);
		assertEquals(false, host.call("MDHAScreenLockAgent.isLockEnabled()"));
	}

	@Test
	public void appsAreListedAndInstallRequestsReachTheContainer() throws Exception {
		PageHost host = PageHost.start(null, sso);
		String list = "[{\"appId\":\"com.example.orders\",\"appCurrVersion\":\"1.2.0\",\"appTimestamp\":\"20240301120000\"}]";
		assertEquals(ok(list), host.run(exec("App.getList", "")));
		String install = "sso: install {appCurrVersion=1.0, appId=com.example.crm, appName=CRM, appServerURL=http://127.0.0.1/crm}";
		// The service gets the install request before the page gets its success callback.
		assertEquals(List.of(install, OK + "\"\",keepCallback:0})"), host.run(exec("App.install", APP)));
		// The provider status is the same JSON list App.getList answers.
		assertEquals(list, host.call("MDHAAppMgrAgent.getProviderStatus()"));
		// The agent's return value is recorded as "=> MDH_SUCCESS", followed by the install
		// request.
		assertEquals(List.of("=> MDH_SUCCESS", install), host.run("MDHAAppMgrAgent.addApp(\"" + APP.replace("\"", "\\\"") + "\")"));
		// a list installs every app in it; an empty list is refused
		List<String> out = host.run(exec("App.install", "[" + APP + ", " + APP.replace("crm", "hr") + "]"));
		// The apps are installed in list order, followed by a single success callback.
		assertEquals(List.of(install, install.replace("crm", "hr"), OK + "\"\",keepCallback:0})"), out);
		assertEquals(error("-10099"), host.run(exec("App.install", "[]")));
	}

	@Test
	public void callerLookupAnswersTheMatchingPeopleOrNone() throws Exception {
		PageHost host = PageHost.start(null, sso);
		// The success callback is given as "onCaller()" and still comes back as onCaller([...]),
		// so the empty parentheses are dropped.
		List<String> out = host.run("MDHALookupAgent.reportCallerName(\"01055500199\", \"onCaller()\", \"onFail\")");
		assertEquals(1, out.size());
		assertTrue(out.get(0), out.get(0).startsWith("load: javascript:onCaller([{\"fullname\":\"Joon Park\","));
		// A number with no match answers an empty array.
		assertEquals(List.of("load: javascript:onCaller([])"), host.run("MDHALookupAgent.reportCallerName(\"0109\", \"onCaller\", \"onFail\")"));
		// an answer still queued when the app closes is dropped
		host.call("MDHALookupAgent.reportCallerName(\"0109\", \"onCaller\", \"onFail\")");
		assertEquals(List.of("destroyed"), host.run("@quit"));
	}

	@Test
	public void sendMailSendsThroughTheContainerOrReportsAMissingReceiver() throws Exception {
		PageHost host = PageHost.start(null, sso);
		assertEquals(List.of("sso: mail from mira.han@example.com to joon@example.com: Visit | At 3", "load: javascript:onSent(\"sent-1\")"),
				host.run("MDHAMailAgent.sendMail(\"sent-1\", \"mira.han@example.com\", \"joon@example.com\", \"Visit\", \"At 3\", \"onSent\", \"onFail\")"));
		// An empty receiver fails through onFail with MDH_INVALID_ARGUMENT.
		assertEquals(List.of("load: javascript:onFail(\"MDH_INVALID_ARGUMENT\")"),
				host.run("MDHAMailAgent.sendMail(\"sent-2\", \"mira.han@example.com\", \"\", \"Visit\", \"At 3\", \"onSent\", \"onFail\")"));
	}

	@Test
	public void containerInfoAndVersionsComeFromItsSettings() throws Exception {
		PageHost host = PageHost.start(null, sso);
		// The text size setting "2" is reported as "large".
		assertEquals("large", host.call("MDHAInfoAgent.getMobiledeskInfo()"));
		assertEquals("3.4.0", host.call("MDHAInfoAgent.getMobiledeskName()"));
		// The Mobiledesk entry is the version setting; the other entries are fixed, with the slash
		// in N/A escaped as JSON output.
		assertEquals(ok("{\"Hybrid\":\"2.6.1\",\"SEMP\":\"1.9.0.with.VPN.20110602\",\"Mobiledesk\":\"3.4.0\",\"Launcher\":\"N\\/A\"}"),
				host.run(exec("Platform.getVersions", "")));
	}

	@Test
	public void signOnAndOffAreFiredToThePageOnceLinked() throws Exception {
		PageHost host = PageHost.start(null, sso);
		assertEquals(ok("\"\""), host.run(exec("CustomEvent.link", "{\"type\":\"mobiledesk\"}")));
		// Once the type is linked, each sign-on event is fired with its value.
		assertEquals(List.of("load: javascript:MDHBasic.Event.fire({ type: \"mobiledesk\", value: \"signOff\" })"), host.run("@sso signOff"));
		assertEquals(List.of("load: javascript:MDHBasic.Event.fire({ type: \"mobiledesk\", value: \"signOn\" })"), host.run("@sso signOn"));
		// a sign-off still queued when the app closes is dropped
		sso.setSignedOn(false);
		assertEquals(List.of("destroyed"), host.run("@quit"));
	}

	@Test
	public void aServiceLostBeforeQuitIsStillUnbound() throws Exception {
		PageHost host = PageHost.start(null, sso);
		// The first bound connection is the one to the sign-on service.
		ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);
		connection.onServiceDisconnected(new ComponentName("sso.standin", "sso.standin.SignOnService"));
		// Quit must still unbind after the service reported it was disconnected.
		host.run("@quit");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
	}

	@Test
	public void withoutTheServiceInstalledJobsReportIt() throws Exception {
		PageHost host = PageHost.start();
		// Without the service, unlock answers -10100, app jobs answer -10099 and the provider
		// status names the missing container.
		assertEquals(error("-10100"), host.run(exec("ScreenLock.unlock", "\"4321\"")));
		assertEquals(error("-10099"), host.run(exec("App.getList", "")));
		assertEquals("MDH_MOBILEDESK_IS_NOT_INSTALLED", host.call("MDHAAppMgrAgent.getProviderStatus()"));
	}

	@Test
	public void signedOffJobsAreRefused() throws Exception {
		// Signed off before start, so every job below sees it from the first call.
		sso.signedOn = false;
		PageHost host = PageHost.start(null, sso);
		assertEquals(error("-10101"), host.run(exec("SSO.getInfo", "[\"fullname\"]")));
		assertEquals(error("-10101"), host.run(exec("ScreenLock.unlock", "\"4321\"")));
		// App.install answers -10099 here rather than -10101.
		assertEquals(error("-10099"), host.run(exec("App.install", APP)));
		assertEquals(List.of("load: javascript:onFail(\"MDH_SSO_SIGN_OFF\")"), host.run("MDHALookupAgent.reportCallerName(\"010\", \"onCaller\", \"onFail\")"));
	}

	@Test
	public void lockedScreenIsReportedAndUnlocksWithThePassword() throws Exception {
		// Locked from the start: isLocked answers "true", getInfo is refused with -10103 and the
		// right password still unlocks.
		sso.lock = 1;
		PageHost host = PageHost.start(null, sso);
		assertEquals(ok("\"true\""), host.run(exec("ScreenLock.isLocked", "")));
		assertEquals(error("-10103"), host.run(exec("SSO.getInfo", "[\"fullname\"]")));
		assertEquals(ok("\"true\""), host.run(exec("ScreenLock.unlock", "\"4321\"")));
	}

	@Test
	public void badJsonIsAnswered() throws Exception {
		PageHost host = PageHost.start(null, sso);
		// Malformed JSON for SSO.getInfo answers -10002, while App.install answers
		// MDH_UNKNOWN_ERROR for a broken object and for a plain string.
		assertEquals(error("-10002"), host.run(exec("SSO.getInfo", "[")));
		assertEquals(error("MDH_UNKNOWN_ERROR"), host.run(exec("App.install", "{")));
		assertEquals(error("MDH_UNKNOWN_ERROR"), host.run(exec("App.install", "\"x\"")));
	}

	@Test
	public void launcherModeInstallAnswersTheEmbeddingAppsResult() throws Exception {
		// Registering an activity with a MAIN and LAUNCHER filter under this package makes the
		// host route installs to the binder below.
		ComponentName launcher = new ComponentName("com.lansabex.BizAppLauncher", "com.lansabex.BizAppLauncher.Home");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(launcher);
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, home);
		PageHost host = PageHost.start(null, sso);
		// The results are handed out in order: the first install gets 0, the second 2.
		List<Integer> results = new ArrayList<Integer>(List.of(0, 2));
		// Only installApp answers; the list getter returns null and installApps does nothing.
		IMDHAppBinder.initialize(new IMDHAppBinder() {
			public List getInstalledAppList() {
				return null;
			}

			public void installApp(Map appInfo, installResultCallback callback) {
				callback.onInstallResult(results.remove(0));
			}

			public void installApps(ArrayList<HashMap> appList, installResultCallback callback) {
			}
		});
		// Result 0 gives success with an empty message, and result 2 gives error -10106.
		assertEquals(ok("\"\""), host.run(exec("App.install", APP)));
		assertEquals(error("-10106"), host.run(exec("App.install", APP)));
	}
}
