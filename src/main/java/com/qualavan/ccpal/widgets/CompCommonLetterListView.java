/*
 * Draws the 27 index entries in equal bands down the view and maps the y position of a touch to
 * the band under the finger. Each time the finger enters a new band, the listener gets that
 * letter, the optional TextView shows it, and choose records it so onDraw highlights it. Lifting
 * or cancelling clears choose and hides the TextView.
 */
package com.qualavan.ccpal.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qualavan.ccpal.R;

/**
 * A-Z index beside the contact list. Touching a letter tells the listener and shows the letter in
 * the given TextView until the finger is lifted.
 */
public class CompCommonLetterListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	// "#" first: names that do not start with a letter sort before A.
	private static final String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView mTextDialog;
	private int choose = -1;
	private Paint paint = new Paint();

	public CompCommonLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		// Each letter gets an equal share of the height, e.g. 540 px / 27 = 20 px per band.
		float singleHeight = (float) getHeight() / letters.length;

		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text is 80% of the band height or of the width, whichever is smaller, so letters fit
		// both ways.
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));

		for (int i = 0; i < letters.length; i++) {
			// the touched letter is shown in another color
			if (i == choose) {
				paint.setColor(getResources().getColor(R.color.blue));
				paint.setFakeBoldText(true);
			} else {
				paint.setColor(getResources().getColor(R.color.gray_3));
				paint.setFakeBoldText(false);
			}
			// ascent is negative, so this formula centers the text vertically in its band.
			float yPos = singleHeight * i + (singleHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(letters[i], width / 2f, yPos, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// E.g. y = 45 in a 540 px view gives 45 / 540 * 27 = 2.25, which is cast to 2, "B". A
		// finger dragged far enough past an edge gives an index outside 0..26, and that index is
		// ignored below.
		int c = (int) (event.getY() / getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// Further events inside the same band are skipped, so the listener fires once per
			// change of letter.
			if (c != choose && c >= 0 && c < letters.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letters[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true makes this view keep receiving the move and up events of the gesture.
		return true;
	}
}
