/*
 * Sets the status dot in a recents list row from the active card, the stored SIP client id, the
 * network state and the cellular-only setting; it changes only the view.
 */
package com.qualavan.ccpal.voip.helpers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.qualavan.ccpal.R;
import com.qualavan.ccpal.helpers.StorageUtils;
import com.qualavan.ccpal.models.CardInfo;

/**
 * Helper class for sip dots change state.
 *
 */
public class SipDotsStateHelper {
    /**
     * changeState is used to determine and change the dots state correctly.
     *
     * @param lvRecentItem
     */
    public static void changeState(View lvRecentItem) {
        ImageView lvDotStatus = (ImageView) lvRecentItem
                .findViewById(R.id.lvDotStatus);

        // Rows whose layout has no dot view are left unchanged.
        if (lvDotStatus == null) {
            return;
        }

        Context context = lvRecentItem.getContext();
        CardInfo activitedCard = StorageUtils
                .getActivitedCard(context);

        // The dot is shown only when the active card's name matches the configured card name
        // label; any other card, or no card, hides it with GONE.
        if (activitedCard != null
                && activitedCard.Card_name.equalsIgnoreCase(context
                .getString(R.string.lb_cps_cfg_card_name))) {
            lvDotStatus.setVisibility(View.VISIBLE);

            // Without a client id the dot shows as not registered; with one, no network shows as
            // all failed, the cellular-only setting shows callback, and anything else shows SIP
            // ready.
            if (isVoipOk(context)) {
                boolean isWifi = SipUtilsHelper.isWifiOn(context);
                boolean isMobile = SipUtilsHelper.isMobileConnect(context);
                if (!isWifi && !isMobile) {
                    lvDotStatus.setImageResource(R.drawable.dot_all_failed);
                } else {
                    if (SipStorageUtils.getUseCallularCallOnly(context)) {
                        lvDotStatus.setImageResource(R.drawable.dot_callback_ok);
                    } else {
                        lvDotStatus.setImageResource(R.drawable.dot_sip_ok);
                    }
                }
            } else {
                lvDotStatus.setImageResource(R.drawable.dot_sip_not_reg);
            }
        } else {
            lvDotStatus.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty stored client id is all that counts here; the actual registration state is not
     * checked.
     */
    private static boolean isVoipOk(Context context) {
        return SipStorageUtils.getSipClientId(context).length() > 0;
    }
}
