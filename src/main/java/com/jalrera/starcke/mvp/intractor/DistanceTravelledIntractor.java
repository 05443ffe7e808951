/*
 * Declares fetching the time taken and the distance travelled, given the current address and
 * position. Results come back as two strings.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public interface DistanceTravelledIntractor {

    void getDistanceTravelledAndTimeTakenFromTheServer(Context context, OnDistanceTravelledDownlodeLisner lisner,
                                                       String currentLocationAddress, LatLng currentLocationLatLng);

    void onStopMvpIntractor();

    interface OnDistanceTravelledDownlodeLisner {
        /**
         * Both values arrive as strings; no numbers are passed back.
         */
        void OnDistanceTravelledDownlodeSuccess(String timeTaken, String distanceTravelled);

        void OnDistanceTravelledDownlodeFail(String message, String alert, boolean isToast);
    }
}
