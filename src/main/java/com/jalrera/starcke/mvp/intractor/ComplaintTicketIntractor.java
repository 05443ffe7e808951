/*
 * Declares raising a complaint ticket: downloading the issue types, then applying with an issue
 * type, a selected date, a due date and remarks, plus a stop hook.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

public interface ComplaintTicketIntractor {

    void reqToPostDownlodeIssueTypesFromIntractor(Context context, OnIssueTypePostLisner lisner);

    /**
     * Both apply outcomes carry a message, an alert and an isToast flag, so even a success can be
     * shown either way.
     */
    void reqToPostIssueApplyFromInteractor(Context context, String issueTypeId, String selectedDate, String dueDate,
                                           String issueRemarks, OnIssueApplyLisner lisner);

    void reqToMVPOnStop();

    /** The issue-type download has no body yet, so nothing is ever reported through this. */
    interface OnIssueTypePostLisner {
    }

    interface OnIssueApplyLisner {
        void OnIssueApplySuccess(String message, String alert, boolean isToast);

        void OnIssueApplyFail(String message, String alert, boolean isToast);
    }
}
