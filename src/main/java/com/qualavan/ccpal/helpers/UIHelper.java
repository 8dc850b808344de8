/*
 * Keeps one shared loading dialog and one cached alert builder for the app's activities, reached
 * through the lazily created singleton. GetLoading builds the spinner dialog on first use and
 * returns that same object until CloseLoading dismisses it and clears the field. Both ShowLoading
 * variants go through it, make cancelling close the dialog and finish the activity that showed it,
 * then show it. The toast helpers keep no state.
 */
package com.qualavan.ccpal.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualavan.ccpal.R;

/**
 * 
 * manage for the processing dialog
 *
 */
public class UIHelper {
	private ProgressDialog dialog = null;
	private AlertDialog.Builder alert = null;
	private Activity alertActivity = null;

	private static UIHelper instance = null;

	private UIHelper() {

	}

	public static UIHelper Instance() {
		if (instance == null) {
			instance = new UIHelper();
		}

		return instance;
	}

	// used for modal dialog
	public ProgressDialog GetLoading(Activity activity) {
		// The dialog is created only when none is cached. A dialog built for one activity is
		// therefore returned to later callers, even from another activity, until CloseLoading
		// runs.
		if (dialog == null) {
			dialog = new ProgressDialog(activity);
			dialog.setTitle(activity.getString(R.string.app_name));
			dialog.setMessage(activity.getString(R.string.fetch_card_msg));
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
		}

		return dialog;
	}

	// default show loading message
	public ProgressDialog ShowLoading(final Activity activity) {
		dialog = GetLoading(activity);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				CloseLoading();
				activity.finish();
			}
		});
		dialog.show();
		return dialog;
	}

	// customized message
	public ProgressDialog ShowLoading(final Activity activity, int id) {
		dialog = GetLoading(activity);
		// The custom message is set on the cached dialog and stays there. A later default
		// ShowLoading before CloseLoading shows it too, because GetLoading sets the default text
		// only when it creates the dialog.
		dialog.setMessage(activity.getString(id));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				CloseLoading();
				activity.finish();
			}
		});
		dialog.show();
		return dialog;
	}

	public void CloseLoading() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes the next GetLoading build a fresh dialog for whichever
			// activity calls it.
			dialog = null;
		}
	}

	public void toastShow(Context context, String msg) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_layout, null);

		ImageView img = (ImageView) view.findViewById(R.id.toast_image);
		img.setImageResource(R.drawable.icon);
		
		TextView txt = (TextView) view.findViewById(R.id.toast_text);
		txt.setText(msg);
		
		Toast t = new Toast(context);
		t.setDuration(Toast.LENGTH_LONG);
		t.setView(view);
		t.show();
	}
	
	public void toastShowSimple(Context context, String msg) {
		Toast t = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	public AlertDialog.Builder instance(Activity activity) {
		// The builder is cached for the activity that asks; it keeps any settings earlier callers
		// from that activity made on it.
		if (alert == null || alertActivity != activity) {
			// Asking from a different activity replaces the builder. Settings made for the
			// previous activity are dropped, and only the title is preset.
			alert = new AlertDialog.Builder(activity);
			alert.setTitle(R.string.app_name);
			alertActivity = activity;
		}

		return alert;
	}
}
