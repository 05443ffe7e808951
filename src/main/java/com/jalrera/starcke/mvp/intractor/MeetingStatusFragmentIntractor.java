package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

public interface MeetingStatusFragmentIntractor {

    void onStopMvpIntractor();

    /**
     * The status is an int code. The reason and the coordinates travel as strings beside it.
     */
    void reqToUplodeTheMeetingStatusToTheServer(Context context, int status, String Autoid, String userId, OnMeetingStatusUplodeLisner listner,
                                                String reason, String latitude, String longitude);

    interface OnMeetingStatusUplodeLisner{

        void onMeetingStatusUplodeSuccess(String message);

        void onMeetingStatusUplodeFail(String message, String alert, boolean isToast);
    }
}
