/*
 * Shows how many offline records of each kind wait for upload and lets the user push each kind to
 * the server. Each resume registers a broadcast receiver, shows a progress dialog and asks the
 * presenter for the server's client count. That count is compared with the local client table to
 * decide whether to offer a full client download, and then the list of pending counts is rebuilt.
 * A client download replaces the local client table in a background task and then asks for the
 * count again. Every upload outcome, whether from a callback, a presenter or a broadcast, ends by
 * rebuilding that list, and onStop undoes the receiver, the pending upload and the dialog.
 */
package com.jalrera.starcke.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalrera.starcke.R;
import com.jalrera.starcke.adapters.SyncDataAdapter;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.SyncModel;
import com.jalrera.starcke.model.dbModels.PurposeList;
import com.jalrera.starcke.mvp.presentor.ClientListDownloadPresentor;
import com.jalrera.starcke.mvp.presentor.SyncActivityPresenter;
import com.jalrera.starcke.mvp.presentorimp.ClientListDownloadPresentorImp;
import com.jalrera.starcke.mvp.presentorimp.SyncActivityPresenterImp;
import com.jalrera.starcke.mvp.views.ClientListDownloadView;
import com.jalrera.starcke.mvp.views.SyncActivityView;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.services.apipostservices.BUsinessSaveService;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncActivity extends SupportActivity implements ClientListDownloadView,
        View.OnClickListener, SyncActivityView {


    /**
     * Created in onCreate and used as the source of every local count shown on screen.
     */
    private OfflineDatabase offlineDatabase = null;
    private SyncActivityPresenter syncActivityPresenter = null;
    private Dialog dialogProgress = null;
    /**
     * Kept so onStop can cancel a location upload that is still in flight.
     */
    private Call<ResponseBody> callToSyncDataToTheServer = null;
    private ClientListDownloadPresentor clientListDownloadPresentor = null;
    /**
     * Holds the downloaded clients for LoadDatatask, which reads this field instead of taking a
     * parameter, so it must be filled before the task starts.
     */
    private ArrayList<CustomerDataModel> customerDataModelsTemp = new ArrayList<>();
    private LoadDatatask loadDatatask = null;
    /**
     * JSON-like description of the last location upload, used only as the payload of exception
     * reports.
     */
    private String Data = null;
    /**
     * A separate progress dialog for client downloads, apart from the generic dialogProgress.
     */
    private ProgressDialog thedialog=null;

    @Override
    public void showClientsProgressDialog() {
        // Closes the generic dialog first so the two progress overlays are not shown on top of
        // each other.
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
        // A new ProgressDialog is built on every call, so thedialog always refers to the latest
        // one.
        thedialog = new ProgressDialog(SyncActivity.this);
        thedialog.setMessage("Downloading Clients..");
        thedialog.setCancelable(false);
        thedialog.getWindow().setGravity(Gravity.CENTER);
        thedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        thedialog.setContentView(R.layout.loaging_layout);
        thedialog.show();
    }

    @Override
    public void dismissClientsProgressDialog() {
        if(thedialog.isShowing()){
            thedialog.dismiss();
        }
    }

    @Override
    public void showProgressDialog() {
        // Builds the dialog lazily; dismissProgressDialog sets the field back to null, so the next
        // call builds a fresh one.
        if (dialogProgress == null) {
            dialogProgress = new Dialog(SyncActivity.this);
            // Not cancelable, so the user cannot close it while a request runs; only a callback or
            // onStop closes it.
            dialogProgress.setCancelable(false);
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogProgress.setContentView(R.layout.loaging_layout);

        }
        if (!dialogProgress.isShowing()) {
            dialogProgress.show();
        }

    }

    @Override
    public void dismissProgressDialog() {
        if (dialogProgress != null) {
            if (dialogProgress.isShowing()) {
                dialogProgress.dismiss();
            }
            // Setting the field to null lets showProgressDialog rebuild the dialog and keeps
            // repeated dismiss calls harmless.
            dialogProgress = null;
        }

    }

    /**
     * Both purpose-list callbacks are part of the view interface; this screen does nothing with
     * them.
     */
    @Override
    public void downloadMeetingPurposeListSuccess(ArrayList<PurposeList> purposeLists) {
    }

    @Override
    public void downloadMeetingPurposeListFailed(String msg, String title, boolean isInternetError) {
    }

    @Override
    public void afterClientListDownloadSuccess(ArrayList<CustomerDataModel> customerDataModels) {
        // Copies the result into the shared list before any task starts, because LoadDatatask
        // reads customerDataModelsTemp directly.
        customerDataModelsTemp.clear();
        customerDataModelsTemp.addAll(customerDataModels);
        // An AsyncTask instance runs at most once, so every branch creates a new task; a task
        // still pending or running is cancelled before the new one replaces it.
        if (loadDatatask == null) {
            loadDatatask = new LoadDatatask();
            loadDatatask.execute();
        } else {
            if (loadDatatask.getStatus() == AsyncTask.Status.RUNNING || loadDatatask.getStatus() == AsyncTask.Status.PENDING) {
                loadDatatask.cancel(true);
                loadDatatask = null;
                loadDatatask = new LoadDatatask();
                loadDatatask.execute();
            } else {
                loadDatatask = new LoadDatatask();
                loadDatatask.execute();
            }
        }
    }

    @Override
    public void afterClientListDownloadFail(String msg, String title, boolean isInternetError) {
        dismissProgressDialog();
        CommonFunc.commonDialog(SyncActivity.this, title, msg, isInternetError,
                SyncActivity.this, findViewById(R.id.activity_sync_top_view_id));
    }

    @Override
    public void afterGettingClientCountSuccess(int countNo) {
        // The progress dialog opened in onResume or onClick stays up through the client download
        // and the database rewrite, and closes only here.
        dismissProgressDialog();
        // For example, if the server reports 120 clients and the local table holds 120, the
        // download option is hidden; with 100 stored locally it is shown and its button becomes
        // clickable.
        if (countNo == offlineDatabase.getClientsFromDBCount()) {
            findViewById(R.id.sync_act_offline_clients_list_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sync_act_offline_clients_list_layout).setVisibility(View.VISIBLE);
            // The click listener is set only when the counts differ, so onClick can only be
            // reached in that state.
            findViewById(R.id.sync_act_offline_clients_list_button).setOnClickListener(this);
        }
        setTheSyncData();
    }

    @Override
    public void afterGettingClientCountFail(String msg, String title, boolean isInternetError) {
        dismissProgressDialog();
        CommonFunc.commonDialog(SyncActivity.this, title, msg,
                isInternetError, SyncActivity.this,
                findViewById(R.id.activity_sync_top_view_id));
        // The pending counts are rebuilt from the local database even when the server count cannot
        // be fetched.
        setTheSyncData();
    }

    /**
     * Replaces the whole local client table with the downloaded list off the main thread, then
     * asks for the client count again so the download option is checked once more.
     */
    public class LoadDatatask extends AsyncTask<Void, Void, Boolean> {
        private LoadDatatask() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final Boolean doInBackground(Void... voids) {

            // Deletes before inserting, so the table ends up holding only the downloaded clients
            // and no earlier rows.
            offlineDatabase.deleteAllClients();
            for (int x = 0; x < customerDataModelsTemp.size(); x++) {
                // Every downloaded client is stored with status "1" before it is written to the
                // database.
                customerDataModelsTemp.get(x).setStatus("1");
                offlineDatabase.addClientToDatabase
                        (customerDataModelsTemp.get(x));
            }
            return true;
        }

        @Override
        public final void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Runs on the main thread once the rewrite is done; the count callback then dismisses
            // the dialog and hides the download option if the counts now match.
            clientListDownloadPresentor.
                    reqToGetTheClientListCount(SyncActivity.this);
        }
    }


    /**
     * Tracks whether syncReceiver is registered, so register and unregister each run only once per
     * resume and stop.
     */
    private boolean isBroadcastRegistred = false;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen layout is inflated into the content container supplied by the base activity,
        // not set with setContentView.
        RelativeLayout contentLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_sync, contentLayout);
        getSupportActionBar().setTitle("Sync");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        offlineDatabase = new OfflineDatabase(SyncActivity.this);
        ((SwipeRefreshLayout) findViewById(R.id.activity_sync_swipe_refresh_id)).setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        ((SwipeRefreshLayout) findViewById(R.id.activity_sync_swipe_refresh_id)).setRefreshing(false);
                        refreshSyncData(SyncActivity.this);
                    }
                }
        );
        clientListDownloadPresentor = new ClientListDownloadPresentorImp(this);
        syncActivityPresenter = new SyncActivityPresenterImp(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        registerBroadCastStuff();
        showProgressDialog();
        // Each time the screen returns to the foreground, the server count is checked again, which
        // then rebuilds the pending list.
        clientListDownloadPresentor.reqToGetTheClientListCount(SyncActivity.this);
    }

    /**
     * Gives the receiver and callbacks one entry point for rebuilding the list from the local
     * database.
     */
    public static void refreshSyncData(SyncActivity syncActivity) {
        syncActivity.setTheSyncData();
    }

    @Override
    public final void onStop() {
        // Unregister since the activity is not visible
        super.onStop();
        // The unregister call is wrapped so that an exception from it does not stop the cancel and
        // dismiss steps below.
        try {
            unregisterBroadcast();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callToSyncDataToTheServer != null) {
            // Cancelling makes Retrofit call onFailure with a cancelled call, which that callback
            // ignores.
            callToSyncDataToTheServer.cancel();
        }
        dismissProgressDialog();
    }

    /**
     * Receives the action registered in registerBroadCastStuff, shows the intent's "msg" extra in
     * an alert and rebuilds the pending counts.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            dismissProgressDialog();
            CommonFunc.commonDialog(SyncActivity.this, getString(R.string.alert),
                    intent.getStringExtra("msg"),
                    false, SyncActivity.this,
                    findViewById(R.id.activity_sync_top_view_id));
            refreshSyncData(SyncActivity.this);

        }
    };

    /**
     * Uploads every stored location as Gson JSON together with the user id. Only a successful
     * response deletes the locations it carried; on a failure they stay for the next attempt.
     */
    private void postOfflineDataToTheServer() {

        showProgressDialog();
        // The count is read before the request, so the delete on success is given the number of
        // rows that were sent.
        final int sent = new OfflineDatabase(SyncActivity.this).getUserLocCount();
        callToSyncDataToTheServer =
                ApiUtils.getAPIService("https://api.fieldsync.example/app/api/user/PostSaveOfflineCords/")
                        .postOfflineCoordinatesToTheServer(
                                (new Gson()).toJson(new OfflineDatabase(SyncActivity.this).getUserLocFromDb()),
                                PreferenceUtils.getUserIdFromThePreference(SyncActivity.this));
        // Rebuilt separately from the request body and used only for exception reports on failure.
        Data = String.format("{\"OfflineCords\":\"%s\",\"UserId\":\"%s\"}",
                (new Gson()).toJson(new OfflineDatabase(SyncActivity.this).getUserLocFromDb()),
                PreferenceUtils.getUserIdFromThePreference(SyncActivity.this));
        callToSyncDataToTheServer.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    CommonFunc.commonDialog(SyncActivity.this, getString(R.string.alert), "Offline data synced successfully",
                            false, SyncActivity.this,
                            findViewById(R.id.activity_sync_top_view_id));
                    new OfflineDatabase(SyncActivity.this).deleteAllLocFromDb(sent);
                } else {
                    // The suffix " 81" marks a server-side rejection, and " 80" below marks a
                    // failed connection.
                    CommonFunc.commonDialog(SyncActivity.this, getString(R.string.alert), getString(R.string.justErrorCode) + " 81",
                            false, SyncActivity.this,
                            findViewById(R.id.activity_sync_top_view_id));
                    new CommonExceptionHandler(SyncActivity.this, PreferenceUtils.getUserIdFromThePreference(SyncActivity.this),
                            "PostSaveOfflineCords/","Response is unsuccesfull",Data).saveExceptionToServer();
                }
                // Runs on both outcomes, so the track count shown drops only when the delete above
                // has run.
                refreshSyncData(SyncActivity.this);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // onStop cancelled it: the user left, and the connection did not fail.
                if (call.isCanceled()) return;
                dismissProgressDialog();
                CommonFunc.commonDialog(SyncActivity.this, getString(R.string.noInternetAlert),
                        getString(R.string.noInternetMessage) + " 80",
                        false, SyncActivity.this,
                        findViewById(R.id.activity_sync_top_view_id));
                refreshSyncData(SyncActivity.this);
                // A failure is reported to the server only while a connection exists, since a
                // report sent offline could not be delivered.
                if (NetworkUtils.isConnected(SyncActivity.this)) {
                    new CommonExceptionHandler(SyncActivity.this, PreferenceUtils.getUserIdFromThePreference(SyncActivity.this),
                            "PostSaveOfflineCords/",t.getMessage(),Data).saveExceptionToServer();
                }
            }
        });
    }

    private void registerBroadCastStuff() {
        if (!isBroadcastRegistred) {
            // The receiver is registered in onResume and removed in onStop, so broadcasts are
            // handled only while the screen is active.
            this.registerReceiver(this.syncReceiver,
                    new IntentFilter("SYNC_RECEIVER_ACTION"));
            isBroadcastRegistred = true;
        }

    }

    private void setTheSyncData() {
        ArrayList<SyncModel> syncModels = new ArrayList<>();
        // Each row pairs a label with a flag that OnSyncData matches; the boolean is true when
        // that count is zero, for example "0 track data's to sync" with true.
        syncModels.add(new SyncModel(offlineDatabase.getUserLocCount() + " track data's to sync",
                offlineDatabase.getUserLocCount() == 0, "SYNC_LOC_FLAG"));

        syncModels.add(new SyncModel(offlineDatabase.getVisitCountNo() + " direct visit's to sync",
                offlineDatabase.getVisitCountNo() == 0, "SYNC_DIRECT_VISIT_FLAG"));

        syncModels.add(new SyncModel(offlineDatabase.getBusinessCount(true) + " Businesses's to sync",
                offlineDatabase.getBusinessCount(true) == 0, "SYNC_BUSINESS_FLAG"));

        syncModels.add(new SyncModel(offlineDatabase.getCheckInCountFromDb() + " check-in  data's to sync",
                offlineDatabase.getCheckInCountFromDb() == 0, "SYNC_CHECK_IN_FLAG"));
        syncModels.add(new SyncModel(offlineDatabase.getCheckOutCountFromDb() + " check-out  data's to sync",
                offlineDatabase.getCheckOutCountFromDb() == 0, "SYNC_CHECK_OUT_FLAG"));


        ((RecyclerView) findViewById(R.id.activity_sync_recycleview_id)).setLayoutManager(
                new LinearLayoutManager(SyncActivity.this, RecyclerView.VERTICAL, false));
        ((RecyclerView) findViewById(R.id.activity_sync_recycleview_id)).setAdapter(
                new SyncDataAdapter(syncModels, SyncActivity.this, SyncActivity.this,
                        findViewById(R.id.activity_sync_top_view_id)));
    }


    private void unregisterBroadcast() {
        if (isBroadcastRegistred) {
            unregisterReceiver(this.syncReceiver);
            isBroadcastRegistred = false;
        }

    }

    /**
     * Starts the upload for the row whose flag wht names, and shows a toast for every kind except
     * track data, which reports through its own dialogs.
     */
    public void OnSyncData(String wht) {
        String Message = "";
        switch (wht) {
            case "SYNC_LOC_FLAG":
                // With no stored locations, no request is sent and an alert is shown instead.
                if (!new OfflineDatabase(SyncActivity.this).getUserLocFromDb().isEmpty()) {
                    postOfflineDataToTheServer();
                } else {
                    CommonFunc.commonDialog(SyncActivity.this, getString(R.string.alert), "No offline track data to sync",
                            false, SyncActivity.this,
                            findViewById(R.id.activity_sync_top_view_id));
                }
                // Returns early so no toast appears alongside the upload's own progress and result
                // dialogs.
                return;
            case "SYNC_DIRECT_VISIT_FLAG":
                Message = "Syncing direct visit...";
                syncActivityPresenter.syncDirectVisitDataFromPresenter(SyncActivity.this,
                        SyncActivity.this, findViewById(R.id.activity_sync_top_view_id));
                break;
            case "SYNC_BUSINESS_FLAG":
                Message = "Syncing business...";
                // Business records are uploaded by a started service and not by the presenter, so
                // the result is not reported through syncSuccessFully or syncFailure.
                startService(new Intent(SyncActivity.this, BUsinessSaveService.class));
                break;
            case "SYNC_CHECK_IN_FLAG":
                Message = "Syncing check-in...";
                syncActivityPresenter.syncCheckInDataFromPresenter(SyncActivity.this,
                        SyncActivity.this, findViewById(R.id.activity_sync_top_view_id));
                break;
            case "SYNC_CHECK_OUT_FLAG":
                // Check-outs wait until all check-ins have been sent; for example, with 2
                // check-ins pending, only the toast "Sync check-in first" appears and no request
                // is made.
                if (offlineDatabase.getCheckInCountFromDb() > 0) {
                    dismissProgressDialog();
                    Message = "Sync check-in first";
                } else {
                    Message = "Syncing check-out...";
                    syncActivityPresenter.syncCheckOutDataFromPresenter(SyncActivity.this,
                            SyncActivity.this, findViewById(R.id.activity_sync_top_view_id));
                }
                break;
            default:
                // An unknown flag does nothing and shows no toast.
                return;
        }
        Toast.makeText(SyncActivity.this, Message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sync_act_offline_clients_list_button:
                // The client download starts only when the connectivity check passes; otherwise
                // that helper shows its own dialog.
                if (NetworkUtils.checkInternetAndOpenDialog(SyncActivity.this,
                        SyncActivity.this, findViewById(R.id.activity_sync_top_view_id))) {
                    showProgressDialog();
                    clientListDownloadPresentor.reqToGetTheCompleteClientList(SyncActivity.this);
                }
                break;

        }
    }

    @Override
    public void syncSuccessFully(String msg) {
        // Shows a fixed success text and ignores msg, then rebuilds the list so the uploaded
        // kind's count is read again.
        CommonFunc.commonDialog(SyncActivity.this, getString(R.string.alert),
                "Synced successfully",
                false, SyncActivity.this,
                findViewById(R.id.activity_sync_top_view_id));
        setTheSyncData();

    }

    @Override
    public void syncFailure(String msg, String title, boolean isInternetError) {
        // Shows the reported error and leaves the pending counts as they were.
        CommonFunc.commonDialog(SyncActivity.this, title, msg, isInternetError,
                SyncActivity.this, findViewById(R.id.activity_sync_top_view_id));
    }
}
