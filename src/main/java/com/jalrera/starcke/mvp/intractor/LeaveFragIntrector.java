/*
 * Declares the leave list calls: downloading the leave list and cancelling one leave by its id,
 * plus a stop hook.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.LeaveModel;

import java.util.ArrayList;

public interface LeaveFragIntrector {

    void mvpOnStop();

    void postToDOwnlodeTheLeaveListFromServer(Context context, LeaveListLoadLisner lisner);

    /**
     * The argument order differs from the other calls here: the id first, then the listener, then
     * the context.
     */
    void postReqToCancelLeaveFromServer(String leaveId, LeaveCancelLisner lisner, Context context);

    interface LeaveListLoadLisner {
        /**
         * Items are LeaveModel.DataBean, the nested element type of the leave reply.
         */
        void OnLeaveListLoadSuccess(ArrayList<LeaveModel.DataBean> leaveList);

        void OnLeaveListLoadfail(String message, String alert, boolean isToast);
    }

    interface LeaveCancelLisner {
        void OnLeaveCancelSuccess(String message);

        void OnLeaveCancelFail(String message, String alert, boolean isToast);
    }
}
