/*
 * Fetches the history of one lead from the server and passes either the list or a failure message
 * to a listener. The in-flight call is kept so OnStopMvp can cancel it.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.LeadHistoryModel;
import com.jalrera.starcke.mvp.intractor.ViewLeadsHistoryIntractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewLeadsHistoryIntractorImp implements ViewLeadsHistoryIntractor {


    /**
     * The latest history request; null until the first request is made.
     */
    private Call<LeadHistoryModel> leadHistoryModelCall = null;
    @Override
    public void OnStopMvp() {

        // The null check covers OnStopMvp before any request. Cancelling a call that has already
        // finished has no effect, and a cancelled enqueued call reports through onFailure.
        if(leadHistoryModelCall != null){
            leadHistoryModelCall.cancel();
        }
    }

    /**
     * Each request replaces the stored call that OnStopMvp cancels. leadId is passed to
     * postToGetLeadHistory as it is.
     */
    @Override
    public void reqToGetLeadHistory(final Context context, String leadId, final OnLeadHistoryDownloadLisner downloadLisner) {

        String url = "https://accounts.example/app/api/user/PostLeadHistoryDetails/";
        APIService mAPIService = ApiUtils.getAPIService(url);
        leadHistoryModelCall = mAPIService.postToGetLeadHistory(leadId);
        leadHistoryModelCall.enqueue(new Callback<LeadHistoryModel>() {
            @Override
            public void onResponse(Call<LeadHistoryModel> call, Response<LeadHistoryModel> response) {
                // Success needs a 2xx status and a flag of 1. The data is passed on through a raw
                // ArrayList cast, so getData must return an ArrayList.
                if (response.isSuccessful()) {
                    if (response.body().getSuccess()==1) {
                        downloadLisner.OnLeadHistoryDownloadSuccess((ArrayList)response.body().getData());
                    } else {
                        downloadLisner.OnLeadHistoryDownloadFail(response.body().getErrorMessage(),context.getString(R.string.alert),false);
                    }
                } else {
                    downloadLisner.OnLeadHistoryDownloadFail(context.getString(R.string.internalError)+" "+" 111", context.getString(R.string.alert),false);
                }
            }

            @Override
            public void onFailure(Call<LeadHistoryModel> call, Throwable t) {
                // Every transport failure, including cancellation by OnStopMvp, gets the
                // no-internet text with code 110, the no-internet title and true.
                downloadLisner.OnLeadHistoryDownloadFail(context.getString(R.string.noInternetMessage)+" "+" 110", context.getString(R.string.noInternetAlert),true);

            }
        });
    }
}
