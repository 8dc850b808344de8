package com.qualavan.ccpal.models;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the main ViewPager, one per fragment of the given list, in list order.
 */
public class PageFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> _list = null;

	public PageFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		_list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// The fragments already exist in the list. The FragmentManager asks for one only when it
		// holds none for this position.
		return _list.get(position);
	}

	@Override
	public int getCount() {
		return _list.size();
	}
}
