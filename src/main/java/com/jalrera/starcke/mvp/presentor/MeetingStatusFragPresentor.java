/*
 * Declares validating a meeting status choice, then sending the status with its follow-up,
 * attachment and remarks fields to the server, plus a stop call.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public interface MeetingStatusFragPresentor {

    /** statusPosition: 1 Completed, 2 Follow up (needs time and date), 3 Cancelled; 0 is no choice. */
    void validateMeetingStatus(Context context, int statusPosition, String followUpTime, String followUpDate,
                               AppCompatActivity activity, View view);

    /**
     * Takes the same status position and follow-up values as validateMeetingStatus, plus an
     * attachment and two remarks strings.
     */
    void reqToUpdateTheMeetingStatusToTheServer(Context context, int statusPosition, String followUpTime,
                                                String followUpDate, String attachment, String visitRemarks,
                                                String distanceRemarks, AppCompatActivity activity, View view);

    void onStopMvpPresentor();
}
