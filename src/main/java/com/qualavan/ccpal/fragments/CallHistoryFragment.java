/*
 * Hosts the recents list. It keeps the inflated layout and its CompRecents widget in static fields
 * and reloads call history whenever the page is marked visible. On each resume it closes the
 * widget's call cursor, sets CompRecents.insert, and attaches a fresh adapter over
 * CompRecents.callLogList to CompRecents.lvCallLog. On pause it closes the cursor again.
 */
package com.qualavan.ccpal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.models.CallLogListViewAdapter;
import com.qualavan.ccpal.widgets.CompRecents;

public class CallHistoryFragment extends Fragment {
	public static CompRecents _compRecents;
	public static View myLayout;

	 @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	 	MyLog.i("ccpal", "CallHistoryFragment onCreateView, getUserVisible:" + getUserVisibleHint());
    	 	
    	 	// On a first creation _compRecents is still null at this point, so no history loads
    	 	// here. onResume repeats the call once the widget is found.
    	 	setUserVisibleHint(true);
    	 	
    	 	myLayout = inflater.inflate(R.layout.fragment_call_history, container, false);

            _compRecents = (CompRecents)myLayout.findViewById(R.id.compRecents);
            
		return myLayout;
    }	 
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if(isVisibleToUser && _compRecents!=null) {
			_compRecents.initCallHistory();
	    }		
	}
	 
	@Override
	public void onResume() {
		super.onResume();
	
		MyLog.i("ccpal", "CallHistoryFragment onResume, getUserVisible:" + getUserVisibleHint());
		
		try {
			Thread.sleep(500);
		} catch(Exception e) {
		}
		
		// Looks the widget up again when the static field is null, which depends on myLayout
		// having been set by onCreateView.
		if (_compRecents==null)
			_compRecents = (CompRecents)myLayout.findViewById(R.id.compRecents);
		
		_compRecents.closeCallCursor();
		
		CompRecents.insert = true;
		setUserVisibleHint(true);
		getView().setVisibility(View.VISIBLE);
		
		CompRecents.myAdapter = new CallLogListViewAdapter(myLayout.getContext(), CompRecents.callLogList);
	    CompRecents.lvCallLog.setAdapter(CompRecents.myAdapter);
	    CompRecents.myAdapter.notifyDataSetChanged();
	}
	
	@Override
	 public void onPause() {
		super.onPause();
		MyLog.i("ccpal", "CallHistoryFragment onPause");
		
		_compRecents.closeCallCursor();
	}
}
