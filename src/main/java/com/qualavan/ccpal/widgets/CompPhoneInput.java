package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qualavan.ccpal.R;

/**
 * Phone number field shown after a "+" sign; the number is kept without it, country code first.
 */
public class CompPhoneInput extends LinearLayout {
	private EditText etPhone;

	public CompPhoneInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comp_phone_input, this, true);
		etPhone = (EditText) findViewById(R.id.etPhone);
	}

	/**
	 * Returns whatever is in the field right now, which may be empty.
	 */
	public String getPhoneNumber() {
		return etPhone.getText().toString();
	}

	/**
	 * A null number empties the field.
	 */
	public void setPhoneNumber(String phone) {
		// The text is set as given, so a leading "+" would show next to the sign.
		etPhone.setText(phone);
	}
}
