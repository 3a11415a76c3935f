package com.solvorio.SLRCLUB;

import static org.junit.Assert.*;

import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void starts() {
		SLRCLUB a = Robolectric.setupActivity(SLRCLUB.class);
		WebView w = (WebView) a.findViewById(R.id.webview1);
		assertEquals("http://www.best-posts.example/slr1st.php", Shadows.shadowOf(w).getLastLoadedUrl());
	}
}
