/*
 * Runs a one-shot check-in as a foreground service. On start it shows a notification and requests
 * fused location updates. It reverse-geocodes a location on a background task, then hands the
 * address, coordinates and mock-location flag to the presenter's performCheckIn. The presenter
 * answers through the BaseView callbacks. A successful check-in stores the attendance id and
 * requests periodic data sync. Either sync outcome starts TrackingService, broadcasts the result
 * and stops the service, while a check-in failure shows an error notification and broadcasts it.
 * onDestroy removes the location updates and clears the running flag in preferences.
 */
package com.jalrera.starcke.services.apipostservices;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.NavigationActivity;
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

public class PostCheckInServices extends Service implements BaseView {

    private Context context=null;
    private BasePresentor basePresentor=null;
    private GoogleApiClient googleApiClient=null;
    private LocationRequest locationRequest=null;
    private FusedLocationProviderClient mFusedLocationClient=null;
    /**
     * Keeps at most one geocoding task running; locations that arrive while it runs are dropped.
     */
    private ReverseGeocodingTask reverseGeocodingTask=null;
    /**
     * Holds the mock flag of the most recent location handled by the callback; it is read when the
     * geocoding result is sent.
     */
    private boolean isMockLocEnabled=false;

    public PostCheckInServices() {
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

        if (mFusedLocationClient != null) {
            // Removal needs the same callback object that was registered, which is why the
            // callback is a field.
            mFusedLocationClient.removeLocationUpdates(locationCallback);
            mFusedLocationClient = null;
        }

        if (googleApiClient != null) {
            if (googleApiClient.isConnected() ||googleApiClient.isConnecting()) {
                googleApiClient.disconnect();
            }
            googleApiClient = null;
        }

        // Marks the check-in/out service as not running whatever way the service ended.
        PreferenceUtils.setCheckInOutServiceRunning(context,false,null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set first because the static getContext accessor used by the geocoding task and
        // onDestroy reads this field.
        context=this;
        basePresentor=new BasePresentorImp(this);
        // The service goes to the foreground before location work starts.
        showTheForegroundNotification();
        connectToGoogleApiClientAndGetTheAddress();
        return START_NOT_STICKY;
    }


    private void showTheForegroundNotification(){
        CommonFunc.CreateTrackingNotificationChannel(context);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.app_logo);
        Intent notificationIntent = new Intent(this, NavigationActivity.class);
        int flag;

        // From Android 12 (S) on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // used there; older versions use FLAG_CANCEL_CURRENT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            flag=PendingIntent.FLAG_CANCEL_CURRENT;
        }else {
            flag=PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flag);

