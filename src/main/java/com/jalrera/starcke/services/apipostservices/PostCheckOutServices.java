/*
 * Runs as a foreground service that turns the next location fix into a check-out. onStartCommand
 * creates the presenter, posts the notification and requests updates; each fix starts a
 * ReverseGeocodingTask unless one is running, and the task passes the address text, coordinates
 * and mock flag to performCheckOut. The presenter answers through the BaseView callbacks: a
 * failure broadcasts at once, while a success first asks to stop the periodic sync and broadcasts
 * when that answer comes. Broadcasting stops the service, and onDestroy then removes the location
 * updates and clears the running flag.
 */
package com.jalrera.starcke.services.apipostservices;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.jalrera.starcke.R;
import com.jalrera.starcke.mvp.presentor.BasePresentor;
import com.jalrera.starcke.mvp.presentorimp.BasePresentorImp;
import com.jalrera.starcke.mvp.views.BaseView;
import com.jalrera.starcke.services.TrackingService;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.ConstantUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Check-out counterpart of PostCheckInServices: waits for a fix, reverse-geocodes it and performs
 * the check-out. On success it stops TrackingService and the periodic data sync; either way the
 * result goes out on "CHECK_IN_OUT_LISNER" and the service stops.
 */
public class PostCheckOutServices extends Service implements BaseView {

