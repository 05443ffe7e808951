/*
 * Show and dismiss progress methods, the success and failure of sending meeting status and expense
 * to the server, and a no-argument validation success callback.
 */
package com.jalrera.starcke.mvp.views;

public interface MeetingStatusFragView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterMeetingStatusAndexpenceUpdatedToServerIsSuccess(String message);

    void afterMeetingStatusAndexpenceUpdatedToServerIsFail(String errorMessage, String errorTitle, boolean isShowTryAgain);

    void afterMeetingStatusValidationSuccess();


}
