/*
 * Inflates the dialer layout and returns it without adding any behaviour.
 */
package com.qualavan.ccpal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qualavan.ccpal.R;

public class DialerFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

			View view = inflater.inflate(R.layout.fragment_dailer, container, false);
				
			
			return view;
    }
}
