/*
 * Show and dismiss progress methods plus callbacks for downloading the LeaveDataModel list and for
 * cancelling a leave. Successes pass a list or a message; failures pass message, title and
 * isShowTryAgain.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.LeaveDataModel;

import java.util.ArrayList;

public interface LeaveFragmentView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterLeavesListDownlodeSuccess(ArrayList<LeaveDataModel> leavesList);

    void afterLeavesListDownlodeFail(String errorMessage,String errorTitle,boolean isShowTryAgain);

    void afterLeaveCancelSuccess(String message);

    void afterLeaveCancelFail(String errorMessage,String errorTitle,boolean isShowTryAgain);
}
