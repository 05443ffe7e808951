/*
 * Fetches attendance records for a date range by passing the from and to dates to
 * AttendanceIntractorImp, with the request wrapped in the view's progress dialog. Either callback
 * dismisses the dialog, then hands AttendanceView the list, or the failure's message, alert and
 * toast flag.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.AttendanceModel;
import com.jalrera.starcke.mvp.intractor.AttendanceIntractor;
import com.jalrera.starcke.mvp.intractorimp.AttendanceIntractorImp;
import com.jalrera.starcke.mvp.presentor.AttendancePresentor;
import com.jalrera.starcke.mvp.views.AttendanceView;

import java.util.ArrayList;

public class AttendancePresentorImp implements AttendancePresentor {

    private final AttendanceView attendanceView;
    private final AttendanceIntractor attendanceIntractor = new AttendanceIntractorImp();

    public AttendancePresentorImp(AttendanceView attendanceView) {
        this.attendanceView = attendanceView;
    }

    @Override
    public void reqToGetTheListOfAttendanceFromPresentor(Context context, String fromDate, String toDate,
                                                         AppCompatActivity activity, View view) {
        // Shown before the intractor call; each of the two callbacks dismisses it, so a failure
        // does not leave it on screen.
        attendanceView.showProgressDialog();
        // fromDate and toDate go to the intractor as given, with no check here on their format or
        // order.
        attendanceIntractor.reqToServerToGetTheListOfAttendance(context, fromDate, toDate,
                new AttendanceIntractor.AttendanceListDownloadListener() {
                    @Override
                    public void OnAttendanceListDownlodeSuccess(ArrayList<AttendanceModel> attendanceList) {
                        attendanceView.dismissProgressDialog();
                        attendanceView.afterAttendanceListDownlodeSuccess(attendanceList);
                    }

                    @Override
                    public void OnAttendanceListDownlodeFail(String message, String alert, boolean isToast) {
                        attendanceView.dismissProgressDialog();
                        attendanceView.afterAttendanceListDownlodeFail(message, alert, isToast);
                    }
                });
    }
}
