/*
 * Feeds a list of CardInfo to a list view, one CompCardListItem row per card, showing the card's
 * name and its activated state as a check. The adapter keeps the caller's list object and does not
 * copy it.
 */
package com.qualavan.ccpal.models;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.widgets.CompCardListItem;

import java.util.List;

public class CardListViewAdapter extends BaseAdapter {

	private List<CardInfo> _list = null;
	private Context _context;

	public CardListViewAdapter(Context context, List<CardInfo> list) {
		_context = context;
		_list = list;
	}

	public List<CardInfo> getList() {
		return _list;
	}

	public int getCount() {
		return _list.size();
	}

	public Object getItem(int position) {
		return _list.get(position);
	}

	public long getItemId(int position) {
		// The row id is just the position, so ids change when the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CardInfo ci = _list.get(position);
		CompCardListItem v;
		// A recycled view is assumed to be a CompCardListItem. Its stored position is refreshed so
		// the row matches the card it now shows.
		if (convertView == null) {
			v = new CompCardListItem(_context, position);			
		} else {
			v = (CompCardListItem) convertView;
			v.setPos(position);
		}
		v.setTitle(ci.Card_name);
		// A card whose name equals the app name, compared without regard to case, gets a fixed
		// generic title. This second setTitle overrides the first.
		if (ci.Card_name.equalsIgnoreCase(_context.getString(R.string.app_name))) {
			v.setTitle("Generic Calling Card");
		}
		v.setCheck(ci.Activated);
		return v;
	}
}
