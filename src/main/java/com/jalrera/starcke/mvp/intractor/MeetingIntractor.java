/*
 * Declares the meeting operations a presenter can ask for: downloading the meetings from a start
 * date, cancelling a meeting, and tagging a location with its coordinates and client. Each request
 * reports back through its own nested listener. Every failure callback carries a message, an alert
 * title and an isToast flag.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.MeetingModel;

import java.util.ArrayList;

public interface MeetingIntractor {

    void onStopMvpIntractor();

    void reqToServerToGetTheListOfMeetings(Context context, String meetingStartDate,
                                           MeetingListDownlodeLisner listener);

    /**
     * The success callback hands isReschedule and the MeetingModel back to the caller.
     */
    void reqToCancelTheMeetingFromTheServer(MeetingModel meetingModel, Context context, OnCancelTheMeetingLisner listner,
                                            boolean isReschedule);

    /**
     * Latitude and longitude are passed as strings, the same form the lead-adding request uses.
     */
    void reqToTag(Context context, String location, String latitude, String longitude, String client, OnTagLisner listener);

    interface MeetingListDownlodeLisner{

        void OnMeetingListDownlodeFail(String message, String alert, boolean isToast);

        void OnMeetingListDownlodeSuccess(ArrayList<MeetingModel> list);
    }
    interface OnCancelTheMeetingLisner{

        void OnMeetingCancelFailLisner(String message, String alert, boolean isToast);

        void OnMeetingCancelSuccessLisner(String message, boolean isReschedule, MeetingModel mm );
    }

    interface OnTagLisner{

        void OnTagSuccess(String message);
        void OnTagFail(String message, String alert, boolean isToast);
    }

}
