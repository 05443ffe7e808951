/*
 * Show and dismiss progress methods plus the result of a leads download: a JaldiLeadsDataModel
 * list, or message, title and isShowTryAgain.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.JaldiLeadsDataModel;

import java.util.ArrayList;

public interface JaldiLeadsView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterJaldiLeadsDownloadSuccess(ArrayList<JaldiLeadsDataModel> leadsList);

    void afterJaldiLeadsDownloadFail(String errorMessage,String errorTitle,boolean isShowTryAgain);
}
