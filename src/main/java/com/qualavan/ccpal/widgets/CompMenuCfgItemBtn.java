/*
 * Builds a settings row from XML attributes. For each of the four parts, a show attribute gives
 * the visibility, and the matching icon or text attribute is loaded only when that visibility is
 * VISIBLE. Callers then change the side labels through the public text views and attach a click
 * handler with addEvent.
 */
package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.ccpal.R;

/**
 * Settings row with an optional icon and label on the left and an optional label and icon on the
 * right.
 */
public class CompMenuCfgItemBtn extends LinearLayout {
	private ImageView ivLeft;
	public TextView tvLeft;
	public TextView tvRight;
	private ImageView ivRight;

	public CompMenuCfgItemBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setPrameter(context, attrs);
	}

	private void setPrameter(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TypedArray a;
		inflater.inflate(R.layout.comp_menu_cfg_item_btn, this, true);
		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		tvLeft = (TextView) findViewById(R.id.tvLeft);
		tvRight = (TextView) findViewById(R.id.tvRight);
		ivRight = (ImageView) findViewById(R.id.ivRight);
		// The typed array is read for all four parts and recycled once they are done.
		a = context.obtainStyledAttributes(attrs, R.styleable.CompMenuCfgItemBtn, 0, 0);
		setImageViewValue(a, R.styleable.CompMenuCfgItemBtn_show_left_icon, R.styleable.CompMenuCfgItemBtn_left_icon, ivLeft);
		setTextViewValue(a, R.styleable.CompMenuCfgItemBtn_show_left_text, R.styleable.CompMenuCfgItemBtn_left_text, tvLeft);
		setImageViewValue(a, R.styleable.CompMenuCfgItemBtn_show_right_icon, R.styleable.CompMenuCfgItemBtn_right_icon, ivRight);
		setTextViewValue(a, R.styleable.CompMenuCfgItemBtn_show_right_text, R.styleable.CompMenuCfgItemBtn_right_text, tvRight);
		a.recycle();
	}

	private void setImageViewValue(TypedArray a, int iVisibility,
			int iSrc, ImageView imageView) {
		// A missing show attribute means GONE, so a part the layout does not mention takes no
		// space. The value is used directly as the visibility, so it must be VISIBLE (0),
		// INVISIBLE (4) or GONE (8).
		int visibility = a.getInt(iVisibility, View.GONE);
		imageView.setVisibility(visibility);
		// An INVISIBLE part keeps its space but loads no icon.
		if (visibility == View.VISIBLE) {
			imageView.setImageDrawable(a.getDrawable(iSrc));
		}
	}

	private void setTextViewValue(TypedArray a, int iVisibility, int iStrId,
			TextView textView) {
		int visibility = a.getInt(iVisibility, View.GONE);
		textView.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			textView.setText(a.getString(iStrId));
		}
	}

	/**
	 * Replaces the row's click listener; null removes it.
	 */
	public void addEvent(OnClickListener onClickListener) {
		// The listener goes on the inner row layout, not on this view itself.
		findViewById(R.id.lyItembtn).setOnClickListener(onClickListener);
	}
}
