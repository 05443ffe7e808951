/*
 * Declares a request for the local claims dates of one month and year, both passed as strings,
 * plus a stop call.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public interface LocalClaimsPresentor {

    void reqToGetTheLocalClaimsDates(Context context, String month, String year, AppCompatActivity activity,
                                     View view);

    void reqToStopMvp();
}
