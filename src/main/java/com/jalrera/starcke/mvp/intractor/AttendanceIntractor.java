/*
 * Declares a single request for attendance records between two dates. A listener answers with the
 * list or with the message, alert and toast failure.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.AttendanceModel;

import java.util.ArrayList;

public interface AttendanceIntractor {

    /**
     * Both dates are plain strings; their format is left to the implementation and its server.
     */
    void reqToServerToGetTheListOfAttendance(Context context, String fromDate, String toDate,
                                             AttendanceListDownloadListener listener);

    interface AttendanceListDownloadListener {
        void OnAttendanceListDownlodeSuccess(ArrayList<AttendanceModel> attendanceList);

        void OnAttendanceListDownlodeFail(String message, String alert, boolean isToast);
    }
}
