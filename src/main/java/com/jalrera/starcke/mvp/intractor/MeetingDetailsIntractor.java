/*
 * Declares downloading the modes of travel, returned as parcelable ModeOfTravelDataModel items or
 * as a message, an alert and a toast flag, plus a stop hook.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.ModeOfTravelDataModel;

import java.util.ArrayList;

public interface MeetingDetailsIntractor {

    void onStopMvpIntractor();

    void reqToGetTheMOTListFromTheServer(Context context, OnMOTDetailsDownlodeLisner lisner);

    interface OnMOTDetailsDownlodeLisner {
        void OnMOTListDownlodeSuccess(ArrayList<ModeOfTravelDataModel> motList);

        void OnMOTListDownlodeFail(String message, String alert, boolean isToast);
    }
}
