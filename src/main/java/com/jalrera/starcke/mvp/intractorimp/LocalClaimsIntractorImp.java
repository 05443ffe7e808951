/*
 * Requests per-day visit details of the signed-in user for a given month and year, and passes the
 * resulting list or an error to a listener. The request body is a map of the user ID, month and
 * year. The pending call is kept in a field so that reqToStopMvp can cancel it. Request and
 * response data are also printed to standard output.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;

import com.google.gson.Gson;
import com.jalrera.starcke.R;
import com.jalrera.starcke.model.VisitByDateModel;
import com.jalrera.starcke.mvp.intractor.LocalClaimsIntractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocalClaimsIntractorImp implements LocalClaimsIntractor{

    @Override
    public void reqToGetTheLocalClaimsDates(Context context, OnLocalClaimsDownlodeLisner visitByDateLisner,String Month,String Year) {

        APIService apiService = ApiUtils.getAPIService("https://accounts.example/app/api/user/PostKmsPerDay/");

        // Month and Year are passed on exactly as the caller gives them, with no checks. Only the
        // user ID comes from preferences.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("UserId", PreferenceUtils.getUserIdFromThePreference(context));
        hashMap.put("Month", Month);
        hashMap.put("Year", Year);
        System.out.println("bbbbbbbbbbbbb--reqToGetTheLocalClaimsDates---------------"+hashMap.toString());
        visitByDateModelCall = apiService.postToGetTheVisitByDateForClaims(hashMap);

        visitByDateModelCall.enqueue(new Callback<VisitByDateModel>() {
            @Override
            public void onResponse(Call<VisitByDateModel> call, Response<VisitByDateModel> response) {

                if (response.isSuccessful()) {

                    System.out.println("--------gggggggggggggggg-------------"+new Gson().toJson(response.body()));
                    // A Success of 1 passes the visit details on. Any other value passes the
                    // server's error message, with the flag set to false.
                    if (response.body().getSuccess()==1) {


                        System.out.println("bbbbbbbbbbbbb--reqToGetTheLocalClaimsDates---gson------------"+new Gson().toJson(response.body().getVisitDetails()));
                        visitByDateLisner.OnLocalClaimsDownlodeSuccess((ArrayList) response.body().getVisitDetails());
                    } else {
                        visitByDateLisner.OnLocalClaimsDownlodeFail(response.body().getErrorMessage(), context.getString(R.string.alert),false);
                    }




                } else {
                    System.out.println("--------gggggggggggggggg-------------"+new Gson().toJson(response.errorBody()));
                    // A response that is not successful gets a generic error code with the
                    // internal-error title. Retrying is not suggested.
                    visitByDateLisner.OnLocalClaimsDownlodeFail(context.getString(R.string.justErrorCode), context.getString(R.string.internalError), false);

                }
            }

            @Override
            public void onFailure(Call<VisitByDateModel> call, Throwable t) {

                System.out.println("--------gggggggggggggggg-------------"+t.getMessage());
                // This is the only branch that passes true, the flag that marks a network-level
                // failure.
                visitByDateLisner.OnLocalClaimsDownlodeFail(context.getString(R.string.noInternetMessage),context.getString(R.string.noInternetAlert), true);
            }
        });


    }

    @Override
    public void reqToStopMvp() {
        // The call is null if no request has been made, and only the latest call can be cancelled.
        if(visitByDateModelCall!=null){
            visitByDateModelCall.cancel();
        }
    }

    private Call<VisitByDateModel> visitByDateModelCall=null;
}
