/*
 * Show and dismiss progress methods plus success and failure callbacks for saving a direct visit
 * and for adding a new client. Failures pass message, title and isDisplayTryAgain.
 */
package com.jalrera.starcke.mvp.views;

public interface DirectVisitView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterDirectVisitSaveSuccess(String message);

    void afterDirectVisitSaveFail(String errorMessage,String errorTitle,boolean isDisplayTryAgain);

    void afterAddingNewClientSuccess(String message);

    void afterAddingNewClientFail(String errorMessage,String errorTitle,boolean isDisplayTryAgain);

}
