/*
 * Uploads stored meeting-status rows from the offline database to the server one row per round.
 * Each round ends by calling startSendingToServer again, until a stop condition broadcasts a
 * "synced" message and stops the service. onStartCommand picks the mode from the intent action,
 * and the resulting flag is passed to every database query. In each round the inner task reads the
 * first row, posts its decoded parameter map off the main thread, and then does one of two things.
 * On success it deletes the row, first going through a Retrofit meeting check-out call when a
 * started-route meeting id is stored. Otherwise it marks the row attempted and moves on.
 */
package com.jalrera.starcke.services.apipostservices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.jalrera.starcke.utils.ServerConnectionUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeetingStatusPostService extends Service {

    private Context context=null;
    private OfflineDatabase offlineDatabase=null;
    /**
     * Passed as the argument of every getMeetingStatusCount and getMeetingStatusFromDB call, so
     * both the stop check and the row read by the task see the same set of rows.
     */
    private boolean isFromSync=false;
    /**
     * Raised only in sync mode, just before a post, and lowered when a row is deleted. For
     * example, with 2 rows that both fail: 0<2 gives a post with count 1, 1<2 gives a post with
     * count 2, and then 2<2 ends the run.
     */
    private int count=0;
    /**
     * JSON text holding the check-out meeting id, kept so the Retrofit callbacks can attach it to
     * exception reports.
     */
    private String Data=null;



    public MeetingStatusPostService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the exact action "FromSync" selects sync mode. Both branches assign the flag, so a
        // later start command with another action resets it.
        if(intent.getAction()!=null && intent.getAction().equals("FromSync")){
            isFromSync=true;
        }
        else {
            isFromSync=false;
        }

        context=this;
        // A new database helper is built on every start command. The static accessors used by the
        // task and the callbacks read this field and context.
        offlineDatabase=new OfflineDatabase(context);

        startSendingToServer();

        // The service is not restarted if the process is killed mid-chain; rows left in the
        // database wait for the next start.
        return START_NOT_STICKY;
    }


    /**
     * Decides whether another post is needed; each post's result handler calls back here, forming
     * the upload loop.
     */
    private void startSendingToServer(){

        if(!isFromSync){
            if(offlineDatabase.getMeetingStatusCount(false)>0){
                // A task instance runs only once, so each round builds a new one.
                new AsyncTaskToSaveTheDirectVisitToServer().execute();
            }
            else {
                // The three end messages differ only in their trailing dots (three, two, one),
                // which tells the receiver which stop condition fired.
                sendMessageToSyncActivity("Meeting status synced...");
            }
        }
        else {
            if(offlineDatabase.getMeetingStatusCount(true)>0){
                // In sync mode failed rows stay in the table, so count bounds the posts made by
                // this service instance. A deleted row is taken off count, so it is compared, as
                // the rows tried and left, with the rows left at each call.
                if(count<offlineDatabase.getMeetingStatusCount(true)){
                    count++;
                    new AsyncTaskToSaveTheDirectVisitToServer().execute();
                }
                else {
                    sendMessageToSyncActivity("Meeting status synced..");
                }
            }
            else {
                sendMessageToSyncActivity("Meeting status synced.");
            }
        }


    }


    /**
     * Every end of the upload loop passes through here, so the broadcast is always followed by
     * stopSelf.
     */
    private void sendMessageToSyncActivity(String msg) {
        Intent intent = new Intent("SYNC_RECEIVER_ACTION");
        intent.putExtra("msg",msg);
        context.sendBroadcast(intent);
        stopSelf();
    }



    /**
     * One instance posts the first row of the current set. onPreExecute and onPostExecute run on
     * the main thread, and only the HTTP call runs in the background.
     */
    public class AsyncTaskToSaveTheDirectVisitToServer extends AsyncTask<String, String, String> {

        public String timeStamp=null;
        public HashMap<String, String> postParams = null;

        private AsyncTaskToSaveTheDirectVisitToServer() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The stored timestamp identifies the row for the later delete or attempted-once
            // update. The count check made before execute keeps get(0) from reading an empty list.
            timeStamp=offlineDatabase.getMeetingStatusFromDB(isFromSync).get(0).getStoredTimeStamp();
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            // The row keeps its parameters as JSON text. The TypeToken keeps the
            // HashMap<String,String> generic type for Gson.
            postParams = new Gson().fromJson(offlineDatabase.getMeetingStatusFromDB(isFromSync).get(0).getHashmap(), type);
        }

        @Override
        protected String doInBackground(String... params) {
            // The raw response text is handed to onPostExecute, which parses it.
            return ServerConnectionUtils.performPostCall("https://accounts.fieldtrack.example/app/api/user/PostUpdateExpenseNStatus/", postParams);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            System.out.println("uuuuuuuuuuuu----response---------"+result);

            try {
                // Text that is not a JSON object throws JSONException and takes the same path as a
                // Success value other than 1.
                JSONObject object=new JSONObject(result);
                if(object.getInt("Success")==1){
                    // With a stored started-route meeting id, the row is deleted only after the
                    // check-out call succeeds.
                    if(PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(getContext(MeetingStatusPostService.this))){
                        postGeoFenceExit(MeetingStatusPostService.this, timeStamp);
                    }
                    else if (PreferenceUtils.clearTheStartedRouteMeetingIdFromTheSharedPreference(getContext(MeetingStatusPostService.this))) {
                        getOfflineDatabase(MeetingStatusPostService.this).deleteMeetingStatusBasedOnTimeStamp(timeStamp);
                        // Keeps count equal to rows tried and still present, matching the
                        // comparison in startSendingToServer.
                        count--;
                        startSending(MeetingStatusPostService.this);
                    }
                }
                else {
                    // The row is kept but flagged, and the loop moves on before the error report
                    // is built.
                    getOfflineDatabase(MeetingStatusPostService.this).updateMeetingIsAttemptedOnce(timeStamp);
                    startSending(MeetingStatusPostService.this);
                    // Add Exception Data
                    new CommonExceptionHandler(getContext(MeetingStatusPostService.this),PreferenceUtils.getUserIdFromThePreference(getContext(MeetingStatusPostService.this)),"PostUpdateExpenseNStatus/","Response is unsuccessfull",postParams.toString()).saveExceptionToServer();
                }
            } catch (JSONException e) {
                getOfflineDatabase(MeetingStatusPostService.this).updateMeetingIsAttemptedOnce(timeStamp);
                startSending(MeetingStatusPostService.this);
                // Add Exception Data
                new CommonExceptionHandler(getContext(MeetingStatusPostService.this),PreferenceUtils.getUserIdFromThePreference(getContext(MeetingStatusPostService.this)),"PostUpdateExpenseNStatus/","Response is unsuccessfull",postParams.toString()).saveExceptionToServer();
            }

        }

    }


    /**
     * The static accessors below let the inner task and the Retrofit callbacks reach the outer
     * instance's private state and methods.
     */
    public static void startSending(MeetingStatusPostService sender){
        sender.startSendingToServer();
    }

    public static String getData(MeetingStatusPostService sender){
        return sender.Data;
    }

    public static OfflineDatabase getOfflineDatabase(MeetingStatusPostService sender){
        return sender.offlineDatabase;
    }


    public static Context getContext(MeetingStatusPostService sender){
        return sender.context;
    }


    // Called After The Meeting Status Post To The Server
    public static void postGeoFenceExit(MeetingStatusPostService sender,String timeStamp){
        sender.afterGeoFenceExitEventTOTheServer(timeStamp);
    }


    /**
     * The Retrofit call is enqueued, so the callbacks run later. By then onPostExecute has already
     * returned, and the loop continues only from these callbacks.
     */
    private void afterGeoFenceExitEventTOTheServer(String timeStamp) {
        // Called after the meeting status is posted, only if a started-route meeting id is stored

        Call<CommRespModel> call= ApiUtils.getAPIService("https://accounts.fieldtrack.example/app/api/user/PostMeetingCheckOut/").postToServerAfterUserExitedTheGeoFencedRegion(PreferenceUtils.getMeetingIdFromStartRoutePreference(context));
        // Built from the same preference value that is sent in the call, for use as the detail in
        // the exception reports below.
        Data=String.format("{\"MeetingID\":\"%s\"}", PreferenceUtils.getMeetingIdFromStartRoutePreference(context));

        call.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {
                // Only the HTTP status is checked here; the CommRespModel body is not read.
                if(response.isSuccessful()){
                    if(PreferenceUtils.clearTheStartedRouteMeetingIdFromTheSharedPreference(getContext(MeetingStatusPostService.this))){
                        getOfflineDatabase(MeetingStatusPostService.this).deleteMeetingStatusBasedOnTimeStamp(timeStamp);
                        count--;
                        startSending(MeetingStatusPostService.this);
                    }
                }
                else {
                    // A non-2xx reply is treated like a failed post: the row is flagged, the next
                    // round starts, and the meeting id is reported.
                    getOfflineDatabase(MeetingStatusPostService.this).updateMeetingIsAttemptedOnce(timeStamp);
                    startSending(MeetingStatusPostService.this);
                    // Add Exception Data
                    new CommonExceptionHandler(getContext(MeetingStatusPostService.this),PreferenceUtils.getUserIdFromThePreference(getContext(MeetingStatusPostService.this)),"PostMeetingCheckOut/","Response is unsuccessfull",getData(MeetingStatusPostService.this)).saveExceptionToServer();
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {
                // Network or conversion failure; same handling as a non-2xx reply, with the
                // throwable's message as the reported reason.
                getOfflineDatabase(MeetingStatusPostService.this).updateMeetingIsAttemptedOnce(timeStamp);
                startSending(MeetingStatusPostService.this);
                // Add Exception Data
                new CommonExceptionHandler(getContext(MeetingStatusPostService.this),PreferenceUtils.getUserIdFromThePreference(getContext(MeetingStatusPostService.this)),"PostMeetingCheckOut/",t.getMessage(),getData(MeetingStatusPostService.this)).saveExceptionToServer();
            }
        });

    }



    public  static boolean getFromSyncFlag(MeetingStatusPostService postService){
        return postService.isFromSync;
    }


}
