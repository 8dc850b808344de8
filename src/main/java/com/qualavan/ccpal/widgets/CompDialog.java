package com.qualavan.ccpal.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.MyLog;

/**
 * The app's dialog: a title, a message, an optional input field and OK/Cancel buttons. One dialog
 * is current at a time; getInstance returns it. A null listener makes its button dismiss the
 * dialog, a listener given by the caller does the dismissing itself.
 */
public class CompDialog extends Dialog {

	/**
	 * The current dialog. create replaces it, so getInstance after a Show call returns the one on
	 * screen, e.g. to read its input.
	 */
	private static CompDialog _instance = null;

	private TextView tvTitle;
	private TextView tvMsg;
	private EditText etInput;
	private Button btnCancel;
	private Button btnOk;

	public CompDialog(Context context) {
		super(context, R.style.dialogStyle);
		setContentView(R.layout.comp_ccpal_dialog);
		tvTitle = (TextView) findViewById(R.id.tvDialogTitle);
		tvMsg = (TextView) findViewById(R.id.tvDialogMsg);
		etInput = (EditText) findViewById(R.id.etDialogInput);
		btnCancel = (Button) findViewById(R.id.btnDialogCancel);
		btnOk = (Button) findViewById(R.id.btnDialogOk);
	}

	/**
	 * Returns the current dialog, or a new one that is not shown when there is none yet.
	 */
	public static CompDialog getInstance(Context context) {
		// The dialog made here becomes the current one but has no text or buttons set and is not
		// shown.
		if (_instance == null) {
			_instance = new CompDialog(context);
		}
		return _instance;
	}

	public static void ShowAlert(Context context, String okText, String title, String msg,
			View.OnClickListener okListener) {
		CompDialog dialog = create(context, title, msg);
		dialog.setButton(dialog.btnOk, okText, okListener);
		// An alert has only the OK button.
		dialog.btnCancel.setVisibility(View.GONE);
		dialog.show();
	}

	public static void ShowConfirm(Context context, View.OnClickListener cancelListener,
			View.OnClickListener okListener, String cancelText, String okText, String title, String msg) {
		CompDialog dialog = create(context, title, msg);
		dialog.setButton(dialog.btnCancel, cancelText, cancelListener);
		dialog.setButton(dialog.btnOk, okText, okListener);
		dialog.show();
	}

	public static void ShowConfirmWithInput(Context context, View.OnClickListener cancelListener,
			View.OnClickListener okListener, String cancelText, String okText, String title, String msg,
			String hint) {
		CompDialog dialog = create(context, title, msg);
		dialog.setButton(dialog.btnCancel, cancelText, cancelListener);
		dialog.setButton(dialog.btnOk, okText, okListener);
		// Only this variant makes the input field visible.
		dialog.etInput.setVisibility(View.VISIBLE);
		dialog.etInput.setHint(hint);
		dialog.show();
	}

	public String getEditInputText() {
		// This dialog's field. It is empty when nothing was typed.
		return etInput.getText().toString();
	}

	/**
	 * Replaces the current dialog, dismissing it, by a new one for the context.
	 */
	private static CompDialog create(Context context, String title, String msg) {
		MyLog.d("ccpal", "CompDialog -- show:" + msg);
		if (_instance != null) {
			// The previous dialog is dismissed, so only one is on screen.
			_instance.dismiss();
		}
		// A new dialog each time, so it belongs to the given context and not to an earlier one's.
		_instance = new CompDialog(context);
		_instance.setText(_instance.tvTitle, title);
		_instance.setText(_instance.tvMsg, msg);
		return _instance;
	}

	/**
	 * A null or empty text hides the view.
	 */
	private void setText(TextView textView, String text) {
		if (text == null || text.length() == 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(text);
		}
	}

	private void setButton(Button button, String text, final View.OnClickListener listener) {
		// A null or empty text hides the button.
		setText(button, text);
		if (listener != null) {
			// The caller's listener replaces the default dismissal.
			button.setOnClickListener(listener);
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
