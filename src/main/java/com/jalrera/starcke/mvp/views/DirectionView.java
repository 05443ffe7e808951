/*
 * Callbacks for starting and ending a route, each with a success message or error details, plus
 * progress methods and setTheButtonText to set a button's text.
 */
package com.jalrera.starcke.mvp.views;

public interface DirectionView {
    void showProgressDialog();

    void performEndRoute(String message);

    void performEndRouteFail(String errorMessage,String errorTitle,boolean isShowTryAgain);

    void performStartRoute(String message);

    void performStartRouteFail(String errorMessage,String errorTitle,boolean isShowTryAgain);

    void setTheButtonText(String buttonText);

    void dismissProgressDialog();
}
