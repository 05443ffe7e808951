/*
 * Declares a request for the distance travelled and the time taken, given the current address and
 * LatLng, plus a stop call.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

public interface DistanceTravelledPresentor {

    void getTheDistanceTravelledAndTimetaken(Context context, String currentAddress, LatLng currentLatLng,
                                             AppCompatActivity activity, View view);

    void onStopMvpPresentor();
}