        NotificationCompat.Builder builder=new NotificationCompat.Builder(this,"NOTIFICATION_CHANNEL_ID_OF_TRACKING_NOTIFICATION");
        builder.setSmallIcon(R.drawable.app_ticker_icon)
                .setContentTitle("FieldTrack")
                .setLargeIcon(icon)
                .setTicker("Performing check-in")
                .setContentText("Checking-in...")
                .setContentIntent(null)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        startForeground(ConstantUtils.IDENTIFIERS_FOR_CHECK_IN_NOTIFICATION, builder.build());
    }


    private void connectToGoogleApiClientAndGetTheAddress(){
        connectGoogleApiClient();
    }


    private void connectGoogleApiClient(){
        setRequestTime();
    }


    private void setRequestTime(){
        // Updates come at most every 10 000 ms, and only after the device has moved at least 10
        // metres.
        locationRequest=new LocationRequest();
        locationRequest.setInterval(10*1000);
        locationRequest.setFastestInterval(10*1000);
        locationRequest.setSmallestDisplacement(10.0F);
        startLocationReq();
    }


    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Geocoding is started before the mock flag is set. The task reads the flag only in
            // onPostExecute, on the main thread after this loop ends, so it sends the flag of the
            // last location in the batch.
            for (Location location : locationResult.getLocations()) {
                saveLocToServer(location);
                setMockLocEnabled(PostCheckInServices.this, location.isFromMockProvider());
            }
        }
    };



    @SuppressLint("MissingPermission")
    private void startLocationReq(){
         mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
         // A null Looper delivers the callback on the calling thread's looper, here the main
         // thread.
         mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }


    /**
     * For example, the first location finds no task and starts one, a second location arriving
     * while it is RUNNING is ignored, and a location arriving after it FINISHED starts a fresh
     * task.
     */
    private void saveLocToServer(Location location){
        if(reverseGeocodingTask==null){
            reverseGeocodingTask=new ReverseGeocodingTask();
            reverseGeocodingTask.execute(new LatLng(location.getLatitude(),location.getLongitude()));
        }
        else if(reverseGeocodingTask.getStatus()!= AsyncTask.Status.RUNNING){
            reverseGeocodingTask=new ReverseGeocodingTask();
            reverseGeocodingTask.execute(new LatLng(location.getLatitude(),location.getLongitude()));
        }
    }



    /**
     * The coordinates are stored in fields during doInBackground so onPostExecute sends the point
     * that was geocoded.
     */
    public  class ReverseGeocodingTask extends AsyncTask<LatLng,Void,String> {
            public double latitude=0;
            public double longitude=0;

        private ReverseGeocodingTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(LatLng... params) {

            Geocoder geocoder = new Geocoder(getContext(PostCheckInServices.this));
            latitude = params[0].latitude;
            longitude = params[0].longitude;
            List<Address> addresses = null;
            String strAdd = "";

            try {
                // Asks for at most one address. An IOException leaves addresses null, which yields
                // "NA".
                addresses = geocoder.getFromLocation(latitude,longitude, 1);
            } catch (IOException ioException) {

            }

            if (addresses != null && addresses.size() != 0) {
                Address returnedAddress = addresses.get(0);
                ArrayList<String> addrList = new ArrayList<String>();

                // getMaxAddressLineIndex is the last index, so the loop uses <=. If it returns -1
                // the loop runs zero times and the join gives an empty string.
                for (int i = 0; i <=returnedAddress.getMaxAddressLineIndex(); i++) {
                    addrList.add(returnedAddress.getAddressLine(i));
                }
                // Lines are joined with the platform line separator.
                strAdd=TextUtils.join(System.getProperty("line.separator"), addrList);

            } else {
                strAdd="NA";
            }
            return strAdd;
        }

        @Override
        protected void onPostExecute(String result) {

            String locAddress=result;
            // An empty result, for example from an address with no lines, is sent as "NA".
            if(locAddress==null || locAddress.isEmpty()){
                locAddress="NA";
            }
            getBasePresentor(PostCheckInServices.this).performCheckIn(getContext(PostCheckInServices.this),locAddress,String.valueOf(latitude),String.valueOf(longitude),getMockLocEnabled(PostCheckInServices.this),null,null);
        }
    }


    public static boolean getMockLocEnabled(PostCheckInServices postCheckInOrOutServices){
        return postCheckInOrOutServices.isMockLocEnabled;
    }

    public static boolean setMockLocEnabled(PostCheckInServices postCheckInOrOutServices, boolean isMockLocEnabled){
        postCheckInOrOutServices.isMockLocEnabled=isMockLocEnabled;
        return isMockLocEnabled;
    }


    public static void saveLocation(PostCheckInServices service, Location location) {
        service.saveLocToServer(location);
    }



    public static Context getContext(PostCheckInServices postCheckInServicesPresentServices){
        return postCheckInServicesPresentServices.context;
    }


    public static BasePresentor getBasePresentor(PostCheckInServices postCheckInServicesPresentServices){
        return postCheckInServicesPresentServices.basePresentor;
    }




    /**
     * Broadcasts the check-in outcome on "CHECK_IN_OUT_LISNER" and then stops the service, which
     * leads to the onDestroy cleanup.
     */
    private void sendBroadcast(boolean isCheckIn,String attendenceId,String errorMsg,String errorDialogTitle,boolean isInternetErrorHappend){

        Intent intent = new Intent("CHECK_IN_OUT_LISNER");
        intent.putExtra("IS_CHECK_IN",isCheckIn);
        intent.putExtra("ATTENDENCE_ID",attendenceId);
        intent.putExtra("message",errorMsg);
        intent.putExtra("dialogTitle",errorDialogTitle);
        intent.putExtra("isInternetError",isInternetErrorHappend);
        context.sendBroadcast(intent);

        stopSelf();
    }



    @Override
    public void showProgressDialog() {
    }

    @Override
    public void dismissProgressDialog() {

    }

    /**
     * No broadcast happens here; the result is broadcast only after the periodic sync request
     * reports back.
     */
    @Override
    public void afterCheckInSuccess(String attendenceId) {
        System.out.println("uuuuuuuuuuu------attenceId--------"+attendenceId);
        PreferenceUtils.setUserHasCheckedIn(context,attendenceId);
        basePresentor.reqToSetPeriodicDataSync(context);
    }

    @Override
    public void afterCheckInFail(String message,String dialogTitle,boolean isInternetError) {
        // The message text is passed as both arguments, followed by the notification type and
        // flags, before the failure broadcast stops the service.
        CommonFunc.showTheServiceClassErrorNotification(message,message,"NOTIFICATION_TYPE_NOTHING",context,true,false);
        sendBroadcast(true,null,message,dialogTitle,isInternetError);

    }

    @Override
    public void afterCheckOutSuccess(String checkOutMsg) {

    }

    @Override
    public void afterCheckOutFail(String checkOutFailErrorMsg, String dialogTitle, boolean isInternetError) {

    }

    /**
     * Reads the attendance id stored by afterCheckInSuccess, both for TrackingService and for the
     * broadcast.
     */
    @Override
    public void afterPeriodicDataSendingSyncRequestSuccess() {
        Intent intent = new Intent(context, TrackingService.class);
        intent.putExtra("ATTENDENCE_ID",PreferenceUtils.getCheckedInUserAttenceId(context));
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startService(intent);
        sendBroadcast(true,PreferenceUtils.getCheckedInUserAttenceId(context),null,null,false);
    }

    @Override
    public void afterPeriodicDataSendingSyncRequestFail() {
        // A failed sync request is handled exactly as a successful one, so tracking starts and the
        // check-in is broadcast either way.
        afterPeriodicDataSendingSyncRequestSuccess();
    }

    @Override
    public void afterPeriodicDataSendingStopedSuccess() {

    }

    @Override
    public void afterPeriodicDataSendingStopedFail() {

    }


}
