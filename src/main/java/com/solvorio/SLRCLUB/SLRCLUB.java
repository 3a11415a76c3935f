/*
 * Shows one or two WebViews in a ViewPager for browsing board pages. Each page has a start URL
 * that the user can set, a long-press menu to save or share images, and a command that opens the
 * desktop view of the current post. The adapter builds each page's WebView, sometimes with an ad
 * banner. onPageSelected stores the visible index in mpagenumber, and most methods read it to pick
 * mWebView (0) or mWebView2 (1). Link taps go through HelloWebViewClient, which rewrites some
 * URLs, hands non-http links to other apps and sends mobile-board pages to DownloadSLRHtml.
 * Settings live in the private "SLR" preferences, and images go under the SLRCLUB folder on
 * external storage, whose temp subfolder is emptied on start and on exit.
 */
package com.solvorio.SLRCLUB;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Browser;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Random;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("NewApi") public class SLRCLUB extends Activity {
/**
 * When true, DownloadSLRHtml rewrites mediam to media on some lines; the value is read from and
 * saved to the mediamboolean preference.
 */
private boolean mmediam=true;
private boolean newflag=false;
/**
 * Set only when page 0 is built with its ad layout; page 1 then uses its ad layout as well, and
 * nothing in the class sets it back to false.
 */
private boolean adflag=false;
private AdView adView=null;	
private AdView firstadView=null;
private ViewPager mPager;
private WebView mWebView;
/**
 * Base URL of the last page shown from rewritten HTML, or null after a plain load; GotoPC falls
 * back to it when the WebView reports about:blank.
 */
private URL mURL=null;
/**
 * Created on the main thread in onCreate, so runnables posted to it from the download thread run
 * on the UI thread.
 */
Handler mHandler;
private Runnable mRunnable;
/**
 * Index of the selected pager page; callers branch on 0 for mWebView and 1 for mWebView2 and have
 * no branch for other values.
 */
private int mpagenumber;
/**
 * Text of the last downloaded page, written from the download thread.
 */
String htmlString ;
private int dogdripUID;//도그드립
/**
 * Number of pager pages, 1 or 2; the adapter's getCount returns it, and it is saved under the
 * gesturemode preference.
 */
private int gesturemode=1;
/**
 * Seeded from the clock; instantiateItem draws from it to decide whether page 0 gets the ad
 * layout.
 */
Random AdControl=new Random(System.currentTimeMillis());
private WebView mWebView2;
/**
 * Reads the mediam flag, creates the handler and the ad runnable, makes the storage folders,
 * empties temp, then sets up the pager with gesturemode pages.
 */
@Override
public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	newflag=false;
	SharedPreferences prefd = getSharedPreferences("SLR", MODE_PRIVATE);
	setContentView(R.layout.main);
	
	
	
	mmediam = prefd.getBoolean("mediamboolean", true);
	
	// handleMessage only calls super, so the empty message sent after a download has no further
	// effect.
	mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};

	// Wraps showad so that it can be posted to mHandler.
	mRunnable=new Runnable() {
		@Override
		public void run() {
			showad();
	        }
	};
	
	if(!newflag)
	{
    String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SLRCLUB";
    //연페이지 이미지 캐쉬위치를 SDCARD Root로 잡습니다.
    File file = new File(path);
    if(!file.exists()) file.mkdirs();
    
    
    // Share Image writes its copies into this folder, and cleartemp empties it.
    path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/SLRCLUB/temp";
    File file1 = new File(path);
    if(!file1.exists()) file1.mkdirs();

	
    //롱프레스 머스트 클리어 템프
    cleartemp();
    
    
    SharedPreferences pref = getSharedPreferences("SLR", MODE_PRIVATE);
    // Must be read before the adapter is set, because getCount returns this value.
    gesturemode=pref.getInt("gesturemode", 1);
       
    setContentView(R.layout.main);
    mPager = (ViewPager)findViewById(R.id.pager);
    mPager.setAdapter(new PagerAdapterClass(SLRCLUB.this));
    // Only page selection is acted on: the new index goes into mpagenumber, which the menu, key
    // and link handlers all read.
    mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
   		mpagenumber=position;
		}
	});
	}
}

/**
 * Deletes the files directly inside temp. If the folder is missing, listFiles returns null and the
 * resulting exception is swallowed, as is any other failure.
 */
public void cleartemp() {
    try{
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/SLRCLUB/temp");
        File[] flist = file.listFiles();
        for(int i=0; i<flist.length; i++){
            flist[i].delete();
        }

        
    }catch(Exception ee){}

  }

/**
 * Loads the up animation and attaches a listener whose callbacks are all empty; the animation is
 * not started here.
 */
private void showad()
{
		final Animation ups=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.up);
        ups.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
       	
		
}
/**
 * Loads the down animation with empty callbacks, then shows the custom toast with the message
 * below.
 */
private void hidead()
{
	final Animation down=AnimationUtils.loadAnimation(getApplicationContext(),R.anim.down);
    down.setAnimationListener(new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			 
		}
	});
   
	 jin_toast("10분간 광고가 사라집니다.");
	
	
}



