/*
 * Ends a meeting route from the current device location: a tap on the end button checks
 * permission, network and Play Services, connects a GoogleApiClient, verifies the location
 * settings and requests location updates. The first fix delivered to locationCallback either
 * reverse-geocodes an address or, when isGettingLocToCalDistanceFromCurrentPlace is set, measures
 * the distance to the client and hands the fix to the DirectionPresentor. Address lookup tries the
 * device Geocoder first and falls back to the Google Geocoding web service when that yields "NA".
 * The progress dialog and that mode flag are shared state, and dismissProgressDialog clears both.
 * The presenter reports back through performEndRoute or performEndRouteFail.
 */
package com.jalrera.starcke.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.mvp.presentor.DirectionPresentor;
import com.jalrera.starcke.mvp.presentorimp.DirectionPresentorImp;
import com.jalrera.starcke.mvp.views.DirectionView;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingLocEndActivity extends SupportActivity implements View.OnClickListener, DirectionView {
    /**
     * Meeting data and client coordinates read from the intent extras in onCreate; clientLat and
     * clientLng are strings that CalculateTheDistance parses as doubles.
     */
    public String meetingId, mot, clientName, clientLat, clientLng;
    public int motId;
    private DirectionPresentor directionPresentor = null;
    /**
     * Last fix seen by locationCallback; it is the position sent to the presenter after the
     * distance task finishes.
     */
    private LatLng latLngMyLocTemp = null;
    /**
     * Whether the last fix came from a mock provider, passed to the presenter with the position.
     */
    private boolean isMockLocEnabled = false;
    private ReverseGeocodingTask reverseGeocodingTask = null;
    /**
     * Chooses what a location fix is used for: true sends it to the distance calculation, false to
     * address decoding. Set by connectToGoogleApiClientAndGetTheAddress and reset to false by
     * dismissProgressDialog.
     */
    private boolean isGettingLocToCalDistanceFromCurrentPlace = false;
    private Dialog dialog = null;
    private GoogleApiClient googleApiClient = null;
    private LocationRequest locationRequest = null;
    private FusedLocationProviderClient mFusedLocationClient = null;

    /**
     * Kept so decodeAddress can avoid starting a second web lookup while one is still running.
     */
    private AsyncTaskToGetTheAddress asyncTaskToGetTheAddress = null;

    private CalculateTheDistance calculateTheDistance = null;

    //Location Call back
    private LocationCallback locationCallback = new LocationCallback() {

        // Each delivered location updates the shared fields and is then used in the mode the flag
        // selects; updates are stopped after handling it, so normally one fix completes a request.
        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                latLngMyLocTemp = new LatLng(location.getLatitude(), location.getLongitude());
                isMockLocEnabled = location.isFromMockProvider();
                if (!isGettingLocToCalDistanceFromCurrentPlace) {
                    decodeAddress(new LatLng(location.getLatitude(), location.getLongitude()), "ANDROID_API");
                } else {
                    calculateTheDistance(location);
                }
                // Removes the callback and disconnects the API client, which ends the chain
                // started by connectGoogleApiClient.
                stopLocationUpdates();
            }
        }
    };

    /**
     * Starts an address lookup on a background task; "GOOGLE_API" selects the web geocoder, any
     * other value the device Geocoder. In both branches a new task is created only when none
     * exists or the previous one is no longer RUNNING, so a request made during a lookup is
     * dropped.
     */
    private void decodeAddress(LatLng latLng, String calledFrom) {
        // The URL carries the coordinates and the API key held in preferences; it is only used by
        // the web branch.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latLng.latitude+","+latLng.longitude+"&key="+PreferenceUtils.getGoogleAPIKey1(this);
        if(calledFrom.equals("GOOGLE_API")) {
            if(asyncTaskToGetTheAddress != null){
                if(asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING){
                    asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                    asyncTaskToGetTheAddress.execute(new String[]{url});
                }
            }else{
                asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                asyncTaskToGetTheAddress.execute(new String[]{url});
            }

        }else{
            if(reverseGeocodingTask == null){
                reverseGeocodingTask = new ReverseGeocodingTask();
                reverseGeocodingTask.execute(new LatLng[]{new LatLng(latLng.latitude, latLng.longitude)});
            }else{
                if(reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING){
                    reverseGeocodingTask = new ReverseGeocodingTask();
                    reverseGeocodingTask.execute(new LatLng[]{new LatLng(latLng.latitude, latLng.longitude)});
                }
            }
        }
    }

    /**
     * Decode the address with google api
     */
    public class AsyncTaskToGetTheAddress extends AsyncTask {
        private AsyncTaskToGetTheAddress() {
        }

        /**
         * Runs off the main thread, so the blocking HTTP call in makeserverConnection does not
         * block the UI.
         */
        @Override
        public final Object doInBackground(Object[] objects) {
            String url = ((String[]) objects)[0];
            return makeserverConnection(url);
        }

        /**
         * Shows the first result's formatted_address in the address view, or "NA" when there are
         * no results or the field is empty. An empty response string from makeserverConnection
         * fails JSON parsing, so the exception is printed and the view keeps its text.
         */
        @Override
        public final void onPostExecute(Object result) {
            String uRLResponse = (String) result;
            dismissProgressDialog();
            if (uRLResponse != null) {
                try {
                    JSONObject json = new JSONObject(uRLResponse);
                    JSONArray results = json.getJSONArray("results");
                    // Only the first geocoding result is used; results are not compared with each
                    // other.
                    if (results.length() > 0) {
                        JSONObject jobj = results.getJSONObject(0);
                        String formatted_address = jobj.getString("formatted_address");
                        if (formatted_address != null && !formatted_address.isEmpty()) {
                            ((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText(formatted_address);
                        } else {
                            ((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("NA");
                        }
                    } else {
                        ((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("NA");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText("NA");
            }
        }
    }

    /**
     * Decode the address from android API
     */
    public class ReverseGeocodingTask extends AsyncTask {
        /**
         * Remembered from the input so onPostExecute can pass the same coordinates to the web
         * fallback.
         */
        public double latitude, longitude;

        private ReverseGeocodingTask() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            // The task is always executed with a one-element LatLng array by decodeAddress.
            LatLng latLng = ((LatLng[]) objects)[0];
            Geocoder geocoder = new Geocoder(MeetingLocEndActivity.this);
            List<Address> addresses = null;
            String addressText = "NA";
            latitude = latLng.latitude;
            longitude = latLng.longitude;
            try {
                // Getting a maximum of 1 Address that matches the input
                // latitude and longitude
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException e) {
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() != 0) {
                // Get the first address
                Address address = addresses.get(0);
                // Join all address lines, one per line
                ArrayList addressFragments = new ArrayList();
                // getMaxAddressLineIndex is inclusive, hence the <= bound; an address with one
                // line has index 0 and yields one fragment.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                // Lines are joined with the platform line separator so multi-line addresses
                // display on separate lines.
                addressText = TextUtils.join(System.getProperty("line.separator"), addressFragments);
                return addressText;
            } else {
                // An IOException from the Geocoder leaves addresses null, so service failures also
                // end here as "NA".
                return "NA";
            }
        }

        @Override
        public final void onPostExecute(Object result) {
            String addressText = (String) result;
            dismissProgressDialog();
            System.out.println("-------aaaaaaaaaaaaaa------meeeting details----" + addressText);
            // "NA" is the failure marker for this task, so any result equal to it is treated as no
            // address.
            if (!addressText.equals("NA")) {
                ((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText(addressText);
            } else {
                // Falls back to the web geocoder with the coordinates stored in doInBackground.
                decodeAddress(new LatLng(latitude, longitude), "GOOGLE_API");
            }
        }
    }

    /**
     * This is to show the progress dialog
     */
    @Override
    public void showProgressDialog() {
        // The dialog is built once and reused until dismissProgressDialog sets it back to null,
        // after which the next call builds a new one.
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.loaging_layout);
        }
        // Prevents calling show on a dialog that is already visible when this is called
        // repeatedly.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * This is to calculate the distance
     */
    private void calculateTheDistance(Location location) {
        // A new task object is needed for each calculation because an AsyncTask instance can only
        // be executed once.
        calculateTheDistance = new CalculateTheDistance();
        calculateTheDistance.execute(new Location[]{location});
    }

    public class CalculateTheDistance extends AsyncTask {
        private Location locationOfClient = null;

        private CalculateTheDistance() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // Built in onPreExecute, on the main thread, from the client's coordinate strings; a
            // value that is not a number throws NumberFormatException here.
            locationOfClient = new Location("locationCurrentOfClient");
            locationOfClient.setLatitude(Double.parseDouble(clientLat));
            locationOfClient.setLongitude(Double.parseDouble(clientLng));
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            // Location.distanceTo returns the distance in metres as a float between the client
            // position and the device fix.
            return locationOfClient.distanceTo(((Location[]) objects)[0]);
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute(o);
            dismissProgressDialog();
            // Hands the latest device position, the meeting data and the mock-location flag to the
            // presenter, which reports back through performEndRoute or performEndRouteFail.
            directionPresentor.OnMapButtonClickHappened(MeetingLocEndActivity.this, latLngMyLocTemp, meetingId, mot, clientName, isMockLocEnabled, motId);
        }
    }

    /**
     * This is to check the settings of the devices and ask for permission to change those settings
     */
    private void checkForLocationSettings() {
        // A LocationRequest with default settings is used both for the settings check and later
        // for requestLocationUpdates in getLastLocation, so this method must run first.
        locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(MeetingLocEndActivity.this).checkLocationSettings(builder.build());
        result.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the device settings do not satisfy the
                    // request, which sends control to the catch block below.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // Location updates start only when permission is granted and the device is
                    // online; otherwise the dialog is closed and the user is shown whichever of
                    // the two prompts applies.
                    if (PermissionUtils.checkLoactionPermission(MeetingLocEndActivity.this)&& NetworkUtils.isConnected(MeetingLocEndActivity.this)) {
                        getLastLocation();
                    } else {
                        dismissProgressDialog();
                        if(!PermissionUtils.checkLoactionPermission(MeetingLocEndActivity.this)) {
                            PermissionUtils.openPermissionDialog(MeetingLocEndActivity.this, "Please grant location permission");
                        }else{
                            NetworkUtils.checkInternetAndOpenDialog(MeetingLocEndActivity.this, MeetingLocEndActivity.this, findViewById(R.id.activity_meeting_details_scroolview_id));
                        }
                    }
                } catch (ApiException exception) {
                    dismissProgressDialog();
                    switch (exception.getStatusCode()) {
                        // When the settings can be fixed by the user, the GPS settings screen is
                        // opened; a ClassCastException from that call shows an error dialog
                        // instead.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                NetworkUtils.openGpsSettings(MeetingLocEndActivity.this);
                            } catch (ClassCastException e) {
                                CommonFunc.commonDialog(MeetingLocEndActivity.this, getString(R.string.alert),getString(R.string.justErrorCode)+" 86", false,MeetingLocEndActivity.this,findViewById(R.id.activity_meeting_details_scroolview_id));
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            CommonFunc.commonDialog(MeetingLocEndActivity.this, "GPS not working", getString(R.string.justErrorCode)+" 87", false, MeetingLocEndActivity.this, findViewById(R.id.activity_meeting_details_scroolview_id));
                            break;
                    }
                }
            }
        });
    }

    /**
     * This is fire up google API client
     */
    private void connectGoogleApiClient() {
        // Connecting is asynchronous: onConnected runs the settings check, and only that leads on
        // to location updates.
        googleApiClient = new GoogleApiClient.Builder(MeetingLocEndActivity.this)
                .addApi(LocationServices.API).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        checkForLocationSettings();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Toast.makeText(MeetingLocEndActivity.this, "Google play service not responding... please refresh your mobile", Toast.LENGTH_LONG).show();
                        // Dropping the reference means stopLocationUpdates will not try to
                        // disconnect a failed client.
                        googleApiClient = null;
                        dismissProgressDialog();
                    }
                }).build();
        googleApiClient.connect();
    }

    /**
     * The mode flag is set before connecting because the location callback reads it when the fix
     * arrives.
     */
    private void connectToGoogleApiClientAndGetTheAddress(boolean isNeededToGetAddressForCalCulateDistance) {
        isGettingLocToCalDistanceFromCurrentPlace = isNeededToGetAddressForCalCulateDistance;
        if (NetworkUtils.checkInternetAndOpenDialog(MeetingLocEndActivity.this, MeetingLocEndActivity.this, findViewById(R.id.activity_meeting_details_scroolview_id)) && CommonFunc.isGooglePlayServicesAvailable(MeetingLocEndActivity.this)) {
            // The dialog is shown only in distance mode and only when none exists yet.
            if (dialog == null && isNeededToGetAddressForCalCulateDistance) {
                showProgressDialog();
            }
            connectGoogleApiClient();

        } else {
            // Clears the mode when the network or Play Services check fails, so a later fix is not
            // treated as a distance request.
            isGettingLocToCalDistanceFromCurrentPlace = false;
        }
    }

    private void getLastLocation() {
        // Requests continuous updates rather than a single last-known location; locationCallback
        // stops them after handling a fix.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(MeetingLocEndActivity.this);
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    private void stopLocationUpdates() {
        // The client is null until getLastLocation has run, so this can be called safely before
        // any updates were requested.
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * This is to dismiss the progress dialog
     */
    @Override
    public void dismissProgressDialog() {
        // Clearing the flag here means any dismissal, including the one after an address lookup,
        // ends distance mode.
        isGettingLocToCalDistanceFromCurrentPlace = false;
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Setting the field to null forces showProgressDialog to create a fresh dialog next
            // time.
            dialog = null;
        }
    }

    /**
     * This is make the server connection
     */
    public String makeserverConnection(String url) {
        // Returns an empty string, never null, when the response code is not 200 or any exception
        // occurs.
        String result = "";
        try {
            URL serverAddress = new URL(url);
            HttpURLConnection connection;
            // The connection is wrapped by Firebase Performance Monitoring so the request is
            // recorded; it behaves as a normal HttpURLConnection.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(serverAddress.openConnection());

            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setDoOutput(false);

            // Only an HTTP 200 body is read; other status codes leave the result empty.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String inputLine;

                // Lines are concatenated without separators, which still gives parseable JSON.
                while ((inputLine = in.readLine()) != null) {
                    result = result + inputLine;
                }
                in.close();
            }
            connection.disconnect();
        } catch (Exception e) {
            //Error reading
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        // Only the end-location button is handled; the request is always started in distance mode.
        if (view.getId() == R.id.meetinglocend_button_id) {
            if (PermissionUtils.checkLoactionPermission(MeetingLocEndActivity.this)) {
                connectToGoogleApiClientAndGetTheAddress(true);
            } else {
                PermissionUtils.openPermissionDialog(MeetingLocEndActivity.this, "Please grant location permission to continue");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into the container provided by SupportActivity rather than set
        // with setContentView.
        RelativeLayout contentFrameLayout = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_meeting_loc_end, contentFrameLayout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Update Location");
        findViewById(R.id.meetinglocend_button_id).setOnClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The intent must carry these extras; getExtras returning null would throw here.
        meetingId = getIntent().getExtras().getString("MeetingID");
        mot = getIntent().getExtras().getString("MOT");
        clientName= getIntent().getExtras().getString("ClientName");
        motId = getIntent().getExtras().getInt("MotId");
        clientLat = getIntent().getExtras().getString("ClientLat");
        clientLng = getIntent().getExtras().getString("ClientLng");
        motId = getIntent().getExtras().getInt("MotId");
        // Created after the extras are read so the presenter exists before any button tap.
        directionPresentor = new DirectionPresentorImp(this);
    }

    /**
     * The start-route and button-text callbacks of DirectionView do nothing on this screen; only
     * end-route results are acted on.
     */
    @Override
    public void performStartRoute(String status) {
    }

    @Override
    public void performStartRouteFail(String message, String title, boolean isInternetError) {
    }

    @Override
    public void performEndRoute(String status) {
        // On success the meeting model from the incoming intent is passed unchanged to
        // MeetingStatus.
        Intent sendIntent = new Intent(MeetingLocEndActivity.this, MeetingStatus.class);
        sendIntent.putExtra("MEETING_MODEL", getIntent().getExtras().getSerializable("MEETING_MODEL"));
        startActivity(sendIntent);

    }

    @Override
    public void performEndRouteFail(String message, String title, boolean isInternetError) {
        // Shows the presenter's failure title and message, with isInternetError passed through to
        // the dialog helper.
        CommonFunc.commonDialog(MeetingLocEndActivity.this, title, message, isInternetError,MeetingLocEndActivity.this,findViewById(R.id.activity_meeting_details_scroolview_id));
    }

    @Override
    public void setTheButtonText(String status) {
    }
}
