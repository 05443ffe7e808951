/*
 * Declares profile operations: fetching the user profile, setting the meeting reminder in minutes,
 * and handling a change of the reminder switch. Besides success and failure, the profile fetch
 * listener has a third outcome, OnSessionLost.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

public interface MyProfileIntractor {

    void reqToGetUserProfile(Context context, UserProfileFetchLisner listner);

    void reqToSetTheMeetingReminderValue(int value, Context context, OnMeetingReminderSetResponse listner);

    /**
     * Takes no listener, so no result comes back to the caller.
     */
    void reqToReminderSwitchButtonChange(Context context);

    interface OnMeetingReminderSetResponse{

        void OnMeetingReminderSetSuccess(String message, int minute);

        void OnMeetingReminderSetFail(String message, String alert, boolean isToast);
    }

    interface UserProfileFetchLisner{
        void OnUserProfileFetchSuccess(String userName, String email, String mobile, boolean isReminderOn, int reminderMinutes, String profilePic);

        void OnUserProfileFetchFail(String message, String alert, boolean isToast);

        void OnSessionLost(String message);
    }
}
