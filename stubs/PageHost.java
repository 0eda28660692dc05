/*
 * Page host: stands in for the page script that runs in the WebView, which Robolectric does not
 * run. It starts the launcher activity as Android would, then makes the calls a page would make on
 * the JavaScript objects the app registered, and plays what a user or the device would do.
 *
 *   mvn -q test -Dtest=PageHost -Dpage=FILE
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
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHMainActivity;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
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
	/** What the host printed, in order; tests read it. */
	public final List<String> output = new ArrayList<String>();
	private PrintStream out;
	private Set<Thread> knownThreads = new HashSet<Thread>();
	private int dialogsSeen = 0, toastsSeen = 0;

	/** Starts the launcher as Android would and prints the page and the registered objects. */
	public static PageHost start() {
		return start(null);
	}

	public static PageHost start(PrintStream out) {
		PageHost host = new PageHost();
		host.out = out;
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
		MediaScanner.install();
		controller = Robolectric.buildActivity(MDHMainActivity.class).setup();
		activity = controller.get();
		webView = findWebView(activity.getWindow().getDecorView());
		settle();
		print("objects: " + String.join(", ", registeredNames()));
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
		} else if (what.equals("airplane")) {
			Settings.System.putInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, arg.equals("on") ? 1 : 0);
		} else if (what.equals("storage")) {
			ShadowEnvironment.setExternalStorageState(arg.equals("mounted") ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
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

	/** Calls `Name.method(args)` on the object registered under Name, as the page's bridge would. */
	public Object call(String line) throws Exception {
		int dot = line.indexOf('.'), open = line.indexOf('('), close = line.lastIndexOf(')');
		String name = line.substring(0, dot), method = line.substring(dot + 1, open).trim();
		List<Object> args = parseArgs(line.substring(open + 1, close));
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
		PageHost host = start(System.out);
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
