/*
 * Stand-in for the WebView's page engine, part of the page host (see PageHost): Robolectric runs
 * no page script, so this shadow records every URL the app loads into a WebView, in order
 * (Robolectric's own shadow keeps only the last one). A page (any URL but javascript:) also gets a
 * history entry and, once the main looper runs, the client's onPageFinished, as the engine gives.
 * Registered in robolectric.properties.
 */
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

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
			new Handler(Looper.getMainLooper()).post(() -> {
				if (getWebViewClient() != null) {
					getWebViewClient().onPageFinished(view, url);
				}
			});
		}
	}
}
