package com.jalrera.starcke.mvp.views;

public interface DistanceTravelledView {
    void showProgressDialog();

    void dismissProgressDialog();

    /**
     * Distance and time arrive together in one string, with the date as a separate string.
     */
    void afterDistanceTravelledDownlodeSuccess(String distanceAndTime, String date);

    void afterDistanceTravelledDownlodeFail(String errorTitle,String errorMessage,boolean isShowTryAgain);
}
