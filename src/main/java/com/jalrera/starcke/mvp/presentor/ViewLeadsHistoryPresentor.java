/*
 * Declares a lead history download for one lead id and a stop call.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public interface ViewLeadsHistoryPresentor {

    void reqToDOwnloadLeadHistory(Context context, String leadId, AppCompatActivity activity, View view);

    void OnStopMvp();
}
