/*
 * Keeps the number being dialed only as the text of tvNumber. The twelve keys append their own
 * label, delete drops the last character, and call reads the text back and passes it to
 * TranslateHelper.showCallDialog. Every change goes through setNumber, so the font adjustment runs
 * after each edit.
 */
package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.TextViewHelper;
import com.qualavan.ccpal.helpers.TranslateHelper;

/**
 * Dial pad of the Keypad tab: the keys type a number, delete removes its last character, and call
 * hands it to TranslateHelper.showCallDialog.
 */
public class CompCcpalKeypad extends LinearLayout {

	/**
	 * One listener serves all of these buttons, so a new key needs only its id here and a label
	 * that is the character it should type.
	 */
	private static final int[] KEY_IDS = { R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3,
			R.id.btnKey4, R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9,
			R.id.btnKeyStar, R.id.btnKeyPound };

	private TextView tvNumber;

	public CompCcpalKeypad(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comp_ccpal_keypad, this, true);

		tvNumber = (TextView) findViewById(R.id.tvNumber);

		bindEvent();
	}

	private void bindEvent() {

		// digits, * and #: each key types the text it shows
		OnClickListener keyListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's shown text is appended, e.g. "12" plus the "*" key gives "12*".
				setNumber(tvNumber.getText().toString() + ((Button) v).getText());
			}
		};
		for (int id : KEY_IDS) {
			findViewById(id).setOnClickListener(keyListener);
		}

		// delete the last character
		findViewById(R.id.btnDelete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = tvNumber.getText().toString();
				// On an empty number, delete does nothing; without the check, substring(0, -1)
				// would throw.
				if (number.length() > 0) {
					setNumber(number.substring(0, number.length() - 1));
				}
			}
		});

		// call
		findViewById(R.id.btnCall).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is passed exactly as typed, including "*", "#" or an empty string.
				String number = tvNumber.getText().toString();
				MyLog.i("ccpal", "CompCcpalKeypad call " + number);
				TranslateHelper.Instance().showCallDialog(getContext(), number);
			}
		});
	}

	private void setNumber(String number) {
		tvNumber.setText(number);
		TextViewHelper.autoResizeFont(tvNumber);
	}
}
