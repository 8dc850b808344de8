package com.qualavan.ccpal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualavan.ccpal.host.HostProviders;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.server.CcpalServer;

/**
 * Does the phone's part for tests and the start: the stub server, the host providers, and an
 * activity stack that starts what the screen in front starts and hands results back.
 */
public class Phone {
	/**
	 * Stack top is the screen in front; requests is pushed and popped in step with it.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/**
	 * The request code each stacked activity was started with; -1 means no result is handed back
	 * when it finishes.
	 */
	private final Deque<Integer> requests = new ArrayDeque<>();
	public static CcpalServer server;

	public Phone() {
		HostProviders.register();
	}

	/** Starts the stub server once on the port that the ccpal.server setting names. */
	public static CcpalServer server() throws Exception {
		if (server == null) {
			// Keeps what follows the last colon, so a value such as "localhost:8089" gives port
			// 8089; the property must be set.
			server = CcpalServer.start(Integer.parseInt(System.getProperty("ccpal.server").replaceAll(".*:", "")));
		}
		return server;
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		open(c, intent, -1);
		return (T) front();
	}

	private void open(Class<? extends Activity> c, Intent intent, int requestCode) {
		// The screen below is paused as on a device; settle resumes it when the one above
		// finishes.
		if (!stack.isEmpty()) stack.peek().pause();
		stack.push(Robolectric.buildActivity(c, intent).setup());
		requests.push(requestCode);
	}

	/**
	 * Runs the phone until the screen in front stays, for the given milliseconds of real time and at least as much
	 * looper time, so that a slow machine still runs the handlers that fall due in it.
	 */
	@SuppressWarnings("unchecked")
	public Activity settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// At least millis/100 steps of 100 ms looper time, e.g. 150 for 15000, and more while real
		// time is left.
		for (long step = 0; step < millis / 100 || System.currentTimeMillis() < end; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Activity front = front();
			if (front == null) break;
			IntentForResult next = shadowOf(front).getNextStartedActivityForResult();
			// Only starts inside the app's own package are followed; others, such as a browser,
			// stay recorded on the shadow.
			if (next != null && next.intent.getComponent() != null
					&& next.intent.getComponent().getPackageName().equals(front.getPackageName())) {
				// Cleared first, so the new copy is pushed onto what is left.
				if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) clearTop(next.intent);
				open((Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName()),
						next.intent, next.requestCode);
				continue;
			}
			if (front.isFinishing()) {
				ActivityController<? extends Activity> done = stack.pop();
				int request = requests.pop();
				done.pause().stop().destroy();
				if (stack.isEmpty()) break;
				// Only a screen started for a result (request code 0 or more) hands its result
				// code and intent back.
				if (request >= 0) {
					shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
							shadowOf(done.get()).getResultIntent());
				}
				stack.peek().resume();
				continue;
			}
			// Nothing changed in this step: gives threads off the main looper real time before the
			// next idle.
			Thread.sleep(20);
		}
		return front();
	}

	/** CLEAR_TOP: the activities above an earlier copy of the started one close. */
	private void clearTop(Intent intent) {
		// ArrayDeque iterates from the top, so the topmost copy is found; with no copy nothing
		// closes.
		for (ActivityController<? extends Activity> c : stack) {
			if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
				// The screens above it close, then the copy itself, each with its request code.
				while (stack.peek() != c) {
					stack.pop().pause().stop().destroy();
					requests.pop();
				}
				stack.pop().pause().stop().destroy();
				requests.pop();
				return;
			}
		}
	}

	/** The first view of the given type under v, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View v, Class<T> type) {
		// Depth-first, parent before children, so the outermost match wins.
		if (type.isInstance(v)) return (T) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The texts of the shown views of the screen in front. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A hidden or gone view adds nothing, nor do its children.
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
