/*
 * Declares the single request a screen makes to fetch attendance records between a from date and a
 * to date.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public interface AttendancePresentor {

    void reqToGetTheListOfAttendanceFromPresentor(Context context, String fromDate, String toDate,
                                                  AppCompatActivity activity, View view);
}
