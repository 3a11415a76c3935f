/*
 * Robolectric tests of the long-press image menu: each test fakes a WebView hit test so the
 * activity builds its context menu, then fires an item and checks the result. The @Before starts
 * the local server, serves one PNG under two paths and the GIF bytes under a third, and empties
 * the shared off-main-thread log. Saving and sharing download in the background. The tests
 * therefore pump the main looper with TestServer.waitFor until a notification or started activity
 * shows up, then assert on files, broadcasts, toasts and intents.
 */
package com.solvorio.SLRCLUB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shadow records any WebView call made off the main thread, so a test can end by asserting
 * that none happened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UiThreadWebView.class)
public class ImageTest {
	/**
	 * Field initialisers run once per test, because JUnit 4 makes a new instance for each test
	 * method, so every test starts with a freshly set-up activity.
	 */
	SLRCLUB activity = Robolectric.buildActivity(SLRCLUB.class).setup().get();
	WebView page = (WebView) activity.findViewById(R.id.webview1);
	/**
	 * Saved images are expected directly in this folder, and shared ones in its temp subfolder.
	 */
	File folder = new File(Environment.getExternalStorageDirectory(), "SLRCLUB");
	String site;
	/**
	 * Kept as raw bytes so the saved file can be compared byte for byte, which proves it was
	 * written unconverted.
	 */
	byte[] gif = Base64.getDecoder().decode("R0lGODlhAQABAIAAAP8AAP///ywAAAAAAQABAAACAkQBADs=");

	@Before
	public void serveImages() throws Exception {
		// Only the first call creates the server, because the port is static; later calls just
		// return the same base address.
		site = TestServer.start();
		// The log is static and outlives tests, so it must be emptied before each one.
		UiThreadWebView.offMainThread.clear();
		// The path is relative to the working directory the tests run in.
		byte[] png = Files.readAllBytes(Paths.get("res/drawable/vignette_logo.png"));
		TestServer.serve("/pics/cat.png", "image/png", png);
		// A path without an extension lets the share test check that the downloaded file keeps the
		// bare last segment as its name.
		TestServer.serve("/pics/photo", "image/png", png);
		TestServer.serve("/pics/cat.gif", "image/gif", gif);
	}

	/** Long-presses the picture at the given address in page 0 and picks the context menu item. */
	ContextMenuBuilder longPress(int type, String picture) {
		// onCreateContextMenu decides from this faked hit test, so the type and address given here
		// choose which menu is built.
		shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(type, picture));
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, page, null);
		return menu;
	}

	@Test
	public void imageMenuOnlyForImages() {
		// SRC_IMAGE_ANCHOR_TYPE is an image inside a link; it gets the address as header and three
		// items in this order.
		ContextMenuBuilder menu = longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, site + "/pics/cat.png");
		assertEquals(site + "/pics/cat.png", menu.getHeaderTitle().toString());
		assertEquals("Save Image", menu.getItem(0).getTitle());
		assertEquals("Share Image", menu.getItem(1).getTitle());
		assertEquals("Share Url", menu.getItem(2).getTitle());
		// A plain link hit gives an empty menu.
		assertEquals(0, longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://other.example/").size());
	}

	@Test
	public void saveImageKeepsItAndTellsSo() throws Exception {
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Identifier 0 is the save action; the identifiers match the item positions checked above.
		longPress(WebView.HitTestResult.IMAGE_TYPE, site + "/pics/cat.gif").performIdentifierAction(0, 0);
		// waitFor polls up to 500 times with 20 ms sleeps (about 10 seconds) and never fails on
		// its own, so the next assertion reports a timeout.
		TestServer.waitFor(() -> shadowOf(notifications).getNotification(555) != null);
		assertNotNull(shadowOf(notifications).getNotification(555));

		// kept as it came, frames and all, under its own extension
		File[] saved = folder.listFiles((dir, name) -> name.matches("\\d+\\.gif"));
		// The name must be digits only plus the source's own .gif extension, and exactly one such
		// file may exist.
		assertEquals(1, saved.length);
		assertArrayEquals(gif, Files.readAllBytes(saved[0].toPath()));
		// The first broadcast sent must be the media scanner request for the saved file.
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
		assertEquals("ZZAL Saved", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Fires a share item, waits for the chooser the activity starts, and returns the ACTION_SEND
	 * intent wrapped inside it.
	 */
	Intent shared(int item, String picture) throws Exception {
		longPress(WebView.HitTestResult.IMAGE_TYPE, site + picture).performIdentifierAction(item, 0);
		Intent[] chooser = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda stores it in a
		// one-element array, which it may change because the array is effectively final.
		TestServer.waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void shareImageSendsTheDownloadedFile() throws Exception {
		// Identifier 1 shares the image itself.
		Intent send = shared(1, "/pics/photo");
		assertEquals("image/*", send.getType());
		// The download lands in temp under the address's last segment, here photo with no
		// extension.
		File file = new File(folder, "temp/photo");
		assertTrue(file.length() > 0);
		assertEquals(file, new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
	}

	@Test
	public void shareUrlSendsThePageAddress() throws Exception {
		// A page address is loaded first so the test can tell it from the image address; Share Url
		// must send the page's address.
		page.loadUrl("http://m.slrclub.com/v/free/12");
		Intent send = shared(2, "/pics/cat.png");
		assertEquals("text/*", send.getType());
		assertEquals("http://m.slrclub.com/v/free/12", send.getStringExtra(Intent.EXTRA_TEXT));
		// None of the WebView reads behind sharing may run off the main thread.
		assertEquals("[]", UiThreadWebView.offMainThread.toString());
	}
}
