/*
 * Lists the phone's contact numbers. initPeople queries the contacts provider sorted by primary
 * sort key and makes one PeopleItem per row that has a display name. It then binds the items to
 * the list adapter. The keyboard's Done action filters the list by name or number, with matches
 * re-sorted by name. A letter side bar jumps to the adapter's position for the touched section.
 * MainActivity's bottom tab bar is hidden while the search box has focus or the keyboard is
 * active, and shown otherwise and on resume and pause.
 */
package com.qualavan.ccpal.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.models.PeopleItem;
import com.qualavan.ccpal.models.PeopleListViewAdapter;
import com.qualavan.ccpal.widgets.CcpalListView;
import com.qualavan.ccpal.widgets.CompCommonLetterListView;
import com.qualavan.ccpal.widgets.CompTableBarBottom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class PeopleFragment extends Fragment {
	private PeopleListViewAdapter myAdapter;
	CcpalListView lvPeople;
	CompTableBarBottom bottomBar;
	
	/**
	 * Full result of the last query; each search starts from a copy of it.
	 */
	private List<PeopleItem> peopleList;
	/**
	 * Copy of peopleList taken on each Done action, so filtering never removes entries from
	 * peopleList.
	 */
	private List<PeopleItem> SourceDateList;
	
	View myLayout;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
			myLayout = inflater.inflate(R.layout.fragment_people, container, false);
			
			MyLog.d("ccpal", "PeopleFragment onCreateView() called");
			
			// Must be set before initPeople, which binds the adapter to it.
			lvPeople =  (CcpalListView)myLayout.findViewById(R.id.lvCfg);
			
			initPeople();	
			
			return myLayout;
    }
	
	@Override
    public void onResume() {		
		super.onResume();
		MainActivity._comptablebarbot.setVisibility(View.VISIBLE);
	}
	
	@Override
	 public void onPause() {
		super.onPause();
		MainActivity._comptablebarbot.setVisibility(View.VISIBLE);
	}	
	
	
	private void initPeople() {
        peopleList = new ArrayList<PeopleItem>();
        PeopleItem people;
	        
        Cursor cursor = null;
        int tries = 0;
		try {
			// the list of people
			String [] projection={android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,			
							 android.provider.ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
							 android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							 android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER	};
				
									
			Uri People_URI = android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			// Tries the query up to four times, 500 ms apart. tries reaches 4 on the fourth
			// failure and the exception goes to the outer catch, which logs it and leaves the list
			// unbound. An interrupted sleep just retries at once.
			while(true) {
				try {
					cursor = getActivity().getContentResolver().query(People_URI, 
	                		projection, 
	                        null, 
	                        null,
	                        android.provider.ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY );
						break;
				} catch(Exception e) {
					if (cursor != null) {
						cursor.close();
					}
					// gives up after three retries, 1.5 secs
					if (++tries > 3) {
						throw e;
					}
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException ex) {
						continue;
					}
				}
			}
	        
    		// Name and sort key are read by projection position 0 and 1, while the number and id
    		// use looked-up column indexes.
    		int phoneColumn = cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER);
            int indexContactId = cursor.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
    		                  
            people=null;
            while(cursor.moveToNext()){
                    people= new PeopleItem();            
                    
                    // Rows without a display name are left out of the list.
                    if (cursor.getString(0)!=null){
                    	people.phone = cursor.getString(phoneColumn) ;
                        people.setName(getActivity(), cursor.getString(0)) ;
                        people.sortKey = getSortKey(cursor.getString(1));
                        people.contact_id = cursor.getInt(indexContactId);
                        
                        peopleList.add(people);                     
                    }
            }
	        myAdapter = new PeopleListViewAdapter(getActivity(), peopleList);  
	        lvPeople.setAdapter(myAdapter);
	    		 
    		final EditText searchBox = (EditText) myLayout.findViewById(R.id.input_search_query);
    		searchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
    		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener(){
    			@Override
    			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    				
    				if (actionId == EditorInfo.IME_ACTION_DONE)  {
						// Copying each time means every search filters the full list, not the
						// previous result.
						SourceDateList = new LinkedList<PeopleItem>(peopleList);
						filterData(v.getText().toString());
						
						searchBox.clearFocus();
						
						InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (in.isActive()) {
							in.hideSoftInputFromWindow( getActivity().getCurrentFocus().getWindowToken(), 0 );
							MainActivity._comptablebarbot.setVisibility(View.VISIBLE);
						}
						
						return true;
    				}
    				
    				return false;
    			}
    		});
    		
    		
    		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					 if (hasFocus) {
						  MainActivity._comptablebarbot.setVisibility(View.GONE);
					  }  else {
						  MainActivity._comptablebarbot.setVisibility(View.VISIBLE);
					  } 
				}
    		});

    		
    		searchBox.setOnKeyListener(new View.OnKeyListener(){
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only key-down events toggle the bar. Returning false still lets the EditText
					// handle the key.
					switch (event.getAction()) {
					case KeyEvent.ACTION_DOWN :
						InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (in.isActive()) 
							MainActivity._comptablebarbot.setVisibility(View.GONE);
						else
							MainActivity._comptablebarbot.setVisibility(View.VISIBLE);
						break;
					}
					
					return false;
				}
    		});
	        
	        
	        TextView dialog = (TextView) myLayout.findViewById(R.id.dialog);
	        CompCommonLetterListView letterListView = (CompCommonLetterListView) myLayout.findViewById(R.id.letterView);
	        letterListView.setTextView(dialog);
	        letterListView.setOnTouchingLetterChangedListener(new CompCommonLetterListView.OnTouchingLetterChangedListener() {
				@Override
				public void onTouchingLetterChanged(String s) {
					int position = myAdapter.getPositionForSection(s);
					// A result of -1 means the adapter has no entry for that letter, so the list
					// stays where it is.
					if (position != -1) {
						lvPeople.setSelection(position);
					}
				}
			});
	        
	        
	        cursor.close();
	        
		} catch (Exception e) {
			MyLog.e("ccpal", e.toString());
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
	}
	
	/**
	 * Returns the given items in the same order, modified in place rather than copied. A name that
	 * is a single capital letter becomes its own sortKey, and any other name, for example "Bob",
	 * gets "#".
	 */
	private List<PeopleItem> filledData(PeopleItem[] people) {
		List<PeopleItem> mSortList = new ArrayList<PeopleItem>();
		PeopleItem sortModel=null;
		String people_name;
		String sortString;
		
		for (int i = 0; i < people.length; i++) {
			sortModel = new PeopleItem();
			sortModel = people[i];
		
			people_name = sortModel.getName();						
			if(people_name.matches("[A-Z]")) {				
				sortString = people_name.toUpperCase();
				sortModel.sortKey = sortString.toUpperCase();
			}
			else {
				sortModel.sortKey = "#";
			}
			
			mSortList.add(sortModel);
		}
		
		return mSortList;
	}


	private void filterData(String filterStr){        
    	List<PeopleItem> filterDateList;
    	
        // An empty query shows the whole copy, which is still sorted below.
        if(TextUtils.isEmpty(filterStr)){
        	filterDateList = SourceDateList;
        }
        else{
        	filterDateList = new ArrayList<PeopleItem>();
            for(PeopleItem sortModel : SourceDateList){               
                String name = sortModel.getName();
                String phone = sortModel.getPhone();
                // Matches a case-insensitive substring on the name first, then on the phone; an
                // item is added once even if both match. For example, filter "55" keeps a contact
                // numbered "555-0100".
                if(name.toUpperCase().contains(filterStr.toUpperCase())){
                	filterDateList.add(sortModel);
                }
                else if(phone.toUpperCase().contains(filterStr.toUpperCase())){
                    filterDateList.add(sortModel);
                }               
            }
        }
        
        // Sorting uses String.compareTo on names, so it is case-sensitive by char code: "Zoe"
        // comes before "adam".
        Collections.sort(filterDateList, new PeopleItemComparator());                    
        myAdapter.updateList(filterDateList);
    }
	
	 /**
	  * Keeps the first character upper-cased if it is A–Z, otherwise returns "#". For example,
	  * "smith" gives "S" and "9ine" gives "#".
	  */
	 private static String getSortKey(String sortKeyString) {
            String key = sortKeyString.substring(0,1).toUpperCase();
            if (key.matches("[A-Z]")) {
                    return key;
            }
            return "#";
	 }
	 
	 /**
	  * Compares by getName() only. Equal names give 0, and Collections.sort is stable, so such
	  * items keep their order.
	  */
	 static class PeopleItemComparator implements Comparator<PeopleItem> {
		    @Override
		    public int compare(PeopleItem arg0, PeopleItem arg1) {
		    	String name1 = arg0.getName();
		    	return name1.compareTo(arg1.getName());
		    }
		}	
}
