package com.qualavan.ccpal.helpers;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.CallLog;

import com.qualavan.ccpal.C;
import com.qualavan.ccpal.models.CardInfo;
import com.qualavan.ccpal.net.Notify;

import java.util.Timer;

/**
 * This is used to register ContentObserver to get the real time
 * change on CALL_LOG table and to modify the DIAL_NUMBER field.
 */
public class UpdateCallLogHelper {
	
	/**
	 * Listen to the MAIN TABLE of CallLog, then set the number into the previous record
	 * 
	 * @param context
	 * @param acc_nbr String Access_number
	 * @param number String Actual_number
	 */
	public static void updateCallLog(final Context context, final String acc_nbr,
			final String number) {
		/**
		 * Class to monitoring number(CallLog).
		 */
		class CallLogObserver extends ContentObserver {
			public CallLogObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				int cc = StorageUtils.getDialCount(context);
				// Same every-tenth-call feedback trigger as in TranslateHelper, here driven by the
				// call-log change.
				if (cc % C.DIAL_COUNT_CYCLE == 0) {
					MyLog.i(
							"ccpal",
							"Call count has reached the reporting cycle, sending feedback; call_count="
									+ cc);

					CardInfo.setCardInfo(StorageUtils.getActivitedCard(context));
					Thread thread = new Thread(new Notify(context, Notify.TYPE_UPDATE));
					thread.start();
				}

				// Unregistered on the first change so that the update made by the timer task does
				// not trigger this observer again.
				context.getContentResolver().unregisterContentObserver(this);

				Timer timer = new Timer();
				// The 500 ms delay gives the new call-log row time to be written before it is
				// read.
				timer.schedule(new UpdateCallLogTimerTask(context, acc_nbr, number),
						500L);
			}

		}
		
		// Register ContentObserver to the CallLog
		ContentObserver co = new CallLogObserver(new Handler());
		context.getContentResolver().registerContentObserver(
				CallLog.Calls.CONTENT_URI, true, co);

	}
}
