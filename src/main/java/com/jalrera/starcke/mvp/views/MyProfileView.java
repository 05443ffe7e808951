/*
 * Profile callbacks with no progress methods: setTheMyprofileData receives every profile field in
 * one call, and reminder setting reports either a message and an int time or failure details.
 */
package com.jalrera.starcke.mvp.views;

public interface MyProfileView {

    void setTheMyprofileData(String userName, String emailId, String phoneNumber, boolean isReminderOn, int reminderMinutes, String profileUrl);

    void OnMeetingReminderSetFail(String errorMessage, String errorTitle, boolean isShowTryAgain);

    void OnMeetingReminderSetSucccess(String message,int time);

    void forceCloseTheUser(String message);
}
