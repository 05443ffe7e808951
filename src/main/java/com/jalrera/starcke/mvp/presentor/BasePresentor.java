/*
 * Declares check-in and check-out requests that carry the address, coordinates as strings and a
 * mock-location flag, plus calls to start and stop periodic data sync.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public interface BasePresentor {

    void performCheckIn(Context context, String address, String latitude, String longitude, boolean isMockLocation,
                        AppCompatActivity activity, View view);

    void performCheckOut(Context context, String address, String latitude, String longitude, boolean isMockLocation,
                         AppCompatActivity activity, View view);

    /**
     * Takes only a context; BasePresentorImp reports back through the view without a progress
     * dialog.
     */
    void reqToSetPeriodicDataSync(Context context);

    void reqToStopPeriodicDataSync(Context context);
}
