package com.jalrera.starcke.mvp.views;

public interface DistanceTravelledView {
    void showProgressDialog();

    void dismissProgressDialog();

    /**
     * The time taken comes first, then the distance travelled, each as a string.
     */
    void afterDistanceTravelledDownlodeSuccess(String timeTaken, String distanceTravelled);

    void afterDistanceTravelledDownlodeFail(String errorMessage,String errorTitle,boolean isShowTryAgain);
}
