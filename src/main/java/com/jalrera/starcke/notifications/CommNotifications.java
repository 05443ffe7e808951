/*
 * Builds and posts one high-priority notification whose tap target depends on the stored
 * subscription state. notifyy first ensures the channel exists, then stores the caller's number in
 * the static notificationNo, picks a PendingIntent and builds the notification. It hands that
 * notification to notify, which posts it under the fixed tag with the stored number. All members
 * are static, so notificationNo is shared by every caller.
 */
package com.jalrera.starcke.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalrera.starcke.R;
import com.jalrera.starcke.SplashScreen;
import com.jalrera.starcke.uservalidating.EndOfSubscription;
import com.jalrera.starcke.utils.PreferenceUtils;

public class CommNotifications {
    /**
     * Android pairs this tag with the numeric id, so posting again with the same number replaces
     * the earlier notification.
     */
    private static final String NOTIFICATION_TAG = "NormalNotification";
    private static int notificationNo;

    private static String COMM_NOTIFI_ID = "COMM_NOTIFI_ID";
    private static String COMM_NOTIFI_NAME = "COMM_NOTIFI_NAME";


    /**
     * On Android 8.0 and later a notification is only shown if its channel exists; below that
     * NotificationCompat ignores the channel id. Recreating an existing channel id keeps its
     * lights, vibration and importance, so edits here reach only devices that lack the channel.
     */
    private static void CreateNotificationChannel(Context context){
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel  = new NotificationChannel(COMM_NOTIFI_ID
                    ,COMM_NOTIFI_NAME , NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mManager.createNotificationChannel(mChannel);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        final NotificationManager mgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(NOTIFICATION_TAG, 0);
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_TAG, notificationNo, notification);
    }


    /**
     * Parameter order is info (ticker), number, content text, then title last, so swapping the two
     * trailing strings swaps title and body.
     */
    public static void notifyy(final Context context, String info, int notiFicationNumber, String contetString, String titleString) {

        CreateNotificationChannel(context);

        PendingIntent pendingIntent = null;
        notificationNo = notiFicationNumber;


        Resources res = context.getResources();
        Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.app_logo);

        //based on subscription status decide the screen opened from the notification
        if (PreferenceUtils.getDaysLeftFromThePreference(context)!=null){

            // Any stored days-left value leads to SplashScreen in either login state; with none
            // stored, a tap opens EndOfSubscription.
            if (PreferenceUtils.checkUserisLogedin(context)) {

                // From Android 12 a PendingIntent must declare its mutability or creation throws,
                // hence FLAG_IMMUTABLE. Older versions use FLAG_UPDATE_CURRENT, and request code 0
                // makes later calls reuse the same PendingIntent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Intent intent = new Intent(context, SplashScreen.class);
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    Intent intent = new Intent(context, SplashScreen.class);
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Intent intent = new Intent(context, SplashScreen.class);
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    Intent intent = new Intent(context, SplashScreen.class);
                    pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

            }

        }else {

            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                //pending intent for redirecting to subscription expired activity
                pendingIntent = PendingIntent.getActivity(context, 0,
                        new Intent(context, EndOfSubscription.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                //pending intent for redirecting to subscription expired activity
                pendingIntent = PendingIntent.getActivity(context, 0,
                        new Intent(context, EndOfSubscription.class), PendingIntent.FLAG_IMMUTABLE);
            }

        }

        // PRIORITY_HIGH and DEFAULT_ALL matter only below Android 8.0; from then on the channel's
        // importance, lights and vibration apply. Auto-cancel dismisses the notification when it
        // is tapped.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, COMM_NOTIFI_ID)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.app_ticker_icon)
                .setContentTitle(titleString)
                .setContentText(contetString)
                .setPriority(Notification.PRIORITY_HIGH)
                .setLargeIcon(picture)
                .setTicker(info)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setAutoCancel(true);


        notify(context, builder.build());
    }
}
