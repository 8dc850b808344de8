/*
 * Checks that UIHelper hands out one AlertDialog.Builder per activity. Asking twice for the same
 * activity yields the same builder, and after that activity is destroyed a new activity gets a
 * different one. Showing a message from the new builder checks that it works on the live activity.
 */
package com.qualavan.ccpal.helpers;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UIHelperTest {

	@Test
	public void eachActivityGetsItsOwnAlertBuilder() {
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		AlertDialog.Builder builder = UIHelper.Instance().instance(first.get());
		assertSame(builder, UIHelper.Instance().instance(first.get()));
		first.pause().stop().destroy();

		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog.Builder next = UIHelper.Instance().instance(second);
		assertNotSame(builder, next);
		next.setMessage("ok").show();
	}
}
