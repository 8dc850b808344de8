package com.qualavan.ccpal.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.TranslateHelper;

import java.util.List;

/**
 * Contacts grouped by the letter of their sortKey ("A".."Z" or "#"); the list must be ordered so
 * that each letter's contacts are together.
 */
public class PeopleListViewAdapter extends BaseAdapter {

	private List<PeopleItem> _list = null;
	private Context _context;

	public PeopleListViewAdapter(Context context, List<PeopleItem> list) {
		_context = context;
		_list = list;
	}

	/**
	 * Shows the given list instead, e.g. the result of a search.
	 */
	public void updateList(List<PeopleItem> list) {
		// The new list is kept as passed. It must group letters the same way for the headers to be
		// right.
		_list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return _list.size();
	}

	public Object getItem(int position) {
		return _list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * @param section the letter, as the sortKey holds it
	 * @return the position of the first contact of that letter, or -1 when there is none
	 */
	public int getPositionForSection(String section) {
		// This is a linear scan, and getView calls it for every row.
		for (int i = 0; i < _list.size(); i++) {
			// equals is called on section, so section must not be null. An item with a null
			// sortKey never matches.
			if (section.equals(_list.get(i).sortKey)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A row shows the letter header when it is the first of its letter, the name and the number;
	 * a tap calls the number.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final PeopleItem item = _list.get(position);
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(_context).inflate(R.layout.comp_people_item, parent, false);
		}
		TextView tvLetter = (TextView) v.findViewById(R.id.tvLetter);
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		TextView tvPhone = (TextView) v.findViewById(R.id.tvPhone);

		// Example: with sortKeys A, A, B, only positions 0 and 2 show a header.
		if (position == getPositionForSection(item.sortKey)) {
			tvLetter.setText(item.sortKey);
			tvLetter.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so rows without a header take no space for it. It is set
			// on every bind because rows are recycled.
			tvLetter.setVisibility(View.GONE);
		}
		tvName.setText(item.getName());
		tvPhone.setText(item.getPhone());

		// Only the lyPeople area takes the tap, not the letter header.
		v.findViewById(R.id.lyPeople).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyLog.i("ccpal", "PeopleListViewAdapter: call " + item.getPhone());
				TranslateHelper.Instance().showCallDialog(_context, item.getPhone());
			}
		});
		return v;
	}
}
