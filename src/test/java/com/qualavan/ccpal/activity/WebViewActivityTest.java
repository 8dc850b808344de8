/*
 * Tests WebViewActivity through the extras URL, BTN_PRESS and ALWAYS_IN. Links tapped in the page
 * load in the same WebView. A page opened with "AccountService" finishes when paused, while other
 * pages stay. The page's "ccpal" JavaScript object is checked through its cpsConfig and sendmail
 * methods. open() builds the intent and runs the activity through setup(). page() calls a bridge
 * method the way page script would.
 */
package com.qualavan.ccpal.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private ActivityController<WebViewActivity> open(String url, String button, boolean alwaysIn) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		i.putExtra(WebViewActivity.URL, url);
		i.putExtra(WebViewActivity.BTN_PRESS, button);
		i.putExtra(WebViewActivity.ALWAYS_IN, alwaysIn);
		// setup() moves the activity through create, start and resume, so the page is loaded
		// before any assertion.
		return Robolectric.buildActivity(WebViewActivity.class, i).setup();
	}

	private static WebView web(WebViewActivity a) {
		return (WebView) a.findViewById(com.qualavan.ccpal.R.id.webview);
	}

	/** The page calls the "ccpal" object; the WebView lets it reach only methods marked for JavaScript. */
	private static void page(WebViewActivity a, String method, String arg) throws Exception {
		// The bridge is the object registered under "ccpal" on this WebView.
		Object bridge = shadowOf(web(a)).getJavascriptInterface("ccpal");
		Method m = bridge.getClass().getMethod(method, String.class);
		// Fails if the method lacks @JavascriptInterface, because page script could not reach it.
		assertTrue(method + " reachable from the page", m.isAnnotationPresent(JavascriptInterface.class));
		// Lets invoke work even if the bridge's class is not public.
		m.setAccessible(true);
		m.invoke(bridge, arg);
	}

	@Test
	public void loadsTheUrlAndKeepsLinksInTheApp() {
		WebViewActivity a = open("http://guide.example/index.html", null, true).get();
		WebView wv = web(a);
		assertEquals("http://guide.example/index.html", shadowOf(wv).getLastLoadedUrl());
		// The override returns true and loads the link in this WebView itself, as the last loaded
		// address shows.
		assertTrue(wv.getWebViewClient().shouldOverrideUrlLoading(wv, "http://guide.example/next.html"));
		assertEquals("http://guide.example/next.html", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void accountPageClosesWhenPausedOtherPagesStay() {
		// With "AccountService" the page finishes on pause. Without it, and with ALWAYS_IN false,
		// the page stays.
		assertTrue(open("http://cps.example/account", "AccountService", true).pause().get().isFinishing());
		assertFalse(open("http://card.example", null, false).pause().get().isFinishing());
	}

	@Test
	public void pageCpsConfigClearsVoucherAndPromotionAndSendmailMails() throws Exception {
		MainActivity.voNum = "77";
		MainActivity.poNum = "55";
		WebViewActivity account = open("http://cps.example/account", "AccountService", true).get();
		// cpsConfig empties both static numbers and finishes the account page.
		page(account, "cpsConfig", "done");
		assertEquals("", MainActivity.voNum);
		assertEquals("", MainActivity.poNum);
		assertTrue(account.isFinishing());

		WebViewActivity other = open("http://cps.example/help", null, true).get();
		// sendmail starts a chooser around a mail to the given address.
		page(other, "sendmail", "help@cps.example");
		Intent chooser = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "help@cps.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}
}
