/*
 * Show and dismiss progress methods plus results for check-in, check-out, and starting or stopping
 * periodic data sending. Only the check-in and check-out callbacks carry a message or error
 * details; the periodic ones take no arguments.
 */
package com.jalrera.starcke.mvp.views;

public interface BaseView {

    void showProgressDialog();

    void dismissProgressDialog();

    void afterCheckInSuccess(String message);

    void afterCheckInFail(String errorMessage,String errorTitle,boolean isShowTryAgain);

    void afterCheckOutSuccess(String message);

    void afterCheckOutFail(String errorMessage,String errorTitle,boolean isShowTryAgain);

    void afterPeriodicDataSendingSyncRequestSuccess();

    void afterPeriodicDataSendingSyncRequestFail();

    void afterPeriodicDataSendingStopedSuccess();

    void afterPeriodicDataSendingStopedFail();
}
