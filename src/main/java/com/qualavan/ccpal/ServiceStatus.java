/*
 * Tracks whether the activated card is usable and posts a status notification when that changes.
 * checkStatus compares the current activation position and card status with the pair it stored
 * last time. It returns without doing anything when neither has changed. Otherwise it stores the
 * new pair and posts a notification whose icon, title and text come from the status code, with
 * getReason mapping a code to its message.
 */
package com.qualavan.ccpal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.qualavan.ccpal.activity.MainActivity;
import com.qualavan.ccpal.helpers.MyLog;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

public class ServiceStatus {
	public static final int OK = 0;
	public static final int ERROR_NOT_ACTIVATED = 1;
	public static final int ERROR_DISABLED = 2;
	/**
	 * Highest valid status code; the codes run 0 to ERROR_LAST with no gaps.
	 */
	public static final int ERROR_LAST = ERROR_DISABLED;
	
	private static String getReason(Context ctx, int serviceStatus)
	{
		// Indexed by status code, so the order must match OK, ERROR_NOT_ACTIVATED and
		// ERROR_DISABLED.
		int [] stringResources =
		{
			R.string.popup_msg_servie_ok,
			R.string.popup_msg_servie_not_activated,
			R.string.popup_msg_servie_disable,
		};
		
		// An out-of-range code such as -1 or 3 yields the invalid-code message with the number
		// filled in, e.g. "-1".
		if( (serviceStatus < 0) || (serviceStatus >= stringResources.length) )
		{
			return String.format(ctx.getString(R.string.popup_msg_servie_invalide_code), ""+serviceStatus);			
		}
		
		return ctx.getString(stringResources[serviceStatus]);
	}
	
	private static int getCardStatus( Context ctx, int activatePos )
	{
		// A position of -1 means no card is activated.
		if( activatePos ==  -1)
		{
			return ERROR_NOT_ACTIVATED;
		}

		CardInfo card = StorageUtils.getCard(ctx, activatePos);

		if(!card.Enabled)
		{
			return ERROR_DISABLED; 
		}
		
		return OK;
		
	}
	
	public static void checkStatus( Context ctx )
	{
		int cardStatus = -1;
		int lastActivatePos = StorageUtils.getServiceStatusLastActivatePos(ctx);
		int activatePos = StorageUtils.getActivatePos(ctx);

		// When no position was stored yet, or the activated card changed, the status is recomputed
		// and a notification is always posted.
		if( (lastActivatePos == -1) ||
			(lastActivatePos != activatePos) ||
			(activatePos == -1) )
		{
			cardStatus = getCardStatus(ctx, activatePos);
		}
		else
		{
			cardStatus = getCardStatus(ctx, activatePos);
			// Same card and same status as last time: nothing changed, so skip storing and
			// notifying.
			if (cardStatus == StorageUtils.getServiceStatusLastActivateStatus(ctx))
			{
				return;
			}
		}
		
		// The new pair is stored before notifying, so the next call compares against this state.
		StorageUtils.setServiceStatusLastActivatePos( ctx, activatePos);
		StorageUtils.setServiceStatusLastActivateStatus( ctx , cardStatus );
		
		MyLog.i(C.TAG, "ServiceStatus::checkServiceStatus() : card pos change from" + lastActivatePos +
				" to " + activatePos + " status is changed to " + getReason(ctx, cardStatus) + ");" );
		


		NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		String cardName = StorageUtils.getActivitedCard(ctx).Card_name;
		// Only OK gets the "on" icon and the enabled title; either error code gets "off" and the
		// disabled title.
		int icon = (cardStatus == OK) ? R.drawable.ccpal_on : R.drawable.ccpal_off;
		int stringRes = (cardStatus == OK) ? R.string.popup_card_enabled : R.string.popup_card_disenabled;
		String title = String.format(ctx.getString(stringRes), cardName);
		long when = System.currentTimeMillis();
		
		Notification notification = new Notification(icon, title, when);
		Context context = ctx;
		CharSequence contentTitle = title;
		CharSequence contentText = getReason(ctx, cardStatus );
		Intent notificationIntent = new Intent(ctx, MainActivity.class);
		// Tapping the notification opens MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		
		// A fixed id of 1 means each new status notification replaces the previous one instead of
		// piling up.
		final int SVC_STATUS_NOTIFICATION = 1;
		notificationManager.notify(SVC_STATUS_NOTIFICATION, notification);
		
	}
}
