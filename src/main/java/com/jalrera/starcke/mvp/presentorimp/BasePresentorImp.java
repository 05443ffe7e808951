/*
 * Connects the base screen's attendance actions to BaseIntractorImp: check-in, check-out, and
 * starting or stopping periodic data sync. Check-in and check-out show the view's progress dialog
 * and pass the listener first, followed by the context, address, coordinates and mock-location
 * flag. Both of their callbacks dismiss the dialog before reporting. The two sync calls show no
 * dialog and have only success callbacks, so only a success reaches the view.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.mvp.intractor.BaseIntractor;
import com.jalrera.starcke.mvp.intractorimp.BaseIntractorImp;
import com.jalrera.starcke.mvp.presentor.BasePresentor;
import com.jalrera.starcke.mvp.views.BaseView;

/**
 * Check-in and check-out success hands the stored timestamp to the view, which uses it as the
 * attendance id.
 */
public class BasePresentorImp implements BasePresentor {

    private final BaseView baseView;
    private final BaseIntractor baseIntractor = new BaseIntractorImp();

    public BasePresentorImp(BaseView baseView) {
        this.baseView = baseView;
    }

    @Override
    public void performCheckIn(Context context, String address, String latitude, String longitude,
                               boolean isMockLocation, AppCompatActivity activity, View view) {
        // Shown here and dismissed in both callbacks; note that the listener is the intractor's
        // first argument, ahead of the context.
        baseView.showProgressDialog();
        // isMockLocation is only forwarded; this presenter never acts on it itself.
        baseIntractor.reqToPerformCheckInFromServer(new BaseIntractor.CheckInLisner() {
            @Override
            public void OnCheckInSuccesLisner(String timeStamp) {
                baseView.dismissProgressDialog();
                baseView.afterCheckInSuccess(timeStamp);
            }

            @Override
            public void OnCheckInFailLisner(String message, String alert, boolean isToast) {
                baseView.dismissProgressDialog();
                baseView.afterCheckInFail(message, alert, isToast);
            }
        }, context, address, latitude, longitude, isMockLocation);
    }

    @Override
    public void performCheckOut(Context context, String address, String latitude, String longitude,
                                boolean isMockLocation, AppCompatActivity activity, View view) {
        baseView.showProgressDialog();
        // Mirrors check-in exactly, with its own listener type and its own view methods.
        baseIntractor.reqToPerformCheckOutFromServer(new BaseIntractor.CheckOutLisner() {
            @Override
            public void OnCheckOutSuccessLisner(String timeStamp) {
                baseView.dismissProgressDialog();
                baseView.afterCheckOutSuccess(timeStamp);
            }

            @Override
            public void OnCheckOutFailLisner(String message, String alert, boolean isToast) {
                baseView.dismissProgressDialog();
                baseView.afterCheckOutFail(message, alert, isToast);
            }
        }, context, address, latitude, longitude, isMockLocation);
    }

    @Override
    public void reqToSetPeriodicDataSync(Context context) {
        // No progress dialog is shown, and the listener has only a success method, so this
        // presenter forwards nothing on failure.
        baseIntractor.reqToSetThePeriodicDataSync(new BaseIntractor.OnPeriodicSyncDataSetLisner() {
            @Override
            public void OnPeriodicSyncDataSetSuccess() {
                baseView.afterPeriodicDataSendingSyncRequestSuccess();
            }
        }, context);
    }

    @Override
    public void reqToStopPeriodicDataSync(Context context) {
        // Same shape as starting the sync: a success callback only, and no dialog.
        baseIntractor.reqToStopThePeriodicDataSync(new BaseIntractor.OnPeriodicDataSyncStopLisner() {
            @Override
            public void OnPeriodicSyncDataStopSuccess() {
                baseView.afterPeriodicDataSendingStopedSuccess();
            }
        }, context);
    }
}
