/*
 * A settings row with an optional left icon and text and a switch image, inflated from its layout
 * and set up from CompMenuCfgItemBtn attributes. Show flags in XML decide whether the icon and
 * text appear. setIvSwitch later sets the switch picture and whether the row takes clicks, and
 * addEvent attaches the click listener to the inner row view.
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

public class CompMenuCfgItemBtnSwitch extends LinearLayout {
	private ImageView ivLeft;
	public TextView tvLeft;
	private ImageView ivSwitch;

	public CompMenuCfgItemBtnSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setPrameter(context, attrs);
	}

	private void setPrameter(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TypedArray a;
		inflater.inflate(R.layout.comp_menu_cfg_item_btn_switch, this, true);
		// The row ignores clicks until setIvSwitch enables it; since setOnClickListener also makes
		// a view clickable, calling setIvSwitch after addEvent keeps a disabled row unclickable.
		findViewById(R.id.lyItembtn).setClickable(false);
		ivLeft = (ImageView) findViewById(R.id.ivLeft);
		tvLeft = (TextView) findViewById(R.id.tvLeft);
		ivSwitch = (ImageView) findViewById(R.id.ivSwitch);
		a = context.obtainStyledAttributes(attrs, R.styleable.CompMenuCfgItemBtn, 0, 0);
		setImageViewValue(a, R.styleable.CompMenuCfgItemBtn_show_left_icon, R.styleable.CompMenuCfgItemBtn_left_icon, ivLeft);
		setTextViewValue(a, R.styleable.CompMenuCfgItemBtn_show_left_text, R.styleable.CompMenuCfgItemBtn_left_text, tvLeft);
		a.recycle();
	}

	private void setImageViewValue(TypedArray a, int iVisibility,
			int iSrc, ImageView imageView) {
		// The attribute value is used directly as a View visibility and defaults to GONE; the
		// drawable is read only for VISIBLE, so INVISIBLE leaves an empty space.
		int visibility = a.getInt(iVisibility, View.GONE);
		imageView.setVisibility(visibility);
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

	public void addEvent(OnClickListener onClickListener) {
		findViewById(R.id.lyItembtn).setOnClickListener(onClickListener);
	}

	public void setIvSwitch(boolean isEnabled, boolean isOn) {
		findViewById(R.id.lyItembtn).setClickable(isEnabled);
		// Each of the four states has its own drawable, e.g. enabled and off gives switch_off,
		// disabled and on gives switch_dis_on.
		if (isEnabled) {
			int resId = isOn ? R.drawable.switch_on : R.drawable.switch_off;
			ivSwitch.setImageResource(resId);
		} else {
			int resId = isOn ? R.drawable.switch_dis_on : R.drawable.switch_dis;
			ivSwitch.setImageResource(resId);
		}
	}
}