/**
 * Builds the long-press menu for the visible WebView. Items appear only when the hit is an image
 * or an image inside a link, and the menu is titled with the image URL from getExtra.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuinfo) {
   WebView.HitTestResult result=null;
   
   if(mpagenumber==0)
   {
    result= mWebView.getHitTestResult();
   }
   else if(mpagenumber==1)
   {
	   result= mWebView2.getHitTestResult();
   }
   
    // All three items share this handler, which starts SaveImage with the tapped item; SaveImage
    // then branches on the item id.
    MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
          public boolean onMenuItemClick(MenuItem item) {
        	  new SaveImage().execute(item);
                    return true;    
                 }
        };       
    if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
       {
        menu.setHeaderTitle(result.getExtra());
       
        menu.add(0, ID_SAVEIMAGE, 0, "Save Image").setOnMenuItemClickListener(handler);
        menu.add(0, ID_SHAREIMAGE, 1, "Share Image").setOnMenuItemClickListener(handler);
        menu.add(0, ID_SHAREURL, 2, "Share Url").setOnMenuItemClickListener(handler);
       }
       
   }

/**
 * Item ids given to the context menu and compared again in SaveImage.doInBackground.
 */
private static final int ID_SAVEIMAGE=0;
private static final int ID_SHAREIMAGE=1;
private static final int ID_SHAREURL=2;
/**
 * Builds pager pages on demand: position 0 holds mWebView and position 1 holds mWebView2, and each
 * loads its start URL from preferences.
 */
private class PagerAdapterClass extends PagerAdapter {
	private LayoutInflater mInflater;
	public PagerAdapterClass(Context c) {
		super();
		mInflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A gesturemode of 1 shows only page 0, and 2 adds page 1; after a change,
		// notifyDataSetChanged makes the pager read this again.
		return gesturemode;
	}
	@SuppressLint({ "NewApi", "NewApi" }) @Override
	public Object instantiateItem(View pager, int position) {
		View v = null;
		
		SharedPreferences pref = getSharedPreferences("SLR", MODE_PRIVATE);
		
		// The first draw is thrown away. The second draw picks the ad layout when it is above 0.5,
		// so about half of page 0 builds show a banner.
		AdControl.nextFloat();
		if(position==0)
		{
			if(AdControl.nextFloat()>0.5){
				v = mInflater.inflate(R.layout.inflate_one_ad,null);
				firstadView=(AdView) v.findViewById(R.id.firstadView);
				AdRequest adRequest=new AdRequest.Builder().build();
				firstadView.loadAd(adRequest);
				adflag=true;
			}
			else
			{
				v = mInflater.inflate(R.layout.inflate_one,null);
			}
			// Both page 0 layouts must contain webview1, because it is looked up the same way
			// whichever one was inflated.
			mWebView = (WebView) v.findViewById(R.id.webview1);
			
			   mWebView.getSettings().setJavaScriptEnabled(true);
			   // EUC-KR is the fallback encoding for pages that declare none; the download thread
			   // decodes with the same charset.
			   mWebView.getSettings().setDefaultTextEncodingName("EUC-KR");
			   mWebView.getSettings().setLoadsImagesAutomatically(true);
			   mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			   mWebView.getSettings().setAllowFileAccess(true);
			   mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			   mWebView.getSettings().setSupportZoom(true);
			   mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			   mWebView.getSettings().setSupportMultipleWindows(false);
			   mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			   mWebView.getSettings().setAppCacheEnabled(true);
			    mWebView.getSettings().setAppCachePath("");
			    // 1024 * 1024 * 5 = 5,242,880 bytes of app cache.
			    mWebView.getSettings().setAppCacheMaxSize(1024*1024*5);
			   mWebView.getSettings().setBuiltInZoomControls(true);
			   mWebView.getSettings().setLoadWithOverviewMode(true);
			   mWebView.getSettings().setUseWideViewPort(true);
			   // The on-screen zoom buttons are hidden only on API 16 and up; pinch zoom stays
			   // enabled.
			   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		       {
				   mWebView.getSettings().setDisplayZoomControls(false);
		       }
			   mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			
			   // The start URL comes from the homee preference, which the setting_* menu items
			   // write.
			   mWebView.loadUrl(pref.getString("homee", "http://www.best-posts.example/slr1st.php"));
			   mWebView.setWebViewClient(new HelloWebViewClient());
			   
			   // Each override only defers to the default behaviour.
			   mWebView.setWebChromeClient(new WebChromeClient() {
				   @Override
				   public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
					   return super.onJsAlert(view, url, message, result);
				   }

				   @Override
				   public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
					   return super.onCreateWindow(view, dialog, userGesture, resultMsg);
				   }
				   
				   @Override
				   public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
					   return super.onJsConfirm(view, url, message, result);
				   }  
			   });
			   
			   
			   // Registering lets a long press on this view reach onCreateContextMenu.
			   registerForContextMenu(mWebView);
		}
		else if(position==1)
		{
			// Page 1 follows page 0's random choice through adflag.
			if(adflag)
			{
				v = mInflater.inflate(R.layout.inflate_two_ad,null);
				adView=(AdView) v.findViewById(R.id.adView);
				AdRequest adRequest=new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				
			}
			else
			{
				v = mInflater.inflate(R.layout.inflate_two,null);
			}
			
			// Both page 1 layouts must contain webview2.
			mWebView2 = (WebView) v.findViewById(R.id.webview2);
			
			   mWebView2.getSettings().setJavaScriptEnabled(true);
			   mWebView2.getSettings().setLoadsImagesAutomatically(true);
			   mWebView2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			   mWebView2.getSettings().setDefaultTextEncodingName("EUC-KR");
			   mWebView2.getSettings().setSupportZoom(true);
			   mWebView2.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			   mWebView2.getSettings().setPluginState(WebSettings.PluginState.ON);
			   mWebView2.getSettings().setSupportMultipleWindows(false);
			   mWebView2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			   mWebView2.getSettings().setBuiltInZoomControls(true);
			   mWebView2.getSettings().setAppCacheEnabled(true);
			    mWebView2.getSettings().setAppCachePath("");
			    mWebView2.getSettings().setAppCacheMaxSize(1024*1024*5);
			    mWebView2.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			    mWebView2.getSettings().setLoadWithOverviewMode(true);
			    mWebView2.getSettings().setUseWideViewPort(true);
			   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
		       {
				   mWebView2.getSettings().setDisplayZoomControls(false);
		       }
			   
			   // The start URL comes from the second preference, which the *2 settings items
			   // write.
			   mWebView2.loadUrl(pref.getString("second", "http://comment-hub.example/"));
			   mWebView2.setWebViewClient(new HelloWebViewClient());
			   
			   mWebView2.setWebChromeClient(new WebChromeClient() {
				   @Override
				   public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
					   return super.onJsAlert(view, url, message, result);
				   }

				   @Override
				   public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
					   return super.onCreateWindow(view, dialog, userGesture, resultMsg);
				   }
				   
				   @Override
				   public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
					   return super.onJsConfirm(view, url, message, result);
				   }  
			   });

			   
			   registerForContextMenu(mWebView2);
		}
	
	    ((ViewPager) pager).addView(v, 0);
		return v;
	}
	@Override
	public void destroyItem(View pager, int position, Object view) {
		((ViewPager) pager).removeView((View) view);
	}
	@Override
	public boolean isViewFromObject(View pager, Object obj) {
		return pager == obj;
	}
	/**
	 * No pager state is kept, so after recreation the pages are rebuilt and reload from
	 * preferences.
	 */
	@Override 
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }
    @Override 
    public Parcelable saveState() {
        return null;
    }
	@Override 
    public void startUpdate(View arg0) {
    }
	@Override 
    public void finishUpdate(View arg0) {
    }
}
/**
 * Maps 0 and 1 to the same pager index and any other value to index 2.
 */
