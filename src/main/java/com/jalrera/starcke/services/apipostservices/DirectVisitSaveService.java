/*
 * Uploads direct visits kept in the offline database to a server, one request per task, and ends
 * with a status broadcast and stopSelf. onStartCommand sets the mode from the intent action, opens
 * the database and calls startSendingToServer. That method either starts a task or ends the run.
 * The task posts the first stored visit, deletes it or marks it attempted according to the
 * response, and calls startSendingToServer again. The resulting loop shares isFromSync, count and
 * the database with the service.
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

public class DirectVisitSaveService extends Service {

    private Context context = null;
    private OfflineDatabase offlineDatabase = null;
    private boolean isFromSync = false;
    /**
     * Kept across starts of this instance, because onStartCommand does not reset it.
     */
    private int count = 0;


    @Override
    public void onCreate() {

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The mode flag is recomputed on each start: true only for the exact action "FromSync",
        // false for any other action or none.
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

        // sendMessageToSyncActivity broadcasts through this field, so it must be set before
        // startSendingToServer runs.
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

            // Reads on the main thread the same first row that the upload will send; its timestamp
            // is kept to find the row again in onPostExecute. The list is not empty here, because
            // startSendingToServer starts a task only after a count above zero.
            storedTimeStamp = offlineDatabase.getDirectVisitsFromDB(isFromSync).get(0).getStoredTimeStamp();

            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            // Gson needs the TypeToken to rebuild the stored JSON text as a HashMap of string keys
            // and values.
            requestParams = new Gson().fromJson(offlineDatabase.getDirectVisitsFromDB(isFromSync).get(0).getHashmap(), type);



        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on the worker thread; the returned string is passed to onPostExecute on the
            // main thread.
            return ServerConnectionUtils.performPostCall("https://accounts.example/app/api/user/PostDirectVisit/", requestParams);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            System.out.println("uuuuuuuuuuuu----response---------"+response);

            // A visit is deleted only when the JSON parses and Success equals 1. Every other case,
            // including an empty or null body, a parse error or a missing key, marks it as
            // attempted.
            if (response!=null && !response.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("Success")==1){
                        offlineDatabase.deleteDirectVisitBasedOnTimeStamp(storedTimeStamp);
                        count = count - 1;
                    }else {
                        offlineDatabase.updateDirectVisitIsAttemptedOnce(storedTimeStamp);
                    }

                }catch (JSONException e){
                    offlineDatabase.updateDirectVisitIsAttemptedOnce(storedTimeStamp);
                }
            }else {
                offlineDatabase.updateDirectVisitIsAttemptedOnce(storedTimeStamp);
            }

            // Called on every path, which keeps the upload loop going until a broadcast ends it.
            startSendingToServer();
        }
    }

    private void startSendingToServer() {

        String msgToSync = "";
            if(!isFromSync){

                // Without sync mode there is no per-run limit; tasks keep starting as long as
                // getDirectVisitCount(false) stays above zero.
                if (offlineDatabase.getDirectVisitCount(false)>0){
                    new AsyncTaskToSaveTheDirectVisitToServer().execute();
                }else {
                    msgToSync = "Direct visit synced...";
                    sendMessageToSyncActivity(msgToSync);
                }

            }else {
                if (offlineDatabase.getDirectVisitCount(true)>0){
                    // Each stored entry is tried at most once per sync run
                    int failAttemtCount = offlineDatabase.getDirectVisitCount(true);
                    // count is the visits tried in this instance and still stored (a deleted one is
                    // taken off), compared with a freshly read count. Example: 2 stored visits and
                    // no deletions give tasks at count 1 and 2, and the third check broadcasts.
                    if (count<failAttemtCount){
                        count = count + 1;
                        new AsyncTaskToSaveTheDirectVisitToServer().execute();
                    }else {
                        msgToSync = "Direct visit synced..";
                        sendMessageToSyncActivity(msgToSync);
                    }

                }else {
                    msgToSync = "Direct visit synced.";
                    sendMessageToSyncActivity(msgToSync);

                }
            }

    }

    /**
     * The broadcast carries one of three messages, which differ only in trailing dots, naming the
     * branch that ended the run; stopSelf follows every one of them.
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
