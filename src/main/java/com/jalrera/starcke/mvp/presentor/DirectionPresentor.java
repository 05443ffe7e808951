/*
 * Declares the route button request with location, meeting and mode details, a lookup of the
 * button's text, and a stop call.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public interface DirectionPresentor {

    void OnMapButtonClickHappened(Context context, LatLng latLng, String meetingId, String mot, String clientName,
                                  boolean isMockLocEnabled, int motId);

    void getTheButtontext(Context context);

    void onStopMvpPresentor();
}