private void setCurrentInflateItem(int type) {
    if(type == 0){
        mPager.setCurrentItem(0);
    }else if(type == 1){
        mPager.setCurrentItem(1);
    }else{
        mPager.setCurrentItem(2);
    }

    
}

/**
 * Decides for each link tap in either WebView whether the app handles it; returning true stops the
 * WebView from loading the URL itself.
 */
private class HelloWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
    
    	boolean flag=true;
        
    	// A tap on this video host opens the desktop post instead; flag stays true, so the tapped
    	// URL itself is not loaded.
    	if(url.contains("videofarm.daum.net"))
   	 	{
   		 GotoPC();
   	 	}
	    else if(url.contains("toapp") && url.contains("uid="))
	    {
	    	// For example, a link ending in toapp?uid=123&x=1 is cut to uid=123&x=1, which is
	    	// appended to the view script base; the visible page then loads the result.
	    	int front=url.indexOf("uid");
			url=url.substring(front);
			
	    	String base="http://www.app-works.example/project/dogdrip/view.php?";
	    	base=base.concat(url);
	    	
    		
	    	if(mpagenumber==0)
	    		mWebView.loadUrl(base);
	    	else if(mpagenumber==1)
	    		mWebView2.loadUrl(base);
	    	
	    	// Parses the uid. From uid=123&x=1, indexOf('=')+1 is 4, leaving 123&x=1, and the part
	    	// before the first & gives 123; the field briefly holds the index before it holds the
	    	// id.
	    	dogdripUID=url.indexOf("=")+1;
	    	url=url.substring(dogdripUID);
	    	dogdripUID=Integer.valueOf(url.split("&")[0]);
	    	
	    }
    	else if(url.contains("/video.nmv.naver.com/") || url.contains("serviceapi.rmcnmv.naver.com"))
    	{
    		// flag starts false so that if no app can play the video, the WebView loads it itself;
    		// it becomes true once an outside player starts.
    		flag=false;
    		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			intent.setDataAndType(Uri.parse(url), "video/*");
			try{
				
				startActivity(intent);
				flag=true;
			}
			catch (ActivityNotFoundException e){}
    		
    	}
	    else if(url.contains("m.youtube.com/watch?"))
	    {
	    	// Handed to whichever app handles the link; the WebView does not load it.
	    	Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
	    	startActivity(intent);
	    }
    	else
    	{
    		if(url.contains("m.slrclub.com/l/free"))
    		{
    			if(url.contains("no="))
    			{
    				if(url.contains("amp"))
    				{
    			    	// A list link with no= and amp becomes a view link. For example,
    			    	// ...?no=456&amp;p=2 leaves 456&amp;p=2, which is appended to the view
    			    	// base. The method returns at once, so the handling below is skipped.
    			    	int front=url.indexOf("no=");
    			    	url=url.substring(front+3);
    			    	
    			    	String base="http://m.slrclub.com/v/free/";
    			    	base=base.concat(url);
    			    	
    		    		if(mpagenumber==0)
    		    			mWebView.loadUrl(base);
    		    		else if(mpagenumber==1)
    		    			mWebView2.loadUrl(base);
    		    		return true;
    				}	
    				
    			}
    		}
    		
    		if(url.startsWith("http://m.slrclub"))
    		{
    			DownloadSLRHtml(url);
    		}
    		else if(url.startsWith("http://"))
    			view.loadUrl(url);
    		else
    		{
    			flag=false;
    		        Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
    				intent.addCategory(Intent.CATEGORY_BROWSABLE);
    				intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
    				try{
    					
    					startActivity(intent);
    					flag=true;
    				}
    				catch (ActivityNotFoundException e){}
    			
    		}
    	}
			
			
        return flag;
    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
      
    }

    
    
}
private Cookie mCookie;


