/*
 * Declares the route button: one call that either starts or ends a route for a meeting and reports
 * through start or end callbacks, plus a lookup of the button's current label.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public interface DirectionIntractor {

    /**
     * The same method serves both states, so its listener must handle all four callbacks.
     */
    void OnRouteButtonClick(Context context, LatLng latLng, String meetingId, OnRouteButtonClickResponse response,
                            String mot, String clientName, boolean isMockLocEnabled, int motId);

    void getTheButtonText(Context context, ButtonTextLodeLisner lisner);

    void onStopMvpIntractor();

    interface OnRouteButtonClickResponse {
        void OnRouteButtonStartRouteSuccess(String message);

        void OnRouteButtonStartRouteFail(String message, String alert, boolean isToast);

        void OnRouteButtonEndRouteSuccess(String message);

        void OnRouteButtonEndRouteFail(String message, String alert, boolean isToast);
    }

    /**
     * There is no failure callback, so the label lookup reports only success.
     */
    interface ButtonTextLodeLisner {
        void OnButtontextLodeSuccess(String buttonText);
    }
}
