/*
 * Robolectric tests of the sensor and media actions: GPS and network location, accelerometer,
 * compass, orientation sensor, vibration, camera and gallery pictures, and network reachability.
 * exec sends the page call with every argument in single quotes, and success and error build the
 * expected callback lines. redPng and answeredPicture make a test image and decode the image an
 * answer carries, so pictures can be checked by size and colour.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Vibrator;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSensorTest {
	/**
	 * JUnit creates a new instance for each test, so each test gets its own host and no state
	 * carries over.
	 */
	private PageHost host = PageHost.start();

	/** Runs `MDHAndroid._exec(id, action, option)` and returns what it printed. */
	private List<String> exec(String id, String action, String option) throws Exception {
		// All three arguments are single-quoted, so options must not contain a single quote.
		return host.run("MDHAndroid._exec('" + id + "', '" + action + "', '" + option + "')");
	}

	private static String success(String id, String message) {
		return "load: javascript:MDHMgr.CallbackMgr.onSuccess(\"" + id + "\", {status:1,message:" + message + ",keepCallback:0})";
	}

	private static String error(String id, int code) {
		return "load: javascript:MDHMgr.CallbackMgr.onError(\"" + id + "\", {status:1,message:\"" + code + "\",keepCallback:0})";
	}

	@Test
	public void gpsFixesReachThePageUntilStopped() throws Exception {
		// GPS.start answers success at once; positions then arrive through GPS._setPosition, not
		// through the callback.
		assertEquals(List.of(success("c1", "\"\"")), exec("c1", "GPS.start", "{\"accuracy\": 5}"));
		List<String> out = host.run("@gps 37.5 127.25");
		// One fix gives exactly one page call, carrying a timestamp and coords.
		assertEquals(1, out.size());
		assertTrue(out.get(0), out.get(0).startsWith("load: javascript:MDHDevice.GPS._setPosition({\"timestamp\":"));
		assertTrue(out.get(0), out.get(0).contains("\"coords\":{\"latitude\":37.5,\"longitude\":127.25,"));
		// A second of time passes before the next fix, and the test expects that fix to reach the
		// page.
		host.run("@wait 1000");
		assertTrue(host.run("@gps 37.501 127.25").get(0).contains("\"latitude\":37.501,"));
		assertEquals(List.of(success("c2", "\"\"")), exec("c2", "GPS.stop", ""));
		// After stop, new fixes produce no output.
		assertEquals(List.of(), host.run("@gps 1 2"));
	}

	@Test
	public void gpsOffShowsTheDialogThatOpensLocationSettings() throws Exception {
		host.run("@gps off");
		List<String> out = exec("c1", "GPS.start", "{}");
		// With GPS off, start shows a dialog instead of answering.
		assertEquals("dialog: AlertDialog |  | Your GPS is disabled! Would you like to enable it?", out.get(0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The start of the settings activity appears in the output of the following @wait 0.
		assertEquals(List.of("start: android.settings.LOCATION_SOURCE_SETTINGS "), host.run("@wait 0"));
	}

	@Test
	public void gpsNetworkAnswersTheLastNetworkLocationOrMinus10310() throws Exception {
		// before GPS.start: the location manager is made on the way (it was not, a NullPointerException)
		assertEquals(error("c1", -10310), exec("c1", "GPS.network", "{}").get(0));
		// watchNetwork reports the same case through GPS._setError instead.
		assertEquals("load: javascript:MDHDevice.GPS._setError(\"-10310\")", exec("c2", "GPS.watchNetwork", "{}").get(0));
		host.run("@gps network 37.5 127.25");
		String answer = exec("c3", "GPS.network", "{}").get(0);
		// Once a network fix exists, GPS.network answers it on the callback, and watchNetwork
		// sends it through _setPosition.
		assertTrue(answer, answer.startsWith("load: javascript:MDHMgr.CallbackMgr.onSuccess(\"c3\", {status:1,message:{\"timestamp\":"));
		assertTrue(answer, answer.contains("\"latitude\":37.5,\"longitude\":127.25,"));
		answer = exec("c4", "GPS.watchNetwork", "{}").get(0);
		assertTrue(answer, answer.startsWith("load: javascript:MDHDevice.GPS._setPosition({") && answer.contains("\"latitude\":37.5,"));
	}

	@Test
	public void accelerometerUpdatesThePageUntilStopped() throws Exception {
		// Adds an accelerometer before start, so there is a sensor to listen to.
		host.run("@sensor accelerometer");
		assertEquals(List.of(success("c1", "\"\"")), exec("c1", "Accelerator.start", ""));
		// Values pass to _onUpdate in x, y, z order as decimal numbers, so -2 reads as -2.0.
		assertEquals(List.of("load: javascript:MDHDevice.Accelerator._onUpdate(1.5, -2.0, 9.75)"), host.run("@sensor accelerometer 1.5 -2 9.75"));
		assertEquals(List.of(success("c2", "\"\"")), exec("c2", "Accelerator.stop", ""));
		assertEquals(List.of(), host.run("@sensor accelerometer 1 2 3"));
		exec("c3", "Accelerator.start", "");
		// Quitting the activity also stops the updates, since a later reading prints nothing.
		host.run("@quit");
		assertEquals(List.of(), host.run("@sensor accelerometer 1 2 3"));
	}

	@Test
	public void compassSetsTheHeadingOrMinus10308WithoutSensor() throws Exception {
		// Without an orientation sensor, Compass.start reports -10308 through _setError and still
		// answers success.
		assertEquals(List.of("load: javascript:MDHDevice.Compass._setError(-10308)", success("c1", "\"\"")),
				exec("c1", "Compass.start", ""));
		host.run("@sensor orientation");
		exec("c2", "Compass.start", "");
		assertEquals(List.of("load: javascript:MDHDevice.Compass._setHeading({\"magneticHeading\":90.5,\"trueHeading\":90.5,\"headingAccuracy\":0})"),
				host.run("@sensor orientation 90.5 0 0"));
		assertEquals(List.of(success("c3", "\"\"")), exec("c3", "Compass.stop", ""));
		assertEquals(List.of(), host.run("@sensor orientation 10 0 0"));
		exec("c4", "Compass.start", "");
		host.run("@quit");
		// Quitting the activity ends compass updates as well.
		assertEquals(List.of(), host.run("@sensor orientation 10 0 0"));
	}

	@Test
	public void orientationSensorIsListenedToUntilStopped() throws Exception {
		host.run("@sensor orientation");
		SensorManager sensors = (SensorManager) host.activity.getSystemService(Context.SENSOR_SERVICE);
		assertEquals(List.of(success("c1", "\"\"")), host.run("MDHADeviceAgent.startOrientation('c1', '')"));
		// startOrientation registers exactly one listener, and stopOrientation removes it.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		assertEquals(List.of(success("c2", "\"\"")), host.run("MDHADeviceAgent.stopOrientation('c2')"));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void vibratorRunsForTheDuration() throws Exception {
		// The duration option, in milliseconds, reaches the vibrator as 300.
		assertEquals(List.of(success("c1", "\"OK\"")), exec("c1", "Vibrator.run", "{\"duration\": 300}"));
		Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	/** A red PNG file of width x height pixels. */
	private static File redPng(int width, int height) throws Exception {
		// The pixels are pure red, so a decoded answer can be checked by colour.
		File png = File.createTempFile("red", ".png");
		Bitmap red = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream file = new FileOutputStream(png);
		red.compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		return png;
	}

	/** The picture that a success answer to id carries as Base64 JPEG data. */
	private static Bitmap answeredPicture(String id, String answer) {
		// The expected prefix ends with the message's opening quote: it is the success text for an
		// empty quote with its tail removed.
		String prefix = success(id, "\"").replace(",keepCallback:0})", "");
		assertTrue(answer, answer.startsWith(prefix));
		// The Base64 text runs up to the next quote and is decoded with the JDK decoder.
		byte[] jpeg = Base64.getDecoder().decode(answer.substring(prefix.length(), answer.indexOf('"', prefix.length())));
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	@Test
	public void galleryPictureAnswersBase64DataOrFileUri() throws Exception {
		File png = redPng(4, 3);
		// sourceType 0 opens a chooser, which @picture answers with the given file.
		assertEquals(List.of("start: android.intent.action.CHOOSER "), exec("c1", "Camera.getPicture", "{\"sourceType\": 0}"));
		Bitmap got = answeredPicture("c1", host.run("@picture " + png).get(0));
		assertEquals(4, got.getWidth());
		// JPEG is lossy, so the check allows near-red rather than exact red.
		assertTrue(Color.red(got.getPixel(1, 1)) > 200 && Color.green(got.getPixel(1, 1)) < 50);

		exec("c2", "Camera.getPicture", "{\"sourceType\": 2, \"destinationType\": 1}");
		String answer = host.run("@picture " + png).get(0);
		// destinationType 1 answers with a file: URI of a .png instead of image data.
		assertTrue(answer, answer.matches("load: javascript:MDHMgr.CallbackMgr.onSuccess\\(\"c2\", \\{status:1,message:\"file:///.*\\.png\",keepCallback:0\\}\\)"));

		exec("c3", "Camera.getPicture", "{\"sourceType\": 0}");
		// An empty image file cannot be decoded, so it answers -10099.
		assertEquals(List.of(error("c3", -10099)), host.run("@picture " + File.createTempFile("empty", ".png")));
		// an item of a documents provider, which has no DATA column
		Uri document = Uri.parse("content://com.android.providers.media.documents/document/image%3A1");
		// A cursor with no usable column: getColumnIndex answers -1 for every name.
		shadowOf(host.activity.getContentResolver()).setCursor(document, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return -1; }
			public void close() {}
		});
		exec("c4", "Camera.getPicture", "{\"sourceType\": 0, \"destinationType\": 1}");
		// The result is delivered straight to the activity, with the request code of the activity
		// it started.
		shadowOf(host.activity).callOnActivityResult(shadowOf(host.activity).getNextStartedActivityForResult().requestCode,
				Activity.RESULT_OK, new Intent().setData(document));
		// No file path can be found for the document, so the answer is -10099.
		assertEquals(List.of(error("c4", -10099)), host.run("@wait 0"));
	}

	@Test
	public void cameraPictureAnswersTheFileUriOrMinus10003WhenCancelled() throws Exception {
		host.run("@storage mounted");
		// sourceType 1 starts the camera capture; with destinationType 1, the answer is the URI of
		// camera/MDHybrid.jpg.
		assertEquals(List.of("start: android.media.action.IMAGE_CAPTURE "), exec("c1", "Camera.getPicture", "{\"sourceType\": 1, \"destinationType\": 1}"));
		File jpg = File.createTempFile("shot", ".jpg");
		String answer = host.run("@picture " + jpg).get(0);
		assertTrue(answer, answer.matches("load: javascript:MDHMgr.CallbackMgr.onSuccess\\(\"c1\", \\{status:1,message:\"file:///.*/camera/MDHybrid.jpg\",keepCallback:0\\}\\)"));

		exec("c2", "Camera.getPicture", "{\"sourceType\": 1}");
		// A cancelled capture answers -10003.
		assertEquals(List.of(error("c2", -10003)), host.run("@picture cancel"));
		exec("c3", "Camera.getPicture", "{\"sourceType\": 1}");
		// Without destinationType, the picture comes back as data and keeps its 37-pixel width.
		assertEquals(37, answeredPicture("c3", host.run("@picture " + redPng(37, 23)).get(0)).getWidth());
	}

	@Test
	public void reachabilityAnswersTheNetworkTypeOrMinus10201InAirplaneMode() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below for the hostName
		// option.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Status 204 with length -1 sends no response body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			String option = "{\"hostName\": \"127.0.0.1:" + server.getAddress().getPort() + "\"}";
			host.run("@network wifi");
			// A reachable host answers 2 on wifi, 1 on mobile and 0 with no network.
			assertEquals(List.of(success("c1", "2")), exec("c1", "Network.isReachable", option));
			host.run("@network mobile");
			assertEquals(List.of(success("c2", "1")), exec("c2", "Network.isReachable", option));
			host.run("@network none");
			assertEquals(List.of(success("c3", "0")), exec("c3", "Network.isReachable", option));
			host.run("@airplane on");
			// In airplane mode the answer is -10201 instead of a network type.
			assertEquals(List.of(error("c4", -10201)), exec("c4", "Network.isReachable", option));
		} finally {
			// The server is stopped even when an assertion fails, which frees the port.
			server.stop(0);
		}
	}

	@Test
	public void badJsonAnswersMinus10002() throws Exception {
		// Each action reports bad JSON as -10002; GPS.start does so through GPS._setError instead
		// of the callback.
		assertEquals(error("c1", -10002), exec("c1", "Vibrator.run", "{x").get(0));
		assertEquals(List.of(error("c2", -10002)), exec("c2", "Camera.getPicture", "{x"));
		assertEquals(List.of(error("c3", -10002)), exec("c3", "Network.isReachable", "{x"));
		assertEquals("load: javascript:MDHDevice.GPS._setError(\"-10002\")", exec("c4", "GPS.start", "{x").get(0));
	}
}
