/*
 * Shows a road route on a map from the device's current position to the client location stored in
 * the meeting passed in the launching intent, and lets the user start or end that route. The map
 * callback connects to Play services and checks location settings, permission and network before
 * asking for continuous fused location updates. Each fix records the position, reads the client
 * coordinates and starts a chain of background tasks: reverse geocode, directions download, JSON
 * parsing, then camera fitting and marker placement. The route button goes through the presenter,
 * which answers through the perform callbacks. The progress dialog field doubles as the flag that
 * a connection is already under way.
 */
package com.jalrera.starcke.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.mvp.presentor.DirectionPresentor;
import com.jalrera.starcke.mvp.presentorimp.DirectionPresentorImp;
import com.jalrera.starcke.mvp.views.DirectionView;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.DirectionsJSONParser;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Directions extends SupportActivity implements OnMapReadyCallback, View.OnClickListener, DirectionView {
    /**
     * Null whenever no progress dialog exists; connectToGoogleApiClient starts a connection only
     * while this is null, and dismissProgressDialog resets it, so it also guards against running
     * two connections at once.
     */
    private Dialog dialog
            = null;
    /**
     * Latest device fix and the client coordinate from the meeting; both stay null until the first
     * location callback and are read later by the directions URL, the markers, the broadcast and
     * the end-route extras.
     */
    private LatLng latLngMyLocTemp
            = null, latLngClientLocTemp = null;
    private GoogleMap mMap;
    /**
     * Both stay null until the first camera pass in PostioinCamara, which re-creates them on each
     * later pass.
     */
    private Marker markerMyLoc
            = null, markerClientLoc = null;
    /**
     * Kept so decodeAddress can tell whether a geocode request is still running and skip starting
     * another.
     */
    private AsyncTaskToGetTheAddress asyncTaskToGetTheAddress = null;
    /**
     * Replaced only by a non-empty formatted_address from the geocode reply; otherwise "NA" is
     * what the end-route screen receives as currentLoc.
     */
    private String myLocationAddress
            = "NA";
    /**
     * Filled by ParserTask from the last parsed route and shown as the client marker's snippet.
     */
    private String tempDistanceAndTimeStorage = "";
    /**
     * Forwarded to the presenter on the route button click.
     */
    private boolean isMockLocEnabled = false;
    private DirectionPresentor directionPresentor = null;
    private GoogleApiClient googleApiClient = null;
    private LocationRequest locationRequest = null;
    private FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * Runs on the main thread because the updates are requested with a null looper from a
     * main-thread task listener.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A result can hold several fixes; each one overwrites the stored position, so the
            // last fix in the batch wins.
            for (Location location : locationResult.getLocations()) {
                // The mock flag is read from the batch's last location on every pass, not from the
                // fix being looped over.
                isMockLocEnabled = (locationResult.getLastLocation().isFromMockProvider());
                latLngMyLocTemp = new LatLng(location.getLatitude(), location.getLongitude());
                // Without a meeting model, or with an empty latitude or longitude, no route can be
                // built, so an error dialog replaces the route chain.
                if (!(getIntent().getExtras().getSerializable("MEETING_MODEL") == null)) {
                    if (!(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLatitude()
                            .isEmpty()) && !(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLongitude()
                            .isEmpty())) {
                        // The meeting stores coordinates as strings, so "12.5" and "77.25" become
                        // the LatLng (12.5, 77.25).
                        latLngClientLocTemp = new LatLng(Double.parseDouble(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLatitude()),
                                Double.parseDouble(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLongitude()));
                        // Starts the chain geocode, then directions download, then parsing, then
                        // camera and markers.
                        decodeAddress(location);
                    } else {
                        // The progress dialog would otherwise stay up, because only the route
                        // chain dismisses it; clearing it also lets onResume connect again.
                        dismissProgressDialog();
                        CommonFunc.commonDialog(Directions.this, getString(R.string.justErrorCode) + " 41", "No client address found.", false, Directions.this, findViewById(R.id.activity_direction_content));


                    }
                } else {
                    dismissProgressDialog();
                    CommonFunc.commonDialog(Directions.this, getString(R.string.justErrorCode) + " 41", "No client address found", false, Directions.this, findViewById(R.id.activity_direction_content));

                }
            }
        }
    };

    /**
     * Builds a reverse geocode request for the fix, e.g. 12.5, 77.25 gives latlng=12.5,77.25, with
     * the key taken from preferences.
     */
    private void decodeAddress(Location location) {
        String requestAPI = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
                + location.getLatitude()
                + "," + location.getLongitude() + "&key=" + PreferenceUtils.getGoogleAPIKey1(this);
        // At most one geocode runs at a time; a fix that arrives while one is running starts
        // nothing, but its position is still picked up because the task reads the fields only when
        // it finishes.
        if (asyncTaskToGetTheAddress != null) {
            if (asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING) {
                asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                asyncTaskToGetTheAddress.execute(requestAPI);
            }
        } else {
            asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
            asyncTaskToGetTheAddress.execute(requestAPI);
        }

    }

    /**
     * Stops location updates and disconnects the client, then dismisses the dialog; that dismissal
     * resets the dialog guard, so the next onResume can run the whole connection chain again.
     */
    @Override
    public final void onStop() {
        super.onStop();
        stopLocationUpdates();

        if (directionPresentor != null) {
            directionPresentor.onStopMvpPresentor();
        }

        dismissProgressDialog();
    }

    /**
     * The activity layout is inflated into the content_support container provided by
     * SupportActivity, and the title becomes the meeting's full name followed by "'s travel
     * details".
     */
    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        RelativeLayout content = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_directions, content);
        findViewById(R.id.activity_direction_button_id).setOnClickListener(Directions.this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!(getIntent().getExtras().getSerializable("MEETING_MODEL") == null))
            getSupportActionBar().setTitle(((MeetingModel)
                    getIntent().getExtras().getSerializable("MEETING_MODEL")).getFullName() + "'s travel details");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Location work waits for onMapReady, because the location callback and parser tasks all
        // draw on mMap.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.activity_direction_maps_id);
        mapFragment.getMapAsync(this);
        // The presenter is used by onMapReady, onClick, performStartRoute and onStop.
        directionPresentor = new DirectionPresentorImp(this);
    }

    /**
     * Replaces whatever is in activity_direction_content; the bundle is optional, and the
     * back-stack entry uses the same tag as the fragment.
     */
    public void attachFragment(Fragment fragment, boolean isAddToBackStack, String tag, Bundle bundle) {
        if (bundle != null)
            fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_direction_content, fragment, tag);
        if (isAddToBackStack)
            transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Builds the dialog lazily as a non-cancelable, transparent overlay; the isShowing check makes
     * repeated calls show it only once.
     */
    @Override
    public void showProgressDialog() {
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.loaging_layout);
        }
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Also drops the reference, so the next showProgressDialog builds a new dialog and
     * connectToGoogleApiClient no longer sees a connection in progress.
     */
    @Override
    public void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Performs a blocking GET with 60-second connect and read timeouts and joins the body lines
     * without line breaks, which is harmless for JSON. Any failure is only printed, so the caller
     * gets an empty string instead of an exception.
     */
    public String makeserverConnection(String requestUrl) {
        String response = "";
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            urlConnection.setReadTimeout(60000);
            urlConnection.setConnectTimeout(60000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            urlConnection.setDoOutput(false);
            // A non-200 reply also returns an empty string, which later makes ParserTask's JSON
            // parsing fail and show its null-result dialog.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader r = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String temp;
                while ((temp = r.readLine()) != null) {
                    response += temp;
                }
                r.close();
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.activity_direction_button_id:
                // Start or end route is decided by the presenter from the meeting id, the mode of
                // travel extras, the current fix and the mock flag. Without a meeting there is no
                // route; the location callback already reports the missing client address.
                if (getIntent().getExtras().getSerializable("MEETING_MODEL") == null)
                    break;
                // latLngMyLocTemp is still null if no fix has arrived yet. MOT_Id defaults to 0
                // when the extra is absent.
                directionPresentor.OnMapButtonClickHappened(this, latLngMyLocTemp,
                        ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getMeetingID(),
                        getIntent().getStringExtra("MOT"),
                        ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getFullName(),
                        isMockLocEnabled,
                        getIntent().getIntExtra("MOT_Id", 0));
                break;

            // This button gets its listener only from performStartRoute, or from PostioinCamara
            // when the route button reads END ROUTE.
            case R.id.activity_direction_navigat_float_button:
                if (latLngClientLocTemp != null)
                    try {
                        // Hands a geo URI to whatever app handles ACTION_VIEW, e.g.
                        // geo:0,0?q=12.5,77.25(Name's location): the q part places a labelled pin
                        // at the client coordinate.
                        startActivity(
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("geo:0,0?q="
                                                + latLngClientLocTemp.latitude
                                                + ","
                                                + latLngClientLocTemp.longitude
                                                + "("
                                                +
                                                ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getFullName()
                                                + "'s location)")));

                    } catch (NumberFormatException e) {
                        CommonFunc.commonDialog(this, getString(R.string.alert), getString(R.string.justErrorCode) + " 83", false, this, findViewById(R.id.activity_direction_content));
                    }
                else
                    CommonFunc.commonDialog(this, getString(R.string.alert), "Location not routed... but you can continue..", false, this, findViewById(R.id.activity_direction_content));

                break;
        }
    }

    /**
     * Turns on the map controls, then starts the location chain and asks the presenter for the
     * button label, which comes back through setTheButtonText.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.setBuildingsEnabled(true);
        connectToGoogleApiClient();
        directionPresentor.getTheButtontext(this);
    }

    /**
     * Before the map is ready, onMapReady makes the first connection; afterwards this reconnects
     * on return, and the dialog guard stops a duplicate connection while one is under way.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMap != null)
            connectToGoogleApiClient();
    }

    /**
     * Three gates in order: internet, which shows a dialog when missing; Play services
     * availability; and no progress dialog, meaning no connection already running.
     */
    private void connectToGoogleApiClient() {
        if (NetworkUtils.checkInternetAndOpenDialog(this, this, findViewById(R.id.activity_direction_content)))
            if (CommonFunc.isGooglePlayServicesAvailable(this)) {
                if (dialog == null) {
                    showProgressDialog();
                    connectGoogleApiClient();
                }
            }
    }

    /**
     * A successful connection moves on to the settings check. A failed one clears the client and
     * dismisses the dialog, so a later onResume can try again.
     */
    private void connectGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(Directions.this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        checkForLocationSettings();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Toast.makeText(Directions.this, "Google play service not responding... please refresh your mobile", Toast.LENGTH_LONG).show();
                        googleApiClient = null;
                        dismissProgressDialog();
                    }
                }).build();
        googleApiClient.connect();
    }

    private void checkForLocationSettings() {
        // The default request is kept in a field because getLastLocation reuses it, so the
        // settings check and the updates use the same parameters.
        locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);

        Task<LocationSettingsResponse> task = mSettingsClient.checkLocationSettings(builder.build());

        // Task listeners added without an executor run on the main thread, so the dialogs and view
        // lookups here are on the UI thread.
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {

                    // we retrieve the result output from the task
                    LocationSettingsResponse response = task.getResult(ApiException.class);

                    // Both permission and connectivity are required before updates start; when one
                    // is missing, the dialog is dropped and the missing permission is reported
                    // before the network.
                    if (PermissionUtils.checkLoactionPermission(Directions.this)
                            && NetworkUtils.isConnected(Directions.this)) {

                        // request the location update
                        getLastLocation();
                    } else {
                        dismissProgressDialog();
                        if (!PermissionUtils.checkLoactionPermission(Directions.this))
                            PermissionUtils.openPermissionDialog(
                                    Directions.this,
                                    "Please grant location permission"
                            );
                        else
                            NetworkUtils.checkInternetAndOpenDialog(
                                    Directions.this,
                                    Directions.this,
                                    findViewById(R.id.activity_direction_content)
                            );
                    }

                } catch (ApiException exception) {

                    // Dismissed first so the settings screen or error dialog is not hidden behind
                    // it; any status code besides the two handled ends with no message.
                    dismissProgressDialog();
                    switch (exception.getStatusCode()) {

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: // location off, problem

                            try {
                                // Sends the user to the device's location settings; on return,
                                // onResume runs the chain again.
                                NetworkUtils.openGpsSettings(Directions.this);
                            } catch (ClassCastException e) {
                                CommonFunc.commonDialog(Directions.this, Directions.this.getString(R.string.alert), Directions.this.getString(R.string.justErrorCode) + " 39", false, Directions.this, findViewById(R.id.activity_direction_content));
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: // location settings can't be changed
                            CommonFunc.commonDialog(Directions.this, "GPS not working", Directions.this.getString(R.string.justErrorCode) + " 40", false, Directions.this, findViewById(R.id.activity_direction_content));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Safe to call before any connection, since both members are null-checked; removing the
     * callback stops further fixes from restarting the route chain.
     */
    private void stopLocationUpdates() {
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        if (googleApiClient != null)
            if (googleApiClient.isConnected())
                googleApiClient.disconnect();
    }

    /**
     * Despite the name, this requests continuous updates rather than a single last fix; the lint
     * warning is suppressed because permission is checked in the settings listener before this
     * call.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * The label set here is compared with "END ROUTE", ignoring case, in PostioinCamara to decide
     * whether to reveal the navigate button.
     */
    @Override
    public void setTheButtonText(String buttonText) {
        AppCompatButton appCompatButton = findViewById(R.id.activity_direction_button_id);
        appCompatButton.setText(buttonText);
    }

    /**
     * On a successful start the presenter refreshes the button label, the client coordinate is
     * broadcast as a start-geofence event, and the navigate button becomes usable.
     */
    @Override
    public void performStartRoute(String result) {
        // Result of success here
        directionPresentor.getTheButtontext(this);

        // Implicit broadcast whose extras carry a start flag and the client latitude and longitude
        // as doubles.
        Intent intent = new Intent("GEO_FENCE_BROADCAST_ACTION");
        intent.putExtra("IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE", true);
        intent.putExtra("LAT", latLngClientLocTemp.latitude);
        intent.putExtra("LNG", latLngClientLocTemp.longitude);
        sendBroadcast(intent);
        findViewById(R.id.activity_direction_navigat_float_button).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_direction_navigat_float_button).setOnClickListener(this);
        Toast.makeText(this, "" + result, Toast.LENGTH_SHORT).show();
    }

    /**
     * The finish flag is passed straight to the common dialog.
     */
    @Override
    public void performStartRouteFail(String result, String title, boolean finish) {
        // Result of failure here
        CommonFunc.commonDialog(this, title, result, finish, this, findViewById(R.id.activity_direction_content));
    }

    /**
     * The reply is compared with the already_ended_route string. If it matches, the meeting status
     * screen opens; otherwise the travelled-distance screen opens with the current address and
     * coordinates.
     */
    @Override
    public void performEndRoute(String result) {
        // Result of success here

        Intent intent;
        if (result.equals(getString(R.string.already_ended_route))) {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            // Redirect to meeting activity
            intent = new Intent(this, MeetingStatus.class);
            intent.putExtra("MEETING_MODEL", getIntent().getExtras().getSerializable("MEETING_MODEL"));
        } else {
            // Redirect to overview activity
            intent = new Intent(this, DistanceTravelled.class);
            intent.putExtra("MEETING_MODEL", getIntent().getExtras().getSerializable("MEETING_MODEL"));
            intent.putExtra("currentLoc", myLocationAddress);
            intent.putExtra("currentLat", latLngMyLocTemp.latitude);
            intent.putExtra("currentLng", latLngMyLocTemp.longitude);
        }

        startActivity(intent);
    }

    @Override
    public void performEndRouteFail(String result, String title, boolean finish) {
        // Result of failure here
        CommonFunc.commonDialog(this, title, result, finish, this, findViewById(R.id.activity_direction_content));
    }

    /**
     * Builds the directions JSON request; for origin (12.5, 77.25) and destination (13.0, 77.5)
     * the query is origin=12.5,77.25&destination=13.0,77.5&key= followed by the preference key.
     */
    public String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        // Key
        String key = "key=" + PreferenceUtils.getGoogleAPIKey1(this);

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + key;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }


    // Fetches data from url passed
    public class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        // Downloading data in non-ui thread
        @Override
        public String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            // makeserverConnection catches its own errors, so in practice a failure arrives here
            // as an empty string rather than an exception.
            try {
                // Fetching the data from web service
                data = makeserverConnection(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
                Toast.makeText(Directions.this, "Network error... check internet", Toast.LENGTH_LONG).show();
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            // Parsing runs as a separate background task; its onPostExecute draws on the map.
            ParserTask parserTask = new ParserTask();
            // Invokes the thread for parsing the JSON data
            parserTask.execute(result);

        }
    }


    /**
     * A class to parse the directions in JSON format and draw the route
     */
    public class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        // Parsing the data in non-ui thread
        @Override
        public List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when the text is not valid JSON, for example the empty string from a
            // failed download, and that null picks the first error dialog below.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        public void onPostExecute(List<List<HashMap<String, String>>> result) {
            // Dismissed before the result is checked, so both error paths and the success path
            // leave no dialog.
            dismissProgressDialog();
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            String distance = "";
            String duration = "";
            // Clears every polyline and marker from the map, while the marker fields keep their
            // stale references until PostioinCamara replaces them.
            mMap.clear();
            if (result == null)
                CommonFunc.commonDialog(Directions.this, Directions.this.getString(R.string.alert), Directions.this.getString(R.string.justErrorCode) + " 121", false, Directions.this, findViewById(R.id.activity_direction_content));
            else if (result.isEmpty())
                CommonFunc.commonDialog(Directions.this, Directions.this.getString(R.string.alert), Directions.this.getString(R.string.justErrorCode) + " 122", false, Directions.this, findViewById(R.id.activity_direction_content));
            else {
                // Traversing through all the routes
                for (int i = 0; i < result.size(); i++) {
                    // A fresh point list and polyline per route, so after the loop lineOptions
                    // holds only the last route.
                    points = new ArrayList<>();
                    lineOptions = new PolylineOptions();

                    // Fetching i-th route
                    List<HashMap<String, String>> path = result.get(i);

                    // Fetching all the points in i-th route
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        // Each path is laid out with index 0 holding distance, index 1 holding
                        // duration and the rest holding lat and lng strings; a path of 5 maps
                        // therefore yields 3 points.
                        if (j == 0) {    // Get distance from the list
                            distance = point.get("distance");
                            continue;
                        } else if (j == 1) { // Get duration from the list
                            duration = point.get("duration");
                            continue;
                        }

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    // Adding all the points in the route to LineOptions
                    lineOptions.addAll(points);
                    lineOptions.width(5);
                    lineOptions.color(Color.RED);
                }
                // Draws the last route and starts the camera fit with its points; failures are
                // only printed.
                try {
                    // Drawing polyline in the Google Map for the last route
                    mMap.addPolyline(lineOptions);
                    List<LatLng> list = lineOptions.getPoints();
                    new PostioinCamara().execute(list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Distance and duration also come from the last route, giving a snippet such as
                // "Distance : D, Time : T".
                tempDistanceAndTimeStorage = "Distance : " + distance + ", Time : " + duration;
            }
        }
    }

    /**
     * Computes the bounding box of the route points off the UI thread, then fits the camera to it
     * and places both markers.
     */
    public class PostioinCamara extends AsyncTask<List<LatLng>, Void, Object> {
        /**
         * Each stays null until the first point sets it.
         */
        public Double maxLatitude = null;
        public Double minLatitude = null;
        public Double minLongitude = null;
        public Double maxLongitude = null;

        private PostioinCamara() {
        }

        @SafeVarargs
        @Override
        public final Object doInBackground(List<LatLng>... lists) {
            // Widens the box point by point; for (12.5, 77.2) and (12.9, 77.6) it ends with
            // latitude 12.5 to 12.9 and longitude 77.2 to 77.6.
            for (LatLng point : lists[0]) {
                if (maxLatitude != null) {
                    maxLatitude = Math.max(point.latitude, maxLatitude);
                } else
                    maxLatitude = point.latitude;

                if (minLatitude != null) {
                    minLatitude = Math.min(point.latitude, minLatitude);
                } else
                    minLatitude = point.latitude;

                if (maxLongitude != null) {
                    maxLongitude = Math.max(point.longitude, maxLongitude);

                } else {
                    maxLongitude = point.longitude;
                }
                if (minLongitude != null) {
                    minLongitude = Math.min(point.longitude, minLongitude);
                } else
                    minLongitude = point.longitude;
            }
            return true;
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute(o);
            dismissProgressDialog();
            // The two opposite corners, (maxLat, maxLng) and (minLat, minLng), define the bounds,
            // and 15 pixels of padding keep the route off the edges.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(new LatLng(maxLatitude, maxLongitude));
            builder.include(new LatLng(minLatitude, minLongitude));
            LatLngBounds bounds = builder.build();
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 15));
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 15));
            // Limits the camera target to the route box, so panning stays within the route area.
            mMap.setLatLngBoundsForCameraTarget(bounds);
            // The first pass adds the green marker; on later passes mMap.clear has already wiped
            // the old ones, so both are built again from the stored positions.
            if (markerMyLoc == null) {
                markerMyLoc = mMap.addMarker(new MarkerOptions()
                        .position(latLngMyLocTemp)
                        .draggable(true)
                        .title("My Location")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            } else {
                if (markerClientLoc.isVisible())
                    markerClientLoc.remove();

                markerClientLoc = null;

                markerMyLoc = mMap.addMarker(new MarkerOptions()
                        .position(latLngMyLocTemp)
                        .draggable(true)
                        .title("My Location")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

                markerMyLoc.setPosition(latLngMyLocTemp);
            }

            // Markers are re-created, not moved, so each one carries the newest snippet; the info
            // window opens, so distance and time show at once.
            if (markerClientLoc == null) {
                markerClientLoc = mMap.addMarker(new MarkerOptions()
                        .position(latLngClientLocTemp)
                        .draggable(true)
                        .title("Client Location")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .snippet(tempDistanceAndTimeStorage));
                markerClientLoc.showInfoWindow();
            } else {
                if (markerClientLoc.isVisible())
                    markerClientLoc.remove();

                markerClientLoc = null;

                markerClientLoc = mMap.addMarker(new MarkerOptions()
                        .position(latLngClientLocTemp)
                        .draggable(true)
                        .title("Client Location")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                        .snippet(tempDistanceAndTimeStorage));
                markerClientLoc.setPosition(latLngClientLocTemp);
            }
            // Covers an already started route: when the button already reads END ROUTE, the
            // navigate button is revealed and wired without a new start.
            if (((AppCompatButton) findViewById(R.id.activity_direction_button_id)).getText().toString().equalsIgnoreCase("END ROUTE")) {
                findViewById(R.id.activity_direction_navigat_float_button).setVisibility(View.VISIBLE);
                findViewById(R.id.activity_direction_navigat_float_button).setOnClickListener(Directions.this);
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Looks up a readable address for the current fix, then always continues to the directions
     * download, whether or not an address was found.
     */
    public class AsyncTaskToGetTheAddress extends AsyncTask<String, Void, String> {
        private AsyncTaskToGetTheAddress() {
        }

        @Override
        public final String doInBackground(String... strings) {
            return CommonFunc.makeserverConnectionComm(strings[0]);
        }

        @Override
        public final void onPostExecute(String s) {
            // A null reply, a JSON error or an empty results array leaves myLocationAddress
            // unchanged; only the first result's formatted_address is used.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    if (jsonArray.length() > 0) {
                        String address = jsonArray.getJSONObject(0).getString("formatted_address");
                        if (address != null && !address.isEmpty())
                            myLocationAddress = address;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reads both coordinate fields now, so the route starts from the newest fix even if
            // several arrived while the geocode ran.
            String url = getDirectionsUrl(latLngMyLocTemp, latLngClientLocTemp);
            DownloadTask downloadTask = new DownloadTask();
            downloadTask.execute(url);
        }
    }
}
