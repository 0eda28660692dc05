/*
 * Drives the page bridge with `_exec` calls for UI actions and checks the native views they build
 * over the page in a Robolectric activity. Each test gets a fresh PageHost from the @Before
 * method. The exec helper turns every single quote in the option into a double quote, so the JSON
 * constants need no escapes, and ok and error assert the one callback line that comes back. Views
 * are found by child index in the activity's frame layout. The tests check that shown views,
 * attribute changes, page resizing and removals made inside a UI.start/UI.end session take effect
 * only at end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** `_exec UI.*` native views over the page; images are src/test/assets/www/resource/{plain,patch,patchleft,patchtop}.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeUiTest {
	/**
	 * Main container 1: 'p' is its portrait box and 'l' its landscape box, and '#336699' is later
	 * read back as the opaque colour 0xFF336699.
	 */
	private static final String CONTAINER = "{'uiId':1,'_uiType':1,'mainview':true,'bgColor':'#336699',"
			+ "'p':{'x':0,'y':0,'w':320,'h':48},'l':{'x':0,'y':0,'w':470,'h':40}}";
	/**
	 * Component type 12 is read back as a TextView; the comma-separated style list becomes a bold
	 * typeface plus the underline and strike-through paint flags.
	 */
	private static final String LABEL = "{'uiId':2,'_uiCompType':12,'text':'Header','textAlignment':'center',"
			+ "'font':{'size':18,'name':'sans-serif','color':'#FFFFFF','style':'bold, underline, strikethrough'},"
			+ "'p':{'x':8,'y':0,'w':200,'h':48},'l':{'x':8,'y':0,'w':300,'h':40}}";
	private static final String BUTTON = "{'uiId':3,'_uiCompType':11,'text':'Go','btnImgNormal':'MDHUIRES://plain',"
			+ "'padding':{'left':4},'p':{'x':240,'y':6,'w':72,'h':36},'l':{'x':390,'y':4,'w':72,'h':32}}";
	/**
	 * Page boxes that sit below the header: in portrait 48 + 422 = 470, which is the full height
	 * the page has before UI.end applies this.
	 */
	private static final String WEB = "{'p':{'x':0,'y':48,'w':320,'h':422},'l':{'x':0,'y':40,'w':470,'h':280}}";
	/**
	 * The one line a touch on button 3 should produce while its event type is linked.
	 */
	private static final String FIRE = "load: javascript:MDHBasic.Event.fire({ type: \"touch.button.3\" })";

	private PageHost host;

	@Before
	public void start() {
		host = PageHost.start();
	}

	/**
	 * Returns the lines the host recorded for the call; an apostrophe meant as text in an option
	 * would also become a double quote.
	 */
	private List<String> exec(String id, String action, String option) throws Exception {
		return host.run("MDHAndroid._exec('" + id + "', '" + action + "', '" + option.replace('\'', '"') + "')");
	}

	private void ok(String action, String option) throws Exception {
		List<String> out = exec("ok", action, option);
		// Passes only if exactly one line comes back and it is a success callback for id "ok"; the
		// message is not checked.
		assertTrue(action + " " + out, out.size() == 1 && out.get(0).startsWith("load: javascript:MDHMgr.CallbackMgr.onSuccess(\"ok\""));
	}

	private void error(String action, String option, int code) throws Exception {
		// Uses callback id "e" and expects the error code as a quoted message with status 1.
		assertEquals(List.of("load: javascript:MDHMgr.CallbackMgr.onError(\"e\", {status:1,message:\"" + code + "\",keepCallback:0})"),
				exec("e", action, option));
	}

	/**
	 * The baseline session reused by later tests: container 1 holding label 2 and button 3, ended
	 * so everything is shown.
	 */
	private void header() throws Exception {
		ok("UI.start", "{}");
		ok("UI.createContainer", CONTAINER);
		ok("UI.createComponent", LABEL);
		ok("UI.addComponent", "{'uiId':2,'pUiId':1}");
		ok("UI.createComponent", BUTTON);
		ok("UI.addComponent", "{'uiId':3,'pUiId':1}");
		ok("UI.end", "{}");
	}

	private ViewGroup frame() {
		return host.activity.getFrameLayout();
	}

	/** A main container's landscape (l) and portrait (p) layouts follow the page's two in the frame. */
	private ViewGroup landscape() {
		return (ViewGroup) frame().getChildAt(2);
	}

	private ViewGroup portrait() {
		return (ViewGroup) frame().getChildAt(3);
	}

	private static void assertBox(View v, int x, int y, int w, int h) {
		// Left, top, width and height are compared as one list, so a failure prints all four at
		// once.
		assertEquals(List.of(x, y, w, h), List.of(v.getLeft(), v.getTop(), v.getWidth(), v.getHeight()));
	}

	@Test
	public void sessionBuildsContainerWithLabelAndButtonShownAtEnd() throws Exception {
		ok("UI.start", "{}");
		ok("UI.createContainer", CONTAINER);
		ok("UI.createComponent", LABEL);
		ok("UI.addComponent", "{'uiId':2,'pUiId':1}");
		ok("UI.createComponent", BUTTON);
		ok("UI.addComponent", "{'uiId':3,'pUiId':1}");
		// Created and added, but nothing is shown before UI.end.
		assertFalse(portrait().isShown());
		// UI.end answers with the message "OK".
		assertEquals(List.of("load: javascript:MDHMgr.CallbackMgr.onSuccess(\"e\", {status:1,message:\"OK\",keepCallback:0})"),
				exec("e", "UI.end", "{}"));
		assertTrue(portrait().isShown());
		// The host starts in portrait, so only the portrait layout is visible.
		assertFalse(landscape().isShown());
		assertBox(portrait(), 0, 0, 320, 48);
		assertEquals(0xFF336699, ((ColorDrawable) portrait().getBackground()).getColor());
		TextView label = (TextView) portrait().getChildAt(0);
		assertBox(label, 8, 0, 200, 48);
		assertEquals("Header", label.getText().toString());
		// 'center' in textAlignment maps to Gravity.CENTER.
		assertEquals(Gravity.CENTER, label.getGravity());
		assertEquals(18f, label.getTextSize(), 0);
		assertEquals(Color.WHITE, label.getCurrentTextColor());
		assertTrue(label.getTypeface().isBold());
		int flags = Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG;
		// Masking with the same flags checks that these three bits are set and ignores any others.
		assertEquals(flags, label.getPaintFlags() & flags);
		TextView button = (TextView) portrait().getChildAt(1);
		assertBox(button, 240, 6, 72, 36);
		assertEquals("Go", button.getText().toString());
		assertTrue(button.getBackground() instanceof BitmapDrawable);
		assertEquals(4, button.getPaddingLeft());
		// The landscape copy of the button is built from its 'l' box even while it is hidden.
		assertBox(landscape().getChildAt(1), 390, 4, 72, 32);
	}

	@Test
	public void addContainerNestsAContainerWithNinePatchBackgroundAndImage() throws Exception {
		ok("UI.start", "{}");
		ok("UI.createContainer", CONTAINER);
		ok("UI.createContainer", "{'uiId':4,'_uiType':1,'mainview':false,'bgImage':'MDHUIRES://patch',"
				+ "'p':{'x':200,'y':4,'w':36,'h':40},'l':{'x':320,'y':4,'w':60,'h':32}}");
		ok("UI.addContainer", "{'uiId':4,'pUiId':1}");
		// Type 13 given only a portrait size and no 'l' box; the source name may also carry the
		// '.png' suffix.
		ok("UI.createComponent", "{'uiId':5,'_uiCompType':13,'btnImgNormal':'MDHUIRES://plain.png','p':{'w':16,'h':16}}");
		ok("UI.addComponent", "{'uiId':5,'pUiId':4}");
		ok("UI.end", "{}");
		ViewGroup nested = (ViewGroup) portrait().getChildAt(0);
		assertBox(nested, 200, 4, 36, 40);
		assertTrue(nested.isShown());
		// patch.png is loaded as a NinePatchDrawable rather than a plain bitmap.
		assertTrue(nested.getBackground() instanceof NinePatchDrawable);
		View image = nested.getChildAt(0);
		assertTrue(image.isShown());
		assertEquals(16, image.getWidth());
		assertTrue(image.getBackground() instanceof BitmapDrawable);
		// The image added once is also present in the landscape copy of the nested container.
		assertEquals(1, ((ViewGroup) landscape().getChildAt(0)).getChildCount());
	}

	@Test
	public void ninePatchWithStretchMarksOnOneEdgeOnly() throws Exception {
		ok("UI.start", "{}");
		// Swaps the colour for an image whose stretch marks lie on one edge only.
		ok("UI.createContainer", CONTAINER.replace("'bgColor':'#336699'", "'bgImage':'MDHUIRES://patchleft'"));
		ok("UI.createContainer", "{'uiId':4,'_uiType':1,'mainview':false,'bgImage':'MDHUIRES://patchtop','p':{'w':36,'h':40}}");
		ok("UI.addContainer", "{'uiId':4,'pUiId':1}");
		ok("UI.end", "{}");
		assertTrue(portrait().getBackground() instanceof NinePatchDrawable);
		assertTrue(portrait().getChildAt(0).getBackground() instanceof NinePatchDrawable);
	}

	@Test
	public void setAttributeAppliesAtEndInSessionAndAtOnceOutside() throws Exception {
		header();
		TextView label = (TextView) portrait().getChildAt(0);
		ok("UI.start", "{}");
		ok("UI.setAttribute", "{'uiId':2,'text':'Later'}");
		// Inside a session the text is not yet changed.
		assertEquals("Header", label.getText().toString());
		ok("UI.end", "{}");
		assertEquals("Later", label.getText().toString());
		// '@rotate' is a host command, not page script.
		host.run("@rotate landscape");
		// Outside a session the change is applied at once, here to the landscape layout that is
		// now shown.
		ok("UI.setAttribute", "{'uiId':1,'bgColor':'#993333'}");
		assertTrue(landscape().isShown());
		assertFalse(portrait().isShown());
		assertEquals(0xFF993333, ((ColorDrawable) landscape().getBackground()).getColor());
	}

	@Test
	public void setAttributeStaysAfterLaterCallsAndRotation() throws Exception {
		header();
		ok("UI.start", "{}");
		ok("UI.createContainer", "{'uiId':4,'_uiType':1,'mainview':false,'bgColor':'#339933',"
				+ "'p':{'x':200,'y':4,'w':36,'h':40},'l':{'x':320,'y':4,'w':60,'h':32}}");
		ok("UI.addContainer", "{'uiId':4,'pUiId':1}");
		ok("UI.setAttribute", "{'uiId':2,'text':'Later'}");
		ok("UI.end", "{}");
		TextView label = (TextView) portrait().getChildAt(0);
		// Setting only the background must keep the text set in the earlier session.
		ok("UI.setAttribute", "{'uiId':2,'bgColor':'#993333'}");
		assertEquals("Later", label.getText().toString());
		ok("UI.setAttribute", "{'uiId':4,'bgColor':'#333399'}");
		host.run("@rotate landscape");
		// In landscape, container 4 comes after the label and the button, so it is child 2.
		assertTrue(landscape().getChildAt(2).isShown());
		// Hidden while in landscape, the main container stays hidden after rotating back, so the
		// flag covers both layouts.
		ok("UI.setAttribute", "{'uiId':1,'hidden':true}");
		host.run("@rotate portrait");
		assertFalse(portrait().isShown());
	}

	@Test
	public void setWebContentViewSizesThePageAtEndInSessionAndAtOnceOutside() throws Exception {
		View web = host.activity.getWebViewLayout();
		ok("UI.start", "{}");
		ok("UI.setWebContentView", WEB);
		// During the session the page keeps its full 320 x 470 box.
		assertBox(web, 0, 0, 320, 470);
		ok("UI.end", "{}");
		assertBox(web, 0, 48, 320, 422);
		// Only y and h are given; x and w keep their earlier values 0 and 320.
		ok("UI.setWebContentView", "{'p':{'y':60,'h':410}}");
		assertBox(web, 0, 60, 320, 410);
		// Fractions are cut off, not rounded: 60.5 becomes 60 and 409.5 becomes 409.
		ok("UI.setWebContentView", "{'p':{'y':60.5,'h':409.5}}");
		assertBox(web, 0, 60, 320, 409);
	}

	@Test
	public void rotationSwitchesPortraitAndLandscapeViews() throws Exception {
		header();
		ok("UI.start", "{}");
		ok("UI.setWebContentView", WEB);
		ok("UI.end", "{}");
		View web = host.activity.getWebViewLayout();
		host.run("@rotate landscape");
		assertFalse(portrait().isShown());
		assertTrue(landscape().isShown());
		// In landscape the sizes come from the 'l' parts: the container is 470 x 40 and the label
		// 300 x 40.
		assertBox(landscape(), 0, 0, 470, 40);
		assertBox(landscape().getChildAt(0), 8, 0, 300, 40);
		assertBox(web, 0, 40, 470, 280);
		host.run("@rotate portrait");
		assertTrue(portrait().isShown());
		assertFalse(landscape().isShown());
		assertBox(web, 0, 48, 320, 422);
	}

	@Test
	public void touchOnLinkedButtonFiresEventToThePage() throws Exception {
		header();
		// Before any link a touch produces no output.
		assertEquals(List.of(), host.run("@touch 3"));
		ok("CustomEvent.link", "{'type':'touch.button.3'}");
		assertEquals(List.of(FIRE), host.run("@touch 3"));
		ok("CustomEvent.unlink", "{'type':'touch.button.3'}");
		assertEquals(List.of(), host.run("@touch 3"));
		// UI.link takes the bare event type rather than a JSON object.
		ok("UI.link", "touch.button.3");
		assertEquals(List.of(FIRE), host.run("@touch 3"));
		ok("UI.unlink", "touch.button.3");
		assertEquals(List.of(), host.run("@touch 3"));
		// The event type for id 2, the label, is refused with -10700.
		error("UI.link", "touch.button.2", -10700);
		ok("UI.link", "touch.button.3");
		// Once disabled, the button ignores touches even though its event type is still linked.
		ok("UI.setAttribute", "{'uiId':3,'disabled':true,'btnImgDisabled':'MDHUIRES://patch'}");
		assertEquals(List.of(), host.run("@touch 3"));
	}

	@Test
	public void removedViewsLeaveAtEnd() throws Exception {
		header();
		ok("UI.start", "{}");
		ok("UI.removeComponent", "3");
		// During the session the removed button is still in the layout.
		assertEquals(2, portrait().getChildCount());
		ok("UI.end", "{}");
		// After UI.end only the label is left, in both layouts.
		assertEquals(1, portrait().getChildCount());
		assertEquals(1, landscape().getChildCount());
		ok("UI.start", "{}");
		ok("UI.removeContainer", "1");
		ok("UI.end", "{}");
		// Removing the main container leaves only the page's own two views.
		assertEquals(2, frame().getChildCount());
		// Both start options, a list of container ids or removeAll, drop container 1 at the next
		// UI.end.
		for (String start : new String[] {"{'containers':[1]}", "{'removeAll':true}"}) {
			header();
			assertEquals(4, frame().getChildCount());
			ok("UI.start", start);
			ok("UI.end", "{}");
			assertEquals(2, frame().getChildCount());
		}
	}

	@Test
	public void errorsAnswerCodeAndDropAllViews() throws Exception {
		// Creating a container without UI.start is refused with -10703.
		error("UI.createContainer", CONTAINER, -10703);
		// UI.end outside a session produces no callback at all.
		assertEquals(List.of(), exec("x", "UI.end", "{}"));
		ok("UI.start", "{}");
		// An unknown component type answers -10001; the next step opens a new session before
		// building again.
		error("UI.createComponent", "{'uiId':9,'_uiCompType':99}", -10001);
		ok("UI.start", "{}");
		ok("UI.createContainer", CONTAINER);
		ok("UI.createComponent", LABEL);
		assertEquals(4, frame().getChildCount());
		// An unknown parent id answers -10700 and drops the views created so far, leaving only the
		// page's two.
		error("UI.addComponent", "{'uiId':2,'pUiId':99}", -10700);
		assertEquals(2, frame().getChildCount());
	}
}
