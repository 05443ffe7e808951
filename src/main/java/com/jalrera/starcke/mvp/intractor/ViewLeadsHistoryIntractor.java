/*
 * Declares fetching a lead's history by lead id. The result is a list of LeadsHistoryDataModel, or
 * a failure with a message, an alert title and an isToast flag.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.LeadsHistoryDataModel;

import java.util.ArrayList;

public interface ViewLeadsHistoryIntractor {

    void OnStopMvp();

    void reqToGetLeadHistory(Context context, String leadId, OnLeadHistoryDownloadLisner listner);

    interface OnLeadHistoryDownloadLisner{

        void OnLeadHistoryDownloadSuccess(ArrayList<LeadsHistoryDataModel> leadHistoryList);

        void OnLeadHistoryDownloadFail(String message, String alert, boolean isToast);
    }

}
