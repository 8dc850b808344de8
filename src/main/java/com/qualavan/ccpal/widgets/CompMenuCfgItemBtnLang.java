/*
 * A settings row with a label and a check box, inflated from its layout; the label comes from the
 * text attribute and the check box starts checked. Callers attach a click listener to the inner
 * row view with bind and detach it with unbind. They show or hide the check box with setChecked
 * and setCheckGone, which change only its visibility, never its checked state.
 */
package com.qualavan.ccpal.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.ccpal.R;

@SuppressLint("Instantiatable")
public class CompMenuCfgItemBtnLang extends LinearLayout {
	/**
	 * Holds the listener given to bind; null before any bind and after unbind.
	 */
	protected OnClickListener _onClickListener;
	private CheckBox _chkBox;

	public CompMenuCfgItemBtnLang(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setPrameter(context, attrs);
	}

	private void setPrameter(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comp_cfg_btn_lang, this, true);
		_chkBox = (CheckBox) findViewById(R.id.chkInclude);
		_chkBox.setChecked(true);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CompMenuCfgItemBtnLang, 0, 0);
		// A missing text attribute leaves the layout's text unchanged.
		setItemName(a.getString(R.styleable.CompMenuCfgItemBtnLang_text));
		a.recycle();
	}

	public void setItemName(String str) {
		if (str != null) {
			((TextView)findViewById(R.id.tvfgItem)).setText(str);
		}
	}

	public void bind(OnClickListener onClickListener) {
		_onClickListener = onClickListener;
		// The listener goes on the inner row view, not on this layout.
		findViewById(R.id.lyItembtn).setOnClickListener(_onClickListener);
	}

	public void unbind() {
		_onClickListener = null;
		findViewById(R.id.lyItembtn).setOnClickListener(null);
	}
	
	public void setChecked(){
		_chkBox.setVisibility(View.VISIBLE);
	}
	
	public void setCheckGone(){
		_chkBox.setVisibility(View.GONE);
	}
}
