/*
 * A Robolectric shadow that wraps four WebView methods: each records its own name into a static
 * list when it runs on a thread other than the main looper's, then hands over to the normal
 * shadow. Tests clear the list in @Before and end by asserting it prints as an empty list.
 */
package com.solvorio.SLRCLUB;

import android.os.Looper;
import android.webkit.WebView;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, noting each call that the app makes from another thread than the main one. */
@Implements(WebView.class)
public class UiThreadWebView extends ShadowWebView {
	/**
	 * Static, so it is shared across instances and tests and must be cleared; copy-on-write, so
	 * background threads can add while the test thread reads it.
	 */
	static final List<String> offMainThread = new CopyOnWriteArrayList<>();

	static void note(String call) {
		// Looper.myLooper() returns null on a thread without a looper, which also differs from the
		// main looper and gets recorded.
		if (Looper.myLooper() != Looper.getMainLooper())
			offMainThread.add(call);
	}

	@Implementation
	protected void loadUrl(String url, Map<String, String> headers) {
		note("loadUrl");
		super.loadUrl(url, headers);
	}

	@Implementation
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		note("loadDataWithBaseURL");
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Implementation
	protected String getUrl() {
		note("getUrl");
		return super.getUrl();
	}

	@Implementation
	protected WebView.HitTestResult getHitTestResult() {
		note("getHitTestResult");
		return super.getHitTestResult();
	}
}
