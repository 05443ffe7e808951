/*
 * Fetches meeting details used for claims for one user from a start date, posting them as a UserId
 * and FromDate map. The enqueued call is kept in a field so OnStopMvp can cancel it. The result or
 * an error message reaches the listener on the Retrofit callback.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.ClaimsVisitDetailsModel;
import com.jalrera.starcke.mvp.intractor.ClaimsVisitDetailsIntractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClaimsVisitDetailsIntractorImp implements ClaimsVisitDetailsIntractor {
    private Call<ClaimsVisitDetailsModel> claimsVisitDetailsDataModelCall = null;

    @Override
    public void reqToGetTheClaimsVisitDetailsFromServer(final Context context, String userId, String fromDate, final OnClaimsVisitDetailsDOwnlodeLisner lisner) {
        APIService apiService = ApiUtils.getAPIService("https://api.example/app/api/user/PostMeetingDetailsForClaims/");
        // Both values are put in the map as given; HashMap accepts a null userId or fromDate as a
        // value.
        HashMap<String, String> map = new HashMap<>();
        map.put("UserId", userId);
        map.put("FromDate", fromDate);
        System.out.println("bbbbbbbbbbbbbbb-reqToGetTheClaimsVisitDetailsFromServer--------------------" + map.toString());
        claimsVisitDetailsDataModelCall = apiService.postToGetTheClaimsVisitDetails(map);
        claimsVisitDetailsDataModelCall.enqueue(new Callback<ClaimsVisitDetailsModel>() {
            @Override
            public void onResponse(Call<ClaimsVisitDetailsModel> call, Response<ClaimsVisitDetailsModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A body with success 1 yields the meeting details; any other success value
                    // passes the server's error message under the alert title.
                    if (response.body().getSuccess() == 1) {
                        lisner.OnClaimsVisitDetailsDownlodeSuccess((ArrayList) response.body().getMeetingDetails());
                    } else {
                        lisner.OnClaimsVisitDetailsDOwnlodeFail(response.body().getErrorMsg(), context.getString(R.string.alert), false);
                    }
                } else {
                    // Non-2xx responses, and a 2xx without a body, report only the generic
                    // error-code text, with no number appended.
                    lisner.OnClaimsVisitDetailsDOwnlodeFail(context.getString(R.string.justErrorCode), context.getString(R.string.internalError), false);
                }
            }

            @Override
            public void onFailure(Call<ClaimsVisitDetailsModel> call, Throwable t) {
                // A transport failure is the only case reported with the retry flag true and the
                // no-internet texts.
                lisner.OnClaimsVisitDetailsDOwnlodeFail(context.getString(R.string.noInternetMessage), context.getString(R.string.noInternetAlert), true);
                System.out.println("bbbbbbbbbbbbbbb-reqToGetTheClaimsVisitDetailsFromServer--------------------" + t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void OnStopMvp() {
        // Retrofit invokes onFailure for a cancelled enqueued call, so after a stop the listener
        // can still receive the no-internet message.
        if (claimsVisitDetailsDataModelCall != null) {
            claimsVisitDetailsDataModelCall.cancel();
        }
    }
}
