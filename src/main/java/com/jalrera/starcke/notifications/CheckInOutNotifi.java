/*
 * Removes the app's check-in and check-out reminder notifications through the system
 * NotificationManager, using the two fixed ids from ConstantUtils.
 */
package com.jalrera.starcke.notifications;

import android.app.NotificationManager;
import android.content.Context;

import com.jalrera.starcke.utils.ConstantUtils;

/**
 * The check-in / check-out reminder notifications.
 */
public class CheckInOutNotifi {

    /** Cancels the check-in reminder and, when closeBoth is true, the check-out reminder too. */
    public static void closeCheckInAndOutWarnningNotification(Context context, boolean closeBoth) {
        // Cancelling an id that is not currently shown does nothing, so this is safe to call
        // whether or not a reminder is up.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(ConstantUtils.NOTIFICATION_ALERT_ID_FOR_CHECK_IN);
        if (closeBoth) {
            // The check-out id is cleared only when closeBoth is true.
            manager.cancel(ConstantUtils.NOTIFICATION_ALERT_ID_FOR_CHECK_OUT);
        }
    }
}
