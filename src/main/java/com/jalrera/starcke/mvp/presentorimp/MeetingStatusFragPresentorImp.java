/*
 * Checks and uploads a meeting's status for the meeting status screen. validateMeetingStatus is a
 * purely local check that calls back only on success. reqToUpdateTheMeetingStatusToTheServer shows
 * the progress dialog and sends the status, follow-up time and date, attachment and remarks
 * through the interactor. On failure the presenter dismisses the dialog itself. onStopMvpPresentor
 * forwards the screen's stop to the interactor.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.R;
import com.jalrera.starcke.mvp.intractor.MeetingStatusFragmentIntractor;
import com.jalrera.starcke.mvp.intractorimp.MeetingStatusFragmentIntractorImp;
import com.jalrera.starcke.mvp.presentor.MeetingStatusFragPresentor;
import com.jalrera.starcke.mvp.views.MeetingStatusFragView;
import com.jalrera.starcke.utils.CommonFunc;

/**
 * The success callback leaves the progress dialog up: the screen dismisses it itself once it has
 * stored the last location and moves on.
 */
public class MeetingStatusFragPresentorImp implements MeetingStatusFragPresentor {

    private final MeetingStatusFragView meetingStatusFragView;
    private final MeetingStatusFragmentIntractor meetingStatusFragmentIntractor = new MeetingStatusFragmentIntractorImp();

    public MeetingStatusFragPresentorImp(MeetingStatusFragView meetingStatusFragView) {
        this.meetingStatusFragView = meetingStatusFragView;
    }

    @Override
    public void validateMeetingStatus(Context context, int statusPosition, String followUpTime, String followUpDate,
                                      AppCompatActivity activity, View view) {
        // Only positions 1 to 3 count as a chosen status. For example, position 0 or 4 shows the
        // status dialog.
        if (statusPosition < 1 || statusPosition > 3) {
            // A failed check shows the dialog through CommonFunc and does not call the view.
            CommonFunc.commonDialog(context, context.getString(R.string.alert), "Please select the meeting status", false, activity, view);
        } else if (statusPosition == 2 && (followUpTime == null || followUpTime.isEmpty()
                || followUpDate == null || followUpDate.isEmpty())) {
            // Only status position 2 needs a follow-up. For example, position 2 with time "10:30"
            // and an empty date lands here, while positions 1 and 3 pass with no follow-up values
            // at all.
            CommonFunc.commonDialog(context, context.getString(R.string.alert), "Please select the follow up time and date", false, activity, view);
        } else {
            meetingStatusFragView.afterMeetingStatusValidationSuccess();
        }
    }

    @Override
    public void reqToUpdateTheMeetingStatusToTheServer(Context context, int statusPosition, String followUpTime,
                                                       String followUpDate, String attachment, String visitRemarks,
                                                       String distanceRemarks, AppCompatActivity activity, View view) {
        meetingStatusFragView.showProgressDialog();
        // The status, time and date come before the listener, and the attachment and both remark
        // strings follow it. The follow-up values are sent whatever the status is.
        meetingStatusFragmentIntractor.reqToUplodeTheMeetingStatusToTheServer(context, statusPosition, followUpTime,
                followUpDate, new MeetingStatusFragmentIntractor.OnMeetingStatusUplodeLisner() {
                    @Override
                    public void onMeetingStatusUplodeSuccess(String message) {
                        meetingStatusFragView.afterMeetingStatusAndexpenceUpdatedToServerIsSuccess(message);
                    }

                    @Override
                    public void onMeetingStatusUplodeFail(String message, String alert, boolean isToast) {
                        // Failure takes the dialog down here, because on failure the screen does
                        // not go on to its own dismiss.
                        meetingStatusFragView.dismissProgressDialog();
                        meetingStatusFragView.afterMeetingStatusAndexpenceUpdatedToServerIsFail(message, alert, isToast);
                    }
                }, attachment, visitRemarks, distanceRemarks);
    }

    @Override
    public void onStopMvpPresentor() {
        // Stops the interactor; the view is not called.
        meetingStatusFragmentIntractor.onStopMvpIntractor();
    }
}
