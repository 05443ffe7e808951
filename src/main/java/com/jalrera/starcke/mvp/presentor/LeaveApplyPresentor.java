/*
 * Declares the leave apply steps: loading leave types, validating the form, then applying with the
 * same fields.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public interface LeaveApplyPresentor {

    void reqToGetTheLeaveTypes(Context context, AppCompatActivity activity, View view);

    /** Needs a leave type and a from date; an empty to date means a one-day leave. */
    void validateLeaveApply(Context context, String leaveType, String fromDate, String toDate, String remarks,
                            AppCompatActivity activity, View view);

    /**
     * Takes the same arguments as validateLeaveApply, so a screen can pass the validated values
     * straight through.
     */
    void reqToApplyForLeave(Context context, String leaveType, String fromDate, String toDate, String remarks,
                            AppCompatActivity activity, View view);

    void reqToMVPOnStop();
}
