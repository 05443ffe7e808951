/*
 * Handles the meeting list for a date and the cancelling of a single meeting on behalf of the
 * meetings screen. Each request shows the progress dialog and calls the interactor. Both outcomes
 * dismiss the dialog before telling the view. One interactor instance serves both requests and is
 * stopped by onStopMvpPresentor.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.mvp.intractor.MeetingIntractor;
import com.jalrera.starcke.mvp.intractorimp.MeetingIntractorImp;
import com.jalrera.starcke.mvp.presentor.MeetingPresentor;
import com.jalrera.starcke.mvp.views.MeetingView;

import java.util.ArrayList;

public class MeetingPresentorImp implements MeetingPresentor {

    private final MeetingView meetingView;
    private final MeetingIntractor meetingIntractor = new MeetingIntractorImp();

    public MeetingPresentorImp(MeetingView meetingView) {
        this.meetingView = meetingView;
    }

    @Override
    public void reqToGetTheListOfMeetingsFromPresentor(Context context, String date, AppCompatActivity activity,
                                                       View view) {
        meetingView.showProgressDialog();
        // The date string goes to the interactor as given, ahead of the listener.
        meetingIntractor.reqToServerToGetTheListOfMeetings(context, date, new MeetingIntractor.MeetingListDownlodeLisner() {
            @Override
            public void OnMeetingListDownlodeFail(String message, String alert, boolean isToast) {
                meetingView.dismissProgressDialog();
                // This listener declares failure before success, but that order has no effect;
                // only one of the two runs.
                meetingView.afterMeetingsListDownlodeFail(message, alert, isToast);
            }

            @Override
            public void OnMeetingListDownlodeSuccess(ArrayList<MeetingModel> list) {
                meetingView.dismissProgressDialog();
                meetingView.afterMeetingsListDownlodeSuccess(list);
            }
        });
    }

    @Override
    public void reqToCancelTheMeeting(MeetingModel meetingModel, Context context, boolean isReschedule,
                                      AppCompatActivity activity, View view) {
        // The same dialog is used as for the list, so the view cannot tell from it which request
        // is running.
        meetingView.showProgressDialog();
        // isReschedule is passed after the listener. The interactor answers with its own
        // reschedule flag and MeetingModel, and those returned values, not this method's own
        // arguments, are what reach afterMeetingCancelSuccess.
        meetingIntractor.reqToCancelTheMeetingFromTheServer(meetingModel, context, new MeetingIntractor.OnCancelTheMeetingLisner() {
            @Override
            public void OnMeetingCancelFailLisner(String message, String alert, boolean isToast) {
                meetingView.dismissProgressDialog();
                meetingView.afterMeetingCancelFail(message, alert, isToast);
            }

            @Override
            public void OnMeetingCancelSuccessLisner(String message, boolean reschedule, MeetingModel mm) {
                meetingView.dismissProgressDialog();
                meetingView.afterMeetingCancelSuccess(message, reschedule, mm);
            }
        }, isReschedule);
    }

    @Override
    public void onStopMvpPresentor() {
        // Forwards the screen's stop to the shared interactor.
        meetingIntractor.onStopMvpIntractor();
    }
}
