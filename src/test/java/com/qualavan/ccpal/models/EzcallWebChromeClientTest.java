/*
 * Checks that EzcallWebChromeClient answers a page's confirm and alert dialogs when the user
 * dismisses them. A stored activated card is set up on the activity before the client is built on
 * it. Each dialog is cancelled as back or a tap outside would do, and both JsResults must end up
 * cancelled.
 */
package com.qualavan.ccpal.models;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.qualavan.ccpal.helpers.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EzcallWebChromeClientTest {

	/** Back, or a tap outside, closes the page's dialog: the waiting script is answered (cancelled). */
	@Test
	public void dismissedDialogsAnswerThePageScript() {
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		CardInfo card = new CardInfo();
		card.Card_name = "Globe Talk";
		card.Activated = true;
		StorageUtils.insertCard(page, card);
		EzcallWebChromeClient client = new EzcallWebChromeClient(page);
		WebView view = new WebView(page);

		// The JsResult has no receiver; Robolectric's shadow records whether it was cancelled.
		JsResult confirm = new JsResult(null);
		client.onJsConfirm(view, "http://ad.example", "Leave?", confirm);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		JsResult alert = new JsResult(null);
		client.onJsAlert(view, "http://ad.example", "Hello", alert);
		ShadowDialog.getLatestDialog().cancel();
		// Running the main looper delivers any posted cancel callbacks to the JsResults before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shadowOf(confirm).wasCancelled());
		assertTrue(shadowOf(alert).wasCancelled());
	}
}
