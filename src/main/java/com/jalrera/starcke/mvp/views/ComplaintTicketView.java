/*
 * Show and dismiss progress methods plus callbacks for downloading IssueTypeDataModel issue types
 * and for applying a complaint ticket.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.IssueTypeDataModel;

import java.util.ArrayList;

public interface ComplaintTicketView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterIssueTypesDownlodeSuccess(ArrayList<IssueTypeDataModel> issueTypeList);

    void afterIssueTypeDownlodeFail(String errorMnessage,String errorTitle,boolean isShowTryAgain);

    /**
     * Apply success takes the same message, title and isShowTryAgain parameters as the failure
     * callbacks.
     */
    void afterComplainTicketApplySuccess(String errorMnessage,String errorTitle,boolean isShowTryAgain);

    void afterComplainTicketApplyApplyFail(String errorMnessage,String errorTitle,boolean isShowTryAgain);
}
