/*
 * Show and dismiss progress methods plus a sync outcome: a success message, or message, title and
 * isTryAgain.
 */
package com.jalrera.starcke.mvp.views;

public interface SyncActivityView {

    void showProgressDialog();

    void dismissProgressDialog();

    void syncSuccessFully(String successMessage);

    void syncFailure(String errorMessage,String errorTitle,boolean isTryAgain);
}
