/*
 * Loads the lead list for the leads screen through its interactor. The request shows a progress
 * dialog, and either callback dismisses it before handing the lead list or the error message,
 * alert and toast flag to the view. The view and interactor are set at construction and shared by
 * every request, and OnStopMvp passes the screen's stop on to the interactor.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.JaldiLeadsDataModel;
import com.jalrera.starcke.mvp.intractor.JaldiLeadsIntractor;
import com.jalrera.starcke.mvp.intractorimp.JaldiLeadsIntractorImp;
import com.jalrera.starcke.mvp.presentor.JaldiLeadsPresentor;
import com.jalrera.starcke.mvp.views.JaldiLeadsView;

import java.util.ArrayList;

public class JaldiLeadsPresentorImp implements JaldiLeadsPresentor {

    private final JaldiLeadsView jaldiLeadsView;
    private final JaldiLeadsIntractor jaldiLeadsIntractor = new JaldiLeadsIntractorImp();

    public JaldiLeadsPresentorImp(JaldiLeadsView jaldiLeadsView) {
        this.jaldiLeadsView = jaldiLeadsView;
    }

    @Override
    public void reqToGetTheJaldiLeadsFromTheServer(Context context, AppCompatActivity activity, View view) {
        // Shown first so the dialog covers the whole request; both outcomes below dismiss it
        // before the view reacts.
        jaldiLeadsView.showProgressDialog();
        jaldiLeadsIntractor.reqToGetTheJaldiLeadsFromTheServer(context, new JaldiLeadsIntractor.OnJaldiLeadsLisner() {
            @Override
            public void OnJaldiLeadsDownlodeSuccess(ArrayList<JaldiLeadsDataModel> leadsList) {
                jaldiLeadsView.dismissProgressDialog();
                // The list is handed over as the interactor built it; no filtering or copying
                // happens here.
                jaldiLeadsView.afterJaldiLeadsDownloadSuccess(leadsList);
            }

            @Override
            public void OnJaldiLeadsDownlodeFail(String message, String alert, boolean isToast) {
                jaldiLeadsView.dismissProgressDialog();
                jaldiLeadsView.afterJaldiLeadsDownloadFail(message, alert, isToast);
            }
        });
    }

    @Override
    public void OnStopMvp() {
        // Stops the same interactor instance that served the requests; no view callback follows.
        jaldiLeadsIntractor.OnStopMvp();
    }
}
