/*
 * Declares three sync requests to the server: check-in, check-out and direct visit. Each has its
 * own listener, with a success callback that carries a message and a failure callback that carries
 * a message, an alert title and an isToast flag. Unlike the other interactors here, each request
 * takes the listener before the Context.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

public interface SyncActivityInteractor {

    void reqToPerformCheckInFromServer(SyncCheckinReports listner, Context context);

    void reqToPerformCheckOutFromServer(SyncCheckOutReports listner, Context context);

    void reqToPerformDirectVisitFromServer(SyncDirectVisitReport listner, Context context);

    interface SyncCheckinReports{
        void OnCheckInSuccesListner(String message);
        void OnCheckInFailListner(String message, String alert, boolean isToast);
    }
    interface SyncCheckOutReports{
        void OnCheckOutSuccesListner(String message);
        void OnCheckOutFailListner(String message, String alert, boolean isToast);
    }

    interface SyncDirectVisitReport{
        void OnDirectVisitSuccessListner(String message);

        void OnDirectVisitFailListerner(String message, String alert, boolean isToast);
    }
}
