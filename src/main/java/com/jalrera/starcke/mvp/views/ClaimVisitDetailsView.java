/*
 * Show and dismiss progress methods plus the result of a claim visit details download: a
 * ClaimsVisitDetailsDataModel list, or message, title and isShowTryAgain.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.ClaimsVisitDetailsDataModel;

import java.util.ArrayList;

public interface ClaimVisitDetailsView {
    void showProgressDialog();

    void dismissProgressDialog();

    void OnClaimsVisitDetailsDOwnlodeSuccess(ArrayList<ClaimsVisitDetailsDataModel> claimsList);

    void OnClaimVisitDetailsDownlodeFail(String errorMessage, String errorTitle, boolean isShowTryAgain);
}
