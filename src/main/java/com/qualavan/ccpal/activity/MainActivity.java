package com.qualavan.ccpal.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.helpers.VersionHelper;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.voip.SipConfig;
import com.qualavan.ccpal.voip.activity.SipFlashActivity;
import com.qualavan.ccpal.voip.helpers.LangHelper;
import com.qualavan.ccpal.voip.helpers.SipManagerHelper;
import com.qualavan.ccpal.voip.helpers.SipStorageUtils;
import com.qualavan.ccpal.voip.helpers.SipUtilsHelper;
import com.qualavan.ccpal.widgets.CompAdMob;
import com.qualavan.ccpal.widgets.CompTableBarBottom;
import com.qualavan.ccpal.widgets.CompTableBarTop;
import com.qualavan.ccpal.widgets.CompTopBar;

public class MainActivity extends FragmentActivity {
	private ViewPager compVP;
	private CompAdMob compAdGoogle;
	public static Activity _activity;
	/**
	 * Looked up again on every switchTabPos call; it stays null until page_main has been set as
	 * the content view.
	 */
	public static CompTableBarBottom _comptablebarbot;
	private static CompTableBarTop _comptablebartop;

	private CompTopBar _compTopbar;

	/**
	 * Marks the card-configuration launch, so onActivityResult can tell when that screen has
	 * returned.
	 */
	private int REQUEST_CODE = 1;
	/**
	 * Set once configuration returns; onResume then runs processData, but only while no top bar
	 * has been found.
	 */
	private boolean canCallResume = false;

	/**
	 * True from onCreate until onDestroy.
	 */
	public static boolean isOn = false;
	public static String lang = "";
	public static int langVal;
	/**
	 * Taken from the po parameter of the launch link, or left empty when the parameter is absent.
	 */
	public static String poNum = "";	// for query
	public static String voNum = "";	// for Query
	public static String respStr = "Server Error";

	/**
	 * Set to true when the link carries a vo or po value or cps=1; nothing in this class sets it
	 * back to false.
	 */
	public static boolean isCPS = false;
	public static boolean CPSOnly = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_activity = this;
		isOn = true;

		MyLog.i("ccpal", "MainActivity onCreate() called");
		lang = StorageUtils.getSipLang(MainActivity.this);
		if(lang==null || lang.equalsIgnoreCase("")) {
			// No language in storage yet, use the current one
			lang = SipUtilsHelper.getLanguage();
			// Stores the current language's numeric value, so the language switch in each onResume
			// applies the same language.
			int lc = LangHelper.Instance().getCurrentLang();
			StorageUtils.setSipLangValue(MainActivity.this,lc);
			LangHelper.Instance().switchLanguage(MainActivity.this, lc);
		}else{
			langVal = StorageUtils.getSipLangValue(MainActivity.this);
			LangHelper.Instance().switchLanguage(MainActivity.this, langVal);
		}

		// Ask version
	    VersionHelper.compare(MainActivity.this);
	    MyLog.d("ccpal", "MainActivaty VersionHelper.compare End");

		// Parse QueryString
		String queryString = "";
		Intent intent = getIntent();
		MyLog.d("ccpal", "MainActivity onCreate() - getData()=" + intent.getData());
		queryString = intent.getDataString();
		MyLog.d("ccpal", "MainActivity onCreate() - getDataString=" + queryString);

		String cpsOnly = "";
		if( queryString!=null && queryString.indexOf("ccpal://")>-1 ) {
			queryString = queryString.replace("ccpal://", "ccpal://?");
			Uri u = Uri.parse(queryString);
			cpsOnly = u.getQueryParameter("cps");
			if( cpsOnly==null ) { cpsOnly = ""; }

			poNum = u.getQueryParameter("po");
			if( poNum==null ) { poNum = ""; }
			lang = u.getQueryParameter("lang");
			// A missing or blank lang parameter falls back to the stored language string.
			if( lang==null || lang.trim().length()==0 ) {
				lang = StorageUtils.getSipLang(MainActivity.this);
			}
			voNum = u.getQueryParameter("vo");
			if(voNum==null) { voNum = ""; }

			// CPS only or user only
			if( voNum.length()>0 || poNum.length()>0 || cpsOnly.equals("1") ) {
				isCPS = true;
			}
		}
		MyLog.d("ccpal", "MainActivaty ,isCPS="+isCPS+",vo="+voNum+",po="+poNum);