/**
 * Fetches a page on a new thread, cuts two ad strings from it and may rewrite mediam. It then
 * posts back to the UI thread to show either the rewritten HTML or the plain URL.
 */
private void DownloadSLRHtml(final String URL_FOR_WEBVIEW)
{
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			HttpURLConnection conn = null;
        	URL url=null;
    		try {
    			url = new URL(URL_FOR_WEBVIEW);
    		} catch (MalformedURLException e1) {
    		e1.printStackTrace();
    		}
    		StringBuilder html = new StringBuilder();
    		
    		// Only non-https URLs get a connection. For https, conn stays null, html stays empty
    		// and counter stays 0, so the UI step falls back to loadUrl.
    		if (!url.getProtocol().toLowerCase().equals("https")) {
    		    try {
    		    	
    		    conn = (HttpURLConnection) url.openConnection();
    		    } catch (IOException e) {
    		    e.printStackTrace();
    		    }
    		}
			
			int counter=0;
			
			
			if (conn != null) {
			    // Only the connect phase is limited, to 10,000 ms; no read timeout is set.
			    conn.setConnectTimeout(10000);
			    conn.setUseCaches(false);
			    try {
				    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					    // Decoded as EUC-KR so that Hangul is already correct text when the line
					    // test below checks for it.
					    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(),"euc-kr"));
					    for (;;) {
					    	String line = br.readLine();
					    	if (line == null)
					    		break;
					    	// Ad strings are cut from each line before the line is kept.
					    	if(line.contains("ca-pub-XXXXXXXXXXXXXXX"))
					    		line=line.replace("ca-pub-XXXXXXXXXXXXXXXX","");
					    	if(line.contains("http://pagead2.googlesyndication.com/pagead/show_ads.js"))
					    		line=line.replace("http://pagead2.googlesyndication.com/pagead/show_ads.js","");
					    	// With the flag on, a line containing mediam is rewritten to media
					    	// only if it also holds Hangul syllables or jamo, or a percent sign;
					    	// counter records how many lines changed.
					    	if(mmediam && line.contains("mediam"))
							{
				    			if(line.matches(".*[ㄱ-ㅎㅏ-ㅣ가-힣]+.*") || line.contains("%"))
				    			{
									 System.out.println("한글포함");
									 line=line.replace("mediam","media");
									 counter++;
				    			}
							}
					    	// readLine drops line endings, so a newline is added back to keep the
					    	// markup's line structure.
					    	html.append(line + '\n');
					    	
					    }
					    br.close();
				    
				    
				    	mHandler.sendEmptyMessage(0);
				    }
			    } catch (UnsupportedEncodingException e) {
			    e.printStackTrace();
			    } catch (IOException e) {
			    e.printStackTrace();
			    }
			    conn.disconnect();
			}
			// Copied into finals so the posted runnable can read them; the page text is also kept
			// in htmlString.
			htmlString = html.toString();
			final URL pageURL = url;
			final int changed = counter;
			final String pageHtml = htmlString;
			// Runs on the main thread because mHandler was created there, and WebView calls have
			// to happen on that thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
			SharedPreferences pref = getSharedPreferences("SLR", MODE_PRIVATE);
			String theme=pref.getString("theme", "white");
			// A theme preference containing gray paints mWebView2's background gray, whichever
			// page is active.
			if(theme.contains("gray"))
			{
				mWebView2.setBackgroundColor(Color.GRAY);
			}
			
			
			// If at least one line was rewritten, the page is shown from the modified text, with
			// the original URL as base so relative links and images resolve. mURL keeps that URL
			// because the WebView then reports about:blank.
			if(changed>0)
			{
				Toast.makeText(SLRCLUB.this, "이미지 PC 버젼 다운로드 적용 중", Toast.LENGTH_SHORT).show();
				
			
			// mpagenumber is read when this runs, so a page swipe during the download sends the
			// result to the newly selected page.
			if(mpagenumber==0)
				mWebView.loadDataWithBaseURL(URL_FOR_WEBVIEW,pageHtml,"text/html","utf-8",null);
			else if(mpagenumber==1)
				mWebView2.loadDataWithBaseURL(URL_FOR_WEBVIEW,pageHtml,"text/html","utf-8",null);
	    	mURL = pageURL;
			}
			else
			{
				// With no rewrites, the URL is loaded normally and mURL is cleared so that GotoPC
				// uses the WebView's own URL.
				if(mpagenumber==0)
					mWebView.loadUrl(URL_FOR_WEBVIEW);
				else if(mpagenumber==1)
					mWebView2.loadUrl(URL_FOR_WEBVIEW);
				
				mURL=null;
			}
				}
			});

        }
	}).start();
    
    
}


