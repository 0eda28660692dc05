/*
 * Builds and manages native views laid over the page's web view, driven by JSON commands from the
 * page, and answers each command by posting a result script for its callback id. Edits are
 * batched: removeContainers opens an editing state, in which containers and elements are created,
 * attached, updated or removed. restoreContainers then detaches the removed views, applies the
 * queued changes, shows the pending containers and returns to idle. Each spec owns two views, an
 * extra view placed by its position for display mode 1 and a data view placed by its frame for
 * other modes, and switchVisibility shows the one that fits the rotation. Any failure sets the
 * error state and calls clearAll; restoreContainers and the add, attach, create, reparent, update,
 * remove and hide commands then return at once until removeContainers runs again.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lansabex.mobiledesk.mdhybrid.MDHActivity.MDHybridActivity;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommon;
import com.lansabex.mobiledesk.mdhybrid.common.MDHCommonException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One instance serves one activity: the constructor's context is cast to the activity type
 * wherever a layout, the tablet flag or the resource path is needed, and destroy ends that use.
 */
public class UiManager {

	/**
	 * Every reply to the page is sent through this web view's postLoadUrl after a cast to the
	 * activity's web view class, so another WebView type fails that cast.
	 */
	public WebView webView = null;
	/**
	 * Cast to the activity to reach the frame layout, the web view layout, the tablet flag and the
	 * resource folder; after destroy sets it to null, views can no longer be built or cleared.
	 */
	public Context context = null;
	public Handler handler = null;
	/**
	 * Live groups: each map holds one main container spec keyed by its id, plus every nested
	 * container and element placed below it. findElement and the lookups by id search these maps
	 * in list order and take the first hit, so ids are expected to be unique across groups.
	 */
	public ArrayList<HashMap<Integer, ComponentSpec>> containers = null;
	/**
	 * Groups or subtrees taken out while editing. Their views stay on screen until
	 * restoreContainers detaches them, and clearAll detaches whatever is still here.
	 */
	public ArrayList<HashMap<Integer, ComponentSpec>> removedContainers = null;
	/**
	 * Ids of containers added without the hidden flag. At restore, the main container of the group
	 * holding each id is made visible, and then the list is emptied.
	 */
	public ArrayList<Integer> pendingIds = null;
	/**
	 * Queue of specs made while editing and not yet placed in a group: new elements and nested
	 * containers waiting for attachElement or reparentElement, copies from updateElement waiting
	 * for restore, and web-content specs.
	 */
	public ArrayList<ComponentSpec> elements = null;
	/**
	 * Web-content spec whose position and frame size the web view layout. It is set at restore and
	 * reused by addElement outside editing and by every orientation change.
	 */
	public ComponentSpec fixedElement = null;

	public static final int STATE_NONE = 0;
	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;
	public static final int STATE_THREE = 3;
	/**
	 * These mode values are not final; MODE_CONTAINER is compared with getUiType to pick out
	 * container specs in restoreContainers and moveChildren.
	 */
	public static int MODE_NONE = STATE_NONE;
	public static int MODE_CONTAINER = STATE_ONE;
	public static int MODE_OVERLAY = STATE_TWO;
	/**
	 * Type codes are 10 to 13. The switches in createElement, applyElement and setCustomListener
	 * use TYPE_BUTTON, TYPE_LABEL and TYPE_IMAGE_VIEW.
	 */
	public static final int TYPE_CONTAINER = STATE_NONE + 10;
	public static final int TYPE_BUTTON = STATE_ONE + 10;
	public static final int TYPE_LABEL = STATE_TWO + 10;
	public static final int TYPE_IMAGE_VIEW = STATE_THREE + 10;
	/**
	 * Marks an image path as a packaged asset: loadDrawable loads only paths that contain it, and
	 * loadAssetDrawable cuts its length from the front to get the asset name.
	 */
	public static String RESOURCE_PREFIX = "MDHUIRES://";

	/**
	 * Session state: STATE_ERROR (-1) after any failure, STATE_NONE (0) when idle, and STATE_ONE
	 * (1) while an edit opened by removeContainers is in progress. Only removeContainers sets 1,
	 * and only a successful restoreContainers sets 0 again.
	 */
	private int state = STATE_NONE;
	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = STATE_NONE;
	public static final int STATE_EDITING = STATE_ONE;

	/**
	 * Asset folder for UI images. While it is empty, it is fetched from the activity on the next
	 * asset load; setResourcePath can replace it.
	 */
	private String uiResourcePath = "";

	/**
	 * Only stores the three references and creates empty collections. The state starts at
	 * STATE_NONE, so removeContainers has to run before addContainer, attachElement,
	 * createElement, reparentElement, removeElement or hideElement are accepted.
	 */
	public UiManager(Context context, WebView webView, Handler handler) {
		this.webView = webView;
		this.context = context;
		this.handler = handler;
		containers = new ArrayList<HashMap<Integer, ComponentSpec>>();
		removedContainers = new ArrayList<HashMap<Integer, ComponentSpec>>();
		pendingIds = new ArrayList<Integer>();
		elements = new ArrayList<ComponentSpec>();
	}

