/*
 * Checks the three-page VoIP guide: the dots under the pager mark the current page as it changes,
 * and the Yes button leads to the activation screen. The dots helper turns each dot's background
 * into a letter, so a whole row is compared as one string.
 */
package com.qualavan.ccpal.voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.qualavan.ccpal.Phone;
import com.qualavan.ccpal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SipFlashActivityTest {

	/** The dots under the pages: F focused, n normal. */
	private static String dots(SipFlashActivity a) {
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.lyDotContainer);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < dots.getChildCount(); i++) {
			// A dot counts as focused only if its background came from dot_focused; any other
			// drawable gives n.
			sb.append(shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.dot_focused ? 'F' : 'n');
		}
		return sb.toString();
	}

	@Test
	public void guidePagesDotsAndYesOpensActivation() throws Exception {
		Phone phone = new Phone();
		SipFlashActivity guide = phone.start(new Intent(RuntimeEnvironment.getApplication(), SipFlashActivity.class));
		phone.settle(300);
		ViewPager pager = guide._viewPager;
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(Phone.texts(pager).contains(guide.getString(R.string.page_voip_flashing_title_1)));
		assertEquals("Fnn", dots(guide));
		// Jumping from page 0 to 2 and then back to 1 shows that focus follows the current item
		// rather than stepping to the next dot: page 2 gives nnF.
		pager.setCurrentItem(2);
		phone.settle(300);
		assertEquals("nnF", dots(guide));
		pager.setCurrentItem(1);
		phone.settle(300);
		assertEquals("nFn", dots(guide));

		guide.findViewById(R.id.imgBtnYes).performClick();
		// Yes opens SipInitActivity, which is in front after settling.
		assertTrue(phone.settle(500) instanceof SipInitActivity);
	}
}
