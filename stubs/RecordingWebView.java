/*
 * Stand-in for the WebView's page engine, part of the page host (see PageHost): Robolectric runs
 * no page script, so this shadow records every URL the app loads into a WebView, in order
 * (Robolectric's own shadow keeps only the last one). A page (any URL but javascript:) also gets a
 * history entry and, once the main looper runs, the client's onPageFinished, as the engine gives;
 * the view takes its size, focus and keys as a real engine gives them. Registered in
 * robolectric.properties.
 */
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	/** Every URL loaded into any WebView, oldest first; PageHost takes them out as it prints them. */
	public static final List<String> LOADED = new ArrayList<String>();

	@RealObject
	private WebView view;

	@Implementation
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		synchronized (LOADED) {
			LOADED.add(url);
		}
		super.loadUrl(url, additionalHttpHeaders);
		if (!url.startsWith("javascript:")) {
			pushEntryToHistory(url);
			// A real WebView calls the client's onPageStarted before onPageFinished; this stub
			// posts only onPageFinished, and only for URLs not starting with javascript:.
			new Handler(Looper.getMainLooper()).post(() -> {
				if (getWebViewClient() != null) {
					getWebViewClient().onPageFinished(view, url);
				}
			});
		}
	}

	/*
	 * Robolectric's page engine answers every view call with nothing, so the view got no size,
	 * focus or keys; a real engine hands these to the WebView's superclass, and so do these.
	 */
	@Implementation
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		asSuper("onMeasure", MethodType.methodType(void.class, int.class, int.class), widthMeasureSpec, heightMeasureSpec);
	}

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		return (Boolean) asSuper("setFrame", MethodType.methodType(boolean.class, int.class, int.class, int.class, int.class), left, top, right, bottom);
	}

	@Implementation
	protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		return (Boolean) asSuper("requestFocus", MethodType.methodType(boolean.class, int.class, Rect.class), direction, previouslyFocusedRect);
	}

	@Implementation
	protected View findFocus() {
		return (View) asSuper("findFocus", MethodType.methodType(View.class));
	}

	@Implementation
	protected boolean dispatchKeyEvent(KeyEvent event) {
		return (Boolean) asSuper("dispatchKeyEvent", MethodType.methodType(boolean.class, KeyEvent.class), event);
	}

	private Object asSuper(String name, MethodType type, Object... args) {
		try {
			return MethodHandles.privateLookupIn(WebView.class, MethodHandles.lookup())
					.findSpecial(AbsoluteLayout.class, name, type, WebView.class).bindTo(realView).invokeWithArguments(args);
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}
}