    /**
     * Set in onStartCommand before updates are requested, because both the geocoding task and the
     * check-out callbacks call into it.
     */
    private BasePresentor basePresentor = null;
    /**
     * Non-null only while updates are requested; onDestroy removes them and nulls it, so a second
     * onDestroy skips the removal.
     */
    private FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * The most recent task; its status decides whether a new fix may start another one.
     */
    private ReverseGeocodingTask reverseGeocodingTask = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
            mFusedLocationClient = null;
        }
        // Every path ends here after stopSelf, so the stored running flag is cleared whether the
        // check-out succeeded or failed.
        PreferenceUtils.setCheckInOutServiceRunning(this, false, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        basePresentor = new BasePresentorImp(this);
        showTheForegroundNotification();
        startLocationReq();
        // A killed service is not recreated, so a check-out interrupted that way has to be started
        // again by the app.
        return START_NOT_STICKY;
    }

    private void showTheForegroundNotification() {
        // From Android O the channel must exist before a notification posted on it, and
        // startForeground lets the started service keep running in the background.
        CommonFunc.CreateTrackingNotificationChannel(this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ConstantUtils.NOTIFICATION_CHANNEL_ID_OF_TRACKING_NOTIFICATION);
        builder.setSmallIcon(R.drawable.app_ticker_icon)
                .setContentTitle("FieldTrack")
                .setTicker("Performing check-out")
                .setContentText("Checking-out...")
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // 12 is taken by the check-in and data download services.
        startForeground(13, builder.build());
    }

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A result may carry several fixes; execute marks the task RUNNING at once, so only
            // the first fix in the batch starts a task.
            for (Location location : locationResult.getLocations()) {
                // As in check-in, fixes that arrive while a geocoding task runs are dropped.
                if (reverseGeocodingTask == null || reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING) {
                    reverseGeocodingTask = new ReverseGeocodingTask();
                    reverseGeocodingTask.execute(location);
                }
            }
        }
    };

    @SuppressLint("MissingPermission")
    private void startLocationReq() {
        // Same request as check-in: every 10 seconds, after 10 metres, until onDestroy.
        LocationRequest locationRequest = new LocationRequest();
        // Interval values are in milliseconds, so 10 * 1000 is ten seconds.
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(10 * 1000);
        locationRequest.setSmallestDisplacement(10.0F);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // A null looper delivers the callback on the calling thread's looper, here the main thread
        // that runs onStartCommand.
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * getFromLocation blocks, so it runs in doInBackground; onPostExecute then runs on the main
     * thread and starts the check-out from there.
     */
    private class ReverseGeocodingTask extends AsyncTask<Location, Void, String> {
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask always runs after
         * it.
         */
        private Location location = null;

        @Override
        protected String doInBackground(Location... params) {
            location = params[0];
            List<Address> addresses = null;
            try {
                // Asks for at most one address; an IOException, for example with no network,
                // leaves addresses null and the result becomes "NA".
                addresses = new Geocoder(PostCheckOutServices.this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException ioException) {
            }
            if (addresses == null || addresses.isEmpty()) {
                return "NA";
            }
            Address returnedAddress = addresses.get(0);
            ArrayList<String> addrList = new ArrayList<>();
            // getMaxAddressLineIndex is the last valid index, hence <=; it is -1 when the address
            // has no lines, which joins to "".
            for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                addrList.add(returnedAddress.getAddressLine(i));
            }
            // Two lines "A" and "B" become "A", the platform line separator, then "B".
            return TextUtils.join(System.getProperty("line.separator"), addrList);
        }

        @Override
        protected void onPostExecute(String result) {
            // The "" from an address with no lines becomes "NA" here, so the check-out never
            // receives empty address text.
            String locAddress = (result == null || result.isEmpty()) ? "NA" : result;
            // Coordinates go as decimal strings, together with whether the fix came from a mock
            // provider.
            basePresentor.performCheckOut(PostCheckOutServices.this, locAddress, String.valueOf(location.getLatitude()),
                    String.valueOf(location.getLongitude()), location.isFromMockProvider(), null, null);
        }
    }

    /** "message" is null on success, which NavigationActivity reads as a finished check-out. */
    private void sendBroadcast(String errorMsg, String errorDialogTitle, boolean isInternetErrorHappend) {
        // The action is what the receiver listens for; IS_CHECK_IN false marks the result as a
        // check-out.
        Intent intent = new Intent("CHECK_IN_OUT_LISNER");
        intent.putExtra("IS_CHECK_IN", false);
        intent.putExtra("message", errorMsg);
        intent.putExtra("dialogTitle", errorDialogTitle);
        intent.putExtra("isInternetError", isInternetErrorHappend);
        // The Intent argument picks Context.sendBroadcast, not this three-argument method, so
        // there is no recursion.
        sendBroadcast(intent);
        // Every outcome, success or failure, ends the service right after the broadcast.
        stopSelf();
    }

    @Override
    public void showProgressDialog() {
    }

    @Override
    public void dismissProgressDialog() {
    }

    @Override
    public void afterCheckInSuccess(String attendenceId) {
    }

    @Override
    public void afterCheckInFail(String message, String dialogTitle, boolean isInternetError) {
    }

    @Override
    public void afterCheckOutSuccess(String checkOutMsg) {
        // isServiceRunning checks TrackingService in particular, so stopService is only asked for
        // when it is running.
        if (CommonFunc.isServiceRunning(this)) {
            stopService(new Intent(this, TrackingService.class));
        }
        // The success broadcast waits for this request's answer, in
        // afterPeriodicDataSendingStopedSuccess or Fail.
        basePresentor.reqToStopPeriodicDataSync(this);
    }

    @Override
    public void afterCheckOutFail(String message, String dialogTitle, boolean isInternetError) {
        // The message serves as both title and text; the NOTHING type gives the warning no tap
        // action, and it is auto-cancelled and not ongoing.
        CommonFunc.showTheServiceClassErrorNotification(message, message, ConstantUtils.NOTIFICATION_TYPE_NOTHING, this, true, false);
        sendBroadcast(message, dialogTitle, isInternetError);
    }

    @Override
    public void afterPeriodicDataSendingSyncRequestSuccess() {
    }

    @Override
    public void afterPeriodicDataSendingSyncRequestFail() {
    }

    @Override
    public void afterPeriodicDataSendingStopedSuccess() {
        // No message, no title and no internet error: the form the receiver takes as a finished
        // check-out.
        sendBroadcast(null, null, false);
    }

    @Override
    public void afterPeriodicDataSendingStopedFail() {
        // As in check-in, a failed sync request does not undo the stored check-out.
        afterPeriodicDataSendingStopedSuccess();
    }
}