		// No activated card means no configuration has been done yet. The "-1" card id asks for
		// first-time setup, and the result comes back through onActivityResult.
		if( StorageUtils.getActivitedCard(MainActivity.this) == null ) {
			MyLog.d("ccpal", "First time install, go 'CfgAutoConfigCardActivity");

			Intent i = new Intent(MainActivity.this, CfgAutoConfigCardActivity.class);
			i.putExtra(CfgAutoConfigCardActivity.CARD_ID, "-1");	// First time config.
			startActivityForResult(i, REQUEST_CODE);
		}else {
			MyLog.d("ccpal", "Already installed, isCPS="+isCPS+",vo="+voNum+",po="+poNum+",lang="+lang);

			// Runs when a vo number is present, or when a po number is present and SIP is not
			// activated ("1"). For example, po=7 with SIP already activated skips this block.
			if( voNum.length()>0 || (poNum.length()>0 && !SipStorageUtils.getSipActivated(MainActivity.this).equalsIgnoreCase("1")) ) {
				CardInfo ci = StorageUtils.getActivitedCard(MainActivity.this);
				// Reconfiguration is started only when the active card is not the CPS card and SIP
				// is not activated. The account web page below opens either way.
				if( !ci.Card_name.equalsIgnoreCase(getString(R.string.lb_cps_cfg_card_name)) ) {
					if( !SipStorageUtils.getSipActivated(MainActivity.this).equalsIgnoreCase("1") ) {
						MyLog.d("ccpal", "MainActivaty vo on and not CPS card activated, go 'CfgAutoConfigCardActivity");

						Intent i = new Intent(MainActivity.this, CfgAutoConfigCardActivity.class);
						i.putExtra(CfgAutoConfigCardActivity.CARD_ID, "-1");	// First time config.
						startActivityForResult(i, REQUEST_CODE);
					}
				}

				String voIp = SipStorageUtils.getSipSignal(MainActivity.this);
				// The URL is the account page base plus the stored SIP signal, then "?vo=" and the
				// number, e.g. base + signal + "?vo=5".
				String url = SipConfig.URL_PAGE_TOP_ACCOUNT() + voIp;

				url = url + "?vo="+voNum;

				MyLog.d("ccpal", "MainActivaty.WebView URL, is="+url);
				Intent i = new Intent(MainActivity.this, WebViewActivity.class);
				i.putExtra(WebViewActivity.URL, url);
				i.putExtra(WebViewActivity.LANG, lang);
				i.putExtra(WebViewActivity.ALWAYS_IN, true);	// Always load in
				i.putExtra(WebViewActivity.BTN_PRESS, "AccountService");
				startActivity(i);
				// The vo number is cleared after it is used. The static field would otherwise keep
				// it for later readers.
				voNum = "";
			}

			// The main page is built here only on this already-installed path. In the first-time
			// path it is built later, through onActivityResult, onResume and processData.
			CPSOnly = StorageUtils.getCPSOnly(MainActivity.this);
			loadSettingsPage();
		}
	}

    @Override
    public void onResume() { // After onCreate(), onStart()
    	super.onResume();
    	MyLog.d("ccpal", "MainActivaty onResume, isCPS="+isCPS+",vo="+voNum+",po="+poNum);
    		switchTabPos();

    		MyLog.i("ccpal", "MainActivity onResume, with language="+lang);
    		// Applies the stored numeric language value on every resume, whatever the lang string
    		// was set to.
    		LangHelper.Instance().switchLanguage(MainActivity.this, StorageUtils.getSipLangValue(MainActivity.this));
    		if(_compTopbar!=null) {
	    		CardInfo ai = StorageUtils.getActivitedCard(this);
	    		// Set Center Text
	    		if(ai!=null) {
	    			_compTopbar.setCenterText(ai.Card_name);
	    		}

	    		// Ads load only for the card whose id is 1. The ad view comes from page_main,
	    		// which exists here because the top bar was found.
	    		if(ai!=null && ai.Card_id == 1) loadAds();

	    		// Reopen the profile that receives incoming SIP calls; a call screen closes it.
	    		if( SipStorageUtils.getSipActivated(this).equalsIgnoreCase("1") ) {
	    			SipManagerHelper.Instance().initManager(this);
	    		}
    		}else{
    			// No top bar means page_main has not been set yet, so this lookup still returns
    			// null and the check below can run processData.
    			MyLog.i("ccpal", "MainActivity onResume probably from Interceptor");
    			_compTopbar = (CompTopBar)findViewById(R.id.compTopbar);
    		}

        // Do after callback
    		if( canCallResume && _compTopbar==null ) {
    			processData();
    		}
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	isOn = false;

    	CardInfo ai = StorageUtils.getActivitedCard(MainActivity.this);
        if( ai == null ) {
            finish();

            Runtime.getRuntime().gc();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
	}

	public void loadAds() {
		compAdGoogle = (CompAdMob)findViewById(R.id.compAdGoogle);
		compAdGoogle.loadAds();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
		if(requestCode == REQUEST_CODE) {
			canCallResume = true;
		}
	}

	/**
	 * Falls back to the VoIP guide when configuration ended without an activated card; its "No"
	 * leads on to phone setup.
	 */
	private void processData() {
		CardInfo ai = StorageUtils.getActivitedCard(this);
		if( ai == null ) {
    		Intent intent = new Intent(MainActivity.this, SipFlashActivity.class);
            startActivity(intent);
		}else {
			loadSettingsPage();
		}
	}

	/**
	 * Sets page_main as the content view and finds its top bar, which makes later onResume calls
	 * take the refresh branch. Then it sets up the tab bars.
	 */
	private void loadSettingsPage() {
		setContentView(R.layout.page_main);

		CardInfo ai = StorageUtils.getActivitedCard(MainActivity.this);

		_compTopbar = (CompTopBar)findViewById(R.id.compTopbar);
		switchTabPos();
	}

	/*
	 * Show the bottom tabbar and hide the top one, then go to the last page.
	 */
	private void switchTabPos() {
		try{

		_comptablebarbot = (CompTableBarBottom) findViewById(R.id.compTableBottombar);
		_comptablebartop = (CompTableBarTop) findViewById(R.id.compTableTopbar);
		int swPos = StorageUtils.getSwitchTabPos(MainActivity.this);
		MyLog.i("ccpal", "Switchtabpos="+swPos);
		// Before page_main is shown, the bottom bar lookup returns null and the tab bars are left
		// alone.
		if (_comptablebarbot != null) {
			_comptablebarbot.setVisibility(View.VISIBLE);
			_comptablebartop.setVisibility(View.GONE);

			_comptablebarbot.setViewPage();
			_comptablebarbot.gotoLastPage();
		}

		}catch (Exception ex){ex.printStackTrace();}
	}
}
