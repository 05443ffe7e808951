/*
 * Downloads three pieces of client data for the stored subscription and user: the active client
 * count, the client list and the list of visit purposes. Each method enqueues its own Retrofit
 * call and reports through its own listener, with the retry flag true only on transport failure.
 * The count and list calls are held in fields, while the purpose call is not stored.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.model.CustomerModel;
import com.jalrera.starcke.model.dbModels.PurposeListResModel;
import com.jalrera.starcke.mvp.intractor.ClientListDownloadIntractor;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientListDownloadIntractorImp implements ClientListDownloadIntractor {
    private Call<CustomerModel> CallpostToGetTheListOfClientList = null;
    private Call<CommRespModel> callToGetTheClientListCount = null;

    @Override
    public void reqToDownloadClientCountFromServer(final Context context, final OnClientListCountDownloadLisner lisner) {
        callToGetTheClientListCount = ApiUtils.getAPIService("https://api.example/app/api/user/PostActiveClientsCount/")
                .postToGetTheClientListCount(PreferenceUtils.getsubscriptionIdFromThePreference(context), PreferenceUtils.getUserIdFromThePreference(context));
        callToGetTheClientListCount.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                if (response.isSuccessful()) {
                    // The count arrives as text in msg and is parsed with Integer.parseInt, so a
                    // msg of 42 gives 42. A success other than 1 and a non-2xx status both report
                    // code 126.
                    if (response.body().getSuccess() == 1) {
                        lisner.OnClientListCountDownloadSuccess(Integer.parseInt(response.body().getMsg()));
                    } else {
                        lisner.OnClientListCountDownloadFail(context.getString(R.string.justErrorCode) + " 126", context.getString(R.string.internalError), false);
                    }
                } else {
                    lisner.OnClientListCountDownloadFail(context.getString(R.string.justErrorCode) + " 126", context.getString(R.string.internalError), false);
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                // Transport failure reports code 127, the same code the client list download uses.
                lisner.OnClientListCountDownloadFail(context.getString(R.string.noInternetMessage) + " 127", context.getString(R.string.noInternetAlert), true);
            }
        });
    }

    @Override
    public void reqToDownloadClientListFromServer(final Context context, final OnClientListDownloadLisner lisner) {
        // The third argument is the fixed string 2, sent as given.
        CallpostToGetTheListOfClientList = ApiUtils.getAPIService("https://api.example/app/api/user/PostClientDetails/")
                .postToGetTheListOfClientList(PreferenceUtils.getsubscriptionIdFromThePreference(context), PreferenceUtils.getUserIdFromThePreference(context), "2");
        CallpostToGetTheListOfClientList.enqueue(new Callback<CustomerModel>() {
            @Override
            public void onResponse(Call<CustomerModel> call, Response<CustomerModel> response) {

                if (response.isSuccessful()) {
                    // Here success is compared as the string 1, not as an int as in the other
                    // responses.
                    if (response.body().getSuccess().equals("1")) {
                        // A null or empty data list gets the same no-clients message as a failed
                        // success flag, so the listener cannot tell the two apart.
                        if (response.body().getData() != null && !response.body().getData().isEmpty())
                            lisner.OnClientListDownloadSuccess((ArrayList) response.body().getData());
                        else {
                            lisner.OnClientListDownloadFail("Sorry!!, No clients have been mapped for you", context.getString(R.string.internalError), false);
                        }
                    } else {
                        lisner.OnClientListDownloadFail("Sorry!!, No clients have been mapped for you", context.getString(R.string.internalError), false);
                    }
                } else {
                    // A non-2xx status reports the generic error-code text with no number
                    // appended.
                    lisner.OnClientListDownloadFail(context.getString(R.string.justErrorCode), context.getString(R.string.internalError), false);
                }
            }

            @Override
            public void onFailure(Call<CustomerModel> call, Throwable t) {
                lisner.OnClientListDownloadFail(context.getString(R.string.noInternetMessage) + " 127", context.getString(R.string.noInternetAlert), true);
            }
        });
    }

    @Override
    public void reqToDownloadPurposeFromServer(Context context, final OnPurposeListDownloadLisner lisner) {
        // This call isn't kept in a field, so nothing in this class can cancel it.
        ApiUtils.getAPIService("https://api.example/app/api/user/PostPurposeList/")
                .postToGetThePurposeList(PreferenceUtils.getsubscriptionIdFromThePreference(context)).enqueue(new Callback<PurposeListResModel>() {
            @Override
            public void onResponse(Call<PurposeListResModel> call, Response<PurposeListResModel> response) {
                if (response.isSuccessful()) {
                    if (response.body().getSuccess() == 1) {
                        lisner.OnPurposeListDownloadSuccess((ArrayList) response.body().getPurposeList());
                    } else {
                        // A success other than 1 passes the server's msg, while a non-2xx status
                        // uses the server-not-responding text.
                        lisner.OnPurposeListDownloadFail(response.body().getMsg(), context.getString(R.string.internalError), false);
                    }
                } else {
                    lisner.OnPurposeListDownloadFail(context.getString(R.string.ServerNotresponding), context.getString(R.string.internalError), false);
                }
            }

            @Override
            public void onFailure(Call<PurposeListResModel> call, Throwable t) {
                lisner.OnPurposeListDownloadFail(context.getString(R.string.noInternetMessage), context.getString(R.string.noInternetAlert), true);
            }
        });
    }

}
