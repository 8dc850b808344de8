package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.CallActivity;

/**
 * Keypad of the call screen: each key sends its digit as DTMF through CallActivity.dtmfSend, so
 * the host must be CallActivity.
 */
public class CompVoipDtmfKeypad extends LinearLayout {

	private static final int[] KEY_IDS = { R.id.btnKey0, R.id.btnKey1, R.id.btnKey2, R.id.btnKey3,
			R.id.btnKey4, R.id.btnKey5, R.id.btnKey6, R.id.btnKey7, R.id.btnKey8, R.id.btnKey9,
			R.id.btnKeyStar, R.id.btnKeyPound };

	public CompVoipDtmfKeypad(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comp_voip_dtmf_keypad, this, true);

		bindEvent();
	}

	private void bindEvent() {

		// each key sends the digit it shows
		OnClickListener keyListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The DTMF sent is the key's label text, so changing a key's text in the layout
				// changes what it sends.
				String dtmf = ((Button) v).getText().toString();
				((CallActivity) getContext()).dtmfSend(dtmf);
			}
		};
		// Every id here must exist in comp_voip_dtmf_keypad; findViewById returns null for a
		// missing one, and binding then throws.
		for (int id : KEY_IDS) {
			findViewById(id).setOnClickListener(keyListener);
		}
	}
}
