/*
 * Show and dismiss progress methods plus the result of a ModeOfTravelDataModel list download, or
 * message, title and isShowTryAgain on failure.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.ModeOfTravelDataModel;

import java.util.ArrayList;

public interface MeetingDetailsView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterMOTlistDownlodeSuccess(ArrayList<ModeOfTravelDataModel> motList);

    void afterMOTlistDownlodeFail(String errorMessage, String errorTitle, boolean isShowTryAgain);
}
