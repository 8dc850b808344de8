/*
 * Bottom tab bar that drives a ViewPager of four fragments (recents, contacts, keypad, settings)
 * and keeps each tab's icon and label colour in step with the visible page. The constructor builds
 * the fragment list and the click handlers, but the pager only exists after setViewPage looks it
 * up in the hosting MainActivity, so setViewPage must run before any tab click or gotoLastPage.
 * Tab clicks move the pager. The pager's page-change listener then records the index, restyles the
 * tabs through switchStatus and stores the index with StorageUtils, so gotoLastPage can reopen
 * that page later.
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
import android.widget.ImageView;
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

public class CompTableBarBottom extends LinearLayout {

	/**
	 * Page positions; they must match the order in which initFragment adds fragments to fragList.
	 */
	public static int INDEX_RECENTS = 0;
	public static int INDEX_CONCTACTS = 1;
	public static int INDEX_KEYPAD = 2;
	public static int INDEX_SETTINGS = 3;

	/**
	 * Static, so every instance shares it, and it holds the pager from the most recent setViewPage
	 * call.
	 */
	public static ViewPager mPager;
	LinearLayout lyRecents = null;
	LinearLayout lyContacts = null;
	LinearLayout lyKeypad = null;
	LinearLayout lyHome = null;

	CallHistoryFragment frRecents = null;
	PeopleFragment frPeople = null;
	DialerFragment frDialer = null;
	SettingsFragment frSettings = null;

	private PageFragmentAdapter pageFragmentAdapter = null;
	private List<Fragment> fragList = new ArrayList<Fragment>();
	/**
	 * Index of the highlighted tab. The page listener and toRecents update it, and the click
	 * handlers read it to ignore taps on the current tab.
	 */
	private int _showIndex = INDEX_RECENTS;

	int _screen_width = 0;
	private Context _context;

	public CompTableBarBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.comp_table_bar_bottom, this, true);
		// The context is cast to Activity, so this view can only be inflated inside an Activity.
		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		_screen_width = dm.widthPixels;
		_context = context;

		lyRecents = (LinearLayout) findViewById(R.id.lyRecents);
		lyContacts = (LinearLayout) findViewById(R.id.lyContacts);
		lyKeypad = (LinearLayout) findViewById(R.id.lyKeypad);
		lyHome = (LinearLayout) findViewById(R.id.lyHome);

		initFragment();
		bindRecents();
		bindContacts();
		bindKeypad();
		bindHome();

		MyLog.i("ccpal", "CompTableBarBottom initial");

	}

	private void initFragment() {
		frRecents = new CallHistoryFragment();
		// Retained fragments keep their instance when the activity is re-created instead of being
		// rebuilt.
		frRecents.setRetainInstance(true);
		fragList.add(frRecents);

		frPeople = new PeopleFragment();
		frPeople.setRetainInstance(true);
		fragList.add(frPeople);

		frDialer = new DialerFragment();
		frDialer.setRetainInstance(true);
		fragList.add(frDialer);

		frSettings = new SettingsFragment();
		frSettings.setRetainInstance(true);
		fragList.add(frSettings);

	}

	public void setViewPage() {
		// The context must be a MainActivity whose layout contains mainContainer; until this runs,
		// mPager is not set for this bar.
		mPager = (ViewPager) ((MainActivity)_context).findViewById(R.id.mainContainer);
		pageFragmentAdapter = new PageFragmentAdapter(((MainActivity)_context).getSupportFragmentManager(), fragList);
		mPager.setAdapter(pageFragmentAdapter);
		mPager.setOnPageChangeListener(new MainPageFragmentChangeListener());
		// A limit of 4 keeps every page of the four within reach of the current one alive, so no
		// fragment's view is torn down on swiping.
		mPager.setOffscreenPageLimit(4);
        mPager.setCurrentItem(0);          // show the first page
        mPager.requestFocus();

        // finish initial
        MyLog.i("ccpal", "CompTableBarBottom setViewPage, Pager visiblity:" + mPager.getVisibility());
        mPager.setVisibility(VISIBLE);
	}

	public class MainPageFragmentChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Both swipes and setCurrentItem calls that change the page arrive here. That is why
			// toContacts, toKeypad and toSettings only move the pager and rely on this listener
			// for restyling and saving.
			_showIndex = arg0;
			switchStatus();
		}
	}

	public void gotoLastPage(){

        // The stored index comes from the previous session. A value outside 0..3 matches no branch
        // below, so the pager does not move while _showIndex keeps that value until the next page
        // change.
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
		// Asks the adapter to refresh its pages after the pager has been moved.
		pageFragmentAdapter.notifyDataSetChanged();
        mPager.requestFocus();
	}

	private void bindRecents() {
		lyRecents.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the tab that is already shown does nothing.
				if (_showIndex == INDEX_RECENTS)
					return;
				toRecents();
			}

		});
	}

	private void toRecents() {
		// setCurrentItem(0) on a pager already at page 0 reports no page change, for example in
		// gotoLastPage with a saved index of 0 right after setViewPage. So the index and styling
		// are also set directly here.
		mPager.setCurrentItem(INDEX_RECENTS);
		_showIndex = INDEX_RECENTS;
		switchStatus();
	}

	private void bindContacts() {
		lyContacts.setOnClickListener(new View.OnClickListener() {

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
		lyKeypad.setOnClickListener(new View.OnClickListener() {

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
		lyHome.setOnClickListener(new View.OnClickListener() {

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
	 * Resets all four tabs to the unselected look, then highlights the one for _showIndex and
	 * stores that index.
	 */
	private void switchStatus() {
		initUnChecked();
		if (_showIndex == INDEX_RECENTS) {
			setStatus(lyRecents,
					R.drawable.bottom_ico_recent_pressed,
                    R.color.blue);
		} else if (_showIndex == INDEX_CONCTACTS) {
			setStatus(lyContacts,
					R.drawable.bottom_ico_user_pressed,
                    R.color.blue);
		} else if (_showIndex == INDEX_KEYPAD) {
			setStatus(lyKeypad,
					R.drawable.bottom_ico_keypad_pressed,
                    R.color.blue);
		} else if (_showIndex == INDEX_SETTINGS) {
			setStatus(lyHome,
					R.drawable.bottom_ico_setting_pressed,
                    R.color.blue);
		} else {
            // 初始化默认keypad
            _showIndex = INDEX_KEYPAD;
            setStatus(lyKeypad,
                    R.drawable.bottom_ico_keypad_pressed,
                    R.color.blue);
        }

        // set current page cache
        StorageUtils.setLastCloseIndex(getContext(), _showIndex);
	}

	private void initUnChecked() {
		setStatus(lyRecents,
				R.drawable.bottom_ico_recent, R.color.white);
		setStatus(lyContacts,
				R.drawable.bottom_ico_user, R.color.white);
		setStatus(lyKeypad,
				R.drawable.bottom_ico_keypad, R.color.white);
		setStatus(lyHome,
				R.drawable.bottom_ico_setting, R.color.white);
	}

	/**
	 * Relies on the layout of each tab: child 0 must be the ImageView and child 1 the TextView,
	 * otherwise the casts fail. iid is a drawable resource and cid a colour resource id.
	 */
	private void setStatus(LinearLayout ly, int iid, int cid) {
		ImageView iv = (ImageView) ly.getChildAt(0);
		TextView tv = (TextView) ly.getChildAt(1);

		iv.setImageResource(iid);
        tv.setTextColor(getResources().getColor(cid));
	}
}
