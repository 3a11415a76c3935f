/*
 * Robolectric tests of where the app's WebViewClient sends each address and of the open-on-PC
 * action. The tests call shouldOverrideUrlLoading directly, then read the page's last loaded
 * address or the next started activity to see whether an address was loaded, rewritten or handed
 * to another app. getNextStartedActivity removes what it returns, so a null result means nothing
 * new started since the last read.
 */
package com.solvorio.SLRCLUB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
	SLRCLUB activity = Robolectric.buildActivity(SLRCLUB.class).setup().get();
	WebView page = (WebView) activity.findViewById(R.id.webview1);
	WebViewClient client = shadowOf(page).getWebViewClient();
	ShadowActivity started = shadowOf(activity);

	@Test
	public void linksAreRoutedByAddress() {
		// An address with a toapp query is turned into a view.php address carrying the whole query
		// string, extra parameters included.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://dogdrip.example/toapp?uid=42"));
		assertEquals("http://www.app-works.example/project/dogdrip/view.php?uid=42", shadowOf(page).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(page, "http://dogdrip.example/toapp?uid=43&from=list"));
		assertEquals("http://www.app-works.example/project/dogdrip/view.php?uid=43&from=list", shadowOf(page).getLastLoadedUrl());
		// Without a ?uid= query the toapp address is loaded unchanged.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://dogdrip.example/toapp.html"));
		assertEquals("http://dogdrip.example/toapp.html", shadowOf(page).getLastLoadedUrl());

		// Other http addresses stay in the page and start no activity.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://other.example/page.html"));
		assertEquals("http://other.example/page.html", shadowOf(page).getLastLoadedUrl());
		assertNull(started.getNextStartedActivity());

		// A board list link with no= becomes the post view path built from the number and
		// everything after it, so page=2 is dropped and the text after 123 is kept.
		client.shouldOverrideUrlLoading(page, "http://m.slrclub.com/l/free?page=2&no=123&amp;x=1");
		assertEquals("http://m.slrclub.com/v/free/123&amp;x=1", shadowOf(page).getLastLoadedUrl());
		assertNull(started.getNextStartedActivity());

		// A video site's watch link opens outside the app through ACTION_VIEW.
		client.shouldOverrideUrlLoading(page, "http://m.youtube.com/watch?v=abc");
		Intent youtube = started.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		assertEquals("http://m.youtube.com/watch?v=abc", youtube.getDataString());

		assertTrue(client.shouldOverrideUrlLoading(page, "http://serviceapi.rmcnmv.naver.com/clip.mp4"));
		Intent video = started.getNextStartedActivity();
		assertEquals("video/*", video.getType());
		assertEquals("http://serviceapi.rmcnmv.naver.com/clip.mp4", video.getDataString());

		// A non-http scheme is opened as a browsable intent, and the page keeps the address it
		// last loaded.
		assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=app"));
		Intent other = started.getNextStartedActivity();
		assertEquals("market://details?id=app", other.getDataString());
		assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("http://m.slrclub.com/v/free/123&amp;x=1", shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * Loads an address, picks the viewzzal item, and returns the address handed to the browser, or
	 * null if nothing started.
	 */
	String pcAddressOf(String mobile) {
		page.loadUrl(mobile);
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.viewzzal));
		Intent browser = started.getNextStartedActivity();
		return browser == null ? null : browser.getDataString();
	}

	@Test
	public void postOpensOnPc() {
		// A mobile post path maps to the PC board address with the board as id and the number as
		// no.
		assertEquals("http://www.slrclub.com/bbs/vx2.php?id=free&no=123", pcAddressOf("http://m.slrclub.com/v/free/123"));
		// A trailing slash and query after the post number are dropped.
		assertEquals("http://www.slrclub.com/bbs/vx2.php?id=hot&no=9", pcAddressOf("http://m.slrclub.com/v/hot/9/?page=2"));
		// A PC post address is passed on unchanged.
		assertEquals("http://www.slrclub.com/bbs/vx2.php?id=free&no=5", pcAddressOf("http://www.slrclub.com/bbs/vx2.php?id=free&no=5"));

		// Off a post nothing starts, and a toast with its own view explains why.
		assertNull(pcAddressOf("http://other.example/"));
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals("아직은 모바일 게시물 내에서만 지원합니다. 목록이나 메인화면에서는 지원하지 않습니다.", text.getText().toString());

		page.loadUrl("http://m.slrclub.com/v/free/77");
		// The search key does the same as the viewzzal menu item.
		activity.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertEquals("http://www.slrclub.com/bbs/vx2.php?id=free&no=77", started.getNextStartedActivity().getDataString());
		// Following this video viewer link also opens the current post on PC.
		client.shouldOverrideUrlLoading(page, "http://videofarm.daum.net/controller/video/viewer/Video.html?vid=x");
		assertEquals("http://www.slrclub.com/bbs/vx2.php?id=free&no=77", started.getNextStartedActivity().getDataString());
	}
}
