/*
 * Fills reusable row views from a list of CallLogItem, showing each call's type icon, name and
 * time. A tap on a row passes that row's number to TranslateHelper.showCallDialog.
 */
package com.qualavan.ccpal.models;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.TranslateHelper;

import java.util.List;

/**
 * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged before
 * the rows redraw.
 */
public class CallLogListViewAdapter extends BaseAdapter {

	private List<CallLogItem> _list = null;
	private Context _context;

	public CallLogListViewAdapter(Context context, List<CallLogItem> list) {
		_context = context;
		_list = list;
	}

	public int getCount() {
		return _list.size();
	}

	public Object getItem(int position) {
		return _list.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list is unchanged.
		return position;
	}

	/**
	 * A row shows the call type icon, the name (or number) and the time; a tap calls the number.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final CallLogItem item = _list.get(position);
		View v = convertView;
		// A recycled row still holds the previous item's icon, visibility and click listener,
		// which is why each of them is set again below.
		if (v == null) {
			v = LayoutInflater.from(_context).inflate(R.layout.comp_call_history_item, parent, false);
		}
		ImageView ivType = (ImageView) v.findViewById(R.id.ivCallType);
		TextView tvName = (TextView) v.findViewById(R.id.tvName);
		TextView tvTime = (TextView) v.findViewById(R.id.tvTime);

		if (item.callType != 0) {
			ivType.setImageResource(item.callType);
			ivType.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the icon's space, so names line up with rows that
			// do have an icon.
			ivType.setVisibility(View.INVISIBLE);
		}
		tvName.setText(item.getName());
		tvTime.setText(item.getDateTime());

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MyLog.i("ccpal", "CallLogListViewAdapter: call " + item.phone);
				TranslateHelper.Instance().showCallDialog(_context, item.phone);
			}
		});
		return v;
	}
}
