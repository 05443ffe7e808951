/*
 * Declares a request for the claims visit details of one user on one date, plus a stop call for
 * the lifecycle.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public interface ClaimsVisitDetailsPresentor {

    void reqToGetTheClaimsVisitDetails(Context context, String userId, String date, AppCompatActivity activity,
                                       View view);

    void OnStopMvp();
}
