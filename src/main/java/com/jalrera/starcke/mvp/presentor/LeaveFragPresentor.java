/*
 * Declares loading the leave list, cancelling one leave by its id, and a stop call for the
 * lifecycle.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public interface LeaveFragPresentor {

    void reqToLodeTheLeaveList(Context context, AppCompatActivity activity, View view);

    void reqToCancelTheLeave(String leaveId, Context context, AppCompatActivity activity, View view);

    void reqToMVPOnStop();
}
