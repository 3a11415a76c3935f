/*
 * Robolectric tests of the options menu and back key: each test selects items by id through
 * RoboMenuItem and checks the page's loaded address, the "SLR" preferences, started activities and
 * whether the activity finishes. The key "homee" holds page 0's home address and "second" holds
 * page 1's; which one a setting writes depends on the page shown.
 */
package com.solvorio.SLRCLUB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	SLRCLUB activity = Robolectric.buildActivity(SLRCLUB.class).setup().get();
	WebView page = (WebView) activity.findViewById(R.id.webview1);
	/**
	 * This is the preferences file the activity reads, so values written here change what it
	 * loads.
	 */
	SharedPreferences prefs = activity.getSharedPreferences("SLR", 0);

	void select(int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
	}

	@Test
	public void menuLoadsBoardsIntoTheCurrentPage() {
		// The list item loads a fixed address regardless of preferences.
		select(R.id.list);
		assertEquals("http://comment-hub.example/", shadowOf(page).getLastLoadedUrl());
		// commit writes at once, so the next selection already sees the new home.
		prefs.edit().putString("homee", "http://m.slrclub.com").commit();
		// The best item loads the stored homee address.
		select(R.id.best);
		assertEquals("http://m.slrclub.com", shadowOf(page).getLastLoadedUrl());

		// The write item opens the board in an outside app and leaves the page's address as it
		// was.
		select(R.id.write);
		assertEquals("http://m.slrclub.com/l/free", shadowOf(activity).getNextStartedActivity().getDataString());
		assertEquals("http://m.slrclub.com", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void settingsStoreEachPagesHome() {
		// setting_zzal both stores a fixed address as homee and loads it.
		select(R.id.setting_zzal);
		assertEquals("http://v.pic-viewer.example/", prefs.getString("homee", null));
		assertEquals("http://v.pic-viewer.example/", shadowOf(page).getLastLoadedUrl());
		page.loadUrl("http://m.slrclub.com/v/free/3");
		// setting_current stores whatever the page shows now.
		select(R.id.setting_current);
		assertEquals("http://m.slrclub.com/v/free/3", prefs.getString("homee", null));

		select(R.id.gesture);
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		WebView second = (WebView) activity.findViewById(R.id.webview2);
		// With page 1 shown, the setting writes "second" and loads into webview2, leaving homee
		// untouched.
		select(R.id.setting_zzaltalk2);
		assertEquals("http://t.pic-talk.example/slr/", prefs.getString("second", null));
		assertEquals("http://t.pic-talk.example/slr/", shadowOf(second).getLastLoadedUrl());
		assertEquals("http://m.slrclub.com/v/free/3", prefs.getString("homee", null));
	}

	@Test
	public void backGoesBackAndHeldBackOrExitLeaves() throws Exception {
		// When the page can go back, the back key steps back once instead of leaving.
		shadowOf(page).setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(activity.isFinishing());

		File shared = new File(Environment.getExternalStorageDirectory(), "SLRCLUB/temp/shared.png");
		shared.createNewFile();
		// A repeat count of 1 marks a held key; it finishes the activity and deletes files left in
		// temp.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		assertTrue(activity.isFinishing());
		assertFalse(shared.exists());

		// A second activity checks that the exit item does the same cleanup.
		SLRCLUB other = Robolectric.buildActivity(SLRCLUB.class).setup().get();
		shared.createNewFile();
		other.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
		assertTrue(other.isFinishing());
		assertFalse(shared.exists());
	}
}
