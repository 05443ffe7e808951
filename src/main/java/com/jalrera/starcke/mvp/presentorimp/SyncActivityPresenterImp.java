/*
 * Pushes three kinds of stored records to the server on behalf of the sync screen: direct visits,
 * check-ins and check-outs. Each method shows the progress dialog, calls its own interactor
 * method, and dismisses the dialog in both callbacks. All three successes go to syncSuccessFully
 * and all three failures go to syncFailure, so the view learns the outcome but not which sync
 * produced it. One interactor instance serves all three.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.mvp.intractor.SyncActivityInteractor;
import com.jalrera.starcke.mvp.intractorimp.SyncActivityInteractorImp;
import com.jalrera.starcke.mvp.presentor.SyncActivityPresenter;
import com.jalrera.starcke.mvp.views.SyncActivityView;

public class SyncActivityPresenterImp implements SyncActivityPresenter {

    private final SyncActivityView syncActivityView;
    private final SyncActivityInteractor syncActivityInteractor = new SyncActivityInteractorImp();

    public SyncActivityPresenterImp(SyncActivityView syncActivityView) {
        this.syncActivityView = syncActivityView;
    }

    @Override
    public void syncDirectVisitDataFromPresenter(Context context, AppCompatActivity activity, View view) {
        // Each of the three methods shows the same dialog, so the dialog itself does not show
        // which sync is running.
        syncActivityView.showProgressDialog();
        // These interactor calls take the listener first and the context last, the reverse of most
        // other presenters.
        syncActivityInteractor.reqToPerformDirectVisitFromServer(new SyncActivityInteractor.SyncDirectVisitReport() {
            @Override
            public void OnDirectVisitSuccessListner(String message) {
                syncActivityView.dismissProgressDialog();
                // This is the same sink the check-in and check-out successes use; only the message
                // differs.
                syncActivityView.syncSuccessFully(message);
            }

            @Override
            public void OnDirectVisitFailListerner(String message, String alert, boolean isToast) {
                syncActivityView.dismissProgressDialog();
                syncActivityView.syncFailure(message, alert, isToast);
            }
        }, context);
    }

    @Override
    public void syncCheckInDataFromPresenter(Context context, AppCompatActivity activity, View view) {
        // The check-in sync follows the same show, call and dismiss pattern as the direct-visit
        // sync above.
        syncActivityView.showProgressDialog();
        syncActivityInteractor.reqToPerformCheckInFromServer(new SyncActivityInteractor.SyncCheckinReports() {
            @Override
            public void OnCheckInSuccesListner(String message) {
                syncActivityView.dismissProgressDialog();
                // A check-in success is reported through the shared success callback, just like
                // the other two syncs.
                syncActivityView.syncSuccessFully(message);
            }

            @Override
            public void OnCheckInFailListner(String message, String alert, boolean isToast) {
                syncActivityView.dismissProgressDialog();
                syncActivityView.syncFailure(message, alert, isToast);
            }
        }, context);
    }

    @Override
    public void syncCheckOutDataFromPresenter(Context context, AppCompatActivity activity, View view) {
        // The check-out sync is the third instance of the same pattern, with its own interactor
        // method and listener type.
        syncActivityView.showProgressDialog();
        syncActivityInteractor.reqToPerformCheckOutFromServer(new SyncActivityInteractor.SyncCheckOutReports() {
            @Override
            public void OnCheckOutSuccesListner(String message) {
                syncActivityView.dismissProgressDialog();
                syncActivityView.syncSuccessFully(message);
            }

            @Override
            public void OnCheckOutFailListner(String message, String alert, boolean isToast) {
                syncActivityView.dismissProgressDialog();
                // Failures from all three syncs arrive here with the same message, alert and toast
                // trio.
                syncActivityView.syncFailure(message, alert, isToast);
            }
        }, context);
    }
}
