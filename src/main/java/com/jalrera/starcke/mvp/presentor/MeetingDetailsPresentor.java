/*
 * Declares a request for the MOT list and a stop call.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public interface MeetingDetailsPresentor {

    void reqToGetTheMOT(Context context, AppCompatActivity activity, View view);

    void onStopMvpPresentor();
}
