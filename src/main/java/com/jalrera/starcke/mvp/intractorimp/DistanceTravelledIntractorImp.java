/*
 * Asks the server for the time taken and the distance travelled between the last submitted address
 * and the current location, and hands both strings to the listener. The previous point comes from
 * the last submitted model in PreferenceUtils and the meeting id from the start-route preference;
 * the caller passes in the current point. The pending call is kept in a field so
 * onStopMvpIntractor can cancel it. Each failure reaches the listener with a numbered error code
 * (116, 50, 51 or 52) and the last argument false.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.starcke.R;
import com.jalrera.starcke.model.LastSubmitedModel;
import com.jalrera.starcke.mvp.intractor.DistanceTravelledIntractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DistanceTravelledIntractorImp implements DistanceTravelledIntractor {



    /**
     * Holds the latest enqueued distance request. Each fetch overwrites it, so only the most
     * recent request can be cancelled.
     */
    private Call<ResponseBody> postToGetTheDistanceTravelled=null;

    //get Distance Travelled From The Server
    @Override
    public void getDistanceTravelledAndTimeTakenFromTheServer(final Context context, final OnDistanceTravelledDownlodeLisner
            lisner, String CurrentLocationAddress, LatLng CurrentLocationLatlng) {

        APIService mAPIService = ApiUtils.getAPIService("https://accounts.fieldapp.example/app/api/user/PostUpdateDistance/");

        LastSubmitedModel lastSubmitedModel= PreferenceUtils.getThelastSubmitedAddress(context);
        // With no stored previous point there is nothing to measure from, so the listener gets
        // error 116 at once and no request is made.
        if (lastSubmitedModel==null){
            lisner.OnDistanceTravelledDownlodeFail(context.getString(R.string.justErrorCode)+" 116",
                    context.getString(R.string.internalError),false);
        }else {

            System.out.println("kkkkkkkkkkkkkkkkk---meet id---------------"+PreferenceUtils.getMeetingIdFromStartRoutePreference(context));
            System.out.println("kkkkkkkkkkkkkkkkk---last address---------------"+lastSubmitedModel.getLastSubmitedAddress());
            System.out.println("kkkkkkkkkkkkkkkkk---last lat---------------"+lastSubmitedModel.getLastSubmitedAddressLat());
            System.out.println("kkkkkkkkkkkkkkkkk---last lng---------------"+lastSubmitedModel.getLastSubmitedAddressLng());

            System.out.println("kkkkkkkkkkkkkkkkk---current address---------------"+CurrentLocationAddress);
            System.out.println("kkkkkkkkkkkkkkkkk---current lat---------------"+String.valueOf(CurrentLocationLatlng.latitude));
            System.out.println("kkkkkkkkkkkkkkkkk---current lng---------------"+String.valueOf(CurrentLocationLatlng.longitude));

            // Arguments go in this order: meeting id, last address, last latitude, last longitude,
            // current address, current latitude, current longitude. The current coordinates are
            // doubles turned into strings with String.valueOf, so 12.5 is sent as "12.5".
            postToGetTheDistanceTravelled = mAPIService.postToGetTheDistanceTravelled(
                    PreferenceUtils.getMeetingIdFromStartRoutePreference(context),
                    lastSubmitedModel.getLastSubmitedAddress(),
                    lastSubmitedModel.getLastSubmitedAddressLat(),
                    lastSubmitedModel.getLastSubmitedAddressLng(),
                    CurrentLocationAddress,
                    String.valueOf(CurrentLocationLatlng.latitude),
                    String.valueOf(CurrentLocationLatlng.longitude)

            );

            // The request runs asynchronously, so the listener is called from these callbacks
            // after this method has already returned.
            postToGetTheDistanceTravelled.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {

                        try {
                            // The body is read as text once and then parsed. A missing TimeTaken
                            // or DistanceTravelled key throws JSONException, and that ends in
                            // error 50 just like a read error.
                            JSONObject jsonObjectresponse = new JSONObject(response.body().string());

                            lisner.OnDistanceTravelledDownlodeSuccess(jsonObjectresponse.getString("TimeTaken"),
                                    jsonObjectresponse.getString("DistanceTravelled"));

                        } catch (IOException | JSONException e) {
                            lisner.OnDistanceTravelledDownlodeFail(context.getString(R.string.justErrorCode)+" 50",context.getString(R.string.internalError),false);
                        }
                    } else {
                        // Any non-2xx status reports error 51 without reading the body.
                        lisner.OnDistanceTravelledDownlodeFail(context.getString(R.string.justErrorCode)+" 51",context.getString(R.string.internalError),false);

                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Retrofit also calls onFailure when the call is cancelled; a cancel from
                    // onStopMvpIntractor is not passed on as a no-internet failure.
                    if (!call.isCanceled()) {
                        lisner.OnDistanceTravelledDownlodeFail(context.getString(R.string.noInternetMessage)+" 52",
                                context.getString(R.string.noInternetAlert),false);
                    }
                }
            });
        }

    }


    //Cancel The Request

    @Override
    public void onStopMvpIntractor() {
        // The null check covers a stop that comes before any request was made, while the field is
        // still null.
        if (postToGetTheDistanceTravelled!=null){
            postToGetTheDistanceTravelled.cancel();
        }
    }



}
