package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.google.gson.Gson;
import com.jalrera.starcke.R;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.dbModels.OfflineDirectVisitModel;
import com.jalrera.starcke.mvp.intractor.DirectVisitIntractor;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonFunc;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Saves direct visits to the local database and adds new clients through the PostAddClients
 * endpoint.
 */
public class DirectVisitIntractorImp implements DirectVisitIntractor {
    private Call<CommRespModel> CallpostAddTheNewClient = null;
    private String stringStringHashMap = null;
    private Context contextDirectVisit = null;
    private DirectVisitIntractor.OnDirectVisitSaveLisner onDirectVisitSaveLisnerDirectVisit = null;

    // request payload as JSON for the new client request
    private String Data=null;


    /**
     * method saves the OfflineDirectVisitModel to the local database and then
     * calls back the UI with success or fail.
     *  @param saveOfflineDirectVisit         the direct visit model to be saved to local database.
     * @param context         context of the caller activity
     * @param onDirectVisitSaveLisnerDirectVisit lisner
     */
    @Override
    public void reqToSaveDirectVisitToServer(OfflineDirectVisitModel saveOfflineDirectVisit, Context context, OnDirectVisitSaveLisner onDirectVisitSaveLisnerDirectVisit) {
        OfflineDatabase offlineDatabase = new OfflineDatabase(context);

        contextDirectVisit = context;
        System.out.println("uuuuuuuuuggsggrtg--------DirectVisitTOServer-----1-" + new Gson().toJson(saveOfflineDirectVisit));

        this.contextDirectVisit = context;
        // The context and listener are kept in fields because sendBroadcast uses
        // contextDirectVisit. They must be set before any broadcast.
        this.onDirectVisitSaveLisnerDirectVisit = onDirectVisitSaveLisnerDirectVisit;
        // Nothing is written unless automatic time and time zone are enabled. Otherwise the
        // listener gets the time zone alert.
        if (CommonFunc.isAutomaticTimeAndZoneEnabelled(context)) {
            // A negative insert result counts as failure. Zero or more counts as success.
            if (offlineDatabase.insertOfflineDirectVisitValue(saveOfflineDirectVisit) >= 0) {
                this.onDirectVisitSaveLisnerDirectVisit.OnDirectVisitSaveSuccess("Saved");
                // The service is started only after the row is stored.
                CommonFunc.startService(context);//saved successfully, start the service
            } else {
                this.onDirectVisitSaveLisnerDirectVisit.OnDirectVisitSaveFail("Sorry, the data is not inserted into the database.", context.getString(R.string.alert), false);
            }
        } else {
            this.onDirectVisitSaveLisnerDirectVisit.OnDirectVisitSaveFail(context.getString(R.string.app_name) + " " + context.getString(R.string.time_zone_alert), context.getString(R.string.alert), false);
        }
    }

    /**
     * Static entry point that forwards to the instance's sendBroadcast.
     */
    public static void updateTimer(DirectVisitIntractorImp intractor, Boolean timerRunning, long getdateTime, String mode){
        intractor.sendBroadcast(timerRunning,getdateTime,mode);
    }

    private void closetimer() {
            CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // At 60000 ms or more the time is sent in whole minutes, otherwise in whole
                    // seconds, truncated. For example 60000 gives 1 "mins" and 59500 gives 59
                    // "sec".
                    if (millisUntilFinished>=60000){
                        updateTimer(DirectVisitIntractorImp.this, true, (millisUntilFinished / 60000), "mins");
                    }else{
                        updateTimer(DirectVisitIntractorImp.this, true, (millisUntilFinished / 1000), "sec");
                    }
                }

                @Override
                public void onFinish() {
                    // Sends false, 0 and an empty unit so receivers can tell the countdown has
                    // ended.
                    updateTimer(DirectVisitIntractorImp.this, false, 0,"");
                }
            };
            mCountDownTimer.start();
    }

    /**
     * builds the intent and broadcasts it for directVisit Save lisner
     * @param timerRunning         sent as DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER
     * @param time         sent as DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER_TIME
     * @param mode         sent as DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER_UNIT
     */
    private void sendBroadcast(Boolean timerRunning, long time, String mode ) {
        // build the intent here (using data)
        Intent intent = new Intent("DIRECTVISIT_SUBMIT_LISNER_BROADCAST_NAME");
        // These extra keys and the action name must match whatever receiver listens for this
        // broadcast.
        intent.putExtra("DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER", timerRunning);
        intent.putExtra("DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER_TIME", time);
        intent.putExtra("DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER_UNIT", mode);
        // and broadcast it
        contextDirectVisit.sendBroadcast(intent);
    }


    /**
     * method to add new client to server
     * @param fullName name of the client
     * @param mobile phone number of the client (sent as Phone)
     * @param landline landline number of the client (sent as Landline)
     * @param location location of the client
     * @param status status of the client
     * @param userId id of the logged user
     * @param contactPerson contact person personal name
     * @param latitude location latitude
     * @param longitude location longitude
     * @param context activity(view) from where the caller is called
     * @param addingNewClientLisner lisner for updating UI based on the response
     */
    @Override
    public void reqToAddNewClientTOServer(String fullName, String mobile, String landline, String location, String status, String userId, String contactPerson, String latitude, String longitude, final Context context, final OnAddingNewClientLisner addingNewClientLisner) {


        APIService userService = ApiUtils.getAPIService("https://api.service-host.example/app/api/user/PostAddClients/");
        // mobile goes in the Phone slot and landline in the Landline slot, matching how the request
        // maps them. Location is recorded here unaltered.
        Data =String.format("{\"FullName\":\"%s\",\"Phone\":\"%s\",\"Landline\":\"%s\",\"Location\":\"%s\",\"Status\":\"%s\",\"UserId\":\"%s\",\"ContactPerson\":\"%s\",\"Latitude\":\"%s\",\"Longitude\":\"%s\"}",fullName,mobile,landline,location,status,userId,contactPerson,latitude,longitude);

        // Only location is changed before sending. Backslashes are doubled and double quotes
        // removed, so the characters a\"b become a\\b.
        CallpostAddTheNewClient = userService.postAddTheNewClient(fullName, mobile, landline, location.replace("\\","\\\\").replace("\"",""), status, userId, contactPerson, latitude, longitude);
        CallpostAddTheNewClient.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                // A non-2xx response fails with code 85 and, unlike the issue request, is not
                // reported to the server.
                if (!response.isSuccessful()) {
                    addingNewClientLisner.OnAddingNewCLientFail(context.getString(R.string.justErrorCode) + " 85",context.getString(R.string.internalError), false);
                    return;
                }
                // On success Msg must hold the new client's numeric id. Integer.parseInt throws
                // otherwise. The client is stored locally before the listener is told.
                if (response.body().getSuccess()==1){
                    // on success the message carries the id of the new client
                    new OfflineDatabase(context).addClientToDatabase(new CustomerDataModel(Integer.parseInt(response.body().getMsg()), fullName, contactPerson, mobile, landline, location, "NA", longitude, latitude, "1", "NewClient"));
                    addingNewClientLisner.OnAddingNewClientSuccess(response.body().getMsg());
                } else {
                    addingNewClientLisner.OnAddingNewCLientFail(response.body().getMsg(), context.getString(R.string.alert), false);
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                // Code 84 passes false as the last flag, unlike code 22 in the issue request.
                addingNewClientLisner.OnAddingNewCLientFail(context.getString(R.string.noInternetMessage) + " 84",context.getString(R.string.noInternetAlert), false);
            }
        });

    }


}
