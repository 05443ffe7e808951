/*
 * Declares the attendance actions of the main screen: check-in and check-out, each taking the
 * address, the coordinates and the mock flag, plus starting and stopping the periodic data sync.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

/**
 * Check-in and check-out are stored offline; the success callbacks carry the timestamp used as
 * the reference number. The Boolean argument is the mock-location flag.
 */
public interface BaseIntractor {

    /**
     * This is the lifecycle stop hook, separate from the call below that stops the periodic sync.
     */
    void OnMvpStop();

    /**
     * Coordinates are passed as strings already formatted by the caller.
     */
    void reqToPerformCheckInFromServer(CheckInLisner lisner, Context context, String address, String latitude,
                                       String longitude, Boolean isMockLocation);

    /**
     * Check-out takes the same arguments as check-in; which check-in it closes is not passed
     * through this call.
     */
    void reqToPerformCheckOutFromServer(CheckOutLisner lisner, Context context, String address, String latitude,
                                        String longitude, Boolean isMockLocation);

    /**
     * The two sync listeners have success callbacks only, so no failure to start or stop the sync
     * can be reported through them.
     */
    void reqToSetThePeriodicDataSync(OnPeriodicSyncDataSetLisner lisner, Context context);

    void reqToStopThePeriodicDataSync(OnPeriodicDataSyncStopLisner lisner, Context context);

    interface CheckInLisner {
        void OnCheckInSuccesLisner(String timeStamp);

        void OnCheckInFailLisner(String message, String alert, boolean isToast);
    }

    interface CheckOutLisner {
        void OnCheckOutSuccessLisner(String timeStamp);

        void OnCheckOutFailLisner(String message, String alert, boolean isToast);
    }

    interface OnPeriodicSyncDataSetLisner {
        void OnPeriodicSyncDataSetSuccess();
    }

    interface OnPeriodicDataSyncStopLisner {
        void OnPeriodicSyncDataStopSuccess();
    }
}
