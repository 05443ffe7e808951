package com.jalrera.starcke.mvp.views;

public interface MyProfileView {

    /**
     * Fills the whole profile in one call, with the reminder time as an int.
     */
    void setTheMyprofileData(String userName, String emailId, String phoneNumber, boolean isCustomerServer, int meetingeReminingTime, String profileUrl);

    void OnMeetingReminderSetFail(String errorTitle, String errorMessage, boolean isShowTryAgain);

    void OnMeetingReminderSetSucccess(String message,int time);

    void forceCloseTheUser(String message);
}
