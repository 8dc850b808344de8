package com.qualavan.ccpal.widgets;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.UIHelper;
import com.qualavan.ccpal.models.CallLogItem;
import com.qualavan.ccpal.models.CallLogListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent-calls list. The list, adapter and view are static, so they are shared by every instance
 * and survive recreation.
 */
public class CompRecents extends LinearLayout {

	public static CcpalListView lvCallLog;
	public static List<CallLogItem> callLogList;
	public static CallLogListViewAdapter myAdapter;

	public static boolean insert;

	Cursor managedCursor = null;
	Activity parent = null;


	public CompRecents(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comp_recents, this, true);
		
		lvCallLog = (CcpalListView) findViewById(R.id.lvCfg);
	}

	public void initCallHistory() {
		// A list kept from an earlier load is reused, so later loads only prepend calls that are
		// newer.
		if ((null == callLogList)) {
			callLogList = new ArrayList<CallLogItem>();
		}

		parent = ((Activity) getContext());
		int i=0;
		// get call history records from CallLog
		try {
			// Retries the query every 500 ms and shows a toast with a counter each time; after three
			// retries the failure ends the load.
			while (true) {
				// retry the query until the call log can be read or the retries run out
				try {
					managedCursor = parent.getContentResolver().query(
							CallLog.Calls.CONTENT_URI,
							null,
							null,
							null,
							CallLog.Calls.DATE
									+ " DESC LIMIT 200");

				} catch (Exception e) {
					// error: try to close cursor
					if (null != managedCursor) {
						managedCursor.close();
					}
					managedCursor = null;
					if (i >= 3) {
						throw e;
					}
					try {
						Thread.sleep(500);
						i++;
						UIHelper.Instance().toastShowSimple(getContext(),"Waiting resource..."+i);
						continue;
					} catch (Exception x) {
						continue;
					}
				}

				// The LIMIT in the sort clause caps the query at the 200 newest calls.
				managedCursor.moveToFirst();

				int idCol = managedCursor.getColumnIndex(CallLog.Calls._ID); // for
				// updates
				// the
				// calllog
				// list
				// the
				// same
				// time
				int num = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
				int name = managedCursor
						.getColumnIndex(CallLog.Calls.CACHED_NAME);
				int typeCol = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
				int dateInMilliCol = managedCursor
						.getColumnIndex(CallLog.Calls.DATE);

				insert = false;
				// A non-empty list means an incremental load, so new items go in at the front.
				if (callLogList.size() > 0) {
					insert = true;
				}
				int tempFirstLogId = -1;
				int at = 0;

				if (insert) {
					tempFirstLogId = callLogList.get(0).id;
				}

				while (true) {
					if (idCol == -1 || managedCursor.isAfterLast()) {
						break;
					}
					int callId = managedCursor.getInt(idCol); // for updates
					// the calllog list
					// the same time

					if (callLogList.size() > 0) {
						// Stops at the first call already held, which is the newest one from the
						// previous load.
						if (callId == tempFirstLogId) {
							break;
						}
					}

					CallLogItem callLog = new CallLogItem();
					callLog.id = callId;
					callLog.phone = managedCursor.getString(num);
					callLog.setName(parent, managedCursor.getString(name));
					callLog.setDateTime(managedCursor.getString(dateInMilliCol));

					// Call types other than outgoing, incoming and missed leave callType unset.
					int callType = Integer.parseInt(managedCursor
							.getString(typeCol));
					if (callType == CallLog.Calls.OUTGOING_TYPE) {
						callLog.callType = R.drawable.phone_record_out_call;
					} else if (callType == CallLog.Calls.INCOMING_TYPE) {
						callLog.callType = R.drawable.phone_record_in_call;
					} else if (callType == CallLog.Calls.MISSED_TYPE) {
						callLog.callType = R.drawable.phone_record_miss_call;
					}

					if (insert) {
						// Rows arrive newest first; they go in ahead of the held items, in that
						// order.
						callLogList.add(at++, callLog);
					} else {
						callLogList.add(callLog);
					}

					if (!managedCursor.moveToNext()) {
						break;
					}
				}

				// The adapter is rebuilt on every load and not only refreshed.
				myAdapter = new CallLogListViewAdapter(getContext(),
						callLogList);
				lvCallLog.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();

				managedCursor.close();
				break;
			}
			// call history loading end
		} catch (Exception exception) {
			MyLog.e("ccpal", exception.toString());
		} finally {
			if (null != managedCursor) {
				managedCursor.close();
			}
			managedCursor = null;
		}
		

	}

	public void closeCallCursor() {
		// clear call log list
		callLogList = null;

		if (null == managedCursor)
			return;

		// check if resource is occupying
		if (managedCursor.isClosed()) {
			managedCursor = null;
			return;
		}

		myAdapter = null;
		parent = null;

		try {
			managedCursor.close();
		} catch (Exception e) {
		}

		managedCursor = null;

	}
}
