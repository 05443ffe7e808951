/*
 * Shows the signed-in user's profile and lets the user turn the meeting reminder on or off and set
 * its minutes. onCreate builds MyProfilePresentorImp and at once asks it for the profile, which
 * comes back through setTheMyprofileData. Clicks on the switch and the set button go to the
 * presenter. Its answers arrive as OnMeetingReminderSetSucccess, OnMeetingReminderSetFail or
 * forceCloseTheUser. The activity keeps no state of its own; what it shows comes only from those
 * callbacks.
 */
package com.jalrera.starcke.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.jalrera.starcke.R;
import com.jalrera.starcke.SplashScreen;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.mvp.presentor.MyProfilePresentor;
import com.jalrera.starcke.mvp.presentorimp.MyProfilePresentorImp;
import com.jalrera.starcke.mvp.views.MyProfileView;
import com.jalrera.starcke.utils.CommonFunc;

/**
 * The signed-in user's name, e-mail and mobile, and the meeting reminder (on/off and minutes
 * before the meeting). Reminder changes go through the intractor, which stores and broadcasts them.
 */
public class MyProfile extends SupportActivity implements MyProfileView, View.OnClickListener {

    private MyProfilePresentor myProfilePresentor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        RelativeLayout mainContentView = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_my_profile, mainContentView);

        getSupportActionBar().setTitle("My profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A click, not a checked-change listener, so filling in the stored value sends nothing.
        findViewById(R.id.activity_my_profile_reminder_switch_id).setOnClickListener(this);
        findViewById(R.id.activity_my_profile_reminder_set_button_id).setOnClickListener(this);

        myProfilePresentor = new MyProfilePresentorImp(this);
        // The profile is read once per creation, not on resume, so changes made elsewhere show
        // only when the screen is opened again.
        myProfilePresentor.reqToGetUserProfile(this);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.activity_my_profile_reminder_switch_id) {

            // The intractor flips the stored flag, so the switch's new state needs no passing.
            myProfilePresentor.reqToReminderSwitchButtonChange(this);

        } else if (view.getId() == R.id.activity_my_profile_reminder_set_button_id) {

            String minutes = ((AppCompatEditText) findViewById(R.id.activity_my_profile_reminder_minutes_id)).getText().toString().trim();
            // Blank or spaces-only input stops here with a toast, and nothing is sent.
            if (minutes.isEmpty()) {
                Toast.makeText(this, "Please enter the minutes", Toast.LENGTH_SHORT).show();
            } else {
                // The presenter gets the minutes as an int. Its answer comes back through
                // OnMeetingReminderSetSucccess with the value to show, or through
                // OnMeetingReminderSetFail.
                myProfilePresentor.reqToSetTheMeetingReminderValue(Integer.parseInt(minutes), this);
            }
        }
    }

    @Override
    public void setTheMyprofileData(String userName, String emailId, String phoneNumber, boolean isReminderOn, int meetingeReminingTime, String profileUrl) {

        ((AppCompatTextView) findViewById(R.id.activity_my_profile_name_id)).setText(userName);
        ((AppCompatTextView) findViewById(R.id.activity_my_profile_email_id)).setText(emailId);
        ((AppCompatTextView) findViewById(R.id.activity_my_profile_mobile_id)).setText(phoneNumber);
        ((SwitchCompat) findViewById(R.id.activity_my_profile_reminder_switch_id)).setChecked(isReminderOn);
        ((AppCompatEditText) findViewById(R.id.activity_my_profile_reminder_minutes_id)).setText(String.valueOf(meetingeReminingTime));
    }

    @Override
    public void OnMeetingReminderSetFail(String errorMessage, String errorTitle, boolean isShowTryAgain) {

        CommonFunc.commonDialog(this, errorTitle, errorMessage, isShowTryAgain, this, findViewById(R.id.activity_my_profile_top_view_id));
    }

    @Override
    public void OnMeetingReminderSetSucccess(String message, int time) {

        ((AppCompatEditText) findViewById(R.id.activity_my_profile_reminder_minutes_id)).setText(String.valueOf(time));
        // The field has just been rewritten with the time the presenter reports, not the text that
        // was typed.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The session is gone: the message is shown and the app restarts from SplashScreen, which
     * leads a signed-out user to the login screen.
     */
    @Override
    public void forceCloseTheUser(String message) {

        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        // finishAffinity also closes the activities below this one in the task, so Back cannot
        // return to the signed-in screens.
        startActivity(new Intent(this, SplashScreen.class));
        finishAffinity();
    }
}
