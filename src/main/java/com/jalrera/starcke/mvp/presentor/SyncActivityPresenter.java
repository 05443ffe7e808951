/*
 * Declares three separate sync requests, for direct visit, check-in and check-out data, each
 * taking a context, an activity and a view.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public interface SyncActivityPresenter {

    void syncDirectVisitDataFromPresenter(Context context, AppCompatActivity activity, View view);

    void syncCheckInDataFromPresenter(Context context, AppCompatActivity activity, View view);

    void syncCheckOutDataFromPresenter(Context context, AppCompatActivity activity, View view);
}
