/*
 * Page host: stands in for the page script that runs in the WebView, which Robolectric does not
 * run. It starts the launcher activity as Android would, then makes the calls a page would make on
 * the JavaScript objects the app registered, and plays what a user or the device would do.
 *
 *   mvn -q test -Dtest=PageHost -Dpage=FILE [-Dsso=PROPERTIES]   (-Dsso: see SignOnService)
 *
 * FILE has one line a step: `Name.method(arg, ...)` with string, number or boolean literals, or an
 * `@` line (see README). Blank lines and lines starting with # are skipped. It prints every URL the
 * app loads ("load: ..."), every activity it starts ("start: ..."), every dialog ("dialog: ...")
 * and toast ("toast: ...") it shows, and what a call returns ("=> ...").
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHMainActivity;
import com.lansabex.mobiledesk.mdhybrid.MDHBinder.IMDHBinder;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;

import unnamed.ComponentSpec;
import unnamed.UiManager;
import com.lansabex.mobiledesk.mdhybrid.MDHPlugin.MDHPluginManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageHost {
	/** How far the clock may run ahead for delayed main-thread work after each step. */
	private static final long DELAY_BOUND_MS = 2000;

	public ActivityController<MDHMainActivity> controller;
	public MDHMainActivity activity;
	public WebView webView;
	/** The stand-in sign-on service installed for this start, or null. */
	public SignOnService sso;
	/** What the host printed, in order; tests read it. */
	public final List<String> output = new ArrayList<String>();
	private PrintStream out;
	private Set<Thread> knownThreads = new HashSet<Thread>();
	private int dialogsSeen = 0, toastsSeen = 0;
	/** The page's unanswered alert/confirm/prompt (Robolectric's JsResult only records a cancel). */
	private JsPromptResult pendingResult;

	/** Starts the launcher as Android would and prints the page and the registered objects. */
	public static PageHost start() {
		return start(null);
	}

	public static PageHost start(PrintStream out) {
		return start(out, null);
	}

	/** Starts with the stand-in sign-on service installed (null: none installed). */
	public static PageHost start(PrintStream out, SignOnService sso) {
		PageHost host = new PageHost();
		host.out = out;
		host.sso = sso;
		host.launch();
		return host;
	}

	private void launch() {
		synchronized (RecordingWebView.LOADED) {
			RecordingWebView.LOADED.clear();
		}
		ShadowToast.reset();
		ShadowDialog.reset();
		knownThreads.addAll(Thread.getAllStackTraces().keySet());
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
		freshProcess();
		if (sso != null) {
			// installed for both bind actions the app may use (the launcher's when the launcher is installed,
			// in the launcher's package, which the app names in that bind)
			for (String action : new String[] {"com.lansabex.mobiledesk.sso.ISSOServiceBind", "com.lansabex.BizAppLauncher.sso.ISSOServiceBind"}) {
				String launcher = action.startsWith("com.lansabex.BizAppLauncher.") ? "com.lansabex.BizAppLauncher" : null;
				ComponentName service = new ComponentName(launcher != null ? launcher : "sso.standin", "sso.standin.SignOnService");
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
				shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, new IntentFilter(action));
				shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
						new Intent(action).setComponent(service).setPackage(launcher), service, sso);
			}
		}
		MediaScanner.install();
		controller = Robolectric.buildActivity(MDHMainActivity.class).setup();
		activity = controller.get();
		webView = findWebView(activity.getWindow().getDecorView());
		settle();
		print("objects: " + String.join(", ", registeredNames()));
	}

	/** Android starts an app in a new process: no sign-on binding, launcher mode or plugin manager left from an earlier start. */
	private static void freshProcess() {
		try {
			Field binder = IMDHBinder.class.getDeclaredField("mIMDHBinder");
			binder.setAccessible(true);
			binder.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		MDHCommon.mIsLauncherInstalled = false;
		MDHPluginManager.getInstance(null, null).destroyAll();
	}

	/** Runs one FILE line and returns what it printed. */
	public List<String> run(String line) throws Exception {
		int from = output.size();
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#")) {
			return new ArrayList<String>();
		}
		if (line.startsWith("@")) {
			String[] words = line.substring(1).split("\\s+", 2);
			user(words[0], words.length > 1 ? words[1] : "");
		} else {
			Object result = call(line);
			if (result != null) {
				print("=> " + result);
			}
		}
		settle();
		return new ArrayList<String>(output.subList(from, output.size()));
	}

	/** What a user or the device does. */
	private void user(String what, String arg) throws Exception {
		if (what.equals("back") || what.equals("menu")) {
			int code = what.equals("back") ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_MENU;
			webView.requestFocus();
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		} else if (what.equals("rotate")) {
			RuntimeEnvironment.setQualifiers(arg.startsWith("land") ? "+land" : "+port");
			controller.configurationChange();
		} else if (what.equals("wait")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
		} else if (what.equals("screenshot")) {
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream file = new FileOutputStream(arg);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
			file.close();
			print("screenshot: " + arg);
		} else if (what.equals("sms")) {
			int code = List.of("sent", "generic", "radiooff", "nullpdu", "noservice").indexOf(arg);
			shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents().get(0)
					.send(activity, code == 0 ? Activity.RESULT_OK : code, null);
		} else if (what.equals("airplane")) {
			Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, arg.equals("on") ? 1 : 0);
		} else if (what.equals("sim")) {
			shadowOf(activity.getSystemService(TelephonyManager.class))
					.setSimState(arg.equals("ready") ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
		} else if (what.equals("battery")) {
			String[] w = arg.split("\\s+");
			activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", Integer.parseInt(w[0]))
					.putExtra("scale", 100).putExtra("plugged", w[1].equals("plugged") ? BatteryManager.BATTERY_PLUGGED_AC : 0));
		} else if (what.equals("media")) {
			int ms = Integer.parseInt(arg);
			ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
		} else if (what.equals("contact")) {
			int space = arg.lastIndexOf(' ');
			ContentValues contact = new ContentValues();
			contact.put(ContactsContract.Contacts.DISPLAY_NAME, arg.substring(0, space));
			Uri id = activity.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, ContentUris.parseId(id));
			phone.put(Phone.NUMBER, arg.substring(space + 1));
			activity.getContentResolver().insert(Phone.CONTENT_URI, phone);
		} else if (what.equals("storage")) {
			String[] w = arg.split("\\s+");
			ShadowEnvironment.setExternalStorageState(w[0].equals("mounted") ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
			if (w.length == 3) {
				ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[2]));
			}
		} else if (what.equals("sso")) {
			sso.setSignedOn(arg.equals("signOn"));
		} else if (what.equals("loaderror")) {
			String[] words = arg.split("\\s+");
			shadowOf(webView).getWebViewClient().onReceivedError(webView, Integer.parseInt(words[1]), "error " + words[1], words[0]);
		} else if (what.matches("jsalert|jsconfirm|jsprompt|geoprompt|customview")) {
			page(what, arg, shadowOf(webView).getWebChromeClient());
		} else if (what.equals("dialog")) {
			String[] words = arg.split("\\s+", 2);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			if (words.length > 1) {
				((EditText) shadowOf(d).getView()).setText(words[1]);
			}
			Button b = d.getButton(words[0].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
			(b.getVisibility() == View.VISIBLE ? b : d.getButton(DialogInterface.BUTTON_NEUTRAL)).performClick();
		} else if (what.equals("touch")) {
			touch(Integer.parseInt(arg.trim()));
		} else if (what.equals("link")) {
			if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, arg)) {
				webView.loadUrl(arg);
			}
		} else if (what.equals("pause")) {
			controller.pause().stop();
		} else if (what.equals("resume")) {
			controller.restart().resume();
		} else if (what.equals("service")) {
			String[] nameAndClass = arg.split("\\s+");
			activity.addService(nameAndClass[0], nameAndClass[1]);
		} else if (what.equals("app")) {
			// `@app METHOD TEXT`: the embedding app calls the activity's public one-string METHOD
			String[] methodAndText = arg.split("\\s+", 2);
			activity.getClass().getMethod(methodAndText[0], String.class).invoke(activity, methodAndText[1]);
		} else if (what.equals("result")) {
			Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
			shadowOf(activity).receiveResult(request, Integer.parseInt(arg), new Intent());
		} else if (what.equals("keyboard")) {
			// the app drops a keyboard event less than 200 ms (of real time) after the previous one
			Thread.sleep(200);
			activity.sendBroadcast(new Intent("ResponseAxT9Info").putExtra("AxT9IME.isVisibleWindow", arg.equals("shown")));
		} else if (what.equals("scroll")) {
			webView.scrollTo(0, Integer.parseInt(arg));
		} else if (what.equals("gps")) {
			// `@gps on|off`, `@gps LAT LON` (a GPS fix), `@gps network LAT LON` (a network location)
			String[] w = arg.split("\\s+");
			ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
			if (w.length == 1) {
				locations.setProviderEnabled(LocationManager.GPS_PROVIDER, w[0].equals("on"));
			} else {
				Location fix = new Location(w.length > 2 ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER);
				fix.setLatitude(Double.parseDouble(w[w.length - 2]));
				fix.setLongitude(Double.parseDouble(w[w.length - 1]));
				fix.setTime(System.currentTimeMillis());
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				locations.simulateLocation(fix);
			}
		} else if (what.equals("sensor")) {
			// `@sensor TYPE [V1 V2 V3]`: the device gains a Sensor.TYPE_... sensor, which reports the values
			String[] w = arg.split("\\s+");
			ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
			int type = Sensor.class.getField("TYPE_" + w[0].toUpperCase()).getInt(null);
			if (sensors.getSensorList(type).isEmpty()) {
				sensors.addSensor(ShadowSensor.newInstance(type));
			}
			float[] values = new float[w.length - 1];
			for (int i = 0; i < values.length; i++) {
				values[i] = Float.parseFloat(w[i + 1]);
			}
			if (values.length > 0) {
				Sensor sensor = sensors.getSensorList(type).get(0);
				sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
			}
		} else if (what.equals("picture")) {
			// `@picture FILE|cancel`: the camera or picker the app opened last returns the image FILE
			ShadowActivity.IntentForResult asked = null;
			for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null;) {
				asked = next;
			}
			Intent data = null;
			if (arg.equals("cancel")) {
				// the user backed out
			} else if (asked.intent.hasExtra(MediaStore.EXTRA_OUTPUT)) {
				Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				Files.copy(Paths.get(arg), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
			} else {
				ContentValues image = new ContentValues();
				image.put(MediaStore.Images.Media.DISPLAY_NAME, Paths.get(arg).getFileName().toString());
				image.put(MediaStore.Images.Media.MIME_TYPE, "image/" + arg.substring(arg.lastIndexOf('.') + 1));
				data = new Intent().setData(activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image));
				shadowOf(activity.getContentResolver()).registerInputStream(data.getData(), new FileInputStream(arg));
			}
			shadowOf(activity).callOnActivityResult(asked.requestCode, arg.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		} else if (what.equals("network")) {
			// `@network wifi|mobile|none`: the active network, named as a device names it
			NetworkInfo info = null;
			if (!arg.equals("none")) {
				info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, arg.equals("wifi")
						? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
				ReflectionHelpers.setField(info, "mTypeName", arg.toUpperCase());
			}
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		} else if (what.equals("quit")) {
			controller.pause().stop().destroy();
			print("destroyed");
		} else {
			throw new IllegalArgumentException("unknown input @" + what);
		}
	}

	/** What the page raises through the chrome client; answers reaching the page are printed. */
	private void page(String what, String arg, WebChromeClient chrome) {
		JsPromptResult result = new JsPromptResult(r -> {
			pendingResult = null;
			print("result: confirm" + (((JsPromptResult) r).getStringResult() != null ? " " + ((JsPromptResult) r).getStringResult() : ""));
		});
		pendingResult = result;
		if (what.equals("jsalert")) {
			chrome.onJsAlert(webView, webView.getUrl(), arg, result);
		} else if (what.equals("jsconfirm")) {
			chrome.onJsConfirm(webView, webView.getUrl(), arg, result);
		} else if (what.equals("jsprompt")) {
			chrome.onJsPrompt(webView, webView.getUrl(), arg, null, result);
		} else if (what.equals("geoprompt")) {
			chrome.onGeolocationPermissionsShowPrompt(arg, (origin, allow, retain) -> print("geolocation: " + origin + " allow=" + allow + " retain=" + retain));
		} else if (arg.equals("show")) {
			chrome.onShowCustomView(new View(activity), () -> print("customview: hidden"));
		} else {
			chrome.onHideCustomView();
		}
	}

	/** A finger down and up at the centre of the shown view of native UI component uiId. */
	private void touch(int uiId) {
		UiManager ui = (UiManager) shadowOf(webView).getJavascriptInterface("MDHUI");
		View view = null;
		for (Map<Integer, ComponentSpec> group : ui.containers) {
			if (group.containsKey(uiId)) {
				View data = (View) group.get(uiId).getData();
				view = data.isShown() ? data : (View) group.get(uiId).getExtra();
			}
		}
		if (view == null || !view.isShown()) {
			throw new IllegalArgumentException("no shown native view " + uiId);
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Calls `Name.method(args)` on the object registered under Name, as the page's bridge would. */
	public Object call(String line) throws Exception {
		int dot = line.indexOf('.'), open = line.indexOf('('), close = line.lastIndexOf(')');
		String name = line.substring(0, dot), method = line.substring(dot + 1, open).trim();
		List<Object> args = parseArgs(line.substring(open + 1, close));
		// Any public method whose name and argument count match is invoked, including ones
		// inherited from Object, and the first match in getMethods order is used; Android's
		// bridge, for apps targeting API 17 or later, exposes only methods annotated
		// @JavascriptInterface.
		Object target = shadowOf(webView).getJavascriptInterface(name);
		if (target == null) {
			throw new IllegalArgumentException("no object registered as " + name);
		}
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.size()) {
				Object[] values = new Object[args.size()];
				for (int i = 0; i < values.length; i++) {
					values[i] = convert(args.get(i), m.getParameterTypes()[i]);
				}
				return m.invoke(target, values);
			}
		}
		throw new IllegalArgumentException("no method " + method + " with " + args.size() + " arguments on " + name);
	}

	private static Object convert(Object value, Class<?> type) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		if (type == String.class) {
			return value instanceof Double && (Double) value == Math.rint((Double) value)
					? String.valueOf(((Double) value).longValue()) : String.valueOf(value);
		}
		if (type == int.class || type == Integer.class) {
			return ((Number) value).intValue();
		}
		if (type == long.class || type == Long.class) {
			return ((Number) value).longValue();
		}
		if (type == float.class || type == Float.class) {
			return ((Number) value).floatValue();
		}
		if (type == double.class || type == Double.class) {
			return ((Number) value).doubleValue();
		}
		if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(String.valueOf(value));
		}
		return value;
	}

	/** Splits the argument list into string, number, boolean and null literals. */
	static List<Object> parseArgs(String text) {
		List<Object> args = new ArrayList<Object>();
		int i = 0, n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c) || c == ',') {
				i++;
			} else if (c == '"' || c == '\'') {
				StringBuilder sb = new StringBuilder();
				for (i++; i < n && text.charAt(i) != c; i++) {
					char d = text.charAt(i);
					if (d == '\\' && i + 1 < n) {
						d = text.charAt(++i);
						d = d == 'n' ? '\n' : d == 't' ? '\t' : d;
					}
					sb.append(d);
				}
				i++;
				args.add(sb.toString());
			} else {
				int end = i;
				while (end < n && text.charAt(end) != ',') {
					end++;
				}
				String word = text.substring(i, end).trim();
				i = end;
				if (word.equals("true") || word.equals("false")) {
					args.add(Boolean.valueOf(word));
				} else if (word.equals("null")) {
					args.add(null);
				} else {
					// Every bare word other than true, false and null must parse as a Double, so
					// an identifier such as undefined or a variable name throws
					// NumberFormatException, where a page would pass the value it evaluates to.
					args.add(Double.valueOf(word));
				}
			}
		}
		return args;
	}

	/**
	 * Lets worker threads finish and runs the main looper, delayed messages too up to a bound,
	 * printing what the app loads, starts and shows on the way.
	 */
	public void settle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long limit = SystemClock.uptimeMillis() + DELAY_BOUND_MS;
		for (int steps = 0; steps < 100000; steps++) {
			report();
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else if (!joinWorkers()) {
				Duration next = looper.getNextScheduledTaskTime();
				// Delayed work due more than DELAY_BOUND_MS after settling began stays queued,
				// where a device would run it when its time came; a zero time means nothing is
				// scheduled, and an @wait step moves the clock on to reach later work.
				if (next.isZero() || next.toMillis() > limit) {
					break;
				}
				looper.runToNextTask();
			}
		}
		report();
	}

	/** Waits for threads the app started since the last step; true if any ended. */
	private boolean joinWorkers() {
		boolean ended = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (knownThreads.contains(t)) {
				continue;
			}
			try {
				t.join(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (t.isAlive()) {
				knownThreads.add(t); // a long-lived worker (a listener thread): leave it running
			} else {
				ended = true;
			}
		}
		return ended;
	}

	private void report() {
		while (sso != null && !sso.records.isEmpty()) {
			print("sso: " + sso.records.remove(0));
		}
		synchronized (RecordingWebView.LOADED) {
			for (String url : RecordingWebView.LOADED) {
				print("load: " + url);
			}
			RecordingWebView.LOADED.clear();
		}
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			print("start: " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : "")
					+ (intent.getComponent() != null ? intent.getComponent().getClassName() : ""));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
			Dialog d = dialogs.get(dialogsSeen);
			String text = d.getClass().getSimpleName();
			if (d instanceof AlertDialog) {
				ShadowAlertDialog s = shadowOf((AlertDialog) d);
				text += " | " + s.getTitle() + " | " + s.getMessage();
			}
			print("dialog: " + text);
		}
		if (pendingResult != null && ((ShadowJsResult) Shadow.extract(pendingResult)).wasCancelled()) {
			pendingResult = null;
			print("result: cancel");
		}
		for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
			print("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	private void print(String line) {
		output.add(line);
		if (out != null) {
			out.println(line);
		}
	}

	@SuppressWarnings("unchecked")
	private List<String> registeredNames() {
		try {
			Field f = shadowOf(webView).getClass().getSuperclass().getDeclaredField("javascriptInterfaces");
			f.setAccessible(true);
			List<String> names = new ArrayList<String>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) f.get(shadowOf(webView))).entrySet()) {
				if (e.getValue() != null && !e.getKey().isEmpty()) {
					names.add(e.getKey());
				}
			}
			java.util.Collections.sort(names);
			return names;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The README's start command: starts the app, then runs the FILE named by -Dpage. */
	@Test
	public void run() throws Exception {
		String file = System.getProperty("sso");
		PageHost host = start(System.out, file != null ? SignOnService.load(file) : null);
		String page = System.getProperty("page");
		if (page == null) {
			return;
		}
		BufferedReader reader = new BufferedReader(new FileReader(page));
		for (String line; (line = reader.readLine()) != null;) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				System.out.println("> " + line.trim());
				host.run(line);
			}
		}
		reader.close();
	}
}
