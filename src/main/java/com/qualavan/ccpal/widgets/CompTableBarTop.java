/*
 * Top tab bar with four text labels and a sliding cursor strip that drives a ViewPager of four
 * fragments. The constructor builds the fragments and click handlers, but setViewPage has to find
 * and wire the MainActivity pager before tab clicks or gotoLastPage can be used. On each page
 * selection, the listener greys all labels, colours the selected one, stores the index through
 * StorageUtils and animates the cursor from the old tab's x offset to the new one. Each tab counts
 * as a quarter of the screen width.
 */
package com.qualavan.ccpal.widgets;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.fragments.CallHistoryFragment;
import com.qualavan.ccpal.fragments.DialerFragment;
import com.qualavan.ccpal.fragments.PeopleFragment;
import com.qualavan.ccpal.fragments.SettingsFragment;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.PageFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class CompTableBarTop extends LinearLayout {

	/**
	 * Page positions; they must match the order in which initFragment adds fragments to fragList.
	 */
	public static int INDEX_RECENTS = 0;
	public static int INDEX_CONCTACTS = 1;
	public static int INDEX_KEYPAD = 2;
	public static int INDEX_SETTINGS = 3;

	TextView tvRecents = null;
	TextView tvContacts = null;
	TextView tvKeypad = null;
	TextView tvSettings = null;
	LinearLayout lyCursor = null;

	CallHistoryFragment frRecents = null;
	PeopleFragment frPeople = null;
	DialerFragment frDialer = null;
	SettingsFragment frSettings = null;

	/**
	 * Null until setViewPage runs, so every to* method needs that call first.
	 */
	private ViewPager mPager = null;
	private PageFragmentAdapter pageFragmentAdapter = null;
	private List<Fragment> fragList = new ArrayList<Fragment>();
	/**
	 * Last selected page; the cursor animation also uses it as its starting tab.
	 */
	private int _showIndex = INDEX_RECENTS;

	int _screen_width = 0;
	private Context _context;

	public CompTableBarTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comp_table_bar_top, this, true);
		// The context must be an Activity. The screen width measured here sets how far the cursor
		// moves per tab.
		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		_screen_width = dm.widthPixels;
		_context = context;

		tvRecents = (TextView) findViewById(R.id.tvRecents);
		tvContacts = (TextView) findViewById(R.id.tvContacts);
		tvKeypad = (TextView) findViewById(R.id.tvKeypad);
		tvSettings = (TextView) findViewById(R.id.tvSettings);
		lyCursor = (LinearLayout) findViewById(R.id.lyCursor);

		initFragment();
		bindRecents();
		bindContacts();
		bindKeypad();
		bindHome();

	}

	private void initFragment() {
		frRecents = new CallHistoryFragment();
		fragList.add(frRecents);

		frPeople = new PeopleFragment();
		fragList.add(frPeople);

		frDialer = new DialerFragment();
		fragList.add(frDialer);

		frSettings = new SettingsFragment();
		fragList.add(frSettings);

	}

	public void setViewPage() {
		mPager = (ViewPager) ((MainActivity)_context).findViewById(R.id.mainContainer);
		pageFragmentAdapter = new PageFragmentAdapter(((MainActivity)_context).getSupportFragmentManager(), fragList);
		mPager.setAdapter(pageFragmentAdapter);
		mPager.setOnPageChangeListener(new MainPageFragmentChangeListener());
		// An offscreen limit of 4 keeps all four fragments alive while switching pages.
		mPager.setOffscreenPageLimit(4);
	}

	public class MainPageFragmentChangeListener implements
			ViewPager.OnPageChangeListener {

		/**
		 * Computed once, when setViewPage creates the listener, from the width the constructor
		 * stored. For example, 1080 px gives 270 px per tab, and integer division drops any
		 * remainder.
		 */
		private int one = _screen_width / 4;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// cursor slides from the previously selected tab
			int fromX = _showIndex * one;
			_showIndex = arg0;
			switchStatus();
			Animation animation = new TranslateAnimation(fromX,
					arg0 * one, 0, 0);
			// The animation does not move the view's layout, so fill-after is what keeps the
			// cursor drawn at its end position.
			animation.setFillAfter(true);
			animation.setFillEnabled(true);
			animation.setDuration(200);
			lyCursor.startAnimation(animation);
		}
	}

	public void gotoLastPage(){

        // A stored value outside 0..3 matches no branch below, so the pager is not moved.
        _showIndex = StorageUtils.getLastCloseIndex(_context);

        MyLog.d("ccpal", "Last exist page = " + _showIndex);

       if (_showIndex == INDEX_SETTINGS) {
			toSettings();
		} else if (_showIndex == INDEX_KEYPAD) {
			toKeypad();
		} else if (_showIndex == INDEX_CONCTACTS) {
			toContacts();
        } else if (_showIndex == INDEX_RECENTS) {
            toRecents();
        }
	}

	private void bindRecents() {
		tvRecents.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (_showIndex == INDEX_RECENTS)
					return;
				toRecents();
			}

		});
	}

	private void toRecents() {
		// setCurrentItem(0) on a pager already at page 0 reports no page change, so the recents
		// label is coloured here directly. This path leaves the other labels and the stored index
		// as they were.
		mPager.setCurrentItem(INDEX_RECENTS);
		tvRecents.setTextColor(getResources().getColor(R.color.blue));
	}

	private void bindContacts() {
		tvContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (_showIndex == INDEX_CONCTACTS)
					return;
				toContacts();
			}

		});
	}

	private void toContacts() {
		mPager.setCurrentItem(INDEX_CONCTACTS);
	}

	private void bindKeypad() {
		tvKeypad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (_showIndex == INDEX_KEYPAD)
					return;
				toKeypad();
			}

		});
	}

	private void toKeypad() {
		mPager.setCurrentItem(INDEX_KEYPAD);
	}

	private void bindHome() {
		tvSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (_showIndex == INDEX_SETTINGS)
					return;
				toSettings();
			}

		});
	}

	private void toSettings() {
		mPager.setCurrentItem(INDEX_SETTINGS);
	}

	/**
	 * Indexes 0, 1 and 3 highlight their own label. Any other value highlights keypad, but the raw
	 * index is still stored unchanged.
	 */
	private void switchStatus() {
		initUnChecked();
		if (_showIndex == INDEX_SETTINGS) {
			tvSettings.setTextColor(getResources().getColor(R.color.blue));
		} else if (_showIndex == INDEX_RECENTS) {
			tvRecents.setTextColor(getResources().getColor(R.color.blue));
		} else if (_showIndex == INDEX_CONCTACTS) {
			tvContacts.setTextColor(getResources().getColor(R.color.blue));
		} else {
			tvKeypad.setTextColor(getResources().getColor(R.color.blue));
		}

        // set current page cache
        StorageUtils.setLastCloseIndex(getContext(), _showIndex);
	}

	private void initUnChecked() {
		// Every label is greyed first, so only one stays blue after switchStatus.
		tvRecents.setTextColor(getResources().getColor(R.color.gray_2));
		tvContacts.setTextColor(getResources().getColor(R.color.gray_2));
		tvKeypad.setTextColor(getResources().getColor(R.color.gray_2));
		tvSettings.setTextColor(getResources().getColor(R.color.gray_2));
	}
}
