/*
 * Handles geofence transition events for the current route's client. Error events are logged and
 * dropped. Enter and exit events become a status sentence that includes the client name from
 * preferences, and postEvent matches that sentence again to choose the entry or exit path. Both
 * paths show a high-priority notification that opens NavigationActivity and post a check-in or
 * check-out for the stored meeting id. The exit path also broadcasts GEO_FENCE_BROADCAST_ACTION
 * first. The calls run synchronously through execute, and their callbacks reach the service's
 * context and request description through the static getters.
 */
package com.jalrera.starcke.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.NavigationActivity;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeofenceTrasitionService extends IntentService {

    /**
     * Used both as the worker thread name passed to IntentService and as the log tag.
     */
    private static final String TAG = "GeofenceTrasitionService";
    /**
     * JSON text describing the current request, set just before each server call. Callbacks read
     * it through getData and attach it to error reports; it is not what gets sent.
     */
    private String Data = null;
    /**
     * Null until onHandleIntent assigns it, so getServiceContext only returns a usable context
     * once an intent is being handled.
     */
    private Context context = null;

    /**
     * Rebuilds both sentences from the client name read again from preferences and compares them
     * with the details. The two differ in "entered" and "exited", so at most one path runs. A
     * client name that changes between building and comparing matches neither, and nothing is
     * posted.
     */
    private void postEvent(String geofenceTransitionDetails) {

        if (geofenceTransitionDetails.equals("You have entered the premises of " + PreferenceUtils.getClientNameFromStartRoutePreference(context))) {
            EntryPostTOServer(geofenceTransitionDetails);
        }

        if (geofenceTransitionDetails.equals("You have exited the premises of " + PreferenceUtils.getClientNameFromStartRoutePreference(context))) {
            ExitPostTOServer(geofenceTransitionDetails);
        }
    }

    public GeofenceTrasitionService() {
        super(TAG);
    }

    /**
     * The notification is shown before the network call, so the user sees it even when the post
     * fails.
     */
    private void EntryPostTOServer(String entryStatus) {
        sendNotification(entryStatus);
        afterGeoFenceEntryEventTOTheServer();
    }

    private void ExitPostTOServer(String exitStatus) {
        sendNotification(exitStatus);
        // The exit broadcast goes out before the server call, so receivers learn of the exit
        // without waiting for the network.
        Intent intent = new Intent("GEO_FENCE_BROADCAST_ACTION");
        intent.putExtra("IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE", false);
        sendBroadcast(intent);
        afterGeoFenceExitEventTOTheServer();
    }

    private void afterGeoFenceEntryEventTOTheServer() {


        // The call runs here on the service's worker thread, so the callbacks below have handled
        // its outcome before onHandleIntent returns and the service stops.
        APIService apiService = ApiUtils.getAPIService("https://tracking.example/api/user/PostMeetingCheckIn/");
        // For a meeting id "M7", Data becomes {"MeetingID":"M7"}. The request itself receives the
        // id as a separate argument.
        Data = String.format("{\"MeetingID\":\"%s\"}", PreferenceUtils.getMeetingIdFromStartRoutePreference(GeofenceTrasitionService.this));
        execute(apiService.postToServerAfterUserEnteredTheGeoFencedRegion(PreferenceUtils.getMeetingIdFromStartRoutePreference(GeofenceTrasitionService.this)), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A check-in counts as done only when the HTTP status is successful and the body's
                // "Success" field is 1. Each failure branch appends a different number to the
                // toast (67, 68, 69, 70) and reports the endpoint, message and Data through
                // CommonExceptionHandler.
                if (response.isSuccessful()) {
                    try {

                        // The body is read once here. A read error, unparsable JSON, or a missing
                        // "Success" key (getInt throws JSONException) all land in the catch below.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getInt("Success") != 1) {
                            Toast.makeText(getServiceContext(GeofenceTrasitionService.this), getServiceContext(GeofenceTrasitionService.this).getString(R.string.justErrorCode) + " 67", Toast.LENGTH_SHORT).show();
                            new CommonExceptionHandler(getServiceContext(GeofenceTrasitionService.this), PreferenceUtils.getUserIdFromThePreference(getServiceContext(GeofenceTrasitionService.this)), "PostMeetingCheckIn/", jsonObject.getString("Message"),getData(GeofenceTrasitionService.this)).saveExceptionToServer();
                        }
                    } catch (JSONException | IOException exception) {
                        Toast.makeText(getServiceContext(GeofenceTrasitionService.this), getServiceContext(GeofenceTrasitionService.this).getString(R.string.justErrorCode) + " 68", Toast.LENGTH_SHORT).show();

                        new CommonExceptionHandler(getServiceContext(GeofenceTrasitionService.this), PreferenceUtils.getUserIdFromThePreference(getServiceContext(GeofenceTrasitionService.this)), "PostMeetingCheckIn/", exception.getMessage(), getData(GeofenceTrasitionService.this)).saveExceptionToServer();
                    }
                } else {
                    // A non-2xx status is reported with a fixed message, because no body is parsed
                    // on this path.
                    Toast.makeText(getServiceContext(GeofenceTrasitionService.this), getServiceContext(GeofenceTrasitionService.this).getString(R.string.justErrorCode) + " 69", Toast.LENGTH_SHORT).show();
                    new CommonExceptionHandler(getServiceContext(GeofenceTrasitionService.this), PreferenceUtils.getUserIdFromThePreference(getServiceContext(GeofenceTrasitionService.this)), "PostMeetingCheckIn/", "Response is unsuccessfull",getData(GeofenceTrasitionService.this)).saveExceptionToServer();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when execute catches any exception from the call, so the toast uses the
                // no-internet text even for errors that are not connectivity problems.
                Toast.makeText(getServiceContext(GeofenceTrasitionService.this), getServiceContext(GeofenceTrasitionService.this).getString(R.string.noInternetMessage) + " 70", Toast.LENGTH_SHORT).show();
                new CommonExceptionHandler(getServiceContext(GeofenceTrasitionService.this), PreferenceUtils.getUserIdFromThePreference(getServiceContext(GeofenceTrasitionService.this)), "PostMeetingCheckIn/", t.getMessage(),getData(GeofenceTrasitionService.this)).saveExceptionToServer();
            }
        });
    }

    private void afterGeoFenceExitEventTOTheServer() {

        // Same request shape as the entry post, on the check-out endpoint, and Data is rebuilt the
        // same way.
        APIService apiService = ApiUtils.getAPIService("https://tracking.example/api/user/PostMeetingCheckOut/");
        Data = String.format("{\"MeetingID\":\"%s\"}", PreferenceUtils.getMeetingIdFromStartRoutePreference(GeofenceTrasitionService.this));

        // The body is parsed into CommRespModel rather than read by hand. A Success of 1 needs no
        // action, and any other value is reported with the model's message.
        execute(apiService.postToServerAfterUserExitedTheGeoFencedRegion(PreferenceUtils.getMeetingIdFromStartRoutePreference(GeofenceTrasitionService.this)), new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {

                if (response.isSuccessful()) {
                    if(response.body().getSuccess() == 1){

                    }else {
                        Toast.makeText(getServiceContext(GeofenceTrasitionService.this), getServiceContext(GeofenceTrasitionService.this).getString(R.string.justErrorCode) + " 71", Toast.LENGTH_SHORT).show();
                        new CommonExceptionHandler(getServiceContext(GeofenceTrasitionService.this), PreferenceUtils.getUserIdFromThePreference(getServiceContext(GeofenceTrasitionService.this)), "PostMeetingCheckOut/", response.body().getMsg(),getData(GeofenceTrasitionService.this)).saveExceptionToServer();
                    }
                } else {
                    // Non-2xx check-out responses are reported with code 73; transport failures
                    // below use 74.
                    Toast.makeText(getServiceContext(GeofenceTrasitionService.this), getServiceContext(GeofenceTrasitionService.this).getString(R.string.justErrorCode) + " 73", Toast.LENGTH_SHORT).show();
                    new CommonExceptionHandler(getServiceContext(GeofenceTrasitionService.this), PreferenceUtils.getUserIdFromThePreference(getServiceContext(GeofenceTrasitionService.this)), "PostMeetingCheckOut/", "Response is unsuccessfull",getData(GeofenceTrasitionService.this)).saveExceptionToServer();
                }
            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {

                Toast.makeText(getServiceContext(GeofenceTrasitionService.this), getServiceContext(GeofenceTrasitionService.this).getString(R.string.justErrorCode) + " 74", Toast.LENGTH_SHORT).show();
                new CommonExceptionHandler(getServiceContext(GeofenceTrasitionService.this), PreferenceUtils.getUserIdFromThePreference(getServiceContext(GeofenceTrasitionService.this)), "PostMeetingCheckOut/",t.getMessage(),getData(GeofenceTrasitionService.this)).saveExceptionToServer();
            }
        });
    }

    /** Runs the call on the calling thread and hands its outcome to callback, as enqueue would. */
    private static <T> void execute(Call<T> call, Callback<T> callback) {
        // call.execute blocks this thread until the response arrives. Any exception it throws,
        // checked or runtime, goes to onFailure, and nothing after the return runs.
        Response<T> response;
        try {
            response = call.execute();
        } catch (Exception exception) {
            callback.onFailure(call, exception);
            return;
        }
        // onResponse is called outside the try, so an exception thrown inside the callback
        // propagates to onHandleIntent instead of being reported as a call failure.
        callback.onResponse(call, response);
    }

    /**
     * The channel id must equal the one created in sendNotification for the notification to show
     * on API 26 and later. Priority and defaults take effect on older versions, where channels do
     * not exist.
     */
    private Notification createNotification(String msg, PendingIntent notificationPendingIntent) {

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Geo fence detection id");

        notificationBuilder.setSmallIcon(R.drawable.app_ticker_icon)
                .setLargeIcon(largeIcon)
                .setColor(Color.RED)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(notificationPendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true);

        return notificationBuilder.build();
    }

    /**
     * Only three GeofenceStatusCodes values get their own text; every other code is logged as
     * "Unknown error.".
     */
    private static String getErrorString(int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes
                    .GEOFENCE_NOT_AVAILABLE:
                return "GeoFence not available";
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_GEOFENCES:
                return "Too many GeoFences";
            case GeofenceStatusCodes
                    .GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "Too many pending intents";
            default:
                return "Unknown error.";
        }
    }

    private String getGeofenceTrasitionDetails(int geoFenceTransition, List<Geofence> triggeringGeofences) {
        ArrayList triggeringGeofencesList = new ArrayList();
        for (Geofence geofence : triggeringGeofences) {
            triggeringGeofencesList.add(geofence.getRequestId());
        }


        // Stays null for any transition other than enter or exit. onHandleIntent only calls this
        // method for those two.
        String status = null;
        if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            status = "You have entered the premises of " + PreferenceUtils.getClientNameFromStartRoutePreference(GeofenceTrasitionService.this);

        } else if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

            status = "You have exited the premises of " + PreferenceUtils.getClientNameFromStartRoutePreference(GeofenceTrasitionService.this);
        }

        return status;
    }

    private void sendNotification(String msg) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created on every notification from API 26 on; creating a channel with an
        // existing id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("Geo fence detection id", "Geo fence detection name", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }

        Intent notificationIntent = new Intent(this, NavigationActivity.class);
        // The message is used as the action so that entry and exit intents differ. With request
        // code 0 and FLAG_UPDATE_CURRENT, a repeated message updates the existing PendingIntent
        // instead of creating a new one.
        notificationIntent.setAction(msg);
        // Construct a task stack.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Add the main Activity to the task stack as the parent.
        stackBuilder.addParentStack(NavigationActivity.class);

        // Push the content Intent onto the stack.
        stackBuilder.addNextIntent(notificationIntent);

        // Get a PendingIntent containing the entire back stack.
        PendingIntent notificationPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager1 = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id of 0 means each new geofence notification replaces the previous one rather
        // than stacking.
        notificationManager1.notify(0, createNotification(msg, notificationPendingIntent));
    }


    @Override
    public final void onHandleIntent(@Nullable Intent intent) {

        // Must be assigned before any server call, because the callbacks read it through
        // getServiceContext for toasts and reports.
        context = GeofenceTrasitionService.this;

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Error events are logged with a readable message and dropped; no notification or post
        // follows.
        if (geofencingEvent.hasError()) {
            String errorMessage = getErrorString(geofencingEvent.getErrorCode());
            Log.e(TAG, errorMessage);
            return;
        }

        int geoFenceTransition = geofencingEvent.getGeofenceTransition();
        // Dwell and any other transition types are ignored.
        if (geoFenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geoFenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

            String geofenceTransitionDetails = getGeofenceTrasitionDetails(geoFenceTransition, geofencingEvent.getTriggeringGeofences());
            // send push notification to the user
            postEvent(geofenceTransitionDetails);
        }
    }

    /**
     * Static accessor used by the anonymous callbacks to reach the service context.
     */
    public static Context getServiceContext(GeofenceTrasitionService geofenceTrasitionService) {
        return geofenceTrasitionService.context;
    }

    /**
     * Static accessor the callbacks use to attach the current request description to error
     * reports.
     */
    public static String getData(GeofenceTrasitionService geofenceTrasitionService) {
        return geofenceTrasitionService.Data;
    }
}
