/*
 * Loads the history of a single lead for the lead history screen. The request shows the progress
 * dialog and asks the interactor for the history of the given lead id. Either callback dismisses
 * the dialog before passing the history list or the error to the view. OnStopMvp forwards the
 * screen's stop to the same interactor.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.LeadsHistoryDataModel;
import com.jalrera.starcke.mvp.intractor.ViewLeadsHistoryIntractor;
import com.jalrera.starcke.mvp.intractorimp.ViewLeadsHistoryIntractorImp;
import com.jalrera.starcke.mvp.presentor.ViewLeadsHistoryPresentor;
import com.jalrera.starcke.mvp.views.ViewLeadsHistoryView;

import java.util.ArrayList;

public class ViewLeadsHistoryPresentorImp implements ViewLeadsHistoryPresentor {

    private final ViewLeadsHistoryView viewLeadsHistoryView;
    private final ViewLeadsHistoryIntractor viewLeadsHistoryIntractor = new ViewLeadsHistoryIntractorImp();

    public ViewLeadsHistoryPresentorImp(ViewLeadsHistoryView viewLeadsHistoryView) {
        this.viewLeadsHistoryView = viewLeadsHistoryView;
    }

    @Override
    public void reqToDOwnloadLeadHistory(Context context, String leadId, AppCompatActivity activity, View view) {
        // Shown before the request and dismissed in both callbacks below.
        viewLeadsHistoryView.showProgressDialog();
        // The lead id is passed as given and is not checked here; the listener comes last.
        viewLeadsHistoryIntractor.reqToGetLeadHistory(context, leadId, new ViewLeadsHistoryIntractor.OnLeadHistoryDownloadLisner() {
            @Override
            public void OnLeadHistoryDownloadSuccess(ArrayList<LeadsHistoryDataModel> leadHistoryList) {
                viewLeadsHistoryView.dismissProgressDialog();
                // The history list goes to the view as the interactor built it.
                viewLeadsHistoryView.afterLeadHistoryDownloadSuccess(leadHistoryList);
            }

            @Override
            public void OnLeadHistoryDownloadFail(String message, String alert, boolean isToast) {
                viewLeadsHistoryView.dismissProgressDialog();
                viewLeadsHistoryView.afterLeadHistoryDownloadFail(message, alert, isToast);
            }
        });
    }

    @Override
    public void OnStopMvp() {
        // Stops the interactor; the view is not called.
        viewLeadsHistoryIntractor.OnStopMvp();
    }
}
