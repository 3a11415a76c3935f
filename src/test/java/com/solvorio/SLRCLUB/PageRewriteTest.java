/*
 * Robolectric tests of how mobile posts are opened. When the rewrite is on, the activity fetches
 * the post's HTML in the background through the proxy that TestServer sets up, drops the ad
 * script, changes some mediam image paths to media, and loads the result with loadDataWithBaseURL.
 * A page served without a charset, or a missing page, is loaded by address instead. Menu items
 * switch the rewrite off and on, and the setting survives a restart.
 */
package com.solvorio.SLRCLUB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiThreadWebView.class)
public class PageRewriteTest {
	/**
	 * The request for this address reaches the local server because start sets the HTTP proxy
	 * properties.
	 */
	static final String POST = "http://m.slrclub.com/v/free/7";

	@Before
	public void servePages() throws Exception {
		// The returned base address is unused; only the proxy setup matters here.
		TestServer.start();
		UiThreadWebView.offMainThread.clear();
		// The body is EUC-KR encoded and holds an ad script, an image inside a paragraph, an image
		// on its own line and a percent-encoded file name.
		byte[] post = ("<script src=\"http://pagead2.googlesyndication.com/pagead/show_ads.js\"></script>\n"
				+ "<p>사진 <img src=\"http://img.slrclub.com/mediam/1.jpg\"></p>\n"
				+ "<img src=\"http://img.slrclub.com/mediam/2.jpg\">\n"
				+ "<img src=\"http://img.slrclub.com/mediam/%EC%82%AC.jpg\">\n").getBytes("EUC-KR");
		TestServer.serve("/v/free/7", "text/html; charset=euc-kr", post);
		// The same body under a second number, so a later follow is not to a post already loaded.
		TestServer.serve("/v/free/9", "text/html; charset=euc-kr", post);
		// No charset in the content type, which makes the app load by address.
		TestServer.serve("/v/free/8", "text/html", "<img src=\"http://img.slrclub.com/mediam/3.jpg\">\n".getBytes("EUC-KR"));
	}

	/** Follows a link to a post not yet loaded in page 0 and waits until it is loaded, by URL or as rewritten html. */
	static ShadowWebView follow(SLRCLUB activity, String url) throws Exception {
		WebView page = (WebView) activity.findViewById(R.id.webview1);
		ShadowWebView shadow = shadowOf(page);
		// The wait ends on a new load object, compared by identity, or once the target address is
		// the last one loaded; that is why the post must not already be loaded.
		ShadowWebView.LoadDataWithBaseURL before = shadow.getLastLoadDataWithBaseURL();
		shadow.getWebViewClient().shouldOverrideUrlLoading(page, url);
		TestServer.waitFor(() -> shadow.getLastLoadDataWithBaseURL() != before || url.equals(shadow.getLastLoadedUrl()));
		return shadow;
	}

	@Test
	public void mobilePostGetsPcImages() throws Exception {
		SLRCLUB activity = Robolectric.buildActivity(SLRCLUB.class).setup().get();
		ShadowWebView.LoadDataWithBaseURL rewritten = follow(activity, POST).getLastLoadDataWithBaseURL();

		assertEquals(POST, rewritten.baseUrl);
		// The paragraph image and the percent-encoded one are rewritten to media.
		assertTrue(rewritten.data.contains("<p>사진 <img src=\"http://img.slrclub.com/media/1.jpg\"></p>"));
		// The image on its own line keeps mediam.
		assertTrue(rewritten.data.contains("<img src=\"http://img.slrclub.com/mediam/2.jpg\">"));
		assertTrue(rewritten.data.contains("<img src=\"http://img.slrclub.com/media/%EC%82%AC.jpg\">"));
		assertFalse(rewritten.data.contains("show_ads.js"));
		assertEquals("이미지 PC 버젼 다운로드 적용 중", ShadowToast.getTextOfLatestToast());

		// The charset-less page is loaded by address, and the same rewritten load stays the last
		// one.
		ShadowWebView plain = follow(activity, "http://m.slrclub.com/v/free/8");
		assertEquals("http://m.slrclub.com/v/free/8", plain.getLastLoadedUrl());
		assertSame(rewritten, plain.getLastLoadDataWithBaseURL());
		assertEquals("http://m.slrclub.com/v/free/404", follow(activity, "http://m.slrclub.com/v/free/404").getLastLoadedUrl());
		assertEquals("[]", UiThreadWebView.offMainThread.toString());
	}

	@Test
	public void pcImageSettingSwitchesTheRewrite() throws Exception {
		SLRCLUB activity = Robolectric.buildActivity(SLRCLUB.class).setup().get();
		// With the rewrite off, the post loads by address and nothing goes through
		// loadDataWithBaseURL.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.setting_mediam_false));
		ShadowWebView page = follow(activity, POST);
		assertEquals(POST, page.getLastLoadedUrl());
		assertNull(page.getLastLoadDataWithBaseURL());

		// A new activity still has it off, so the setting is stored.
		SLRCLUB restarted = Robolectric.buildActivity(SLRCLUB.class).setup().get();
		page = follow(restarted, POST);
		assertEquals(POST, page.getLastLoadedUrl());
		assertNull(page.getLastLoadDataWithBaseURL());

		restarted.onOptionsItemSelected(new RoboMenuItem(R.id.setting_mediam_true));
		// The ninth post is used because POST is already the last loaded address, so following it
		// again would stop waiting at once.
		assertTrue(follow(restarted, "http://m.slrclub.com/v/free/9").getLastLoadDataWithBaseURL().data.contains("/media/1.jpg"));
	}
}
