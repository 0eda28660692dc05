/*
 * Checks how the host activity handles browser-level events from the page: script dialogs, the
 * geolocation prompt, full-screen custom views, load errors and link navigation. Each test starts
 * its own PageHost, feeds it '@' commands and compares the lines the host records, such as
 * "dialog:", "result:", "load:" and "start:".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageLoadingTest {
	/**
	 * The start page inside the app's assets; asset URLs, with or without an anchor, stay in the
	 * web view.
	 */
	private static final String INDEX = "file:///android_asset/www/index.html";

	@Test
	public void jsAlertShowsTitledDialogAndOkConfirms() throws Exception {
		PageHost host = PageHost.start();
		// The title set here is the second field of the recorded dialog line.
		host.activity.setAlertTitle("Note");
		assertEquals(List.of("dialog: AlertDialog | Note | hi"), host.run("@jsalert hi"));
		// Pressing OK on an alert answers the page with confirm.
		assertEquals(List.of("result: confirm"), host.run("@dialog ok"));
	}

	@Test
	public void jsConfirmIsTitledBySetAlertTitleAndCancelAnswersFalse() throws Exception {
		PageHost host = PageHost.start();
		host.activity.setAlertTitle("Note");
		assertEquals(List.of("dialog: AlertDialog | Note | sure?"), host.run("@jsconfirm sure?"));
		assertEquals(List.of("result: cancel"), host.run("@dialog cancel"));
	}

	@Test
	public void jsPromptAnswersTypedText() throws Exception {
		PageHost host = PageHost.start();
		// With no title set, the title field is empty, so two spaces sit between the separators.
		assertEquals(List.of("dialog: AlertDialog |  | name?"), host.run("@jsprompt name?"));
		// The text typed into the prompt follows confirm in the answer.
		assertEquals(List.of("result: confirm Ann"), host.run("@dialog ok Ann"));
	}

	@Test
	public void geolocationPromptShowsOneDialogAndAnswersOnce() throws Exception {
		PageHost host = PageHost.start();
		assertEquals(List.of("dialog: AlertDialog |  | http://127.0.0.1 wants to use your location."),
				host.run("@geoprompt http://127.0.0.1"));
		// One OK gives one answer: allowed, and not remembered.
		assertEquals(List.of("geolocation: http://127.0.0.1 allow=true retain=false"), host.run("@dialog ok"));
	}

	@Test
	public void customViewGoesFullScreenRefusesASecondAndHides() throws Exception {
		PageHost host = PageHost.start();
		assertEquals(List.of(), host.run("@customview show"));
		// Showing a custom view hides the frame layout and turns on the full-screen window flag.
		assertEquals(View.INVISIBLE, host.activity.getFrameLayout().getVisibility());
		assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// A second show while one is up is refused: the new view is told at once that it is
		// hidden.
		assertEquals(List.of("customview: hidden"), host.run("@customview show"));
		assertEquals(List.of("customview: hidden"), host.run("@customview hide"));
		// Hiding makes the frame visible again and clears the full-screen flag.
		assertEquals(View.VISIBLE, host.activity.getFrameLayout().getVisibility());
		assertEquals(0, host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void failedAssetAnchorIsRetriedOnceWithoutAnchorThenRestored() throws Exception {
		PageHost host = PageHost.start();
		// '@app' calls a method on the activity; here it sets the page loaded on errors.
		host.run("@app setErrorUrl file:///android_asset/www/error.html");
		// An error on an asset URL with an anchor loads the page without the anchor and then with
		// it, instead of the error page.
		assertEquals(List.of("load: " + INDEX, "load: " + INDEX + "#top"), host.run("@loaderror " + INDEX + "#top -1"));
		assertEquals(View.VISIBLE, host.webView.getVisibility());
		// with the history cleared, the page without the anchor is its only entry
		host.run("MDHAndroid._exec(\"h1\", \"Browser.clearHistory\", \"\")");
		// Clearing the history does not change this retry.
		assertEquals(List.of("load: " + INDEX, "load: " + INDEX + "#top"), host.run("@loaderror " + INDEX + "#top -1"));
	}

	@Test
	public void loadErrorShowsErrorPageOnce() throws Exception {
		PageHost host = PageHost.start();
		// With no error page set, a failed load loads nothing.
		assertEquals(List.of(), host.run("@loaderror http://127.0.0.1:9/a -6"));
		host.run("@app setErrorUrl file:///android_asset/www/error.html");
		assertEquals(List.of("load: file:///android_asset/www/error.html"), host.run("@loaderror http://127.0.0.1:9/a -6"));
		// Other error codes lead to the same error page.
		assertEquals(List.of("load: file:///android_asset/www/error.html"), host.run("@loaderror http://127.0.0.1:9/a -12"));
		// A failure of the error page itself loads nothing, so it cannot repeat endlessly.
		assertEquals(List.of(), host.run("@loaderror file:///android_asset/www/error.html -1"));
	}

	@Test
	public void telMailtoGeoSmsLinksStartTheirActivities() throws Exception {
		PageHost host = PageHost.start();
		// tel links start CALL, mailto and sms start SENDTO, and geo starts VIEW.
		assertEquals(List.of("start: android.intent.action.CALL tel:123"), host.run("@link tel:123"));
		assertEquals(List.of("start: android.intent.action.SENDTO mailto:a@b.c"), host.run("@link mailto:a@b.c"));
		assertEquals(List.of("start: android.intent.action.VIEW geo:0,0?q=x"), host.run("@link geo:0,0?q=x"));
		assertEquals(List.of("start: android.intent.action.SENDTO sms:123"), host.run("@link sms:123"));
	}

	@Test
	public void externalHttpOpensBrowserInternalStays() throws Exception {
		PageHost host = PageHost.start();
		// A link to an outside host opens a VIEW intent, while the local address is loaded in the
		// web view.
		assertEquals(List.of("start: android.intent.action.VIEW https://example.org/a"), host.run("@link https://example.org/a"));
		assertEquals(List.of("load: http://127.0.0.1/b.html"), host.run("@link http://127.0.0.1/b.html"));
		assertEquals(List.of("load: " + INDEX + "#x"), host.run("@link " + INDEX + "#x"));
	}
}
