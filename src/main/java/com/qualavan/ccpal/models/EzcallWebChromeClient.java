/*
 * Replaces WebView's JavaScript alert and confirm popups with app dialogs titled with the
 * activated card's name. Alerts go through the shared CompDialog instance, while confirms use a
 * platform AlertDialog. In both, every button or cancel path settles the JsResult, which lets the
 * page's script continue. Returning true tells WebView that this client handles the dialog, so it
 * shows none of its own.
 */
package com.qualavan.ccpal.models;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.widgets.CompDialog;

public class EzcallWebChromeClient extends WebChromeClient {
	private Context _context = null;

	public EzcallWebChromeClient(Context context) {
		_context = context;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// No dialog is shown while the hosting Activity is finishing, and true is still returned
		// so that WebView shows none of its own.
		if (_context instanceof Activity){
			if (((Activity) _context).isFinishing()){
				return true;
			}
		}
		CardInfo ci = StorageUtils.getActivitedCard(_context);
		CompDialog.getInstance(_context).ShowAlert(
				_context,
				_context.getString(R.string.ok),
				ci.Card_name,
				message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The result is confirmed before the shared dialog is dismissed.
						result.confirm();
						CompDialog.getInstance(_context).dismiss();
					}
				});
		// The cancel listener is set on the same shared CompDialog after ShowAlert, so back or an
		// outside tap rejects the alert.
		CompDialog.getInstance(_context).setOnCancelListener(new DialogInterface.OnCancelListener() {
			// back, or a tap outside the dialog
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		});
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		if (_context instanceof Activity){
			if (((Activity) _context).isFinishing()){
				return true;
			}
		}
		CardInfo ci = StorageUtils.getActivitedCard(_context);
		// Use default AlertDialog for process the confirm dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
			.setTitle(ci.Card_name)
			.setMessage(message)
			.setPositiveButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).setNegativeButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						// back, or a tap outside the dialog
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					});
			
		// The dialog is built from the WebView's own context, not the stored one.
		builder.create().show();
		return true;
	}
}
