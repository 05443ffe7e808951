/*
 * Declares downloading the visit details behind a claim, keyed by a user id and a start date and
 * answered through one listener.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.ClaimsVisitDetailsDataModel;

import java.util.ArrayList;

public interface ClaimsVisitDetailsIntractor {

    /**
     * Only a fromDate is passed, so the end of the period is decided by the implementation or the
     * server.
     */
    void reqToGetTheClaimsVisitDetailsFromServer(Context context, String userId, String fromDate,
                                                 OnClaimsVisitDetailsDOwnlodeLisner lisner);

    void OnStopMvp();

    interface OnClaimsVisitDetailsDOwnlodeLisner {
        void OnClaimsVisitDetailsDownlodeSuccess(ArrayList<ClaimsVisitDetailsDataModel> claimsList);

        void OnClaimsVisitDetailsDOwnlodeFail(String message, String alert, boolean isToast);
    }
}
