/*
 * Builds the settings screen and, on every resume, refreshes the active card's details and wires
 * each menu row to its action. onCreateView inflates the layout and keeps it in settingsLayout,
 * which every other method reads, so onCreateView must run first. onResume calls loadSettingsPage.
 * That method fills in the card info first, then attaches click handlers. The handlers open other
 * activities, the web user guide, a share chooser or the store listing. addEvent is called again
 * on each resume.
 */
package com.qualavan.ccpal.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualavan.ccpal.C;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.AboutActivity;
import com.qualavan.ccpal.activity.CfgSettingAllCardsActivity;
import com.qualavan.ccpal.activity.EnableDisableActivity;
import com.qualavan.ccpal.activity.FeedbackActivity;
import com.qualavan.ccpal.activity.LanguageActivity;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.activity.WebViewActivity;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.widgets.CompLogoBar;
import com.qualavan.ccpal.widgets.CompMenuCfgItemBtn;

public class SettingsFragment extends Fragment {
	
	View settingsLayout;
	/**
	 * Stays empty when no card is active, because setSettingsPageInfo returns before assigning it.
	 */
	String currentCardName = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		settingsLayout = inflater.inflate(R.layout.fragment_settings, container, false);		
		return settingsLayout;				
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.d("ccpal", "SettingsFragment called resume");
		
		// Runs here rather than in onCreateView, so a card or CPSOnly change made while another
		// activity was in front shows up on return.
		loadSettingsPage();
	}

	private void loadSettingsPage() {
		// The early return inside setSettingsPageInfo skips only the card info; the bindings below
		// still run because they are separate calls.
		setSettingsPageInfo();
		
		bindEventConfigure();
		bindEventEnableDisable();
		bindEventUserGuide();
		bindEventTellFriends();
		bindEventRate();
		bindEventFeedback();
		bindEventAbout();
		bindEventLang();
	}
	
	private void setSettingsPageInfo() {
		CardInfo currentCard = StorageUtils.getActivitedCard(getActivity());
		// With no active card, the phone text, the configure and guide row visibility, and the
		// logo are all left as they were.
		if(currentCard == null)
			return;
		
		currentCardName = currentCard.Card_name;
		
		// Guards against a layout without the phone row, where reading tvRight on the null result
		// would throw NullPointerException.
		if(settingsLayout.findViewById(R.id.cfgPhone) != null)
			((CompMenuCfgItemBtn)settingsLayout.findViewById(R.id.cfgPhone)).tvRight.setText(currentCard.Phone_number);
		
		// The else branch is needed because this runs on every resume: rows hidden earlier must be
		// shown again once the flag is cleared.
		if(MainActivity.CPSOnly) {
			settingsLayout.findViewById(R.id.cfgConfigure).setVisibility(View.GONE);
			settingsLayout.findViewById(R.id.cfgUserGuide).setVisibility(View.GONE);
		}
		else {
			settingsLayout.findViewById(R.id.cfgConfigure).setVisibility(View.VISIBLE);
			settingsLayout.findViewById(R.id.cfgUserGuide).setVisibility(View.VISIBLE);
		}
		
		((CompLogoBar)settingsLayout.findViewById(R.id.compLogobar)).loadLogo();
	}
	
	private void bindEventConfigure() {
		// Each bindEvent method assumes its row id exists in the layout; a missing row would make
		// addEvent throw NullPointerException.
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn)settingsLayout.findViewById(R.id.cfgConfigure);
		btn.addEvent(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(getActivity(), CfgSettingAllCardsActivity.class);
		    	startActivity(intent);
			}
		});
	}
	
	private void bindEventEnableDisable() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn)settingsLayout.findViewById(R.id.cfgEnableDisable);
		btn.addEvent(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EnableDisableActivity.class);
		    	startActivity(intent);
			}
		});
	}
	
	private void bindEventUserGuide() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn)settingsLayout.findViewById(R.id.cfgUserGuide);
		btn.addEvent(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The guide opens inside the app's WebViewActivity, with the URL and ALWAYS_IN
				// passed as intent extras, rather than in an external browser.
				String ccpalWebview = "https://phonecard-helper.example/4.0/html/android/index.html";				
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra(WebViewActivity.URL, ccpalWebview);
				intent.putExtra(WebViewActivity.ALWAYS_IN, true);
				startActivity(intent);
			}
		});
	}
	
	private void bindEventTellFriends() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn)settingsLayout.findViewById(R.id.cfgTellFriends);
		btn.addEvent(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String appName = C.CCPAL_NAME;
				// The app name fills the first format specifier of the msg_share_subject string.
				String subString = String.format(getString(R.string.msg_share_subject), appName);
				
				// The link is appended to the format pattern before formatting, so it becomes part
				// of the pattern; any '%' in it would be read as a format specifier.
				String txtString = String.format(getString(R.string.msg_share_text) + "http://phonecard-helper.example", appName);
				
				Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subString);
				sendIntent.putExtra(Intent.EXTRA_TEXT, txtString);
				// The chooser asks the user to pick the target app each time, titled with the
				// formatted msg_share_startup string.
				startActivity(Intent.createChooser(sendIntent, String.format(getString(R.string.msg_share_startup), appName)));				
			}
		});
	}
	
	private void bindEventRate() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn)settingsLayout.findViewById(R.id.cfgRate);
		btn.addEvent(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// ACTION_VIEW lets the system choose a browser or store app to show the listing.
				Intent rateIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.qualavan.ccpal"));
				startActivity(rateIntent);
			}
		});
	}
	
	private void bindEventFeedback() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn)settingsLayout.findViewById(R.id.cfgFeedback);
		btn.addEvent(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), FeedbackActivity.class);
		    	startActivity(intent);
			}
		});
	}
	
	private void bindEventAbout() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn)settingsLayout.findViewById(R.id.cfgAbout);
		btn.addEvent(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
		    	startActivity(intent);
			}
		});
	}
	
	private void bindEventLang() {
		CompMenuCfgItemBtn btn = (CompMenuCfgItemBtn)settingsLayout.findViewById(R.id.cfgLanguage);
		btn.addEvent(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LanguageActivity.class);
		    	startActivity(intent);
			}
		});
	}
	
}
