/*
 * WorkManager job that pushes data stored offline to the server in four ordered steps: saved
 * locations, pending direct visits, then check-ins and check-outs. Each step first checks counts
 * in OfflineDatabase. A check-out is sent only when no check-in is pending or after the check-in
 * request succeeds, chained through startCheckOut. The location upload is enqueued and doWork does
 * not wait for it; the worker always reports success.
 */
package com.jalrera.starcke.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.mvp.intractor.SyncActivityInteractor;
import com.jalrera.starcke.mvp.intractorimp.SyncActivityInteractorImp;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.PreferenceUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskWorker extends Worker {

    /**
     * Used for the pending-row counts that decide each step. The location upload opens its own
     * OfflineDatabase instances.
     */
    private OfflineDatabase offlineDatabase;
    private Context context;
    /**
     * JSON description of the last location upload, read by the upload callbacks through getData
     * for error reports.
     */
    private String Data = null;

    public TaskWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        System.out.println("----------------aaaaaaaaaaaaaaaa-------problem---");
        offlineDatabase = new OfflineDatabase(context);
        this.context = context;
    }

    /**
     * Sends pending check-ins and, only on success, moves on to check-outs. With no check-ins
     * pending it goes straight to check-outs. A failed check-in leaves the check-outs unsent.
     */
    private void doCheckIn(SyncActivityInteractor syncActivityInteractor, Context context) {
        // doWork already holds this same monitor when it calls here; Java monitors are reentrant,
        // so this does not block.
        synchronized (TaskWorker.this){
            if (offlineDatabase.getCheckInCountFromDb() > 0) {
                syncActivityInteractor.reqToPerformCheckInFromServer(new SyncActivityInteractor.SyncCheckinReports() {
                    @Override
                    public void OnCheckInSuccesListner(String msg) {
                        System.out.println("----------------TTTTTTTTTTTTTTTTT-------checkin success---");
                        startCheckOut(TaskWorker.this, syncActivityInteractor, context);
                    }

                    @Override
                    public void OnCheckInFailListner(String statusCode, String message, boolean errorFromServer) {
                        System.out.println("----------------TTTTTTTTTTTTTTTTT-------checkin failed---");
                    }
                }, context);
            } else {
                if (offlineDatabase.getCheckOutCountFromDb() > 0) {
                    doCheckOut(syncActivityInteractor, context);
                } else {
                    System.out.println("----------------TTTTTTTTTTTTTTTTT-------check in else---");
                }
            }
        }
    }

    private void doCheckOut(SyncActivityInteractor syncActivityInteractor, Context context) {
        // The count is checked again because this runs from the check-in success callback,
        // possibly after the rows have changed.
        if (offlineDatabase.getCheckOutCountFromDb() > 0) {
            syncActivityInteractor.reqToPerformCheckOutFromServer(new SyncActivityInteractor.SyncCheckOutReports() {
                @Override
                public void OnCheckOutSuccesListner(String msg) {
                    System.out.println("----------------TTTTTTTTTTTTTTTTT-------checkout success---");

                }

                @Override
                public void OnCheckOutFailListner(String statusCode, String message, boolean errorFromServer) {

                    System.out.println("----------------TTTTTTTTTTTTTTTTT-------checkout failed---");
                }
            }, context);
        } else {
            System.out.println("----------------TTTTTTTTTTTTTTTTT-------check out else---");
        }
    }

    private void postOfflineDataToTheServer(Context context) {

        APIService apiService = ApiUtils.getAPIService("https://tracking.example/api/user/PostSaveOfflineCords/");
        // The count is taken before the upload and passed to the delete on success, so the delete
        // is limited to that many rows.
        final int sent = new OfflineDatabase(context).getUserLocCount();
        // Data embeds the Gson JSON of the stored locations and the user id. It only describes the
        // request in reports; the call sends both as its own arguments.
        Data = String.format("{\"OfflineCords\":\"%s\",\"UserId\":\"%s\"}", (new Gson()).toJson(new OfflineDatabase(context).getUserLocFromDb()),PreferenceUtils.getUserIdFromThePreference(context));

        // enqueue returns at once, so doWork moves on to the later steps while this upload is
        // still in flight.
        apiService.postOfflineCoordinatesToTheServer((new Gson()).toJson(new OfflineDatabase(context).getUserLocFromDb()), PreferenceUtils.getUserIdFromThePreference(context)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The locations sent are deleted only after a successful upload; those stored
                // since, and all of them on failure, stay for a later run.
                if (response.isSuccessful()) {
                    (new OfflineDatabase(context)).deleteAllLocFromDb(sent);
                } else {
                    // On a non-2xx response nothing is deleted and the failure is reported with
                    // Data.
                    new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostSaveOfflineCords/", "Response is unsuccesfull",getData(TaskWorker.this)).saveExceptionToServer();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                new CommonExceptionHandler(context, PreferenceUtils.getUserIdFromThePreference(context), "PostSaveOfflineCords/",t.getMessage(),getData(TaskWorker.this)).saveExceptionToServer();

            }
        });
    }

    @NonNull
    @Override
    public Result doWork() {
        // One interactor is shared by the visit, check-in and check-out steps.
        final SyncActivityInteractor syncActivityInteractor = new SyncActivityInteractorImp();

        //1. Post saveOfflineLocation
        synchronized (TaskWorker.this) {
            // Step 1 runs only when location rows exist; otherwise it just prints a marker.
            if (offlineDatabase.getUserLocCount() > 0) {
                postOfflineDataToTheServer(context);
            } else {
                //no offline location data
                System.out.println("----------------TTTTTTTTTTTTTTTTT-------offlineline else---");
            }
        }

        // 2, Post direct Visit data
        synchronized (TaskWorker.this){
            // The direct-visit outcome is only printed; neither result stops the later steps.
            if (offlineDatabase.getVisitCountNo() > 0) {
                syncActivityInteractor.reqToPerformDirectVisitFromServer(new SyncActivityInteractor.SyncDirectVisitReport() {
                    @Override
                    public void OnDirectVisitSuccessListner(String msg) {

                        System.out.println("----------------TTTTTTTTTTTTTTTTT-------visit success---");
                    }

                    @Override
                    public void OnDirectVisitFailListerner(String statusCode, String message, boolean errorFromServer) {
                        System.out.println("----------------TTTTTTTTTTTTTTTTT-------visit failed---");
                    }
                }, context);
            }
        }

        // 3, With pending checkouts, check out directly or check in first
        synchronized (TaskWorker.this){
            // With 2 check-outs and 0 check-ins pending, doCheckOut runs directly. With 2
            // check-outs and 1 check-in pending, doCheckIn runs, and the check-outs are sent only
            // after the check-ins succeed.
            if (offlineDatabase.getCheckOutCountFromDb() > 0) {
                if (offlineDatabase.getCheckInCountFromDb() <= 0) {
                    doCheckOut(syncActivityInteractor, context);
                } else {
                    doCheckIn(syncActivityInteractor, context);
                }
            }
        }

        // 4, Perform checkIn, then checkout on success
        synchronized (TaskWorker.this){
            // With no check-out pending (step 3 sent the check-ins otherwise), any check-in
            // counted here is sent.
            if (offlineDatabase.getCheckInCountFromDb() > 0 && offlineDatabase.getCheckOutCountFromDb() <= 0) {
                // On success the chain continues to the check-out step. getWorkerContext returns
                // the same context field used elsewhere in this worker.
                syncActivityInteractor.reqToPerformCheckInFromServer(new SyncActivityInteractor.SyncCheckinReports() {
                    @Override
                    public void OnCheckInSuccesListner(String msg) {
                        System.out.println("----------------TTTTTTTTTTTTTTTTT-------checkin success---");
                        startCheckOut(TaskWorker.this, syncActivityInteractor, TaskWorker.this.getWorkerContext(TaskWorker.this));
                    }

                    @Override
                    public void OnCheckInFailListner(String statusCode, String message, boolean errorFromServer) {
                        System.out.println("----------------TTTTTTTTTTTTTTTTT-------checkin failed---");
                    }
                }, context);
            } else {
                    System.out.println("----------------TTTTTTTTTTTTTTTTT-------checkin else---");
            }
        }
        // Success is returned regardless of how any step turned out, so WorkManager treats this
        // run as finished and does not retry it.
        return Result.success();
    }


    /**
     * Static accessor for the context passed to the constructor, used from callbacks.
     */
    public static Context getWorkerContext(TaskWorker taskWorker) {
        return taskWorker.context;
    }

    /**
     * Static entry point the check-in success callbacks use to reach the private doCheckOut.
     */
    public static void startCheckOut(TaskWorker taskWorker, SyncActivityInteractor syncActivityInteractor, Context context) {
        taskWorker.doCheckOut(syncActivityInteractor,context);
    }

    /**
     * Static accessor the upload callbacks use to read the current Data.
     */
    public static String getData(TaskWorker taskWorker) {
        return taskWorker.Data;
    }
}
