/*
 * Show and dismiss progress methods plus callbacks for downloading LeaveTypeDataModel leave types,
 * for applying for leave, and a no-argument afterLeaveApplyValidationSuccess.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.LeaveTypeDataModel;

import java.util.ArrayList;

public interface LeaveApplyView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterLeaveTypesDownlodeSuccess(ArrayList<LeaveTypeDataModel> leaveTypeList);

    void afterLeaveTypeDownlodeFail(String errorMnessage,String errorTitle,boolean isShowTryAgain);

    /**
     * Success here takes the same message, title and flag parameters as the failure callbacks.
     */
    void afterLeaveApplySuccess(String errorMnessage,String errorTitle,boolean isShowTryAgain);

    void afterLeaveApplyFail(String errorMnessage,String errorTitle,boolean isShowTryAgain);

    void afterLeaveApplyValidationSuccess();

}
