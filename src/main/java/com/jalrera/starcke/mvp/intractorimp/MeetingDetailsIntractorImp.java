/*
 * Downloads the list of travel modes for the subscription ID stored in preferences and passes it,
 * or a failure, to a listener. The pending call is kept in a field so that onStopMvpIntractor can
 * cancel it. All failure paths pass true as the last argument except one: a failure declared by
 * the server (Success not 1), which passes false with the server's own error message.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.ModeOfTravelModel;
import com.jalrera.starcke.mvp.intractor.MeetingDetailsIntractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingDetailsIntractorImp  implements  MeetingDetailsIntractor{


private  Call<ModeOfTravelModel> CallpostToGetTheListOfMOT=null;

    @Override
    public void onStopMvpIntractor() {

        // The call is null until the first request, and only the latest request is held here.
        if(CallpostToGetTheListOfMOT!=null){
            CallpostToGetTheListOfMOT.cancel();
        }

    }

    @Override
    public void reqToGetTheMOTListFromTheServer(Context context, final OnMOTDetailsDownlodeLisner onMOTDetailsDownlodeLisner) {

        final APIService apiService = ApiUtils.getAPIService("https://accounts.example/app/api/user/PostTravelByList/");
        // The request is keyed by subscription ID, not user ID.
        CallpostToGetTheListOfMOT = apiService.postToGetTheListOfMOT(PreferenceUtils.getsubscriptionIdFromThePreference(context));

        CallpostToGetTheListOfMOT.enqueue(new Callback<ModeOfTravelModel>() {
            @Override
            public void onResponse(Call<ModeOfTravelModel> call, Response<ModeOfTravelModel> response) {

                if (response.isSuccessful()) {

                    // The body, its Success value and its data are checked in that order. Each
                    // check that fails has its own numbered failure message.
                    if (response.body() != null) {

                        if (response.body().getSuccess() == 1) {
                            if (response.body().getData() != null) {
                                // The data list reaches the listener only when Success is 1 and
                                // the data is present.
                                onMOTDetailsDownlodeLisner.OnMOTListDownlodeSuccess((ArrayList) response.body().getData());
                            } else {
                                onMOTDetailsDownlodeLisner.OnMOTListDownlodeFail(context.getString(R.string.justErrorCode)+" 66", context.getString(R.string.internalError), true);
                            }
                        } else {
                            onMOTDetailsDownlodeLisner.OnMOTListDownlodeFail(response.body().getErrorMessage(), context.getString(R.string.alert), false);
                        }
                    } else {

                        onMOTDetailsDownlodeLisner.OnMOTListDownlodeFail(context.getString(R.string.justErrorCode)+" 65", context.getString(R.string.internalError), true);
                    }
                } else {

                    // A response that is not successful, such as a non-2xx HTTP status, still
                    // passes true, as do the empty-body and missing-data cases.
                    onMOTDetailsDownlodeLisner.OnMOTListDownlodeFail(context.getString(R.string.justErrorCode)+" 64", context.getString(R.string.internalError), true);
                }
            }

            @Override
            public void onFailure(Call<ModeOfTravelModel> call, Throwable t) {
                // A network failure, or a call cancelled on stop, ends here with the no-internet
                // message and title.
                onMOTDetailsDownlodeLisner.OnMOTListDownlodeFail(context.getString(R.string.noInternetMessage)+" 63", context.getString(R.string.noInternetAlert), true);
            }
        });

    }
}
