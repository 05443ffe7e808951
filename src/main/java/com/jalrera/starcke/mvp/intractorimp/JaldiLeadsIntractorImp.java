/*
 * Fetches the lead list for the logged-in user and passes it to the listener. The user id, role
 * and subscription id all come from PreferenceUtils, and the role picks one of two request shapes.
 * The call is stored so OnStopMvp can cancel it.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.JaldiLeadsModel;
import com.jalrera.starcke.mvp.intractor.JaldiLeadsIntractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JaldiLeadsIntractorImp implements JaldiLeadsIntractor {


    private Call<JaldiLeadsModel> jaldiLeadsModelCall=null;

    @Override
    public void OnStopMvp() {
        if (jaldiLeadsModelCall!=null){
            jaldiLeadsModelCall.cancel();
        }
    }

    @Override
    public void reqToGetTheJaldiLeadsFromTheServer(final Context context, final JaldiLeadsIntractor.OnJaldiLeadsLisner lisner) {

        APIService mAPIService = ApiUtils.getAPIService("https://accounts.fieldapp.example/app/api/user/PostLeadDetails/");

        // A role of "2" selects the manager request. It sends the user id twice, once before and
        // once after the role, plus the subscription id. Any other role sends only the user id,
        // role and subscription id.
        if (PreferenceUtils.getRoleFromThePreference(context).equals("2")){//Login user is Manager

            jaldiLeadsModelCall = mAPIService.postToGetLeadsForManager(
                    PreferenceUtils.getUserIdFromThePreference(context),
                    PreferenceUtils.getRoleFromThePreference(context),
                    PreferenceUtils.getUserIdFromThePreference(context),
                    PreferenceUtils.getsubscriptionIdFromThePreference(context)
            );

        }else {//Login user is not Manager

            jaldiLeadsModelCall = mAPIService.postToGetLeads(
                    PreferenceUtils.getUserIdFromThePreference(context),
                    PreferenceUtils.getRoleFromThePreference(context),
                    PreferenceUtils.getsubscriptionIdFromThePreference(context)
            );

        }

        jaldiLeadsModelCall.enqueue(new Callback<JaldiLeadsModel>() {
            @Override
            public void onResponse(Call<JaldiLeadsModel> call, Response<JaldiLeadsModel> response) {
                // A 2xx status with a null body is handled like an error status: a generic
                // internal-error message with no numeric code.
                if (response.isSuccessful() && response.body() != null) {

                    // Only a Success value of 1 counts as success. Any other value passes on the
                    // server's own error message under the alert title.
                    if (response.body().getSuccess() == 1) {
                        // The returned data is cast to a raw ArrayList to fit the listener's
                        // parameter.
                        lisner.OnJaldiLeadsDownlodeSuccess((ArrayList) response.body().getData());
                    } else {
                        lisner.OnJaldiLeadsDownlodeFail(response.body().getErrorMessage(),context.getString(R.string.alert),false);
                    }

                }else {

                    lisner.OnJaldiLeadsDownlodeFail(context.getString(R.string.justErrorCode),context.getString(R.string.internalError),false);
                }
            }

            @Override
            public void onFailure(Call<JaldiLeadsModel> call, Throwable t) {
                // A network failure is the only case here that sets the listener's last argument
                // to true.
                lisner.OnJaldiLeadsDownlodeFail(context.getString(R.string.noInternetMessage),context.getString(R.string.noInternetAlert),true);
            }
        });
    }
}
