package com.qualavan.ccpal.voip.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.BaseActivity;
import com.qualavan.ccpal.activity.CfgPhoneActivityStep;
import com.qualavan.ccpal.helpers.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * VOIP function guide
 * 
 */
public class SipFlashActivity extends BaseActivity {
	public ViewPager _viewPager;// ViewPager object

	private List<View> _dotsList;
	private LinearLayout _lyDotContainer;
	private List<View> _viewList;// its content like TextView, ImageView...
	private int _currentItem = 0;// Record current PageView index

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_voip_flashing);
		_viewPager = (ViewPager) findViewById(R.id.vpager);// Bind object
		_lyDotContainer = (LinearLayout) findViewById(R.id.lyDotContainer);

		bindEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// First resume: add guide pages to view pager
		if (_viewList == null) {
			// The guide pages are existing views from the layout, found by id, not inflated, so
			// they are detached from the pager before the adapter takes them over.
			_viewPager.removeAllViews();
			setViewSrc(new int[] { R.id.rl1, R.id.rl2, R.id.rl3 });
		}
		// Pages already built: attach a new adapter again
		else {
			// onStop empties the pager, so a new adapter is attached on resume to add the pages
			// again.
			startEffect();
		}
	}

	/**
	 * Bind button event
	 */
	private void bindEvent() {
		// Continue to setup account
		findViewById(R.id.imgBtnNo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SipFlashActivity.this, CfgPhoneActivityStep.class);
				startActivity(intent);
				finish();
			}
		});

		// Setup VOIP account
		findViewById(R.id.imgBtnYes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SipFlashActivity.this, SipInitActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * show picture dot focus layer
	 * 
	 * @param id
	 *            view IDs of the guide pages
	 */
	private void setViewSrc(int[] id) {
		_viewList = new ArrayList<View>();

		// add gudie pages to view page
		for (int i = 0; i < id.length; i++) {
			View page = findViewById(id[i]);
			_viewList.add(page);
		}

		setImageList();
		startEffect();
	}

	private void startEffect() {
		try {
			_viewPager.setAdapter(new MyPagerAdapter());// new adapter
			// 设置监听，主要是设置点点的背景
			_viewPager.setOnPageChangeListener(new MyPageChangeListener());
		} catch (Exception ee) {
			MyLog.e("ccpal", ee.toString());
		}
	}

	/**
	 * add dot into dot layer
	 */
	private void setImageList() {
		_viewPager.removeAllViews();
		// One dot is made per page, and only the first starts as focused; the other dots keep the
		// template background until a page change resets them.
		_dotsList = new ArrayList<View>(_viewList.size());
		_lyDotContainer.removeAllViews();
		for (int i = 0; i < _viewList.size(); i++) {
			View view = this.getDotsView();
			_dotsList.add(view);
			_lyDotContainer.addView(view);

			if (i == 0) {// set first background to dot focus, another is dot
							// normal
				view.setBackgroundResource(R.drawable.dot_focused);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		_viewPager.removeAllViews();
	}

	private View getDotsView() {
		return LayoutInflater.from(this).inflate(R.layout.comp_dot_template, _lyDotContainer, false);
	}

	/**
	 * add pages in viewpager
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return _viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page objects are the views themselves, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object arg2) {
			((ViewPager) container).removeView((View) arg2);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A page view can still be attached to its old parent, such as the layout or an
			// earlier pager; addView would throw if the view had a parent, so that parent's
			// children are removed first.
			ViewGroup children = (ViewGroup) _viewList.get(position).getParent();
			if (children != null)
				children.removeAllViews();

			((ViewPager) container).addView(_viewList.get(position));
			return _viewList.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the current page is not restored after recreation.
			return null;
		}
	}

	/**
	 * turn to previous / next page and change dot focus layer
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// _currentItem is only logged; nothing else reads it.
			_currentItem = position;

			// Exactly one dot is focused: the one whose index matches the selected page.
			for (int i = 0; i < _dotsList.size(); i++) {
				if (i != position) {
					_dotsList.get(i).setBackgroundResource(R.drawable.dot_normal);
				} else {
					_dotsList.get(position).setBackgroundResource(R.drawable.dot_focused);
				}
			}
			MyLog.d("ccpal", "_currentItem=" + _currentItem);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

}
