/*
 * Declares fetching the dates with visits in one month, given as month and year strings and
 * returned as VisitByDateDataModel items.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.VisitByDateDataModel;

import java.util.ArrayList;

public interface LocalClaimsIntractor {

    /**
     * Month and year are strings, passed on in whatever format the implementation sends.
     */
    void reqToGetTheLocalClaimsDates(Context context, OnLocalClaimsDownlodeLisner lisner, String month, String year);

    void reqToStopMvp();

    interface OnLocalClaimsDownlodeLisner {
        void OnLocalClaimsDownlodeSuccess(ArrayList<VisitByDateDataModel> visitList);

        void OnLocalClaimsDownlodeFail(String message, String alert, boolean isToast);
    }
}
