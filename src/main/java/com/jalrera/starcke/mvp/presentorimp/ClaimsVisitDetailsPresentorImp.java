/*
 * Loads the claims visit details for one user on one date through ClaimsVisitDetailsIntractorImp.
 * The request shows the view's progress dialog. Each callback dismisses it, then hands
 * ClaimVisitDetailsView the list, or the failure's message, alert and toast flag. OnStopMvp only
 * forwards to the intractor.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.ClaimsVisitDetailsDataModel;
import com.jalrera.starcke.mvp.intractor.ClaimsVisitDetailsIntractor;
import com.jalrera.starcke.mvp.intractorimp.ClaimsVisitDetailsIntractorImp;
import com.jalrera.starcke.mvp.presentor.ClaimsVisitDetailsPresentor;
import com.jalrera.starcke.mvp.views.ClaimVisitDetailsView;

import java.util.ArrayList;

public class ClaimsVisitDetailsPresentorImp implements ClaimsVisitDetailsPresentor {

    private final ClaimVisitDetailsView claimVisitDetailsView;
    private final ClaimsVisitDetailsIntractor claimsVisitDetailsIntractor = new ClaimsVisitDetailsIntractorImp();

    public ClaimsVisitDetailsPresentorImp(ClaimVisitDetailsView claimVisitDetailsView) {
        this.claimVisitDetailsView = claimVisitDetailsView;
    }

    @Override
    public void reqToGetTheClaimsVisitDetails(Context context, String userId, String date,
                                              AppCompatActivity activity, View view) {
        // Shown before the request, with a matching dismiss in both the success and the failure
        // callback.
        claimVisitDetailsView.showProgressDialog();
        // userId and date go to the intractor unchanged; this presenter neither checks nor formats
        // them.
        claimsVisitDetailsIntractor.reqToGetTheClaimsVisitDetailsFromServer(context, userId, date,
                new ClaimsVisitDetailsIntractor.OnClaimsVisitDetailsDOwnlodeLisner() {
                    @Override
                    public void OnClaimsVisitDetailsDownlodeSuccess(ArrayList<ClaimsVisitDetailsDataModel> claimsList) {
                        claimVisitDetailsView.dismissProgressDialog();
                        // The view's success and failure methods are named differently from the
                        // listener's, so renaming either side means checking both.
                        claimVisitDetailsView.OnClaimsVisitDetailsDOwnlodeSuccess(claimsList);
                    }

                    @Override
                    public void OnClaimsVisitDetailsDOwnlodeFail(String message, String alert, boolean isToast) {
                        claimVisitDetailsView.dismissProgressDialog();
                        claimVisitDetailsView.OnClaimVisitDetailsDownlodeFail(message, alert, isToast);
                    }
                });
    }

    @Override
    public void OnStopMvp() {
        // The presenter keeps no request state, so stopping is delegated wholly to the intractor.
        claimsVisitDetailsIntractor.OnStopMvp();
    }
}
