/*
 * Show and dismiss progress methods plus the result of a lead history download: a
 * LeadsHistoryDataModel list, or message, title and isShowTryAgain.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.LeadsHistoryDataModel;

import java.util.ArrayList;

public interface ViewLeadsHistoryView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterLeadHistoryDownloadSuccess(ArrayList<LeadsHistoryDataModel> historyList);

    void afterLeadHistoryDownloadFail(String errorMessage,String errorTitle,boolean isShowTryAgain);


}
