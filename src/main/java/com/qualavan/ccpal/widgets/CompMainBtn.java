/*
 * A compound main-menu button whose background drawable and label come from the MainBtn styleable
 * attributes in XML. Each click calls bindEvent, an empty hook here, so subclasses supply the
 * action by overriding it.
 */
package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavan.ccpal.R;

public class CompMainBtn extends LinearLayout {

	public CompMainBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.comp_main_button, this, true);
		setPrameter(context, attrs);
	}

	private void setPrameter(Context context, AttributeSet attrs) {

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainBtn, 0, 0);

		// If the effect attribute is absent the drawable is null and the button gets no
		// background.
		Drawable src = a.getDrawable(R.styleable.MainBtn_effect);
		Button btn = (Button)findViewById(R.id.btnMainBtn);
		btn.setBackgroundDrawable(src);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				bindEvent();
			}
		});
		
		String btnTxt = a.getString(R.styleable.MainBtn_text);
		// A missing text attribute keeps the label from the layout.
		if(btnTxt != null){
			TextView lb = (TextView)findViewById(R.id.lbMainBtnTxt);
			lb.setText(btnTxt);
		}

		a.recycle();
	}

	protected void bindEvent() {

	}

}
