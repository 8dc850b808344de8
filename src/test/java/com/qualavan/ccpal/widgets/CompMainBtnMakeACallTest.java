/*
 * One Robolectric test: with recents saved as the last closed tab, the main-screen make-a-call
 * button starts MainActivity again, and after a pause and resume the activity's ViewPager shows
 * the keypad page. Robolectric only records started Intents, so the test checks the recorded
 * Intent's target and then cycles the lifecycle of the same activity.
 */
package com.qualavan.ccpal.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;
import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.receivers.InterceptorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CompMainBtnMakeACallTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void makeACallOpensTheKeypadOfTheMainScreen() throws Exception {
		StorageUtils.insertCard(app, InterceptorTest.card(true));
		new Phone();
		// Recents is saved as the last tab so that, if the keypad page shows after resume, it came
		// from the button rather than from the saved tab.
		StorageUtils.setLastCloseIndex(app, CompTableBarBottom.INDEX_RECENTS);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		// The button is built directly over the running activity with an empty attribute set, so
		// its click acts on that activity.
		new CompMainBtnMakeACall(main.get(), Robolectric.buildAttributeSet().build()).findViewById(R.id.btnMainBtn)
				.performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// The started Intent is not delivered, so pause and resume drive the activity before the
		// main looper is idled.
		main.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CompTableBarBottom.INDEX_KEYPAD, ((ViewPager) main.get().findViewById(R.id.mainContainer)).getCurrentItem());
	}
}
