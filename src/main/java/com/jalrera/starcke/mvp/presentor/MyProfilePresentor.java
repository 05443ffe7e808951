/*
 * Declares profile loading and the meeting reminder settings: a minutes value and a switch change.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;

public interface MyProfilePresentor {

    void reqToGetUserProfile(Context context);

    void reqToSetTheMeetingReminderValue(int minutes, Context context);

    void reqToReminderSwitchButtonChange(Context context);
}
