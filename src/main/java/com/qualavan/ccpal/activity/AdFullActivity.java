/*
 * Shows a full-screen web ad, then moves on to MainActivity. onCreate sets up the WebView and
 * POSTs the client and card details to the ad endpoint. Each time the screen resumes, it queues a
 * switch to MainActivity two seconds later. Pausing cancels that switch, and the next resume
 * starts a fresh two-second wait.
 */
package com.qualavan.ccpal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualavan.ccpal.C;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.models.EzcallWebChromeClient;

import java.util.List;

import org.apache.http.util.EncodingUtils;

public class AdFullActivity extends BaseActivity {

	private WebView _wbad;
	/**
	 * Last WebView error code. It is reset to 0 at the start of each load.
	 */
	private int _error = 0;
	private final Handler mHandler = new Handler();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_ad_full);

		_wbad = (WebView)findViewById(R.id.webview);
		_wbad.setVerticalScrollBarEnabled(false);
		_wbad.setHorizontalScrollBarEnabled(false);
		WebSettings settings =  _wbad.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// No caching, so every load fetches a fresh ad from the server.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);


		_wbad.setWebChromeClient(new EzcallWebChromeClient(this));
		_wbad.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				MyLog.d(C.TAG, "onPageFinished");
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				_error = errorCode;
				MyLog.e(C.TAG, "errorCode="+errorCode + ";description="+ description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MyLog.d(C.TAG, "shouldOverrideUrlLoading url="+url);
				// Returning false lets the WebView itself follow links in the ad instead of
				// handing them to another app.
				return false;
			}
		});
		loadCardAd();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Move on to the main screen after a short delay
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(AdFullActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the ad from the back stack, so Back from MainActivity does not
				// return to it.
				finish();
			}
		}, 2*1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume queues the move again
		mHandler.removeCallbacksAndMessages(null);
	}

	public void loadCardAd() {
		_error = 0;
		String postData = getPostStr();
		String ad_url = C.URL_SERVER_AD_URL;
		MyLog.d(C.TAG, "Full Ad url="+ad_url);
		MyLog.d(C.TAG, "Full Ad postData="+postData);
		// The form string is sent as a UTF-8 request body.
		_wbad.postUrl(ad_url, EncodingUtils.getBytes(postData, "UTF-8")); 
	}
	
	private String getPostStr() {
		int activatePos = StorageUtils.getActivatePos(this);
		// For example, client id abc, active position 1 and card ids 5 and 9 give
		// "client_id=abc&ad_type=FULL&card_active=1&card_list=5;9".
		String postStr = "client_id="+StorageUtils.getClientId(this) + "&ad_type=FULL";
		// Card fields are sent only when a card is activated (position 0 or more).
		if(activatePos>=0){
			postStr += "&card_active="+activatePos + "&card_list="+getCardList();
		}
		
		return postStr;
	}
	
	private String getCardList(){
		List<CardInfo> cardList = StorageUtils.getCardList(this);
		// A null list and an empty list both produce an empty card_list value.
		if(cardList==null) return "";
		StringBuilder sb = new StringBuilder();
		int size = cardList.size();
		// Ids are joined with ";" and no leading separator.
		for(int i=0;i<size;i++){
			if(i==0){
				sb.append(cardList.get(i).Card_id);
			}else{
				sb.append(";" + cardList.get(i).Card_id);
			}
		}
		return sb.toString();
	}

}