	/**
	 * Opens an editing session. The state becomes STATE_ONE before anything is parsed, so a call
	 * made after an error also starts a fresh session. With removeAll true, every live group moves
	 * to removedContainers; otherwise each id in the containers array goes through removeElement.
	 * No view is touched here, because restoreContainers does the detaching.
	 */
	public void removeContainers(String callbackId, String options) {
		state = STATE_ONE;
		JSONObject json;
		try {
			// The page may pass the literal text undefined; it is rejected like missing options,
			// with code -10001.
			if (options == "" || options.equals("undefined"))
				throw new MDHCommonException(-10001);

			// A top value that is not an object, such as an array, fails the cast and is reported
			// as -10099; malformed text throws JSONException and is reported as -10002.
			json = (JSONObject) new JSONTokener(options).nextValue();
			boolean removeAll = false;
			if (json.has("removeAll"))
				removeAll = Boolean.parseBoolean(json.getString("removeAll"));

			if (removeAll) {
				// Walking from the end means remove(i) never shifts a group that is still to be
				// visited; the groups land in removedContainers in reverse order.
				for (int i = containers.size() - 1; i >= 0; i--) {
					HashMap<Integer, ComponentSpec> map = containers.get(i);
					removedContainers.add(map);
					containers.remove(i);
				}
			} else {
				if (json.has("containers")) {
					JSONArray arrays = json.getJSONArray("containers");
					int length = arrays.length();
					int errorCode = 0;
					for (int index = 0; index < length; index++) {
						// The empty callback id makes removeElement return its code instead of
						// answering the page or clearing. The first nonzero code aborts the loop,
						// and the catch below then clears everything, including the ids already
						// removed.
						errorCode = removeElement("", Integer.toString(arrays.getInt(index)));
						if (errorCode != 0)
							throw new MDHCommonException(errorCode);
					}
				}
			}
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
		} catch (MDHCommonException e) {
			// On any failure the whole UI is torn down and the state stays STATE_ERROR, which
			// blocks the other commands until removeContainers runs again.
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(e.getErrorCode())));
			e.printStackTrace();
		} catch (JSONException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10002)));
			e.printStackTrace();
		} catch (Exception e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10099)));
			e.printStackTrace();
		}
	}

	/**
	 * Commits an editing session in three passes. First it detaches the views of everything in
	 * removedContainers. Then it applies each queued spec whose id is already in a live group.
	 * Last it shows the main container of each group that holds a pending id. It needs STATE_ONE
	 * and sets STATE_NONE on success.
	 */
	public void restoreContainers(String callbackId, String options) {
		if (state == STATE_ERROR)
			return;

		try {
			if (state != STATE_ONE)
				throw new MDHCommonException(-10703);

			RelativeLayout frameLayout = ((MDHybridActivity) context).getFrameLayout();
			RelativeLayout mainView = null;
			RelativeLayout extraView = null;
			for (int index = removedContainers.size() - 1; index >= 0; index--) {
				HashMap<Integer, ComponentSpec> map = removedContainers.get(index);
				for (Map.Entry<Integer, ComponentSpec> entry : map.entrySet()) {
					ComponentSpec parent = entry.getValue();
					// addContainer added a main container's two layouts straight to the frame
					// layout, so they are removed from there.
					if (parent.isMainView()) {
						mainView = (RelativeLayout) parent.getData();
						extraView = (RelativeLayout) parent.getExtra();
						frameLayout.removeView(mainView);
						frameLayout.removeView(extraView);
					} else {
						// A nested spec's views sit in its parent's layouts, and the parent is
						// looked up only among live groups. For descendants that removeElement
						// moved along with their parent, that lookup finds nothing, so they stay
						// inside the detached subtree.
						ComponentSpec grandParent = findElement(parent.getParentUiId());
						if (grandParent != null && grandParent.getUiType() == MODE_CONTAINER) {
							if (grandParent.getData() != null) {
								mainView = (RelativeLayout) grandParent.getData();
								mainView.removeView((View) parent.getData());
							}
							if (grandParent.getExtra() != null) {
								extraView = (RelativeLayout) grandParent.getExtra();
								extraView.removeView((View) parent.getExtra());
							}
						}
					}
					parent.setData(null);
					parent.setExtra(null);
				}
				removedContainers.remove(index);
			}

			removedContainers.clear();
			// The mode is read once, so every spec in this pass uses the same orientation.
			final int DISPLAY_MODE = getOrientation(context);

			for (int index = 0; index < elements.size(); index++) {

				ComponentSpec spec = elements.get(index);
				// A spec is applied only if its id is in a live group, which then keeps it, and it
				// leaves the queue. Queued specs with no group are skipped, but they stay in elements.
				if (!spec.isWebContent()) {
					for (int j = 0; j < containers.size(); j++) {
						HashMap<Integer, ComponentSpec> map = containers.get(j);
						// A queued spec's id is found in a group only when it replaces a spec
						// already placed there, such as a copy made by updateElement; new elements
						// leave the queue through attachElement or reparentElement instead.
						ComponentSpec parent = map.get(spec.getUiId());
						if (parent != null) {
							// visibilityFix is false, so an updated main container keeps its
							// current visibility; the pending pass below decides what shows.
							applyElement(spec, DISPLAY_MODE, false);
							// The copy replaces the stored spec under the same id, so later
							// lookups see the updated values.
							map.put(spec.getUiId(), spec);
							// Stepping the index back keeps the loop on the slot that the next
							// spec has moved into.
							elements.remove(index);
							index--;
							break;
						}
					}
				} else {
					// Web-content specs are not removed from the queue here, so each later restore
					// applies them again, and the last one in queue order ends up as fixedElement.
					fixedElement = spec;
					applyWebViewLayout(fixedElement, DISPLAY_MODE);
				}
			}

			// show the main container of every group that holds a pending element
			for (int index = 0; index < pendingIds.size(); index++) {
				// A pending id that no live group holds, such as a nested container that was never
				// attached, is skipped and then dropped by the clear below.
				int key = pendingIds.get(index);
				for (int j = 0; j < containers.size(); j++) {
					HashMap<Integer, ComponentSpec> map = containers.get(j);
					if (map.containsKey(key)) {
						for (Map.Entry<Integer, ComponentSpec> entry : map.entrySet()) {
							ComponentSpec parent = entry.getValue();
							if (parent.isMainView()) {
								// Mode 1 shows the extra view, placed by position; any other value
								// shows the data view, placed by frame. Nested layouts inside it
								// follow.
								if (DISPLAY_MODE == 1) {
									((View) parent.getExtra()).setVisibility(View.VISIBLE);
								} else {
									((View) parent.getData()).setVisibility(View.VISIBLE);
								}
								// Only the first main container found in the group is shown; the
								// outer break then stops at the first group that holds the id.
								break;
							}
						}
						break;
					}
				}
			}
			pendingIds.clear();

			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId,
					MDHCommon.ADD_QUOTATION("OK")));
			state = STATE_NONE;
		} catch (MDHCommonException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(e.getErrorCode())));
			e.printStackTrace();
		} catch (Exception e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10099)));
			e.printStackTrace();
		}
	}

	/**
	 * Sets the web view's layout from a spec. While editing, the parsed spec is marked as web
	 * content and queued, to be applied at restore. Outside editing, the JSON is parsed over
	 * fixedElement and the layout is applied at once, which needs an earlier restore to have set
	 * fixedElement.
	 */
	public void addElement(String callbackId, String options) {
		if (state == STATE_ERROR)
			return;

		try {
			if (options == "" || options.equals("undefined"))
				throw new MDHCommonException(-10001);

			if (state == STATE_ONE) {
				ComponentSpec spec = new ComponentSpec();
				if (!spec.parseJson(options))
					throw new MDHCommonException(-10001);

				// Marking it as web content makes restoreContainers apply it as the web view
				// layout instead of looking it up in a group.
				spec.enableWebContent();
				elements.add(spec);

				((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
			} else {
				// If no restore has set fixedElement yet, this call throws and the failure is
				// reported as -10099.
				if (!fixedElement.parseJson(options))
					throw new MDHCommonException(-10001);

				// -1 lets applyWebViewLayout read the orientation from the display itself.
				applyWebViewLayout(fixedElement, -1);
				((MDHybridActivity.MDHWebView) webView).loadUrl(MDHCommon.makeSuccessResult(callbackId,
						MDHCommon.ADD_QUOTATION("OK")));
			}
		} catch (MDHCommonException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(e.getErrorCode())));
			e.printStackTrace();
		} catch (Exception e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10099)));
			e.printStackTrace();
		}
	}

	/**
	 * Adds a container while editing. A main container starts a new group and gets two layouts
	 * added to the frame layout. A nested container gets two detached layouts and waits in the
	 * queue for attachElement.
	 */
	public void addContainer(String callbackId, String options) {
		if (state == STATE_ERROR)
			return;

		try {
			if (state != STATE_ONE)
				throw new MDHCommonException(-10703);

			if (options == "" || options.equals("undefined"))
				throw new MDHCommonException(-10001);

			ComponentSpec spec = new ComponentSpec();
			if (!spec.parseJson(options))
				throw new MDHCommonException(-10001);

			if (spec.isMainView()) {
				HashMap<Integer, ComponentSpec> map = new HashMap<Integer, ComponentSpec>();
				map.put(spec.getUiId(), spec);
				containers.add(map);

				RelativeLayout frameLayout = ((MDHybridActivity) context).getFrameLayout();
				RelativeLayout mainView = new RelativeLayout(context);
				// Both layouts start invisible, and applyContainerLayout with uiFix false leaves
				// them so; only restore's pending pass or switchVisibility shows the one that fits
				// the mode.
				mainView.setVisibility(View.INVISIBLE);
				spec.setData(mainView);
				// Adding to the frame layout first gives the layout the params that
				// applyContainerLayout copies.
				frameLayout.addView(mainView);
				RelativeLayout extraView = new RelativeLayout(context);
				extraView.setVisibility(View.INVISIBLE);
				spec.setExtra(extraView);
				frameLayout.addView(extraView);
				applyContainerLayout(spec, -1, false);
			} else {
				// A nested container gets its two layouts now; attachElement adds them to the parent's.
				spec.setData(new RelativeLayout(context));
				spec.setExtra(new RelativeLayout(context));
				elements.add(spec);
			}

			// A non-hidden container is recorded so that restore shows its group; a hidden one
			// stays invisible.
			if (!spec.isHidden()) {
				pendingIds.add(spec.getUiId());
			}
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
		} catch (MDHCommonException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(e.getErrorCode())));
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// Running out of memory while building views is reported as -10701 here and -10702 in
			// createElement, after the same teardown.
			MDHCommon.LOG("Fixed Header & Footer is not wroking because of java.lang.OutOfMemoryError");
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10701)));
			return;
		} catch (Exception e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10099)));
			e.printStackTrace();
		}
	}

	/**
	 * Places a queued nested container under the container whose id is pUiId. Both values are read
	 * as text and parsed as decimal ints; a missing key leaves -1, and text that is not a number
	 * is reported as -10099.
	 */
	public void attachElement(String callbackId, String options) {
		if (state == STATE_ERROR)
			return;

		try {
			if (state != STATE_ONE)
				throw new MDHCommonException(-10703);

			if (options == "" || options.equals("undefined"))
				throw new MDHCommonException(-10001);

			JSONObject json = (JSONObject) new JSONTokener(options).nextValue();
			int uiId = -1;
			int pUiId = -1;
			if (json.has("pUiId"))
				pUiId = Integer.parseInt(json.getString("pUiId"));
			if (json.has("uiId"))
				uiId = Integer.parseInt(json.getString("uiId"));

			ComponentSpec spec = null;
			// Only specs still in the queue can be attached; an id that is already in a group, or
			// was never created, gives -10700.
			for (int index = 0; index < elements.size(); index++) {
				ComponentSpec element = elements.get(index);
				if (element.getUiId() == uiId) {
					spec = element;
					break;
				}
			}

			if (spec == null)
				throw new MDHCommonException(-10700);

			// restoreContainers, clearAll and moveChildren later use this parent id to find the
			// spec's parent.
			spec.setParentUiId(pUiId);
			for (int index = 0; index < containers.size(); index++) {
				HashMap<Integer, ComponentSpec> map = containers.get(index);
				if (map.containsKey(pUiId)) {
					map.put(uiId, spec);
					elements.remove(spec);
					// Both parent layouts are cast to RelativeLayout, so pUiId has to name a
					// container; a button, label or image parent fails the cast, and the call
					// reports -10099.
					RelativeLayout p_mainView = (RelativeLayout) map.get(pUiId).getData();
					RelativeLayout p_extraView = (RelativeLayout) map.get(pUiId).getExtra();
					RelativeLayout c_mainView = (RelativeLayout) spec.getData();
					RelativeLayout c_extraView = (RelativeLayout) spec.getExtra();
					// Data goes into the parent's data layout and extra into its extra layout, so
					// each child view follows its parent's visibility for that mode.
					p_mainView.addView(c_mainView);
					p_extraView.addView(c_extraView);
					// Adding first gives the child layout params to copy; with uiFix false, a
					// non-hidden nested container makes both its layouts visible.
					applyContainerLayout(spec, -1, false);
					break;
				}
			}

			// A spec still in the queue means no live group held pUiId.
			if (elements.contains(spec))
				throw new MDHCommonException(-10700);
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
		} catch (MDHCommonException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(e.getErrorCode())));
			e.printStackTrace();
		} catch (JSONException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10002)));
			e.printStackTrace();
		} catch (Exception e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10099)));
			e.printStackTrace();
		}
	}

	/**
	 * Creates a button, label or image spec while editing. Each type gets two views of the same
	 * class, data and extra, and the spec waits in the queue until reparentElement places it. Any
	 * other type code is rejected with -10001 before a view is made.
	 */
	public void createElement(String callbackId, String options) {
		if (state == STATE_ERROR)
			return;

		try {
			if (state != STATE_ONE)
				throw new MDHCommonException(-10703);

			if (options == "" || options.equals("undefined"))
				throw new MDHCommonException(-10001);

			ComponentSpec spec = new ComponentSpec();
			if (!spec.parseJson(options))
				throw new MDHCommonException(-10001);

			int uiComponentType = spec.getUiCompType();
			View mainView = null;
			View extraView = null;
			switch (uiComponentType) {
			case TYPE_BUTTON:
				mainView = new WebEventButton(context, webView);
				extraView = new WebEventButton(context, webView);
				// Buttons and image views are made focusable in touch mode; labels are not.
				mainView.setFocusableInTouchMode(true);
				extraView.setFocusableInTouchMode(true);
				break;
			case TYPE_LABEL:
				mainView = new LabelView(context);
				extraView = new LabelView(context);
				break;
			case TYPE_IMAGE_VIEW:
				mainView = new StateImageView(context);
				extraView = new StateImageView(context);
				mainView.setFocusableInTouchMode(true);
				extraView.setFocusableInTouchMode(true);
				break;
			default:
				throw new MDHCommonException(-10001);
			}

			spec.setData(mainView);
			spec.setExtra(extraView);
			elements.add(spec);

			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
		} catch (MDHCommonException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(e.getErrorCode())));
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			MDHCommon.LOG("Fixed Header & Footer is not wroking because of java.lang.OutOfMemoryError");
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10702)));
			return;
		} catch (Exception e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10099)));
			e.printStackTrace();
		}
	}

	/**
	 * Places a queued element made by createElement under the container pUiId, then styles it with
	 * applyElement at the current orientation. Unlike attachElement, it casts the child views only
	 * to View and uses the type-specific apply method.
	 */
	public void reparentElement(String callbackId, String options) {
		if (state == STATE_ERROR)
			return;

		try {
			if (state != STATE_ONE)
				throw new MDHCommonException(-10703);

			if (options == "" || options.equals("undefined"))
				throw new MDHCommonException(-10001);

			JSONObject json = (JSONObject) new JSONTokener(options).nextValue();
			int uiId = -1;
			int pUiId = -1;
			if (json.has("pUiId"))
				pUiId = Integer.parseInt(json.getString("pUiId"));
			if (json.has("uiId"))
				uiId = Integer.parseInt(json.getString("uiId"));

			ComponentSpec spec = null;
			for (int index = 0; index < elements.size(); index++) {
				ComponentSpec element = elements.get(index);
				if (element.getUiId() == uiId) {
					spec = element;
					break;
				}
			}

			if (spec == null)
				throw new MDHCommonException(-10700);

			spec.setParentUiId(pUiId);
			for (int index = 0; index < containers.size(); index++) {
				HashMap<Integer, ComponentSpec> map = containers.get(index);
				if (map.containsKey(pUiId)) {
					elements.remove(spec);
					RelativeLayout p_mainView = (RelativeLayout) map.get(pUiId).getData();
					RelativeLayout p_extraView = (RelativeLayout) map.get(pUiId).getExtra();
					View c_mainView = (View) spec.getData();
					View c_extraView = (View) spec.getExtra();
					// The views are added before they are styled, so the apply method finds layout
					// params to copy.
					p_mainView.addView(c_mainView);
					p_extraView.addView(c_extraView);
					map.put(uiId, spec);
					if (!applyElement(spec, -1, false))
						throw new MDHCommonException(-10001);
					break;
				}
			}

			if (elements.contains(spec))
				throw new MDHCommonException(-10700);

			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
		} catch (MDHCommonException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(e.getErrorCode())));
			e.printStackTrace();
		} catch (JSONException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10002)));
			e.printStackTrace();
		} catch (Exception e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10099)));
			e.printStackTrace();
		}
	}

	/**
	 * Changes a spec that is already in a live group. While editing, a copy is made with copyFrom,
	 * the JSON is parsed over it and the copy is queued, so the screen changes only at restore.
	 * Outside editing, the stored spec itself is changed and applied at once.
	 */
	public void updateElement(String callbackId, String options) {
		if (state == STATE_ERROR)
			return;

		try {
			if (options == "" || options.equals("undefined"))
				throw new MDHCommonException(-10001);

			HashMap<Integer, ComponentSpec> map;
			JSONObject json = (JSONObject) new JSONTokener(options).nextValue();
			int uiId = -1;
			if (json.has("uiId"))
				uiId = Integer.parseInt(json.getString("uiId"));

			ComponentSpec spec = null;
			for (int index = 0; index < containers.size(); index++) {
				map = containers.get(index);
				if (map.containsKey(uiId)) {
					if (state == STATE_ONE) {
						spec = new ComponentSpec();
						spec.copyFrom(map.get(uiId));
						spec.parseJson(options);
						elements.add(spec);
						((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(
								callbackId, "\"\""));
					} else {
						spec = map.get(uiId);
						spec.parseJson(options);
						// visibilityFix is true here, so a main container shows only the view for
						// the current mode, as applyContainerLayout describes.
						if (!applyElement(spec, -1, true))
							throw new MDHCommonException(-10001);
						((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(
								callbackId, MDHCommon.ADD_QUOTATION("OK")));
					}
					break;
				}
			}

			// spec stays null only when no live group holds uiId, so a spec that is queued but not
			// yet placed cannot be updated.
			if (spec == null)
				throw new MDHCommonException(-10700);

		} catch (MDHCommonException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(e.getErrorCode())));
			e.printStackTrace();
		} catch (JSONException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10002)));
			e.printStackTrace();
		} catch (Exception e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10099)));
			e.printStackTrace();
		}
	}

	/**
	 * Moves a spec out of its live group into removedContainers and returns 0, or an error code. A
	 * main container takes its whole group; a nested spec takes itself and its descendants into a
	 * new map. An empty callbackId marks the call from removeContainers: nothing is posted, and
	 * clearAll is left to that caller.
	 */
	public int removeElement(String callbackId, String options) {
		if (state == STATE_ERROR)
			return -10099;

		try {
			if (state != STATE_ONE)
				throw new MDHCommonException(-10703);

			// options is a bare id such as 12, not JSON; any other text is reported as -10099.
			int uiId = Integer.parseInt(options);
			boolean flag = false;
			for (int index = 0; index < containers.size(); index++) {
				HashMap<Integer, ComponentSpec> map = containers.get(index);
				if (map.containsKey(uiId)) {
					ComponentSpec spec = map.get(uiId);

					if (spec.isMainView()) {
						removedContainers.add(map);
						containers.remove(index);
						flag = true;
					} else {
						HashMap<Integer, ComponentSpec> tempMap = new HashMap<Integer, ComponentSpec>();
						tempMap.put(spec.getUiId(), spec);
						// Example: in a group holding 1 as main, 5 nested under 1 and button 7
						// under 5, removing 5 builds a map with 5 and 7 and leaves only 1 behind.
						moveChildren(map, tempMap, spec.getUiId());
						removedContainers.add(tempMap);
						// moveChildren has already taken the descendants out, so only the spec
						// itself is left to remove.
						map.remove(spec.getUiId());
						flag = true;
					}
					break;
				}
			}

			if (flag == false)
				throw new MDHCommonException(-10700);

			if (!callbackId.equalsIgnoreCase("")) {
				((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
			}
		} catch (MDHCommonException e) {
			// The state is set to error on the internal path too, so the caller's clearAll and
			// error reply follow.
			state = STATE_ERROR;
			if (callbackId.equalsIgnoreCase("")) {
				return e.getErrorCode();
			}
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(e.getErrorCode())));
			e.printStackTrace();
			return e.getErrorCode();
		} catch (Exception e) {
			state = STATE_ERROR;
			if (callbackId.equalsIgnoreCase("")) {
				return -10099;
			}
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10099)));
			e.printStackTrace();
			return -10099;
		}

		return 0;
	}

	/**
	 * Moves a single spec out of its live group into removedContainers, so that restore detaches
	 * its views; unlike removeElement, its descendants stay in the group.
	 */
	public void hideElement(String callbackId, String options) {
		if (state == STATE_ERROR)
			return;

		try {
			if (state != STATE_ONE)
				throw new MDHCommonException(-10703);

			// A bare id as in removeElement; text that is not a number is reported as -10099.
			int uiId = Integer.parseInt(options);
			boolean flag = false;
			for (int index = 0; index < containers.size(); index++) {
				HashMap<Integer, ComponentSpec> map = containers.get(index);
				if (map.containsKey(uiId)) {
					HashMap<Integer, ComponentSpec> tempMap = new HashMap<Integer, ComponentSpec>();
					ComponentSpec spec = map.get(uiId);
					tempMap.put(spec.getUiId(), spec);
					removedContainers.add(tempMap);
					map.remove(spec.getUiId());
					flag = true;
					break;
				}
			}

			if (flag == false)
				throw new MDHCommonException(-10700);

			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
		} catch (MDHCommonException e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(e.getErrorCode())));
			e.printStackTrace();
		} catch (Exception e) {
			state = STATE_ERROR;
			clearAll();
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId,
					Integer.toString(-10099)));
			e.printStackTrace();
		}
	}

	/**
	 * Maps the default display's rotation to a display mode, with tablets the other way round.
	 * Rotation 0 or 180 gives 1 on a phone and 2 on a tablet; rotation 90 or 270 gives 2 on a
	 * phone and 1 on a tablet. Any other value leaves -1. The context must be the activity, since
	 * isTablet is read through a cast.
	 */
	public static int getOrientation(Context context) {
		int displayMode = -1;

		boolean tablet = ((MDHybridActivity) context).isTablet();

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if ((display.getRotation() == Surface.ROTATION_0) || (display.getRotation() == Surface.ROTATION_180)) {
			if (tablet) {
				displayMode = 2;
			} else {
				displayMode = 1;
			}
		} else if ((display.getRotation() == Surface.ROTATION_90) || (display.getRotation() == Surface.ROTATION_270)) {
			if (tablet) {
				displayMode = 1;
			} else {
				displayMode = 2;
			}
		}

		MDHCommon.LOG("UIMgr getRotion : " + displayMode);

		return displayMode;
	}

	/**
	 * Dispatches on the component type; every code other than button, label or image, containers
	 * included, goes to applyContainerLayout. An orientation above zero is used as given;
	 * otherwise it is read from the display.
	 */
	private final boolean applyElement(ComponentSpec spec, int orientation, boolean visibilityFix) {
		boolean retFlag = false;
		int uiComponentType = spec.getUiCompType();
		int DISPLAY_MODE = (orientation > 0) ? orientation : getOrientation(context);

		switch (uiComponentType) {
		case TYPE_BUTTON:
			retFlag = applyButtonLayout(spec, DISPLAY_MODE);
			break;
		case TYPE_LABEL:
			retFlag = applyLabelLayout(spec, DISPLAY_MODE);
			break;
		case TYPE_IMAGE_VIEW:
			retFlag = applyImageLayout(spec, DISPLAY_MODE);
			break;
		default:
			retFlag = applyContainerLayout(spec, DISPLAY_MODE, visibilityFix);
			break;
		}

		return retFlag;
	}

	/**
	 * Styles both buttons from one spec. The extra view is placed by position and the data view by
	 * frame, and both get the same padding, background, text, state images, font, enabled state
	 * and visibility. Each view's params are copied from the ones it already has, so it must be
	 * added to a parent first.
	 */
	private final boolean applyButtonLayout(ComponentSpec spec, int DISPLAY_MODE) {

		WebEventButton extraView = (WebEventButton) spec.getExtra();

		int left = spec.position.x;
		int top = spec.position.y;
		int width = spec.position.width;
		int height = spec.position.height;
		// Only the margins and size of the copied params are replaced.
		LayoutParams extraLayoutParams = new LayoutParams(extraView.getLayoutParams());
		extraLayoutParams.leftMargin = left;
		extraLayoutParams.topMargin = top;
		extraLayoutParams.width = width;
		extraLayoutParams.height = height;
		extraView.setLayoutParams(extraLayoutParams);

		extraView.setPaddings(spec.paddingLeft, spec.paddingTop, spec.paddingRight, spec.paddingBottom);

		// A background image wins over the color. If the image cannot be loaded, the background
		// stays as it was and the color is not used.
		if (spec.bgImage != "") {
			Drawable backDrawable = loadDrawable(spec.bgImage);
			if (backDrawable != null)
				extraView.setBackgroundDrawable(backDrawable);
		} else {
			if (spec.bgColor != "") {
				extraView.setBackgroundColor(Color.parseColor(spec.bgColor));
			}
		}
		// Empty text keeps the view's current text.
		if (spec.text != "") {
			extraView.setText(spec.text);
		}
		// Alignment values other than left, center or right, in any letter case, leave gravity
		// unchanged; vertical centering is always part of it.
		if (spec.textAlignment != "") {
			if (spec.textAlignment.equalsIgnoreCase("left")) {
				extraView.setGravity((Gravity.CENTER_VERTICAL) | Gravity.LEFT);
			} else if (spec.textAlignment.equalsIgnoreCase("center")) {
				extraView.setGravity(((Gravity.CENTER_VERTICAL) | Gravity.CENTER_HORIZONTAL));
			} else if (spec.textAlignment.equalsIgnoreCase("right")) {
				extraView.setGravity(((Gravity.CENTER_VERTICAL) | Gravity.RIGHT));
			}
		}
		if (spec.normalImage != "") {
			Drawable normalDrawable = loadDrawable(spec.normalImage);
			if (normalDrawable != null)
				extraView.setNormalDrawable(normalDrawable);
		}
		if (spec.focusedImage != "") {
			Drawable focusedDrawable = loadDrawable(spec.focusedImage);
			if (focusedDrawable != null)
				extraView.setPressedDrawable(focusedDrawable);
		}
		if (spec.disabledImage != "") {
			Drawable disabledDrawable = loadDrawable(spec.disabledImage);
			if (disabledDrawable != null)
				extraView.setDisabledDrawable(disabledDrawable);
		}

		if(spec.fontSize > 0) extraView.setTextSize(spec.fontSize);
		if(spec.fontColor != "") extraView.setTextColor(Color.parseColor(spec.fontColor));
		// Only bold picks a style: bold with italic gives BOLD_ITALIC and bold alone gives BOLD.
		// Italic alone stays NORMAL, and then setTypeface is skipped, so fontName has no effect.
		int typeface = Typeface.NORMAL;
		if(spec.bold == true && spec.italic == true) typeface = Typeface.BOLD_ITALIC;
		else if(spec.bold == true && spec.italic == false) typeface = Typeface.BOLD;
		if(spec.fontName != null && typeface != Typeface.NORMAL) extraView.setTypeface(Typeface.create(spec.fontName, typeface));
		// The underline and strike-through flags are only ORed in; nothing here clears them when a
		// later spec turns them off.
		if(spec.underline == true) extraView.setPaintFlags(extraView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		if(spec.strikethrough == true) extraView.setPaintFlags(extraView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		if (spec.isDisabled()) {
			extraView.setEnabledState(false);
		} else {
			extraView.setEnabledState(true);
		}
		// Hidden gives INVISIBLE, which keeps the view's space in the layout; otherwise the view
		// is shown and redrawn.
		if (spec.isHidden()) {
			extraView.setVisibility(View.INVISIBLE);
		} else {
			extraView.setVisibility(View.VISIBLE);
			extraView.invalidate();
		}

		// The data view goes through the same steps, with frame in place of position.
		WebEventButton mainView = (WebEventButton) spec.getData();

		left = spec.frame.x;
		top = spec.frame.y;
		width = spec.frame.width;
		height = spec.frame.height;
		LayoutParams mainLayoutParams = new LayoutParams(mainView.getLayoutParams());
		mainLayoutParams.leftMargin = left;
		mainLayoutParams.topMargin = top;
		mainLayoutParams.width = width;
		mainLayoutParams.height = height;
		mainView.setLayoutParams(mainLayoutParams);

		mainView.setPaddings(spec.paddingLeft, spec.paddingTop, spec.paddingRight, spec.paddingBottom);
		
		if (spec.bgImage != "") {
			Drawable backDrawable = loadDrawable(spec.bgImage);
			if (backDrawable != null)
				mainView.setBackgroundDrawable(backDrawable);
		} else {
			if (spec.bgColor != "") {
				mainView.setBackgroundColor(Color.parseColor(spec.bgColor));
			}
		}
		if (spec.text != "") {
			mainView.setText(spec.text);
		}
		if (spec.textAlignment != "") {
			if (spec.textAlignment.equalsIgnoreCase("left")) {
				mainView.setGravity((Gravity.CENTER_VERTICAL) | Gravity.LEFT);
			} else if (spec.textAlignment.equalsIgnoreCase("center")) {
				mainView.setGravity(((Gravity.CENTER_VERTICAL) | Gravity.CENTER_HORIZONTAL));
			} else if (spec.textAlignment.equalsIgnoreCase("right")) {
				mainView.setGravity(((Gravity.CENTER_VERTICAL) | Gravity.RIGHT));
			}
		}
		if (spec.normalImage != "") {
			Drawable normalDrawable = loadDrawable(spec.normalImage);
			if (normalDrawable != null)
				mainView.setNormalDrawable(normalDrawable);
		}
		if (spec.focusedImage != "") {
			Drawable focusedDrawable = loadDrawable(spec.focusedImage);
			if (focusedDrawable != null)
				mainView.setPressedDrawable(focusedDrawable);
		}
		if (spec.disabledImage != "") {
			Drawable disabledDrawable = loadDrawable(spec.disabledImage);
			if (disabledDrawable != null)
				mainView.setDisabledDrawable(disabledDrawable);
		}

		if(spec.fontSize > 0) mainView.setTextSize(spec.fontSize);
		if(spec.fontColor != "") mainView.setTextColor(Color.parseColor(spec.fontColor));
		typeface = Typeface.NORMAL;
		if(spec.bold == true && spec.italic == true) typeface = Typeface.BOLD_ITALIC;
		else if(spec.bold == true && spec.italic == false) typeface = Typeface.BOLD;
		if(spec.fontName != null && typeface != Typeface.NORMAL) mainView.setTypeface(Typeface.create(spec.fontName, typeface));
		if(spec.underline == true) mainView.setPaintFlags(mainView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		if(spec.strikethrough == true) mainView.setPaintFlags(mainView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		if (spec.isDisabled()) {
			mainView.setEnabledState(false);
		} else {
			mainView.setEnabledState(true);
		}
		if (spec.isHidden()) {
			mainView.setVisibility(View.INVISIBLE);
		} else {
			mainView.setVisibility(View.VISIBLE);
			mainView.invalidate();
		}

		return true;
	}

	/**
	 * Styles both labels the way applyButtonLayout styles buttons, but without state images or
	 * enabled state, and with the standard setPadding.
	 */
	private final boolean applyLabelLayout(ComponentSpec spec, int DISPLAY_MODE) {

		LabelView extraView = (LabelView) spec.getExtra();

		int left = spec.position.x;
		int top = spec.position.y;
		int width = spec.position.width;
		int height = spec.position.height;
		LayoutParams extraLayoutParams = new LayoutParams(extraView.getLayoutParams());
		extraLayoutParams.leftMargin = left;
		extraLayoutParams.topMargin = top;
		extraLayoutParams.width = width;
		extraLayoutParams.height = height;
		extraView.setLayoutParams(extraLayoutParams);

		extraView.setPadding(spec.paddingLeft, spec.paddingTop, spec.paddingRight, spec.paddingBottom);

		// The color is also set before the image branch, so a label still shows it when the image
		// fails to load; a loaded image replaces it.
		if (spec.bgColor != "") {
			extraView.setBackgroundColor(Color.parseColor(spec.bgColor));
		}
		if (spec.bgImage != "") {
			Drawable backDrawable = loadDrawable(spec.bgImage);
			if (backDrawable != null)
				extraView.setBackgroundDrawable(backDrawable);
		} else {
			if (spec.bgColor != "") {
				extraView.setBackgroundColor(Color.parseColor(spec.bgColor));
			}
		}
		if (spec.text != "") {
			extraView.setText(spec.text);
		}
		if (spec.textAlignment != "") {
			if (spec.textAlignment.equalsIgnoreCase("left")) {
				extraView.setGravity((Gravity.CENTER_VERTICAL) | Gravity.LEFT);
			} else if (spec.textAlignment.equalsIgnoreCase("center")) {
				extraView.setGravity((Gravity.CENTER_VERTICAL) | Gravity.CENTER_HORIZONTAL);
			} else if (spec.textAlignment.equalsIgnoreCase("right")) {
				extraView.setGravity((Gravity.CENTER_VERTICAL) | Gravity.RIGHT);
			}
		}
		if(spec.fontSize > 0) extraView.setTextSize(spec.fontSize);
		if(spec.fontColor != "") extraView.setTextColor(Color.parseColor(spec.fontColor));
		int typeface = Typeface.NORMAL;
		if(spec.bold == true && spec.italic == true) typeface = Typeface.BOLD_ITALIC;
		else if(spec.bold == true && spec.italic == false) typeface = Typeface.BOLD;
		if(spec.fontName != null && typeface != Typeface.NORMAL) extraView.setTypeface(Typeface.create(spec.fontName, typeface));
		if(spec.underline == true) extraView.setPaintFlags(extraView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		if(spec.strikethrough == true) extraView.setPaintFlags(extraView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		if (spec.isHidden()) {
			extraView.setVisibility(View.INVISIBLE);
		} else {
			extraView.setVisibility(View.VISIBLE);
			extraView.invalidate();
		}

		// Unlike the extra label, the data label gets no color before the image branch, so a
		// failed image load leaves its background as it was.
		LabelView mainView = (LabelView) spec.getData();

		left = spec.frame.x;
		top = spec.frame.y;
		width = spec.frame.width;
		height = spec.frame.height;
		LayoutParams mainLayoutParams = new LayoutParams(mainView.getLayoutParams());
		mainLayoutParams.leftMargin = left;
		mainLayoutParams.topMargin = top;
		mainLayoutParams.width = width;
		mainLayoutParams.height = height;
		mainView.setLayoutParams(mainLayoutParams);

		mainView.setPadding(spec.paddingLeft, spec.paddingTop, spec.paddingRight, spec.paddingBottom);

		if (spec.bgImage != "") {
			Drawable backDrawable = loadDrawable(spec.bgImage);
			if (backDrawable != null)
				mainView.setBackgroundDrawable(backDrawable);
		} else {
			if (spec.bgColor != "") {
				mainView.setBackgroundColor(Color.parseColor(spec.bgColor));
			}
		}
		if (spec.text != "") {
			mainView.setText(spec.text);
		}
		if (spec.textAlignment != "") {
			if (spec.textAlignment.equalsIgnoreCase("left")) {
				mainView.setGravity((Gravity.CENTER_VERTICAL) | Gravity.LEFT);
			} else if (spec.textAlignment.equalsIgnoreCase("center")) {
				mainView.setGravity((Gravity.CENTER_VERTICAL) | Gravity.CENTER_HORIZONTAL);
			} else if (spec.textAlignment.equalsIgnoreCase("right")) {
				mainView.setGravity((Gravity.CENTER_VERTICAL) | Gravity.RIGHT);
			}
		}
		if(spec.fontSize > 0) mainView.setTextSize(spec.fontSize);
		if(spec.fontColor != "") mainView.setTextColor(Color.parseColor(spec.fontColor));
		typeface = Typeface.NORMAL;
		if(spec.bold == true && spec.italic == true) typeface = Typeface.BOLD_ITALIC;
		else if(spec.bold == true && spec.italic == false) typeface = Typeface.BOLD;
		if(spec.fontName != null && typeface != Typeface.NORMAL) mainView.setTypeface(Typeface.create(spec.fontName, typeface));
		if(spec.underline == true) mainView.setPaintFlags(mainView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		if(spec.strikethrough == true) mainView.setPaintFlags(mainView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		if (spec.isHidden()) {
			mainView.setVisibility(View.INVISIBLE);
		} else {
			mainView.setVisibility(View.VISIBLE);
			mainView.invalidate();
		}

		return true;
	}

	/**
	 * Image views get only placement, background, the three state images and visibility; no
	 * padding, text, font or enabled state is applied.
	 */
	private final boolean applyImageLayout(ComponentSpec spec, int DISPLAY_MODE) {

		StateImageView extraView = (StateImageView) spec.getExtra();

		int left = spec.position.x;
		int top = spec.position.y;
		int width = spec.position.width;
		int height = spec.position.height;
		LayoutParams extraLayoutParams = new LayoutParams(extraView.getLayoutParams());
		extraLayoutParams.leftMargin = left;
		extraLayoutParams.topMargin = top;
		extraLayoutParams.width = width;
		extraLayoutParams.height = height;
		extraView.setLayoutParams(extraLayoutParams);

		if (spec.bgImage != "") {
			Drawable backDrawable = loadDrawable(spec.bgImage);
			if (backDrawable != null)
				extraView.setBackgroundDrawable(backDrawable);
		} else {
			if (spec.bgColor != "") {
				extraView.setBackgroundColor(Color.parseColor(spec.bgColor));
			}
		}
		if (spec.normalImage != "") {
			Drawable normalDrawable = loadDrawable(spec.normalImage);
			if (normalDrawable != null)
				extraView.setNormalDrawable(normalDrawable);
		}
		if (spec.focusedImage != "") {
			Drawable focusedDrawable = loadDrawable(spec.focusedImage);
			if (focusedDrawable != null)
				extraView.setPressedDrawable(focusedDrawable);
		}
		if (spec.disabledImage != "") {
			Drawable disabledDrawable = loadDrawable(spec.disabledImage);
			if (disabledDrawable != null)
				extraView.setDisabledDrawable(disabledDrawable);
		}
		if (spec.isHidden()) {
			extraView.setVisibility(View.INVISIBLE);
		} else {
			extraView.setVisibility(View.VISIBLE);
			extraView.invalidate();
		}

		// The data view is placed by frame, as for the other types.
		StateImageView mainView = (StateImageView) spec.getData();

		left = spec.frame.x;
		top = spec.frame.y;
		width = spec.frame.width;
		height = spec.frame.height;
		LayoutParams mainLayoutParams = new LayoutParams(mainView.getLayoutParams());
		mainLayoutParams.leftMargin = left;
		mainLayoutParams.topMargin = top;
		mainLayoutParams.width = width;
		mainLayoutParams.height = height;
		mainView.setLayoutParams(mainLayoutParams);

		if (spec.bgImage != "") {
			Drawable backDrawable = loadDrawable(spec.bgImage);
			if (backDrawable != null)
				mainView.setBackgroundDrawable(backDrawable);
		} else {
			if (spec.bgColor != "") {
				mainView.setBackgroundColor(Color.parseColor(spec.bgColor));
			}
		}
		if (spec.normalImage != "") {
			Drawable normalDrawable = loadDrawable(spec.normalImage);
			if (normalDrawable != null)
				mainView.setNormalDrawable(normalDrawable);
		}
		if (spec.focusedImage != "") {
			Drawable focusedDrawable = loadDrawable(spec.focusedImage);
			if (focusedDrawable != null)
				mainView.setPressedDrawable(focusedDrawable);
		}
		if (spec.disabledImage != "") {
			Drawable disabledDrawable = loadDrawable(spec.disabledImage);
			if (disabledDrawable != null)
				mainView.setDisabledDrawable(disabledDrawable);
		}
		if (spec.isHidden()) {
			mainView.setVisibility(View.INVISIBLE);
		} else {
			mainView.setVisibility(View.VISIBLE);
			mainView.invalidate();
		}

		return true;
	}

	/**
	 * Web-content specs only resize the web view layout. For other specs, hidden always hides both
	 * views, and uiFix shows only the view for the current mode of a main container. A nested
	 * container that is not hidden shows both; its parent's views decide what shows.
	 */
	private final boolean applyContainerLayout(ComponentSpec spec, int DISPLAY_MODE, boolean uiFix) {
		// A web-content spec only resizes the web view layout and returns before any container
		// view is touched.
		if (spec.isWebContent()) {
			applyWebViewLayout(spec, DISPLAY_MODE);
			return true;
		} else {
			// The visibility choice needs a real mode, so a negative mode is replaced by the
			// display's.
			if (DISPLAY_MODE < 0)
				DISPLAY_MODE = getOrientation(context);
		}

		int left = spec.position.x;
		int top = spec.position.y;
		int width = spec.position.width;
		int height = spec.position.height;
		RelativeLayout extraView = (RelativeLayout) spec.getExtra();
		LayoutParams extraLayoutParams = new LayoutParams(extraView.getLayoutParams());
		extraLayoutParams.leftMargin = left;
		extraLayoutParams.topMargin = top;
		extraLayoutParams.width = width;
		extraLayoutParams.height = height;
		extraView.setLayoutParams(extraLayoutParams);

		if (spec.bgImage != "") {
			Drawable backDrawable = loadDrawable(spec.bgImage);
			if (backDrawable != null)
				extraView.setBackgroundDrawable(backDrawable);
		} else {
			if (spec.bgColor != "") {
				extraView.setBackgroundColor(Color.parseColor(spec.bgColor));
			}
		}

		// With uiFix false, a non-hidden main container keeps whatever visibility it had; this is
		// how new groups stay invisible until restore shows them.
		if (spec.isHidden()) {
			extraView.setVisibility(View.INVISIBLE);
		} else if (!spec.isMainView()) {
			extraView.setVisibility(View.VISIBLE);
		} else if (uiFix) {
			// Mode 1 shows the extra view, placed by position; the data view below shows only in
			// mode 2.
			if (DISPLAY_MODE == 1) {
				extraView.setVisibility(View.VISIBLE);
				extraView.invalidate();
			} else {
				extraView.setVisibility(View.INVISIBLE);
			}
		}

		left = spec.frame.x;
		top = spec.frame.y;
		width = spec.frame.width;
		height = spec.frame.height;
		RelativeLayout mainView = (RelativeLayout) spec.getData();
		LayoutParams mainLayoutParams = new LayoutParams(mainView.getLayoutParams());
		mainLayoutParams.leftMargin = left;
		mainLayoutParams.topMargin = top;
		mainLayoutParams.width = width;
		mainLayoutParams.height = height;
		mainView.setLayoutParams(mainLayoutParams);

		if (spec.bgImage != "") {
			Drawable backDrawable = loadDrawable(spec.bgImage);
			if (backDrawable != null)
				mainView.setBackgroundDrawable(backDrawable);
		} else {
			if (spec.bgColor != "") {
				mainView.setBackgroundColor(Color.parseColor(spec.bgColor));
			}
		}

		if (!spec.isHidden()) {
			if (!spec.isMainView()) {
				mainView.setVisibility(View.VISIBLE);
			} else if (uiFix) {
				// If the mode is still -1 after the display read, both views of a main container
				// end up invisible under uiFix.
				if (DISPLAY_MODE == 2) {
					mainView.setVisibility(View.VISIBLE);
					mainView.invalidate();
				} else {
					mainView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			mainView.setVisibility(View.INVISIBLE);
		}

		return true;
	}

	/**
	 * Moves and resizes the activity's web view layout: mode 1 uses the spec's position, and every
	 * other mode uses its frame. A negative mode is read from the display first.
	 */
	private final boolean applyWebViewLayout(ComponentSpec spec, int DISPLAY_MODE) {
		if (DISPLAY_MODE < 0)
			DISPLAY_MODE = getOrientation(context);

		RelativeLayout webViewLayout = ((MDHybridActivity) context).getWebViewLayout();
		LayoutParams layoutParams = new LayoutParams(webViewLayout.getLayoutParams());
		if (DISPLAY_MODE == 1) {
			layoutParams.leftMargin = spec.position.x;
			layoutParams.topMargin = spec.position.y;
			layoutParams.height = spec.position.height;
			layoutParams.width = spec.position.width;
		} else {
			layoutParams.leftMargin = spec.frame.x;
			layoutParams.topMargin = spec.frame.y;
			layoutParams.height = spec.frame.height;
			layoutParams.width = spec.frame.width;
		}
		webViewLayout.setLayoutParams(layoutParams);
		webViewLayout.invalidate();
		return true;
	}

	/**
	 * Called with the new orientation. -1 is ignored. For every group it shows the main
	 * container's extra view in mode 1 and its data view otherwise, unless it is hidden, then
	 * resizes the web view for fixedElement.
	 */
	public void switchVisibility(int orientation) {
		if (orientation == -1)
			return;
		if (state == STATE_ERROR)
			return;

		// Only the first main container in each group is switched; nested layouts sit inside its
		// two layouts and follow them.
		for (int index = 0; index < containers.size(); index++) {
			HashMap<Integer, ComponentSpec> map = containers.get(index);
			for (Map.Entry<Integer, ComponentSpec> entry : map.entrySet()) {
				ComponentSpec spec = entry.getValue();
				if (spec.isMainView()) {
					if (orientation == 1) {
						((View) spec.getData()).setVisibility(View.INVISIBLE);
						((View) spec.getExtra()).setVisibility(spec.isHidden() ? View.INVISIBLE : View.VISIBLE);
					} else {
						((View) spec.getData()).setVisibility(spec.isHidden() ? View.INVISIBLE : View.VISIBLE);
						((View) spec.getExtra()).setVisibility(View.INVISIBLE);
					}
					break;
				}
			}
		}

		// fixedElement stays null until a restore has applied a web-content spec, and then only
		// the groups are switched.
		if (fixedElement != null)
			applyWebViewLayout(fixedElement, orientation);
	}

	/**
	 * clearAll reaches the frame layout through the context, so it has to run before the context
	 * is dropped.
	 */
	public void destroy() {
		clearAll();
		webView = null;
		context = null;
	}

	/**
	 * Returns null for a null or empty path and for any path without RESOURCE_PREFIX; callers
	 * treat null as leaving the view's background or state image unchanged.
	 */
	public Drawable loadDrawable(String resPath) {
		Drawable drawable = null;
		if (resPath == null || resPath.equals("")) {
			return drawable;
		}
		if (resPath.contains(RESOURCE_PREFIX)) {
			drawable = loadAssetDrawable(resPath);
		}
		return drawable;
	}

	private final Drawable loadAssetDrawable(String resPath) {
		// names without a short extension are looked up as PNG files
		if (resPath.length() - resPath.lastIndexOf(".") > 5) {
			resPath += ".png";
		}
		String filePath = resPath.substring(RESOURCE_PREFIX.length());
		AssetManager assets = context.getAssets();
		Drawable drawable = null;
		InputStream in = null;
		// Fetched once and kept, so later loads reuse it.
		if (uiResourcePath.equals("")) {
			uiResourcePath = ((MDHybridActivity) context).getUIResourcePath();
		}
		String copyPath = uiResourcePath;
		// Adds a slash unless the folder already ends in one: ui gives ui/, and ui/ stays as it
		// is. An empty folder gets no slash, so the asset name is used alone.
		if (uiResourcePath.length() != (uiResourcePath.lastIndexOf("/") + 1)) {
			copyPath += "/";
		}
		try {
			in = assets.open(copyPath + filePath, AssetManager.ACCESS_BUFFER);
			if (in != null) {
				Bitmap tempBitmap = BitmapFactory.decodeStream(in);
				// The decoded bitmap goes through NinePatchConverter, whose drawable is returned.
				drawable = new NinePatchConverter().toDrawable(tempBitmap);
			}
		} catch (Exception e) {
			// Any failure, such as a missing asset, is logged, and null is returned.
			MDHCommon.LOG("Asset file is not exist : " + resPath);
		}
		return drawable;
	}

	/**
	 * Binds a touch handler that reports targetID, uiID and keyName to both views of a button.
	 * Live groups are searched first and then the queue, and only button specs are bound. The
	 * answer goes through the callback, and the method returns true whenever it does not throw.
	 */
	public boolean setCustomListener(String callbackId, final String targetID, final String uiID,
			final String keyName) {

		MDHCommon.LOG("MotionEvent.ACTION_setCustomListener : " + uiID);
		// the numeric id is the part after the last dot
		final int uiId = Integer.parseInt(uiID.substring(uiID.lastIndexOf(".") + 1));
		boolean found = false;
		for (int index = 0; index < containers.size(); index++) {
			HashMap<Integer, ComponentSpec> map = containers.get(index);
			if (map.containsKey(uiId)) {
				MDHCommon.LOG("MotionEvent.ACTION_UP1 : " + uiID);
				ComponentSpec spec = map.get(uiId);
				// A non-button id found in a group still ends this loop, and the queue is searched
				// next.
				if (TYPE_BUTTON == spec.uiCompType) {
					((WebEventButton) spec.getData()).bindTouchEvent(targetID, uiID, keyName);
					((WebEventButton) spec.getExtra()).bindTouchEvent(targetID, uiID, keyName);
					found = true;
					MDHCommon.LOG("MotionEvent.ACTION_UP2 : " + uiID);
				}
				break;
			}
		}

		if (found == true) {
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
			return true;
		}

		// Specs still in the queue are bound too, so a listener can be set before its element is
		// placed.
		for (int index = 0; index < elements.size(); index++) {
			ComponentSpec spec = elements.get(index);
			if (spec.getUiId() == uiId) {
				MDHCommon.LOG("MotionEvent.ACTION_UP3 : " + uiID);
				if (TYPE_BUTTON == spec.uiCompType) {
					((WebEventButton) spec.getData()).bindTouchEvent(targetID, uiID, keyName);
					((WebEventButton) spec.getExtra()).bindTouchEvent(targetID, uiID, keyName);
					found = true;
					MDHCommon.LOG("MotionEvent.ACTION_UP4 : " + uiID);
				}
				break;
			}
		}

		if (found == false) {
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeErrorResult(callbackId, Integer
					.toString(-10700)));
		} else {
			((MDHybridActivity.MDHWebView) webView).postLoadUrl(MDHCommon.makeSuccessResult(callbackId, "\"\""));
		}

		return true;
	}

	/**
	 * Replaces the asset folder; an empty value makes the next asset load fetch it from the
	 * activity again.
	 */
	public void setResourcePath(String _uiResourcePath) {
		uiResourcePath = _uiResourcePath;
	}

	/**
	 * Tears down all views and empties every collection: live groups, removed groups, pending ids
	 * and the queue. fixedElement and the state are left as they are.
	 */
	public void clearAll() {

		RelativeLayout frameLayout = ((MDHybridActivity) context).getFrameLayout();
		RelativeLayout mainView = null;
		RelativeLayout extraView = null;
		// Groups are removed from the end. The group being walked stays in containers until its
		// loop ends, so findElement can still find parents within it, and the null checks cover
		// parents whose views were dropped earlier in the same pass.
		for (int index = containers.size() - 1; index >= 0; index--) {
			HashMap<Integer, ComponentSpec> map = containers.get(index);
			for (Map.Entry<Integer, ComponentSpec> entry : map.entrySet()) {
				ComponentSpec parent = entry.getValue();
				if (parent.isMainView()) {
					mainView = (RelativeLayout) parent.getData();
					extraView = (RelativeLayout) parent.getExtra();
					frameLayout.removeView(mainView);
					frameLayout.removeView(extraView);
				} else {
					ComponentSpec grandParent = findElement(parent.getParentUiId());
					if (grandParent != null) {
						if (grandParent.getData() != null) {
							mainView = (RelativeLayout) grandParent.getData();
							mainView.removeView((View) parent.getData());
						}
						if (grandParent.getExtra() != null) {
							extraView = (RelativeLayout) grandParent.getExtra();
							extraView.removeView((View) parent.getExtra());
						}
					}
				}
				mainView = null;
				extraView = null;
				parent.setData(null);
				parent.setExtra(null);
			}
			map.clear();
			map = null;
			containers.remove(index);
		}

		// containers is already empty here, so findElement returns null, and only main containers
		// are taken off the frame layout in this loop.
		for (int index = removedContainers.size() - 1; index >= 0; index--) {
			HashMap<Integer, ComponentSpec> map = removedContainers.get(index);
			for (Map.Entry<Integer, ComponentSpec> entry : map.entrySet()) {
				ComponentSpec parent = entry.getValue();
				if (parent.isMainView()) {
					mainView = (RelativeLayout) parent.getData();
					extraView = (RelativeLayout) parent.getExtra();
					frameLayout.removeView(mainView);
					frameLayout.removeView(extraView);
				} else {
					ComponentSpec grandParent = findElement(parent.getParentUiId());
					if (grandParent != null) {
						if (grandParent.getData() != null) {
							mainView = (RelativeLayout) grandParent.getData();
							mainView.removeView((View) parent.getData());
						}
						if (grandParent.getExtra() != null) {
							extraView = (RelativeLayout) grandParent.getExtra();
							extraView.removeView((View) parent.getExtra());
						}
					}
				}
				mainView = null;
				extraView = null;
				parent.setData(null);
				parent.setExtra(null);
			}
			map.clear();
			map = null;
			removedContainers.remove(index);
		}

		pendingIds.clear();

		ComponentSpec spec = null;
		// Queued views are set GONE and their references dropped; they are not removed from any
		// parent here.
		for (int index = elements.size() - 1; index >= 0; index--) {
			if (index < 0)
				break;
			spec = elements.get(index);
			if (spec != null) {
				if (spec.getData() != null) {
					((View) spec.getData()).setVisibility(View.GONE);
					spec.setData(null);
				}
				if (spec.getExtra() != null) {
					((View) spec.getExtra()).setVisibility(View.GONE);
					spec.setExtra(null);
				}
			}
			elements.remove(index);
		}
	}

	public int hideElement(String callbackId, String options, boolean unused) {
		return 0;
	}

	// Moves every descendant of the given parent id from source into target
	private final void moveChildren(HashMap<Integer, ComponentSpec> source, HashMap<Integer, ComponentSpec> target,
			int parentUiId) {
		// Iterates over a copy of the values because the map is changed inside the loop.
		// Grandchildren already moved by the recursion are still in the copy, but they are skipped
		// because their parent id differs.
		for (ComponentSpec child : new ArrayList<ComponentSpec>(source.values())) {
			if (child.getParentUiId() == parentUiId) {
				target.put(child.getUiId(), child);
				// Only container children can have children of their own, so only they are
				// searched in turn.
				if (child.getUiType() == MODE_CONTAINER) {
					moveChildren(source, target, child.getUiId());
				}
				source.remove(child.getUiId());
			}
		}
	}

	/**
	 * Searches only live groups and returns the first spec with the id, or null; removed and
	 * queued specs are never found.
	 */
	private final ComponentSpec findElement(int uiId) {
		for (int index = 0; index < containers.size(); index++) {
			HashMap<Integer, ComponentSpec> map = containers.get(index);
			ComponentSpec spec = map.get(uiId);
			if (spec != null)
				return spec;
		}
		return null;
	}
}
