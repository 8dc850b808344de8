/*
 * Shows a page given in the launching intent inside a WebView with JavaScript on. A bridge object
 * named "ccpal" lets page script close the screen or hand text to the mail helper. A loading
 * indicator opens on create. It closes at once, or, when always_in is true, after a page finishes
 * loading, because links then stay inside this WebView. When the screen is launched with the
 * AccountService button extra, it finishes itself on pause.
 */
package com.qualavan.ccpal.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.CcpalUtils;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.UIHelper;

public class WebViewActivity extends BaseActivity {
	/**
	 * Keys for the intent extras read in onCreate.
	 */
	public static String URL 		= "url";
	public static String LANG 		= "lang";
	public static String ALWAYS_IN 	= "always_in";
	public static String BTN_PRESS	= "pressBtn";
	
	/**
	 * Holds the BTN_PRESS extra. It is null when the caller didn't set it, which onPause checks
	 * for.
	 */
	private String btnCurr 			= "";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_web_info);
		UIHelper.Instance().ShowLoading(this, R.string.connect_msg);

		Intent intent = getIntent();

		String url = intent.getStringExtra(URL);
		String lang = intent.getStringExtra(LANG);
		StorageUtils.getSipLang(this);
		if (lang!=null&&lang.trim().length()>0){
		}
		boolean always_in = intent.getBooleanExtra(WebViewActivity.ALWAYS_IN, false);
		btnCurr = intent.getStringExtra(WebViewActivity.BTN_PRESS);

		MyLog.d("ccpal", "In WebView URL, is="+url);
		MyLog.i("ccpal", "Web view onCreate - Always_in = "+always_in);

		WebView wv = (WebView) findViewById(R.id.webview);
		WebSettings ws = wv.getSettings();
		// 웹의 콘텐츠들과 상호작용
		ws.setJavaScriptEnabled(true);

		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);


		wv.addJavascriptInterface(new JavaScriptInterface(this), "ccpal");

		// cpsConfig empties MainActivity's poNum and voNum, then closes this screen. sendmail
		// passes the page's text to CcpalUtils.sendMail, then closes.
		wv.addJavascriptInterface(new Object()
        {
	        @JavascriptInterface
	        public void cpsConfig(String msg)
	        {
	    		MyLog.d("Web view ,ccpal:", msg);

	    		MainActivity.poNum = "";
	    		MainActivity.voNum = "";

	    		finish();
	    		return;
	        }
	        public void test(String msg)
	        {
	    		MyLog.d("Web view ,ccpal:", msg);
	        }
	        @JavascriptInterface
	        public void sendmail(String msg)
	        {
	    		MyLog.d("Web view ,ccpal:", msg);
	    		CcpalUtils.sendMail(msg, "", WebViewActivity.this);
	    		finish();
	    		return;
	        }
        }, "ccpal");

		wv.loadUrl(url);

		if (always_in)
		{
			// open URL within app
			wv.setWebViewClient(new WebViewClient() 
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageFinished(WebView view, String url) 
				{
					UIHelper.Instance().CloseLoading();
				}
			});
		}
		else {	
			// With no client here there is no page-finished hook, so the indicator closes straight
			// away.
			UIHelper.Instance().CloseLoading();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.i("ccpal", "Web view onResume ...");
	}

	@Override
	public void onPause() {
		super.onPause();
		MyLog.i("ccpal", "Web view onPause ...");

		// Matches case-insensitively, and the null check covers launches without BTN_PRESS.
		// Leaving this screen for any other then removes it.
		if (btnCurr != null && btnCurr.equalsIgnoreCase("AccountService"))  {
			finish();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		MyLog.i("ccpal", "Web view onStop ...");
	}

	/**
	 * Keeps the context it was built with; cpsConfig finishes the enclosing activity.
	 */
	public class JavaScriptInterface {
		Context _c;
		public JavaScriptInterface(Context c){
			_c = c;
		}
		public void cpsConfig()
		{
			finish();
		}
	}
}
