/*
 * Show and dismiss progress methods plus the result of a visits-by-date download: a
 * VisitByDateDataModel list, or message, title and isShowTryAgain.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.VisitByDateDataModel;

import java.util.ArrayList;

public interface LocalClaimsView {

    void showProgressDialog();

    void dismissProgressDialog();

    void OnLocalClaimsDateDownlodeSuccess(ArrayList<VisitByDateDataModel> visitList);

    void OnLocalClaimsDateDownlodeFail(String errorMessage, String errorTitle, boolean isShowTryAgain);
}