/**
 * Saves or shares the long-pressed image, or shares the page URL, depending on which context item
 * started the task.
 */
public class SaveImage extends AsyncTask<MenuItem, String, Integer> {

	@Override
	protected void onProgressUpdate(String... progress) {
     // Reached through publishProgress after a save, and runs on the UI thread.
     Toast.makeText(getApplicationContext(), "ZZAL Saved", Toast.LENGTH_SHORT).show();
	}

    private WebView.HitTestResult mTestResult = null;
    private String zzalURL = "";

    /**
     * Captures the hit result and the page URL on the UI thread before the background step reads
     * them.
     */
    @Override
    protected void onPreExecute() {
            if(mpagenumber==0)
            {
          	  mTestResult = mWebView.getHitTestResult();
          	  zzalURL = mWebView.getUrl();
            }
            else  if(mpagenumber==1)
            {
          	  mTestResult = mWebView2.getHitTestResult();
          	  zzalURL = mWebView2.getUrl();
            }
    }

    @Override
    protected Integer doInBackground(MenuItem... items) {
          MenuItem localItem = items[0];
          
          String filename="temp";

          // This request's response entity is never read; the image bytes come from a second fetch
          // through URL.getContent below.
          HttpClient httpclient = new DefaultHttpClient();
          HttpGet httpget = new HttpGet(mTestResult.getExtra());
          try {
                httpclient.execute(httpget).getEntity();
                URL myFileUrl = new URL(mTestResult.getExtra());
                InputStream is = (InputStream) myFileUrl.getContent();
                byte[] buffer = new byte[8192]; 
                int bytesRead;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                while ((bytesRead = is.read(buffer)) != -1) {
                     output.write(buffer, 0, bytesRead);
                }
                is.close();
                // The decoded bitmap is used only for the notification picture.
                Bitmap bm = BitmapFactory.decodeByteArray(output.toByteArray(), 0, output.toByteArray().length);
                
               
                
                Calendar calendar = Calendar.getInstance();
                
              
    		 	 // getFile returns the path plus the query, and everything from the last slash is
    		 	 // kept. For example, /img/photo.jpg?w=1 becomes /photo.jpg?w=1, which contains
    		 	 // .jpg and is renamed to the millisecond clock plus .jpg, such as 123456.jpg.
    		 	 filename = myFileUrl.getFile();
                 int index= filename.lastIndexOf("/");
    		     if(index >=0)
    		    	filename= filename.substring(index);
                if(filename.contains(".jpg"))
                {
                	   filename=String.valueOf(calendar.getTimeInMillis())+".jpg";
                }
                else if(filename.contains(".gif"))
                {
                       filename=String.valueOf(calendar.getTimeInMillis())+".gif";
                }
                else if(filename.contains(".png"))
                {
                       filename=String.valueOf(calendar.getTimeInMillis())+".png";
                }
                else if(filename.contains(".jpeg"))
                {
                       filename=String.valueOf(calendar.getTimeInMillis())+".jpeg";
                }
                else if(filename.contains(".bmp"))
                {
                       filename=String.valueOf(calendar.getTimeInMillis())+".bmp";
                }
              
                // Names without a known extension keep their original segment, leading slash
                // included, and have brackets and spaces removed here.
                if(filename.contains("["))
                {
               	 filename=filename.replace("[", "");
                }
                
                if(filename.contains("]"))
                {
               	 filename=filename.replaceAll("]", "");
                }
                
                if(filename.contains(" "))
                {
               	 filename=filename.replaceAll(" ", "");
                }
   
                  
                   
   			File copyFile = null;
   			
   			// Save Image writes to the SLRCLUB folder and Share Image to its temp folder. For
   			// Share Url, copyFile stays null, so the write below throws and is caught, and only
   			// the URL share runs.
   			if(localItem.getItemId() == ID_SAVEIMAGE)
   			{
   				copyFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/SLRCLUB/", filename);
   			}
   			else if(localItem.getItemId() == ID_SHAREIMAGE)
   			{
   				copyFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/SLRCLUB/temp/", filename);
   			}
    		 
    		 OutputStream out = null;
    		 try {
    			 copyFile.createNewFile();
    			 out = new FileOutputStream(copyFile);
    			 output.writeTo(out);
    			 
    		 } catch (Exception e) {
    			 e.printStackTrace();
    		 } finally {
    			 try {
    			 out.close();
    			 } catch (Exception e) {
    			 e.printStackTrace();
    			 }
    		 }
   			if(localItem.getItemId() == ID_SAVEIMAGE)
   			{
	   			 // Asks the media scanner to index the new file so that gallery apps list it.
	   			 SLRCLUB.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
	         	            Uri.parse("file://"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/SLRCLUB/"+filename)));
	   			publishProgress("saved");
	   			
	            
	            
		   		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		           // Tapping the notification opens the saved file in any image viewer.
		           PendingIntent i=PendingIntent.getActivity(getApplicationContext(), 0,new Intent(android.content.Intent.ACTION_VIEW).setDataAndType(Uri.parse("file://"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/SLRCLUB/"+filename), "image/*"),0);     
		        
		           // Below API 16, a save shows only the toast and no notification.
		           if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		           {
			           Notification n = new Notification.BigPictureStyle(new Notification.Builder(getApplicationContext())
		           		.setContentTitle("SLRCLUB")
		           		.setContentText("ZZAL Saved ㄷㄷㄷ")
		           		.setSmallIcon(R.drawable.vignette)
		           		.setLargeIcon(bm)
		           		.setContentIntent(i)
		           		.setTicker("SLRCLUB - ZZAL SAVED ㄷㄷㄷ")
		           		)
		           		.bigPicture(bm)
		           		 .setBigContentTitle("아...아닙니다.")
		                 .setSummaryText("SLRCLUB - ZZAL Saved")
		           		.build();
		           
					   n.flags |= Notification.FLAG_AUTO_CANCEL; 
					   // The id is fixed at 555, so each save replaces the previous notification;
					   // auto-cancel removes it when tapped.
					   notificationManager.notify(555,n);
				   	
			    }
   			}
   			else if(localItem.getItemId() == ID_SHAREIMAGE)
   			{
   				final Intent shareI = new Intent();
       			shareI.setAction(Intent.ACTION_SEND); 
       			// Points at the temp copy, which cleartemp deletes on the next start or exit.
       			shareI.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/SLRCLUB/temp/"+filename));
       			shareI.setType("image/*");
       			startActivity(Intent.createChooser(shareI,getResources().getString(R.string.app_name)));
   				
   			}
   			else if(localItem.getItemId() == ID_SHAREURL)
   			{
   				final Intent shareI2 = new Intent();
      			shareI2.setAction(Intent.ACTION_SEND); 
      			// Shares the page URL captured in onPreExecute, not the image URL.
      			shareI2.putExtra(Intent.EXTRA_TEXT, zzalURL);
      			shareI2.setType("text/*");
      			startActivity(Intent.createChooser(shareI2,getResources().getString(R.string.app_name)));
   			}
   			
   			

          } catch (ClientProtocolException e) {
                e.printStackTrace();
          } catch (IOException e) {
                e.printStackTrace();
          }
          // The result is always null, and no onPostExecute is defined.
          return null;
    }
}


@Override
public void onDestroy() {
	super.onDestroy();
	
}


@Override
public void onConfigurationChanged(Configuration newConfig) {
	 	super.onConfigurationChanged(newConfig);
}

@Override
@SuppressLint("NewApi") 
public boolean onCreateOptionsMenu(Menu menu) {
	// The menu resource follows gesturemode: viewzzal1 for one page and viewzzal2 for two; any
	// other value inflates nothing.
	MenuInflater inflater = getMenuInflater();
	
	if(gesturemode==1)
		inflater.inflate(R.menu.viewzzal1, menu);
	else if(gesturemode==2)
		inflater.inflate(R.menu.viewzzal2, menu);
	
    return true;
}

@Override
public boolean onPrepareOptionsMenu(Menu menu) {
	// Clearing and inflating again each time the menu opens makes a gesture toggle take effect
	// without a restart.
	menu.clear();
	MenuInflater inflater = getMenuInflater();
	if(gesturemode==1)
		inflater.inflate(R.menu.viewzzal1, menu);
	else if(gesturemode==2)
		inflater.inflate(R.menu.viewzzal2, menu);
	return true;
}

private NotificationManager nm = null;

/**
 * Shows the given text in a custom toast layout with a fixed image, centred vertically.
 */
public void jin_toast(String jin_text)
{
	LayoutInflater inflater = getLayoutInflater();
	View layout = inflater.inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast));

	ImageView image = (ImageView) layout.findViewById(R.id.droid_comic_viewer);
	image.setImageResource(R.drawable.vignette_logo);
	TextView text = (TextView) layout.findViewById(R.id.text);
	text.setText(jin_text);

	Toast toast = new Toast(SLRCLUB.this);
	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	toast.setDuration(100);
	toast.setView(layout);
	toast.show();
}
/**
 * Opens the desktop version of the current post in an outside app by turning the page URL into a
 * vx2.php query.
 */
public void GotoPC()
{
	String zzalURL="";
	if(mpagenumber==0)
		zzalURL = mWebView.getUrl();
	else if(mpagenumber==1)
		{
		zzalURL = mWebView2.getUrl();
		
		}
	
   	// After a load of rewritten HTML the WebView reports about:blank, so the real URL is taken
   	// from mURL when it is set.
   	if(zzalURL.contains("about:blank"))
	{
		if(mURL!=null)
			zzalURL = mURL.toString();
	}
   	
   	String base="http://www.slrclub.com/bbs/vx2.php?id=";	
   	
	if(zzalURL.contains(".slrclub.com/v/"))
	{
		int indexzzal=zzalURL.indexOf("/v/");
		
		// Refuses the URL when /v/ is missing, or when the mobile host marker is absent (-1) or
		// starts before index 5.
		if(indexzzal==-1 || zzalURL.indexOf("m.slrclub")<5)
		{
			jin_toast("아직은 모바일 게시물 내에서만 지원합니다. 목록이나 메인화면에서는 지원하지 않습니다.");
			return;
		}
		else
		{
			String zzal_ID;
			String zzal_NO;
			
			indexzzal+=3;
			
			// For example, with .../v/free/123/?page=2, adding 3 to the /v/ index and cutting at
			// /?page leaves free/123. Splitting at the first slash gives id free and no 123, so
			// the result ends in ?id=free&no=123.
			if(zzalURL.indexOf("/?page")==-1)
			{	
				zzal_ID=zzalURL.substring(indexzzal);
			}
			else
			{
				zzal_ID=zzalURL.substring(indexzzal, zzalURL.indexOf("/?page"));
			}
			
			int temp=zzal_ID.indexOf("/");
			zzal_NO=zzal_ID.substring(temp+1);
			zzal_ID=zzal_ID.substring(0, temp);
			base=base.concat(zzal_ID).concat("&no=").concat(zzal_NO);
			
		}
	} 
	else if(zzalURL.contains("slrclub.com/bbs/vx2.php"))
	{
		// A desktop-style link keeps everything after ?id=, such as free&no=5, and appends it to a
		// fresh base.
		int indexzzal=zzalURL.indexOf("?id=");
		String zzal_ID2;
		
		if(indexzzal==-1)
		{
			jin_toast("아직은 모바일 게시물 내에서만 지원합니다. 목록이나 메인화면에서는 지원하지 않습니다.");
			return;
		}
		else
		{
			zzal_ID2=zzalURL.substring(indexzzal+4);
			
			base=base.concat(zzal_ID2);
			
		}
		
	}
	else if(!zzalURL.contains("slrclub"))
	{
		// Only non-board URLs are refused here; a board URL that matches neither pattern opens the
		// base with no id appended.
		jin_toast("아직은 모바일 게시물 내에서만 지원합니다. 목록이나 메인화면에서는 지원하지 않습니다.");
		return;
	}
	
	Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(base));
	startActivity(intent);
}

/**
 * List items set URL for the current page. Setting items save a start URL for page 0 (homee) or
 * page 1 (second) and load it at once. The rest toggle options or leave.
 */
@Override
@SuppressLint("NewApi") @SuppressWarnings("deprecation") 
public boolean onOptionsItemSelected(MenuItem item) {

	// Stays empty unless a navigation item sets it, and the length test at the end skips loading
	// when it is empty.
	String URL="";
   
   SharedPreferences pref = getSharedPreferences("SLR", MODE_PRIVATE);
   SharedPreferences.Editor editor = pref.edit();
  
	switch (item.getItemId()) 
	{
		case R.id.gesture:
			// Returning to one page moves to page 0 first, because page 1 disappears once the
			// adapter count drops to 1.
			if(gesturemode==1){
				gesturemode=2;
			}else if(gesturemode==2){
				gesturemode=1;
				mPager.setCurrentItem(0);
			}
			// Makes the pager call getCount again; the new mode is then saved for the next start.
			mPager.getAdapter().notifyDataSetChanged();
			editor.putInt("gesturemode", gesturemode);
	        editor.commit();
			break;
		case R.id.viewzzal:
			GotoPC();
			break;

		case R.id.list:
			URL="http://comment-hub.example/";
			break;
		// Reloads the visible page's saved start URL, or a fixed default when none is saved.
		case R.id.best:
			if(mpagenumber==0)
				URL=pref.getString("homee", "http://www.best-posts.example/slr1st.php");
			else if(mpagenumber==1)
				URL=pref.getString("second", "http://free-talk.example/bbs/board.php?bo_table=photo");
			break;
		case R.id.setting_home:
			editor.putString("homee", "http://m.slrclub.com");
		    editor.commit();
		    mWebView.loadUrl("http://m.slrclub.com");
			break;
		case R.id.setting_best:
			editor.putString("homee", "http://www.best-posts.example/slr1st.php");
 		    editor.commit();
		    mWebView.loadUrl("http://www.best-posts.example/slr1st.php");
			break;
		case R.id.setting_list:
			editor.putString("homee", "http://m.slrclub.com/l/free");
		    editor.commit();
		    mWebView.loadUrl("http://m.slrclub.com/l/free");
			break;
		case R.id.setting_dogdrip:
			editor.putString("homee", "http://www.app-works.example/project/dogdrip/go.php");
		    editor.commit();
		    mWebView.loadUrl("http://www.app-works.example/project/dogdrip/go.php");
			break;
		case R.id.setting_zzal:
			editor.putString("homee", "http://v.pic-viewer.example/");
		    editor.commit();
		    mWebView.loadUrl("http://v.pic-viewer.example/");
			break;
		case R.id.setting_zzaltalk:
			editor.putString("homee", "http://t.pic-talk.example/slr/");
		    editor.commit();
		    mWebView.loadUrl("http://t.pic-talk.example/slr/");
			break;
		case R.id.setting_zagei:
			editor.putString("homee", "http://comment-hub.example/");
		    editor.commit();
		    mWebView.loadUrl("http://comment-hub.example/");
			break;
		// Saves whatever page 0 shows now as its start URL, without reloading.
		case R.id.setting_current:
			editor.putString("homee", mWebView.getUrl());
		    editor.commit();
			break;
		case R.id.setting_adult:
			editor.putString("homee", "http://m.slrclub.com/bbs/zboard.php?id=ad_free");
		    editor.commit();
		    mWebView.loadUrl("http://m.slrclub.com/bbs/zboard.php?id=ad_free");
			break;
		 // Affects only later downloads; pages already shown are not fetched again.
		 case R.id.setting_mediam_true:
		 	editor.putBoolean("mediamboolean", true);
		 	editor.commit();
		 	mmediam=true;
		 	break;
		 case R.id.setting_mediam_false:
		 	editor.putBoolean("mediamboolean", false);
		 	editor.commit();
		 	mmediam=false;
		 	break;
		 case R.id.setting_home2:
				editor.putString("second", "http://m.slrclub.com");
			    editor.commit();
			    mWebView2.loadUrl("http://m.slrclub.com");
				break;
			case R.id.setting_list2:
				editor.putString("second", "http://m.slrclub.com/l/free");
			    editor.commit();
			    mWebView2.loadUrl("http://m.slrclub.com/l/free");
				break;
			case R.id.setting_best2:
				editor.putString("second", "http://www.best-posts.example/slr1st.php");
	 		    editor.commit();
			    mWebView2.loadUrl("http://www.best-posts.example/slr1st.php");
				break;
			case R.id.setting_zzal2:
				editor.putString("second", "http://v.pic-viewer.example/");
			    editor.commit();
			    mWebView2.loadUrl("http://v.pic-viewer.example/");
				break;
			case R.id.setting_zzaltalk2:
				editor.putString("second", "http://t.pic-talk.example/slr/");
			    editor.commit();
			    mWebView2.loadUrl("http://t.pic-talk.example/slr/");
				break;
			case R.id.setting_trend2:
				editor.putString("second", "http://comment-hub.example/");
			    editor.commit();
			    mWebView2.loadUrl("http://comment-hub.example/");
				break;
			case R.id.setting_current2:
				editor.putString("second", mWebView2.getUrl());
			    editor.commit();
				break;
			case R.id.setting_adult2:
				editor.putString("second", "http://m.slrclub.com/bbs/zboard.php?id=ad_free");
			    editor.commit();
			    mWebView2.loadUrl("http://m.slrclub.com/bbs/zboard.php?id=ad_free");
				break;
			 // Writes the same preference as the page 0 items, so one flag covers both pages.
			 case R.id.setting_mediam_true2:
			 	editor.putBoolean("mediamboolean", true);
			 	editor.commit();
			 	mmediam=true;
			 	break;
			 case R.id.setting_mediam_false2:
			 	editor.putBoolean("mediamboolean", false);
			 	editor.commit();
			 	mmediam=false;
			 	break;
		case R.id.slrlist:
			URL="http://m.slrclub.com/l/free";
			break;
		case R.id.zzallist:
			URL="http://v.pic-viewer.example/";
			break;
		case R.id.dogdrip:
			URL="http://www.app-works.example/project/dogdrip/go.php";
			break;
		case R.id.adult:
			URL="http://m.slrclub.com/bbs/zboard.php?id=ad_free";
			break;
		// Empties temp before finishing, so shared image copies are removed.
		case R.id.exit:
			cleartemp();
			finish();
			break;
			
		// Opens the list in an outside app rather than in a WebView.
		case R.id.write:
		 Intent intent2 = new Intent(Intent.ACTION_VIEW,Uri.parse("http://m.slrclub.com/l/free"));
	    	startActivity(intent2);
			break;
			
		
	}

	 // Loads URL into the visible page only when a navigation item set one.
	 if(mpagenumber==0 && URL.length()>2)
     	mWebView.loadUrl(URL);
     else if(mpagenumber==1 && URL.length()>2)
     	mWebView2.loadUrl(URL);

	return true;
}



/**
 * Back with history goes back on the first press, clears temp and quits on the first repeat, and
 * swallows later repeats. Back without history goes to the default handler, which closes the
 * activity.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	boolean ret=false;
	if(mpagenumber==0 && (keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
	{
		// A repeatCount of 0 is the first down event, and 1 is the first auto-repeat while the key
		// is held.
		if (event.getRepeatCount() == 0)
		{
			
			mWebView.goBack();
		}
		else if(event.getRepeatCount() == 1) 
		{
			cleartemp();
			finish();
		}
		else
		{
			
			ret=true;
		}
	}
	else if(mpagenumber==1 && (keyCode == KeyEvent.KEYCODE_BACK) && mWebView2.canGoBack())
	{
		if (event.getRepeatCount() == 0)
		{
			
			mWebView2.goBack();
		}
		else if(event.getRepeatCount() == 1) 
		{
			cleartemp();
			finish();
		}
		else
		{
			ret=true;
		}
	}
	else if(keyCode == KeyEvent.KEYCODE_SEARCH)
	{
		// Search opens the desktop version of the current post.
		GotoPC();
	
		ret=true;
	}
	else if(keyCode == KeyEvent.KEYCODE_MENU)
	{
		// Only the first repeat of a held menu key opens the desktop version; ret stays false, so
		// the press is reported as unhandled.
		if (event.getRepeatCount() != 0)
		{
			if(event.getRepeatCount() == 1) 
			{
				GotoPC();
			}
			
		}
	}
	else
	{
		return super.onKeyDown(keyCode, event);
	}
	return ret;
}

	
}
