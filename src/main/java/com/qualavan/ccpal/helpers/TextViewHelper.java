package com.qualavan.ccpal.helpers;

import android.graphics.Paint;
import android.widget.EditText;
import android.widget.TextView;

public class TextViewHelper {
	
	public static int FontMaxSize = 30;
	public static int FontMinSize = 12;

	/**
	 * Shrinks the font from FontMaxSize in steps of 2 until the text fits the content width or
	 * FontMinSize is reached. Does nothing before the view has been measured.
	 */
	public static void autoResizeFont(EditText textView) {
		
		int viewWidth = textView.getMeasuredWidth() - textView.getPaddingLeft()
				- textView.getPaddingRight();
		
		if (viewWidth <= 0) return;

		/*
		 * Accurate, but slow, measuring capabilities of paint
		 */
		Paint myPaint = textView.getPaint();
		
		/* The size at which we stop trying to shrink the text. */
		final int lowerBound = FontMinSize;

		/* This is the size at which we will attempt to start resizing. */
		int upperBound = FontMaxSize;

		// The text is measured only after setting the size, so the paint reflects the current
		// size.
		textView.setTextSize(upperBound);

		float textLength = myPaint.measureText(textView.getText().toString());

		// Sizes go 30, 28 and down to 12. If the gap between the bounds is odd, the last step
		// lands one below FontMinSize.
		while ((textLength > viewWidth) && upperBound > lowerBound) {
			upperBound -= 2;
			textView.setTextSize(upperBound);
			
			// update len
			textLength = myPaint.measureText(textView
					.getText().toString());
		}

		return ;
	}

	/**
	 * Same steps as the EditText overload.
	 */
	public static void autoResizeFont(TextView textView) {
		
		int viewWidth = textView.getMeasuredWidth() - textView.getPaddingLeft()
				- textView.getPaddingRight();
		
		if (viewWidth <= 0) return;

		/*
		 * Accurate, but slow, measuring capabilities of paint
		 */
		Paint myPaint = textView.getPaint();
		
		/* The size at which we stop trying to shrink the text. */
		final int lowerBound = FontMinSize;

		/* This is the size at which we will attempt to start resizing. */
		int upperBound = FontMaxSize;

		textView.setTextSize(upperBound);

		float textLength = myPaint.measureText(textView.getText().toString());

		while ((textLength > viewWidth) && upperBound > lowerBound) {
			upperBound -= 2;
			textView.setTextSize(upperBound);
			
			// update len
			textLength = myPaint.measureText(textView
					.getText().toString());
		}

		return ;
	}	
	
	public enum TextPoundMode {None, AutoConfig, SwitchTabPos, SwitchAd};
	
	/**
	 * 
	 * @param strCommand
	 * @return the mode of a #-prefixed command, otherwise "None"
	 */
	public static TextPoundMode detectTextMode(String strCommand){
		if(strCommand == null || strCommand.length() == 0){
			return TextPoundMode.None;
		}
		if(!strCommand.startsWith("#")){
			return TextPoundMode.None;
		}
					
		if(strCommand.equalsIgnoreCase("#switchtabpos")){
			return TextPoundMode.SwitchTabPos;
		}

		if(strCommand.equalsIgnoreCase("#switchad")){
			return TextPoundMode.SwitchAd;
		}

		return TextPoundMode.AutoConfig;
	}
	
}
