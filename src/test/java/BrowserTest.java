/*
 * Robolectric tests that drive the hybrid browser activity the way its page would. Each case
 * starts a PageHost, feeds it page JavaScript or @-commands for device events, and compares the
 * lines it returns: loaded javascript: URLs, shown dialogs, started intents and returned values.
 * The static helpers build the expected bridge call and callback texts, so each assertion reads as
 * one request and its answer. Probe is a plugin class registered under a service name, used to
 * check how plugin results, asynchronous answers, activity results and lifecycle calls reach the
 * page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.lansabex.mobiledesk.mdhybrid.R;
import com.lansabex.mobiledesk.mdhybrid.MDHAgent.MDHBrowserAgent;
import com.lansabex.mobiledesk.mdhybrid.MDHPlugin.MDHPlugin;
import com.lansabex.mobiledesk.mdhybrid.MDHPlugin.MDHPluginResult;
import com.lansabex.mobiledesk.mdhybrid.MDHStorage.AppCfgStorageFacade;
import com.lansabex.mobiledesk.mdhybrid.MDHStorage.IAppCfgStorage;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	/** The page call `MDHAndroid._exec(id, action, option)`. */
	static String exec(String id, String action, String option) {
		// The option is wrapped in single quotes so JSON with double quotes passes untouched; for
		// that reason it must not itself contain a single quote.
		return "MDHAndroid._exec(\"" + id + "\", \"" + action + "\", '" + option + "')";
	}

	static String ok(String id, String message) {
		// Expected success callback. The message is inserted raw, so callers pass JSON text, for
		// example "\"x\"" for a string or "1" for a number.
		return "load: javascript:MDHMgr.CallbackMgr.onSuccess(\"" + id + "\", {status:1,message:" + message + ",keepCallback:0})";
	}

	static String error(String id, int code) {
		// Expected error callback. The code is always quoted as a string, so -10098 becomes
		// message:"-10098".
		return "load: javascript:MDHMgr.CallbackMgr.onError(\"" + id + "\", {status:1,message:\"" + code + "\",keepCallback:0})";
	}

	static String fire(String instance, String type) {
		// Expected page event with no value, fired on the named JavaScript instance.
		return "load: javascript:" + instance + ".fire({ type: \"" + type + "\" })";
	}

	static String page(PageHost host) {
		// URL of the current history entry, used to see where a back press has left the page.
		return host.webView.copyBackForwardList().getCurrentItem().getUrl();
	}

	@Test
	public void backKeyFiresEventGoesBackOrFinishesAndMenuKeyFiresEvent() throws Exception {
		PageHost host = PageHost.start();
		// Linking backKey answers success at once, with an empty message.
		assertEquals(List.of(ok("k1", "\"\"")), host.run(exec("k1", "CustomEvent.link", "{\"type\":\"backKey\"}")));
		host.run("@link file:///android_asset/www/two.html");
		// With backKey linked, the press only fires the event and the page stays on two.html.
		assertEquals(List.of(fire("MDHBasic.Event", "backKey")), host.run("@back"));
		assertEquals("file:///android_asset/www/two.html", page(host));

		host.run(exec("k2", "CustomEvent.unlink", "{\"type\":\"backKey\"}"));
		// Once the event is unlinked, back prints nothing and moves back in history.
		assertEquals(List.of(), host.run("@back"));
		assertEquals("file:///android_asset/www/index.html", page(host));

		host.run(exec("k3", "CustomEvent.link", "{\"type\":\"backKeyGoBack\"}"));
		host.run("@link file:///android_asset/www/two.html");
		// Unlike backKey, backKeyGoBack both fires its event and goes back.
		assertEquals(List.of(fire("MDHBasic.Event", "backKeyGoBack")), host.run("@back"));
		assertEquals("file:///android_asset/www/index.html", page(host));

		// setListener names the JavaScript object ('App.bus') that receives menuKey events;
		// fireEvent with 'off' below removes it, so a later menu press prints nothing.
		host.run("MDHABrowserAgent.setListener('App.bus', 'menuKey', 'on')");
		assertEquals(List.of(fire("App.bus", "menuKey")), host.run("@menu"));
		// the bridge hands a page's empty string in as a new object; it keeps the instance name
		((MDHBrowserAgent) shadowOf(host.webView).getJavascriptInterface("MDHABrowserAgent")).setListener(new String(""), "menuKey", "on");
		assertEquals(List.of(fire("App.bus", "menuKey")), host.run("@menu"));
		host.run("MDHABrowserAgent.fireEvent('{\"type\":\"menuKey\"}', 'off')");
		assertEquals(List.of(), host.run("@menu"));
		assertFalse(host.activity.isFinishing());
		// With no history left on index.html, back finishes the activity.
		host.run("@back");
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void orientationIsSetReadAndRotationFiresThePageEvent() throws Exception {
		PageHost host = PageHost.start();
		// The page asks for orientation 3; the test expects that to request landscape, and expects
		// Browser.getOrientation to echo "3" back.
		assertEquals(List.of(ok("o1", "\"3\"")), host.run(exec("o1", "Browser.setOrientation", "3")));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
		assertEquals(List.of(ok("o2", "\"3\"")), host.run(exec("o2", "Browser.getOrientation", "")));
		host.run("MDHABrowserAgent.setOrientation('portrait')");
		assertEquals(List.of("=> portrait"), host.run("MDHABrowserAgent.getOrientationName()"));
		// After portrait is set by name, the current orientation answers 1 as a number, not as a
		// quoted string.
		assertEquals(List.of(ok("o3", "1")), host.run(exec("o3", "Browser.getCurrentOrientation", "")));

		// Linking orientation reports the current value at once; after that, each rotation fires
		// the event with the new name.
		List<String> out = host.run(exec("o4", "CustomEvent.link", "{\"type\":\"orientation\"}"));
		assertTrue(out.toString(), out.contains("load: javascript:MDHBasic.Event.fire({ type: \"orientation\", value: \"portrait\" })"));
		assertEquals(List.of("load: javascript:MDHBasic.Event.fire({ type: \"orientation\", value: \"landscape\" })"), host.run("@rotate landscape"));
	}

	@Test
	public void loadingBarShowsTitleAndMessageAndLoadsTheTimeoutUrlUnlessStopped() throws Exception {
		PageHost host = PageHost.start();
		// The timeout is in seconds: "5" is reached by the @wait 5000 below. The relative
		// timeoutUrl resolves against the www folder.
		String option = "{\"title\":\"Wait\",\"content\":\"Loading\",\"timeout\":\"5\",\"timeoutUrl\":\"late.html\"}";
		assertEquals(List.of("dialog: ProgressDialog | Wait | Loading"), host.run(exec("l1", "Browser.startLoadingBar", option)));
		// When the timeout is reached, the bar is dismissed and late.html is loaded.
		assertEquals(List.of("load: file:///android_asset/www/late.html"), host.run("@wait 5000"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		host.run(exec("l2", "Browser.startLoadingBar", option));
		Dialog bar = ShadowDialog.getLatestDialog();
		assertTrue(bar.isShowing());
		host.run(exec("l3", "Browser.stopLoadingBar", ""));
		assertFalse(bar.isShowing());
		// A stopped bar cancels its timeout, so waiting past 5 seconds loads nothing.
		assertEquals(List.of(), host.run("@wait 5000"));
		// valid JSON that is not an object shows no bar (and does not crash)
		assertEquals(List.of(), host.run(exec("l4", "Browser.startLoadingBar", "\"Loading\"")));
	}

	@Test
	public void keyboardIsShownAndHiddenAndItsListenerHearsTheHide() throws Exception {
		PageHost host = PageHost.start();
		InputMethodManager imm = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		host.run("MDHABrowserAgent.showKeyboard()");
		assertTrue(shadowOf(imm).isSoftInputVisible());
		host.run("MDHABrowserAgent.hideKeyboard()");
		assertFalse(shadowOf(imm).isSoftInputVisible());

		host.run("MDHABrowserAgent.setListener('App.kb', 'keyboard', 'on')");
		host.run("@keyboard shown");
		// Only the change to hidden is checked; whatever the shown event printed is not examined.
		assertEquals(List.of("load: javascript:App.kb.fire({ type: \"keyboard\", value: \"didHide\" })"), host.run("@keyboard hidden"));
	}

	@Test
	public void historyIsClearedCacheClearedAndPageReloaded() throws Exception {
		PageHost host = PageHost.start();
		host.run("@link file:///android_asset/www/two.html");
		// After clearHistory, the back press below finds no page to return to, so it finishes the
		// activity instead of going back to index.html.
		host.run(exec("h1", "Browser.clearHistory", ""));
		host.run(exec("h2", "Browser.clearCache", ""));
		host.run("MDHABrowserAgent.reloadPage()");
		assertTrue(shadowOf(host.webView).wasClearCacheCalled());
		assertEquals(1, shadowOf(host.webView).getReloadInvocations());
		host.run("@back");
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void terminateEndsTheProcess() throws Exception {
		PageHost host = PageHost.start();
		// This security manager allows everything but turns System.exit into a SecurityException
		// carrying the exit status, so the JVM running the test survives the terminate actions.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			for (String action : List.of("Browser.terminateApp", "Browser.terminateApp2")) {
				try {
					// Both actions must exit with status 0. The exception reaches this point
					// wrapped in an InvocationTargetException by host.run.
					host.run(exec("t1", action, ""));
					fail(action + " did not exit");
				} catch (InvocationTargetException e) {
					assertEquals("exit 0", e.getCause().getMessage());
				}
			}
		} finally {
			// The manager is removed even on failure, so later tests are not affected.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void fixedAreaSizesHeaderAndFooterAndAnswers() throws Exception {
		PageHost host = PageHost.start();
		// Sizes are scaled: 320x48 with scale 1.5 gives 480x72, and 320x60 gives 480x90.
		String option = "{\"control\":\"on\",\"scale\":1.5,\"header\":[0,0,320,48],\"footer\":[0,0,320,60]}";
		assertEquals(List.of(ok("f1", "\"\"")), host.run(exec("f1", "Browser.setFixedArea", option)));
		// Child 1 of the frame layout holds the header view at index 0 and the footer view at
		// index 1.
		ViewGroup images = (ViewGroup) host.activity.mFrameLayout.getChildAt(1);
		ViewGroup.LayoutParams header = images.getChildAt(0).getLayoutParams(), footer = images.getChildAt(1).getLayoutParams();
		assertEquals(List.of(480, 72, 480, 90), List.of(header.width, header.height, footer.width, footer.height));

		// an area left out keeps its size
		assertEquals(List.of(ok("f2", "\"\"")), host.run(exec("f2", "Browser.setFixedArea", "{\"control\":\"on\",\"scale\":1,\"header\":[0,0,320,40]}")));
		// Here scale 1 sets the header to 320x40 unscaled. With no scale given, the footer's
		// 320x40 comes out as 480x60, a factor of 1.5, while the header keeps its 320x40.
		assertEquals(List.of(ok("f3", "\"\"")), host.run(exec("f3", "Browser.setFixedArea", "{\"control\":\"on\",\"footer\":[0,0,320,40]}")));
		header = images.getChildAt(0).getLayoutParams();
		footer = images.getChildAt(1).getLayoutParams();
		assertEquals(List.of(320, 40, 480, 60), List.of(header.width, header.height, footer.width, footer.height));
	}

	@Test
	public void scrollTopAnswersTheScaledOffset() throws Exception {
		PageHost host = PageHost.start();
		host.run("@scroll 100");
		// The expected value is two thirds of the scroll offset, rounded down: 100 gives 66 and 45
		// gives 30.
		assertEquals(List.of("=> 66"), host.run("MDHAndroid.scrollTop()"));
		host.run("@scroll 45");
		assertEquals(List.of("=> 30"), host.run("MDHAndroid.scrollTop()"));
	}

	@Test
	public void pauseAndResumeReachPluginsAndResumeFiresThePageEvent() throws Exception {
		PageHost host = PageHost.start();
		// Registers BrowserTest$Probe as the service "Probe", so actions named Probe.x call its
		// methods.
		host.run("@service Probe BrowserTest$Probe");
		host.run(exec("p1", "Probe.echo", "x"));
		host.run(exec("p2", "CustomEvent.link", "{\"type\":\"onResume\"}"));
		host.run("@pause");
		assertEquals(List.of(fire("MDHBasic.Event", "onResume")), host.run("@resume"));
		// The plugin recorded pause and then resume, in that order. The option "undefined" is
		// passed, but events() takes no argument.
		assertEquals(List.of(ok("p3", "\"pause resume \"")), host.run(exec("p3", "Probe.events", "undefined")));
	}

	@Test
	public void pluginsAnswerSyncAsyncActivityResultsAndErrors() throws Exception {
		PageHost host = PageHost.start();
		host.run("@service Probe BrowserTest$Probe");
		// Result status 0 with a message becomes a success callback.
		assertEquals(List.of(ok("s1", "\"x\"")), host.run(exec("s1", "Probe.echo", "x")));
		// later sends its answer through sendAsyncResult and then returns status 10000; the page
		// receives only the asynchronous answer.
		assertEquals(List.of(ok("s2", "\"later y\"")), host.run(exec("s2", "Probe.later", "y")));
		List<String> out = host.run(exec("s3", "Probe.pick", ""));
		// pick only starts the activity; no callback is sent until the result arrives.
		assertEquals(List.of("start: probe.PICK "), out);
		// The result -1 (Activity.RESULT_OK) reaches onActivityResult with request code 5 and is
		// answered on the saved callback s3.
		assertEquals(List.of(ok("s3", "\"5:-1\"")), host.run("@result -1"));
		// The expected codes are -10097 for an unknown service, -10098 for an unknown method, and
		// -10099 when the method throws.
		assertEquals(List.of(error("e1", -10097)), host.run(exec("e1", "Nobody.echo", "x")));
		assertEquals(List.of(error("e2", -10098)), host.run(exec("e2", "Probe.nothing", "x")));
		assertEquals(List.of(error("e3", -10099)), host.run(exec("e3", "Probe.broken", "x")));

		// two calls at once: each answer reaches its own callback
		int from = host.output.size();
		// call starts a request without waiting, and settle waits for both. Because slow sleeps
		// 100 ms, c2 can answer first, and the set comparison ignores the order.
		host.call(exec("c1", "Probe.slow", "z"));
		host.call(exec("c2", "Probe.echo", "w"));
		host.settle();
		assertEquals(Set.of(ok("c1", "\"later z\""), ok("c2", "\"w\"")), Set.copyOf(host.output.subList(from, host.output.size())));
	}

	@Test
	public void trickAnswersSuccessAndUnknownActionsAnswerMinus10098() throws Exception {
		PageHost host = PageHost.start();
		// UI._trick1 answers success with an empty message.
		assertEquals(List.of(ok("u1", "\"\"")), host.run(exec("u1", "UI._trick1", "")));
		assertEquals(List.of(error("u2", -10098)), host.run(exec("u2", "Browser.nothing", "")));
		// A non-object option for CustomEvent.link still answers success.
		assertEquals(List.of(ok("u3", "\"\"")), host.run(exec("u3", "CustomEvent.link", "5")));
	}

	@Test
	public void securityAppCheckAtStartAsksToInstallThenToRunWhenTheConfigTurnsItOn() throws Exception {
		// The config storage singleton is swapped through its static field, so v3plus reads "on"
		// while other keys fall through to the real facade. The shipped instance is put back in
		// the finally block.
		Field instance = IAppCfgStorage.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object shipped = instance.get(null);
		instance.set(null, new AppCfgStorageFacade() {
			public String getConfigValue(String key) {
				return "v3plus".equals(key) ? "on" : super.getConfigValue(key);
			}
		});
		try {
			PageHost host = PageHost.start();
			assertTrue(host.output.toString(), host.output.contains(
					"dialog: AlertDialog |  | " + host.activity.getString(R.string.v3_install)));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The click's work completes during settle; after that, the last output line is an
			// ACTION_VIEW start on an .apk file URI.
			host.settle();
			assertTrue(host.output.toString(), host.output.get(host.output.size() - 1).matches("start: android.intent.action.VIEW file:///.*\\.apk"));
			host.run("@pause");
			// Coming back from pause, the activity asks the user to run the app it asked them to
			// install.
			assertTrue(host.run("@resume").contains("dialog: AlertDialog |  | " + host.activity.getString(R.string.v3_run_required)));

			// a copy that fails (world-readable files are refused from Android 7) starts no installer
			PageHost refused = PageHost.start();
			// The target is set to API 24 (Android 7.0) before the install dialog's button is
			// pressed.
			refused.activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			refused.settle();
			assertFalse(refused.output.toString(), refused.output.toString().contains("start:"));
		} finally {
			instance.set(null, shipped);
		}
	}

	/** A plugin the embedding app hands in. */
	public static class Probe extends MDHPlugin {
		/**
		 * events collects lifecycle calls in order. pickCallbackId keeps pick's callback id for
		 * the later activity result, which arrives outside any call.
		 */
		private String events = "", pickCallbackId;

		public MDHPluginResult echo(String text) {
			return new MDHPluginResult(0, text);
		}

		public MDHPluginResult later(String text) {
			// sendAsyncResult without an id answers the callback of the call in progress, as the
			// c1/c2 check shows.
			sendAsyncResult(new MDHPluginResult(0, "later " + text));
			// Status 10000 is returned after the asynchronous answer; the tests expect no second
			// callback for it.
			return new MDHPluginResult(10000);
		}

		public MDHPluginResult slow(String text) throws InterruptedException {
			// Delays the answer so a second call can run while this one is still pending.
			Thread.sleep(100);
			return later(text);
		}

		public MDHPluginResult pick(String unused) {
			pickCallbackId = getCurrentCallbackId();
			// Request code 5 comes back as "5:<result>" through onActivityResult.
			startActivityForResult(this, new Intent("probe.PICK"), 5);
			return new MDHPluginResult(10000);
		}

		public MDHPluginResult broken(String text) {
			// The page receives this exception as error -10099.
			throw new IllegalStateException(text);
		}

		public MDHPluginResult events() {
			return new MDHPluginResult(0, events);
		}

		public MDHPluginResult getVersions() {
			return new MDHPluginResult(0, "1");
		}

		public void onPause() {
			events += "pause ";
		}

		public void onResume() {
			events += "resume ";
		}

		public void onDestroy() {
		}

		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			// Answers the callback saved by pick, because the activity result carries no callback
			// id of its own.
			sendAsyncResult(pickCallbackId, new MDHPluginResult(0, requestCode + ":" + resultCode));
		}
	}
}
