package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.ccpal.R;

/**
 * Checkbox with a label. A click on the row toggles it, unless a caller replaces that with its
 * own click listener, which then sets the state through setOn and setOff.
 */
public class CompCheckBox extends LinearLayout {
	private CheckBox chkBox;

	public CompCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setPrameter(context, attrs);
	}

	private void setPrameter(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comp_check_box, this, true);
		// The box itself takes no clicks, so every click reaches this row's listener.
		chkBox = (CheckBox) findViewById(R.id.chkBox);

		// Read after inflating, so the label view exists to take the text.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompCheckBox, 0, 0);
		String text = a.getString(R.styleable.CompCheckBox_text);
		if (text != null) {
			((TextView) findViewById(R.id.tvCheckBox)).setText(text);
		}
		// A TypedArray must be recycled once its values are read.
		a.recycle();

		// Set on the row and not on the box, so a caller's setOnClickListener replaces this
		// toggle.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chkBox.setChecked(!chkBox.isChecked());
			}
		});
	}

	public void setOn() {
		chkBox.setChecked(true);
	}

	public void setOff() {
		chkBox.setChecked(false);
	}

	public boolean getStatus() {
		return chkBox.isChecked();
	}
}
