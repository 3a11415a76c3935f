/*
 * Robolectric tests of startup and of the one-page and two-page gesture mode. Each start empties
 * the temp folder but keeps it, then loads the default or saved homee address into page 0 with
 * HelloWebViewClient; webview2 exists only in two-page mode. The gesture item toggles the
 * "gesturemode" preference between 1 and 2, loads a default address into page 1, adds
 * setting_home2 to the menu, and menu actions go to whichever page is shown.
 */
package com.solvorio.SLRCLUB;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.webkit.WebView;
import com.android.internal.view.menu.MenuBuilder;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Returns the last address loaded into the WebView with the given id.
	 */
	static String loaded(SLRCLUB activity, int webview) {
		return shadowOf((WebView) activity.findViewById(webview)).getLastLoadedUrl();
	}

	@Test
	public void startEmptiesTempAndLoadsHome() throws Exception {
		// A leftover file in temp must be gone after start.
		File temp = new File(Environment.getExternalStorageDirectory(), "SLRCLUB/temp");
		temp.mkdirs();
		File left = new File(temp, "left.png");
		left.createNewFile();

		SLRCLUB activity = Robolectric.buildActivity(SLRCLUB.class).setup().get();

		assertFalse(left.exists());
		assertTrue(temp.isDirectory());
		WebView page = (WebView) activity.findViewById(R.id.webview1);
		assertEquals("http://www.best-posts.example/slr1st.php", shadowOf(page).getLastLoadedUrl());
		assertEquals("HelloWebViewClient", shadowOf(page).getWebViewClient().getClass().getSimpleName());
		// One-page mode creates no second WebView.
		assertNull(activity.findViewById(R.id.webview2));

		// A saved homee is what the next started activity loads.
		RuntimeEnvironment.getApplication().getSharedPreferences("SLR", Context.MODE_PRIVATE).edit()
				.putString("homee", "http://m.slrclub.com/l/free").commit();
		assertEquals("http://m.slrclub.com/l/free", loaded(Robolectric.buildActivity(SLRCLUB.class).setup().get(), R.id.webview1));
	}

	@Test
	public void gestureSwitchesBetweenOneAndTwoPages() {
		SLRCLUB activity = Robolectric.buildActivity(SLRCLUB.class).setup().get();
		Menu menu = new MenuBuilder(activity);
		// The one-page menu has setting_home but not setting_home2.
		activity.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.setting_home));
		assertNull(menu.findItem(R.id.setting_home2));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.gesture));
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);

		// The default passed is 1, so reading 2 proves the value was written.
		assertEquals(2, activity.getSharedPreferences("SLR", Context.MODE_PRIVATE).getInt("gesturemode", 1));
		assertEquals("http://comment-hub.example/", loaded(activity, R.id.webview2));
		activity.onPrepareOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.setting_home2));
		// the page shown takes the menu's actions
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.slrlist));
		// Only page 1, the one shown, takes the action; page 0 keeps its home.
		assertEquals("http://m.slrclub.com/l/free", loaded(activity, R.id.webview2));
		assertEquals("http://www.best-posts.example/slr1st.php", loaded(activity, R.id.webview1));

		// back to one page from page 1: page 0 is shown and takes the menu's actions
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.gesture));
		// After switching back from page 1, page 0 is shown and takes the action.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.zzallist));
		assertEquals("http://v.pic-viewer.example/", loaded(activity, R.id.webview1));
		// The default passed is 2, so reading 1 proves the value was written.
		assertEquals(1, activity.getSharedPreferences("SLR", Context.MODE_PRIVATE).getInt("gesturemode", 2));
		activity.onPrepareOptionsMenu(menu);
		assertNull(menu.findItem(R.id.setting_home2));
	}
}
