package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

public interface MeetingStatusFragmentIntractor {

    void onStopMvpIntractor();

    /**
     * The status is an int code. The follow-up time and date, the attachment and the remarks travel
     * as strings beside it.
     */
    void reqToUplodeTheMeetingStatusToTheServer(Context context, int status, String followUpTime, String followUpDate, OnMeetingStatusUplodeLisner listner,
                                                String attachment, String visitRemarks, String distanceRemarks);

    interface OnMeetingStatusUplodeLisner{

        void onMeetingStatusUplodeSuccess(String message);

        void onMeetingStatusUplodeFail(String message, String alert, boolean isToast);
    }
}
