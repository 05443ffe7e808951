/*
 * Uploads business entries kept in the offline database to a server one request at a time, then
 * broadcasts a status message and stops. onStartCommand picks the mode from the intent action and
 * calls startSendingToServer, which either starts one upload task or ends the run through
 * sendMessageToSyncActivity. Each task posts the first stored entry, then deletes or marks it by
 * its timestamp and calls startSendingToServer again, so a chain runs its uploads one after
 * another. The service and its task share isFromSync, the database and count.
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
import com.jalrera.starcke.utils.ServerConnectionUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BUsinessSaveService extends Service {

    private Context context = null;
    private OfflineDatabase offlineDatabase = null;
    private boolean isFromSync = false;
    /**
     * Never reset in onStartCommand, so its value carries over between starts of the same service
     * instance.
     */
    private int count = 0;

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the action "FromSync" selects sync mode; any other or absent action selects the
        // direct mode, and the flag is set anew on every start.
        if (intent.getAction()!=null){
            if(intent.getAction().equals("FromSync")){
                isFromSync = true;
            }
            else {
                isFromSync = false;
            }
        }else {
            isFromSync = false;
        }

        context = this;

        offlineDatabase = new OfflineDatabase(context);

        startSendingToServer();
        return START_NOT_STICKY;
    }


    public class AsyncTaskToSaveTheDirectVisitToServer extends AsyncTask<String, String, String>{

        public  String storedTimeStamp = null;
        public  HashMap<String, String> requestParams = null;

        private AsyncTaskToSaveTheDirectVisitToServer() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the main thread before the upload. get(0) needs a non-empty list, which
            // startSendingToServer checks by count just before executing. The timestamp names the
            // row to delete or mark once the response arrives.
            storedTimeStamp = offlineDatabase.getBusinessFromDB(isFromSync).get(0).getStoredTimeStamp();

            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            // The entry stores its request fields as a JSON string; the TypeToken keeps the
            // generic type so Gson builds a map of strings.
            requestParams = new Gson().fromJson(offlineDatabase.getBusinessFromDB(isFromSync).get(0).getHashmap(), type);

        }

        @Override
        protected String doInBackground(String... strings) {
            return ServerConnectionUtils.performPostCall("https://accounts.example/app/api/user/PostAddBusiness/", requestParams);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            System.out.println("uuuuuuuuuuuu----response---------"+response);

            // Only a parsed response whose Success is 1 deletes the entry. A null or empty body,
            // invalid JSON, a missing Success key (getInt throws JSONException) or any other value
            // marks the entry as attempted instead.
            if (response!=null && !response.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("Success")==1){
                        offlineDatabase.deleteBusinessBasedOnTimeStamp(storedTimeStamp);
                        count = count - 1;
                    }else {
                        offlineDatabase.updateBusinessIsAttemptedOnce(storedTimeStamp);
                    }

                }catch (JSONException e){
                    offlineDatabase.updateBusinessIsAttemptedOnce(storedTimeStamp);
                }
            }else {
                offlineDatabase.updateBusinessIsAttemptedOnce(storedTimeStamp);
            }

            // Every outcome reaches this call, so the chain goes on until startSendingToServer
            // chooses to broadcast.
            startSendingToServer();
        }
    }

    private void startSendingToServer() {

        String msgToSync = "";
            if(!isFromSync){

                // Direct mode has no per-run cap: it keeps starting tasks while
                // getBusinessCount(false) is above zero.
                if (offlineDatabase.getBusinessCount(false)>0){
                    new AsyncTaskToSaveTheDirectVisitToServer().execute();
                }else {
                    msgToSync = "Business details synced...";
                    sendMessageToSyncActivity(msgToSync);
                }

            }else {
                if (offlineDatabase.getBusinessCount(true)>0){
                    // Each stored entry is tried at most once per sync run
                    int failAttemtCount = offlineDatabase.getBusinessCount(true);
                    // count is the entries tried in this run and still stored (a deleted one is
                    // taken off), so it stays below the re-read limit while any is untried. With 3
                    // stored entries and no deletions, count goes 1, 2, 3, and the fourth check
                    // broadcasts.
                    if (count<failAttemtCount){
                        count = count + 1;
                        new AsyncTaskToSaveTheDirectVisitToServer().execute();
                    }else {
                        msgToSync = "Business details synced..";
                        sendMessageToSyncActivity(msgToSync);
                    }

                }else {
                    msgToSync = "Business details synced.";
                    sendMessageToSyncActivity(msgToSync);

                }
            }

    }

    /**
     * Each branch that ends the chain comes here, so one broadcast and stopSelf close a run.
     */
    private void sendMessageToSyncActivity(String msgToSync) {
        Intent intent = new Intent("SYNC_RECEIVER_ACTION");
        intent.putExtra("msg", msgToSync);
        context.sendBroadcast(intent);
        stopSelf();
    }

    @Override
    public void onDestroy() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
