/*
 * Sets up the EditText once from layout attributes: the input type (plain text by default), an
 * optional set of allowed characters and an optional hint. After that, the text is read and
 * written through getText and setText.
 */
package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qualavan.ccpal.R;

/**
 * Inflated text field whose accepted characters, hint and input type come from CompTextInput
 * attributes.
 */
public class CompTextInput extends LinearLayout {
	private EditText etText;

	public CompTextInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setPrameter(context, attrs);
	}

	private void setPrameter(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comp_text_input, this, true);
		etText = (EditText) findViewById(R.id.etText);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompTextInput, 0, 0);
		// The input type is set before the digits, which then only narrow the accepted characters.
		int inputType = a.getInt(R.styleable.CompTextInput_inputType, InputType.TYPE_CLASS_TEXT);
		etText.setInputType(inputType);
		String digits = a.getString(R.styleable.CompTextInput_digits);
		if (digits != null) {
			// Setting a key listener also replaces the input type with the listener's own, so the
			// next line restores the configured type for the soft keyboard while keeping the
			// character filter.
			etText.setKeyListener(DigitsKeyListener.getInstance(digits));
			etText.setRawInputType(inputType);
		}
		String hint = a.getString(R.styleable.CompTextInput_hint);
		if (hint != null) {
			etText.setHint(hint);
		}
		// Recycling returns the typed array, so it must not be read after this line.
		a.recycle();
	}

	public String getText() {
		return etText.getText().toString();
	}

	public void setText(String text) {
		etText.setText(text);
	}
}
