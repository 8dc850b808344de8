package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The app's list view; it behaves as a plain ListView.
 */
public class CcpalListView extends ListView {

	/**
	 * Only the inflation constructor exists, so creating this view in code needs an AttributeSet.
	 */
	public CcpalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
