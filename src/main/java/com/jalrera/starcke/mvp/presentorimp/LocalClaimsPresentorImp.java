/*
 * Loads the list of dates with local claims for a month and year and passes it to the claims
 * screen. The request shows the progress dialog and calls the interactor, and either callback
 * dismisses the dialog before giving the view the visit list or the error. reqToStopMvp forwards
 * the screen's stop to the same interactor.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.VisitByDateDataModel;
import com.jalrera.starcke.mvp.intractor.LocalClaimsIntractor;
import com.jalrera.starcke.mvp.intractorimp.LocalClaimsIntractorImp;
import com.jalrera.starcke.mvp.presentor.LocalClaimsPresentor;
import com.jalrera.starcke.mvp.views.LocalClaimsView;

import java.util.ArrayList;

public class LocalClaimsPresentorImp implements LocalClaimsPresentor {

    private final LocalClaimsView localClaimsView;
    private final LocalClaimsIntractor localClaimsIntractor = new LocalClaimsIntractorImp();

    public LocalClaimsPresentorImp(LocalClaimsView localClaimsView) {
        this.localClaimsView = localClaimsView;
    }

    @Override
    public void reqToGetTheLocalClaimsDates(Context context, String month, String year, AppCompatActivity activity,
                                            View view) {
        // Raised before the interactor call; each callback below lowers it.
        localClaimsView.showProgressDialog();
        // The month and year go to the interactor after the listener, as the strings the screen
        // passed in. Their format is not checked here.
        localClaimsIntractor.reqToGetTheLocalClaimsDates(context, new LocalClaimsIntractor.OnLocalClaimsDownlodeLisner() {
            @Override
            public void OnLocalClaimsDownlodeSuccess(ArrayList<VisitByDateDataModel> visitList) {
                localClaimsView.dismissProgressDialog();
                // The view's result methods for this screen carry the On prefix, unlike most other
                // views.
                localClaimsView.OnLocalClaimsDateDownlodeSuccess(visitList);
            }

            @Override
            public void OnLocalClaimsDownlodeFail(String message, String alert, boolean isToast) {
                localClaimsView.dismissProgressDialog();
                localClaimsView.OnLocalClaimsDateDownlodeFail(message, alert, isToast);
            }
        }, month, year);
    }

    @Override
    public void reqToStopMvp() {
        // Only the interactor is stopped; the dialog and view are left as they are.
        localClaimsIntractor.reqToStopMvp();
    }
}
