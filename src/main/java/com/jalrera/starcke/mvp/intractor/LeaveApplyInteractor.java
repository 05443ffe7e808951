/*
 * Declares the leave form's two calls: downloading the leave types to pick from, then applying
 * with the chosen type, dates and remarks, plus a stop hook.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.LeaveTypeDataModel;

import java.util.ArrayList;

public interface LeaveApplyInteractor {

    void reqToMVPOnStop();

    void reqToPostDownlodeLeaveTypesFromIntractor(Context context, OnLeaveTypePostLisner lisner);

    /** An empty toDate means a one-day leave. */
    void reqToPostLeaveApplyFromInteractor(Context context, String leaveType, String fromDate, String toDate,
                                           String remarks, OnLeaveApplyLisner lisner);

    interface OnLeaveTypePostLisner {
        void OnLeaveTypePostSuccess(ArrayList<LeaveTypeDataModel> leaveTypeList);

        /**
         * Fails with the same message, alert and toast triple as every other listener here.
         */
        void OnLeaveTypePostFail(String message, String alert, boolean isToast);
    }

    interface OnLeaveApplyLisner {
        /**
         * Success also carries alert and toast arguments, so the receiver shows a successful
         * application through the same path as a failure.
         */
        void OnLeaveApplySuccess(String message, String alert, boolean isToast);

        void OnLeaveApplyFail(String message, String alert, boolean isToast);
    }
}
