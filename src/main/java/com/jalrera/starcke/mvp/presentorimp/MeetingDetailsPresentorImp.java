/*
 * Loads the mode-of-travel list for the meeting details screen. The request shows the progress
 * dialog and asks the interactor for the list. Success and failure both dismiss the dialog before
 * passing the list or the error to the view. onStopMvpPresentor forwards the screen's stop to the
 * same interactor.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.ModeOfTravelDataModel;
import com.jalrera.starcke.mvp.intractor.MeetingDetailsIntractor;
import com.jalrera.starcke.mvp.intractorimp.MeetingDetailsIntractorImp;
import com.jalrera.starcke.mvp.presentor.MeetingDetailsPresentor;
import com.jalrera.starcke.mvp.views.MeetingDetailsView;

import java.util.ArrayList;

public class MeetingDetailsPresentorImp implements MeetingDetailsPresentor {

    private final MeetingDetailsView meetingDetailsView;
    private final MeetingDetailsIntractor meetingDetailsIntractor = new MeetingDetailsIntractorImp();

    public MeetingDetailsPresentorImp(MeetingDetailsView meetingDetailsView) {
        this.meetingDetailsView = meetingDetailsView;
    }

    @Override
    public void reqToGetTheMOT(Context context, AppCompatActivity activity, View view) {
        // The dialog stays up until one of the two callbacks below dismisses it.
        meetingDetailsView.showProgressDialog();
        meetingDetailsIntractor.reqToGetTheMOTListFromTheServer(context, new MeetingDetailsIntractor.OnMOTDetailsDownlodeLisner() {
            @Override
            public void OnMOTListDownlodeSuccess(ArrayList<ModeOfTravelDataModel> motList) {
                meetingDetailsView.dismissProgressDialog();
                // The list goes to the view unchanged.
                meetingDetailsView.afterMOTlistDownlodeSuccess(motList);
            }

            @Override
            public void OnMOTListDownlodeFail(String message, String alert, boolean isToast) {
                meetingDetailsView.dismissProgressDialog();
                meetingDetailsView.afterMOTlistDownlodeFail(message, alert, isToast);
            }
        });
    }

    @Override
    public void onStopMvpPresentor() {
        // Stops the interactor that served the request; nothing is sent to the view.
        meetingDetailsIntractor.onStopMvpIntractor();
    }
}
