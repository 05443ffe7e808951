/*
 * Declares fetching the meetings for one date, cancelling a meeting given its MeetingModel, and a
 * stop call.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.MeetingModel;

public interface MeetingPresentor {

    /**
     * Fetches by a single date string, unlike attendance, which takes a from and to date range.
     */
    void reqToGetTheListOfMeetingsFromPresentor(Context context, String date, AppCompatActivity activity, View view);

    /** isReschedule comes back with the success so the screen can open the re-schedule form. */
    void reqToCancelTheMeeting(MeetingModel meetingModel, Context context, boolean isReschedule,
                               AppCompatActivity activity, View view);

    void onStopMvpPresentor();
}
