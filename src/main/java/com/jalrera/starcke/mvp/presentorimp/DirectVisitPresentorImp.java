/*
 * Sends direct visits and new clients to the server through DirectVisitIntractorImp. Both requests
 * follow one pattern: show the view's progress dialog and call the intractor with an anonymous
 * listener. Whichever callback fires dismisses the dialog, then passes DirectVisitView the server
 * message, or the failure's message, alert and toast flag. The presenter keeps only the view and
 * its intractor.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.dbModels.OfflineDirectVisitModel;
import com.jalrera.starcke.mvp.intractor.DirectVisitIntractor;
import com.jalrera.starcke.mvp.intractorimp.DirectVisitIntractorImp;
import com.jalrera.starcke.mvp.presentor.DirectVisitPresentor;
import com.jalrera.starcke.mvp.views.DirectVisitView;

public class DirectVisitPresentorImp implements DirectVisitPresentor {

    private final DirectVisitView directVisitView;
    private final DirectVisitIntractor directVisitIntractor = new DirectVisitIntractorImp();

    public DirectVisitPresentorImp(DirectVisitView directVisitView) {
        this.directVisitView = directVisitView;
    }

    @Override
    public void reqToSaveDirectVisit(OfflineDirectVisitModel offlineDirectVisitModel, Context context,
                                     AppCompatActivity activity, View view) {
        // Matched by a dismiss in each callback, so whichever outcome arrives closes the dialog.
        directVisitView.showProgressDialog();
        // The whole OfflineDirectVisitModel goes to the intractor as is; none of its fields is
        // read or changed here.
        directVisitIntractor.reqToSaveDirectVisitToServer(offlineDirectVisitModel, context,
                new DirectVisitIntractor.OnDirectVisitSaveLisner() {
                    @Override
                    public void OnDirectVisitSaveSuccess(String message) {
                        directVisitView.dismissProgressDialog();
                        // Success carries only a message string, not a saved record.
                        directVisitView.afterDirectVisitSaveSuccess(message);
                    }

                    @Override
                    public void OnDirectVisitSaveFail(String message, String alert, boolean isToast) {
                        directVisitView.dismissProgressDialog();
                        directVisitView.afterDirectVisitSaveFail(message, alert, isToast);
                    }
                });
    }

    @Override
    public void reqToAddTheNewClientToServer(String fullName, String mobile, String landline, String location,
                                             String status, String userId, String contactPerson, String latitude,
                                             String longitude, Context context, AppCompatActivity activity, View view) {
        directVisitView.showProgressDialog();
        // All nine client fields pass in the order they arrived, with latitude and longitude still
        // strings; since every one is a String, the compiler would not catch two swapped
        // arguments.
        directVisitIntractor.reqToAddNewClientTOServer(fullName, mobile, landline, location, status, userId,
                contactPerson, latitude, longitude, context, new DirectVisitIntractor.OnAddingNewClientLisner() {
                    @Override
                    public void OnAddingNewClientSuccess(String message) {
                        directVisitView.dismissProgressDialog();
                        directVisitView.afterAddingNewClientSuccess(message);
                    }

                    @Override
                    public void OnAddingNewCLientFail(String message, String alert, boolean isToast) {
                        // The listener method is spelled OnAddingNewCLientFail; because of
                        // @Override, it has to match DirectVisitIntractor's declaration exactly.
                        directVisitView.dismissProgressDialog();
                        directVisitView.afterAddingNewClientFail(message, alert, isToast);
                    }
                });
    }
}
