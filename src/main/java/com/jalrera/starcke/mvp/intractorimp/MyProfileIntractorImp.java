/*
 * Serves the profile screen from the session preferences file: it returns the stored profile,
 * turns meeting reminders on or off, and sets how many minutes before a meeting the reminder
 * comes. Each change is stored in preferences and then broadcast with action
 * "BROADCAST_FROM_MY_PROFILE". A FLAG_ACTION extra in that broadcast lets a receiver tell an
 * on/off change from a time change.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalrera.starcke.R;
import com.jalrera.starcke.mvp.intractor.MyProfileIntractor;
import com.jalrera.starcke.utils.PreferenceUtils;

public class MyProfileIntractorImp implements MyProfileIntractor{
    @Override
    public void reqToGetUserProfile(Context context, UserProfileFetchLisner userProfileFetchLisner) {
        // Each value is read from the same preferences file with a fallback: "NA" for the strings,
        // false for the reminder flag and 0 for the reminder time.
        if(PreferenceUtils.checkUserisLogedin(context))
        {
            userProfileFetchLisner.OnUserProfileFetchSuccess(

                    context.getSharedPreferences("SESSION_PREFERENCE_NAME", Context.MODE_PRIVATE).getString("SESSION_PREFERENCE_FULLNAME","NA"),
                    context.getSharedPreferences("SESSION_PREFERENCE_NAME", Context.MODE_PRIVATE).getString("SESSION_PREFERENCE_EMAIL","NA"),
                    context.getSharedPreferences("SESSION_PREFERENCE_NAME", Context.MODE_PRIVATE).getString("SESSION_PREFERENCE_MOBILE_NO","NA"),
                    context.getSharedPreferences("SESSION_PREFERENCE_NAME", Context.MODE_PRIVATE).getBoolean("SESSION_PREFERENCE_IS_REMINDER_SET_BOOLEAN", false),
                    context.getSharedPreferences("SESSION_PREFERENCE_NAME", Context.MODE_PRIVATE).getInt("SESSION_PREFERENCE_IS_REMINDER_TIME_INT", 0),
                    context.getSharedPreferences("SESSION_PREFERENCE_NAME", Context.MODE_PRIVATE).getString("SESSION_PREFERENCE_PROFILE_PIC", "NA"));
        }
        else
        {
            userProfileFetchLisner.OnSessionLost(context.getString(R.string.SessionLost));
        }
    }

    @Override
    public void reqToReminderSwitchButtonChange(Context context) {
        // Flips the stored subscription. The broadcast carries the new state, so if the reminder
        // was on, the extra is false and the toast says OFF.
        String message = null;
        Intent tempintent = new Intent("BROADCAST_FROM_MY_PROFILE");
        tempintent.putExtra("FLAG_ACTION", "BROADCAST_FOR_MY_PROFILE_ALARAM_ON_OFF_ACTION");// to make sure that calling boradcast is intended for my profile
        if (PreferenceUtils.isUserSubScribedToReminder(context))
        {
            //change the reminder value to false
            PreferenceUtils.changeTheUserReminderSubscription(context, false);
            tempintent.putExtra("BROADCAST_BOOLEAN_VALUE_FOR_MY_PROFILE_REMINDER_OFF_ON",false);// to filter the appropriate action
            message="Reminder turned OFF";
        }
        else {
            // change the reminder value to true
            PreferenceUtils.changeTheUserReminderSubscription(context, true);
            tempintent.putExtra("BROADCAST_BOOLEAN_VALUE_FOR_MY_PROFILE_REMINDER_OFF_ON",true);// to filter the appropriate action
            message="Reminder turned ON for next upcoming meetings";
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        // Sent after the preference is written, so a receiver reading preferences sees the new
        // state.
        context.sendBroadcast(tempintent);
    }

    @Override
    public void reqToSetTheMeetingReminderValue(int ReminderValue, Context context, OnMeetingReminderSetResponse onMeetingReminderSetResponse) {
        //store the reminder preference value
        PreferenceUtils.changeUserMeetReminderValue(context, ReminderValue);
        Intent tempintent = new Intent("BROADCAST_FROM_MY_PROFILE");
        tempintent.putExtra("FLAG_ACTION", "BROADCAST_FOR_MY_PROFILE_ALARAM_TIME_CHANGE_ACTION");// to make sure that calling boradcast is intended for my profile
        tempintent.putExtra("BROADCAST_INT_VALUE_SET_REMINDER_IN_SERVICE",ReminderValue);// to filter the appropriate action
        //set the value to the service
        context.sendBroadcast(tempintent);
        // For example, a value of 15 gives "You will get a meeting reminder 15 min early before
        // meeting starts for upcoming meetings".
        String message="You will get a meeting reminder "+ReminderValue+" min early before meeting starts for upcoming meetings";
        // report the confirmation to the listener
        onMeetingReminderSetResponse.OnMeetingReminderSetSuccess(message,ReminderValue);
    }
}
