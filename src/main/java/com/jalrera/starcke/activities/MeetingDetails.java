/*
 * Shows one meeting's details from the MEETING_MODEL intent extra and finds the user's current
 * position for two purposes: displaying a street address, or measuring distance to the client
 * before starting a route. On each resume the meeting presenter loads travel modes. On success the
 * spinner is filled and an address-mode location fix is requested; that fix is reverse-geocoded on
 * the device, falling back to the HTTP geocoding endpoint when the result is "NA". The skip button
 * requests a distance-mode fix instead, whose result sets isFarFromClient and goes to the
 * direction presenter, whose callbacks open the next screens. The
 * isGettingLocToCalDistanceFromCurrentPlace flag, shared by these paths, decides which branch each
 * fix takes.
 */
package com.jalrera.starcke.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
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
import com.jalrera.starcke.customwidgits.LabelledSpinner;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.model.ModeOfTravelDataModel;
import com.jalrera.starcke.mvp.presentor.DirectionPresentor;
import com.jalrera.starcke.mvp.presentor.MeetingDetailsPresentor;
import com.jalrera.starcke.mvp.presentorimp.DirectionPresentorImp;
import com.jalrera.starcke.mvp.presentorimp.MeetingDetailsPresentorImp;
import com.jalrera.starcke.mvp.views.DirectionView;
import com.jalrera.starcke.mvp.views.MeetingDetailsView;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler and as the view for two presenters: MeetingDetailsView receives
 * the travel-mode list, and DirectionView receives route start and end results.
 */
public class MeetingDetails extends SupportActivity implements View.OnClickListener, MeetingDetailsView, DirectionView {
    /**
     * Single loading dialog, built lazily by showProgressDialog and set back to null on dismiss,
     * so the next show builds a fresh one.
     */
    private Dialog dialog = null;
    /**
     * Kept in step with the travel spinner: index 0 is the "Select" placeholder and index i holds
     * the entry shown at spinner position i, so getSelectedItemPosition can index it directly.
     */
    private ArrayList<ModeOfTravelDataModel> TempModeOfTravelDataModels = new ArrayList<>();
    private MeetingDetailsPresentor meetingDetailsPresentor = null;
    /**
     * True when the next location fix should measure distance to the client (skip button), false
     * when it should only show an address. dismissProgressDialog resets it, so any dismissal ends
     * distance mode.
     */
    private boolean isGettingLocToCalDistanceFromCurrentPlace = false;
    private DirectionPresentor directionPresentor = null;
    /**
     * Most recent fix, written by locationCallback and passed on to the direction presenter and
     * MeetingLocEndActivity; null until the first fix arrives.
     */
    private LatLng latLngMyLocTemp = null;
    /**
     * Whether the most recent fix came from a mock provider, forwarded with the position.
     */
    private boolean isMockLocEnabled = false;
    private ReverseGeocodingTask reverseGeocodingTask = null;
    /**
     * Distance to the client in kilometres at one decimal, set by CalculateTheDistance; for
     * example 1234 m becomes 1.2.
     */
    BigDecimal originalDistanceAmount = new BigDecimal("0.00");
    /**
     * Set by CalculateTheDistance from the 500 m threshold and read by performStartRoute to choose
     * the next screen.
     */
    public Boolean isFarFromClient = false;

    private GoogleApiClient googleApiClient = null;
    private LocationRequest locationRequest = null;
    private FusedLocationProviderClient mFusedLocationClient = null;

    /**
     * Task handles are kept so decodeAddressFor can avoid starting a second lookup while one is
     * running, and so onStop can cancel the distance and geocoder tasks.
     */
    private AsyncTaskToGetTheAddress asyncTaskToGetTheAddress = null;
    private CalculateTheDistance calculateTheDistance = null;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout is inflated into the container supplied by SupportActivity instead of via
        // setContentView.
        RelativeLayout content = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_meeting_details, content);

        findViewById(R.id.activity_meeting_details_direction_button_id).setOnClickListener(this);
        findViewById(R.id.activity_meeting_details_call_button_id).setOnClickListener(this);
        findViewById(R.id.activity_meeting_details_skip_button_id).setOnClickListener(this);

        // The title is set only when the model extra is present; the other reads in this class
        // cast it without a check.
        if (getIntent().getExtras().getSerializable("MEETING_MODEL") != null) {
            getSupportActionBar().setTitle(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getFullName() + "'s details");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Fills the labels from the intent model; the presenters are created next, before onResume
        // first uses them.
        setTheMeetDataToAllViews();

        meetingDetailsPresentor = new MeetingDetailsPresentorImp(this);
        directionPresentor = new DirectionPresentorImp(this);
    }

    /**
     * Each label gets its value concatenated with an empty string, so any value the model getters
     * return is turned into text.
     */
    private void setTheMeetDataToAllViews() {
        ((AppCompatTextView) findViewById(R.id.activity_meeting_details__client_name_id)).setText("" + ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getFullName());
        ((AppCompatTextView) findViewById(R.id.activity_meeting_details_client_address_id)).setText("" + ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLocation());
        ((AppCompatTextView) findViewById(R.id.activity_meeting_details_client_phno_id)).setText("" + ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getPhone());
        ((AppCompatTextView) findViewById(R.id.activity_meeting_details_client_timing_id)).setText("" + ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getOnTime());
        ((AppCompatTextView) findViewById(R.id.activity_meeting_details_meeting_purpose_id)).setText("" + ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getPurpose());
    }

    @Override
    public void onClick(View view) {
        // Stays null unless a branch builds an Intent; only a non-null intent is started after the
        // switch.
        Intent intent = null;

        switch (view.getId()) {
            case R.id.activity_meeting_details_direction_button_id:
                // Direction flow checks location permission first and then that a real travel mode
                // is chosen (position 0 is the placeholder) before opening Directions with the
                // model and the chosen mode's name and id.
                if (!PermissionUtils.checkLoactionPermission(this)) {
                    PermissionUtils.openPermissionDialog(this, "Please grant location permission to continue");
                } else if (((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition() == 0) {
                    CommonFunc.commonDialog(this, getString(R.string.alert), "Please select mode of travel", false, this, findViewById(R.id.activity_meeting_details_scroolview_id));
                } else {
                    intent = new Intent(this, Directions.class);
                    intent.putExtra("MEETING_MODEL", getIntent().getExtras().getSerializable("MEETING_MODEL"));
                    // The spinner position indexes TempModeOfTravelDataModels directly because
                    // both lists begin with the same placeholder.
                    intent.putExtra("MOT", TempModeOfTravelDataModels.get(((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition()).getModeOfTravel());
                    intent.putExtra("MOT_Id", TempModeOfTravelDataModels.get(((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition()).getMotId());
                }
                break;

            case R.id.activity_meeting_details_call_button_id:
                // Calling requires a manual check-in; the helper receives the check-in prompt
                // strings, and breaking here leaves intent null so nothing is started.
                if (!PreferenceUtils.getIsUserCheckedInManually(this, true, this, findViewById(R.id.activity_meeting_details_scroolview_id), getString(R.string.please_check_in), getString(R.string.checkin_button_name))) {
                    break;
                }

                intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the client's number filled in; it does not
                // place the call.
                intent.setData(Uri.parse("tel:" + ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getPhone()));
                break;

            case R.id.activity_meeting_details_skip_button_id:
                if (!PermissionUtils.checkLoactionPermission(this)) {
                    PermissionUtils.openPermissionDialog(this, "Please grant location permission to continue");
                } else if (((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition() == 0) {
                    CommonFunc.commonDialog(this, getString(R.string.alert), "Please select mode of travel", false, this, findViewById(R.id.activity_meeting_details_scroolview_id));
                } else {
                    // Passing true selects distance mode, so the fix goes to CalculateTheDistance
                    // rather than to address lookup.
                    connectToGoogleApiClientAndGetTheAddress(true);
                }
                break;
        }

        if (intent != null)
            startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Modes are reloaded on every resume, and each successful load starts a new address-mode
        // location request.
        meetingDetailsPresentor.reqToGetTheMOT(this, this, findViewById(R.id.activity_meeting_details_scroolview_id));
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (meetingDetailsPresentor != null)
            meetingDetailsPresentor.onStopMvpPresentor();

        // Only pending or running tasks are cancelled; a finished task needs nothing.
        if (calculateTheDistance != null && (calculateTheDistance.getStatus() == AsyncTask.Status.RUNNING || calculateTheDistance.getStatus() == AsyncTask.Status.PENDING))
            calculateTheDistance.cancel(true);
        if (directionPresentor != null)
            directionPresentor.onStopMvpPresentor();

        if (reverseGeocodingTask != null && (reverseGeocodingTask.getStatus() == AsyncTask.Status.RUNNING || reverseGeocodingTask.getStatus() == AsyncTask.Status.PENDING))
            reverseGeocodingTask.cancel(true);

        // Also clears the distance-mode flag, so a fix that arrives after stopping is treated as
        // address mode.
        dismissProgressDialog();
    }

    @Override
    public void showProgressDialog() {
        // The dialog is configured once, with a transparent window and no cancel by back press,
        // and then reused until dismissed.
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.loaging_layout);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Clearing the flag here means a dismissal caused by any error also ends the skip flow.
        isGettingLocToCalDistanceFromCurrentPlace = false;
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void afterMOTlistDownlodeFail(String responceString, String title, boolean isNetWorkError) {
        CommonFunc.commonDialog(this, title, responceString, isNetWorkError, this, findViewById(R.id.activity_meeting_details_scroolview_id));
    }

    @Override
    public void afterMOTlistDownlodeSuccess(ArrayList<ModeOfTravelDataModel> modeOfTravelDataModels) {
        // Clearing first stops repeated resumes from appending duplicate modes; the placeholder is
        // inserted before the server entries to keep index 0 reserved.
        TempModeOfTravelDataModels.clear();
        TempModeOfTravelDataModels.add(new ModeOfTravelDataModel("Select"));
        for (int a = 0; a < modeOfTravelDataModels.size(); a++) {
            TempModeOfTravelDataModels.add(modeOfTravelDataModels.get(a));
        }

        // Names are copied in the same order as the model list, so spinner positions and list
        // indexes match.
        String TempModeOfTravel[] = new String[TempModeOfTravelDataModels.size()];
        for (int a = 0; a < TempModeOfTravel.length; a++) {
            TempModeOfTravel[a] = TempModeOfTravelDataModels.get(a).getModeOfTravel();
        }
        ((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).setItemsArray(TempModeOfTravel);
        ((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).setDefaultErrorEnabled(false);

        // Once the spinner is ready, an address-mode fix is requested; no progress dialog is shown
        // in this mode because the flag is false.
        connectToGoogleApiClientAndGetTheAddress(false);
    }

    /**
     * Performs a blocking GET with 60-second connect and read timeouts and joins the body lines
     * with no separator. Returns an empty string on a non-200 status or any exception, never null,
     * so it has to be called off the UI thread, as AsyncTaskToGetTheAddress does.
     */
    public String makeserverConnection(String requestUrl) {
        String responce = "";
        try {
            URL url = new URL(requestUrl);
            // The connection is wrapped by Firebase Performance so the request is recorded.
            HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            httpURLConnection.setReadTimeout(60000);
            httpURLConnection.setConnectTimeout(60000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setDoOutput(false);
            // A status other than 200 skips reading, leaving the empty response.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader bufferedReader = new BufferedReader(
                        new InputStreamReader(httpURLConnection.getInputStream()));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    responce = responce + line;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return responce;
    }

    @Override
    public void performStartRoute(String responceString) {
        // When the client is 500 m or more away, MeetingLocEndActivity is opened with the fix,
        // client coordinates, mode and mock flag; otherwise the presenter is called again with the
        // same arguments CalculateTheDistance used.
        if (isFarFromClient) {
            Intent iInDbModeActivity = new Intent(this, MeetingLocEndActivity.class);
            iInDbModeActivity.putExtra("LatLng", latLngMyLocTemp);
            iInDbModeActivity.putExtra("MeetingID", ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getMeetingID());
            iInDbModeActivity.putExtra("MOT", TempModeOfTravelDataModels.get(((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition()).getModeOfTravel());
            iInDbModeActivity.putExtra("ClientName", ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getFullName());
            iInDbModeActivity.putExtra("isMockLocEnabled", isMockLocEnabled);
            iInDbModeActivity.putExtra("ClientLat", ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLatitude());
            iInDbModeActivity.putExtra("ClientLng", ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLongitude());
            iInDbModeActivity.putExtra("MEETING_MODEL", getIntent().getExtras().getSerializable("MEETING_MODEL"));
            iInDbModeActivity.putExtra("MotId", TempModeOfTravelDataModels.get(((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition()).getMotId());
            startActivity(iInDbModeActivity);
        } else {
            directionPresentor.OnMapButtonClickHappened(this, latLngMyLocTemp, ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getMeetingID(), TempModeOfTravelDataModels.get(((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition()).getModeOfTravel(), ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getFullName(), isMockLocEnabled, TempModeOfTravelDataModels.get(((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition()).getMotId());
        }
    }

    @Override
    public void performStartRouteFail(String responceString, String from, boolean isNetWorkError) {
        CommonFunc.commonDialog(this, from, responceString, isNetWorkError, this, findViewById(R.id.activity_meeting_details_scroolview_id));
    }

    @Override
    public void performEndRoute(String responceString) {
        // A successful end-route result moves on to MeetingStatus with the same meeting model.
        Intent intent = new Intent(this, MeetingStatus.class);
        intent.putExtra("MEETING_MODEL", getIntent().getExtras().getSerializable("MEETING_MODEL"));
        startActivity(intent);
    }

    @Override
    public void performEndRouteFail(String responceString, String from, boolean isNetWorkError) {
        CommonFunc.commonDialog(this, from, responceString, isNetWorkError, this, findViewById(R.id.activity_meeting_details_scroolview_id));
    }

    @Override
    public void setTheButtonText(String buttonText) {
    }

    /*------------------------------for getting distance from client--------------------------------------------*/
    private void startCalculateTheDistance(Location currentLatLngLoc) {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        calculateTheDistance = new CalculateTheDistance();
        calculateTheDistance.execute(new Location[]{currentLatLngLoc});
    }

    /**
     * Measures the straight-line distance from the client's stored coordinates to a fix, then
     * classifies it as near or far and starts the route through the direction presenter.
     */
    public class CalculateTheDistance extends AsyncTask {
        private Location locationOfClient = null;

        private CalculateTheDistance() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();

            // The client location is built on the UI thread from the model's string coordinates; a
            // non-numeric value makes Double.parseDouble throw NumberFormatException.
            locationOfClient = new Location("locationCurrentOfClient");
            locationOfClient.setLatitude(Double.parseDouble(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLatitude()));
            locationOfClient.setLongitude(Double.parseDouble(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getLongitude()));
        }

        @Override
        public final Object doInBackground(Object[] locations) {
            // distanceTo returns metres as a float, boxed here as the task result.
            return locationOfClient.distanceTo(((Location[]) locations)[0]);
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            Float f = (Float) result;

            // The threshold is strict: 499.9 m counts as near and 500.0 m as far.
            if (f < 500.0F) {
                isFarFromClient = false;
            } else {
                isFarFromClient = true;
            }
            // Float division gives kilometres; for example 1234 m gives 1.234, which HALF_UP at
            // scale 1 rounds to 1.2.
            BigDecimal tempDistage = new BigDecimal(f / 1000);
            originalDistanceAmount = tempDistage.setScale(1, BigDecimal.ROUND_HALF_UP);
            // The presenter's success callback, performStartRoute, reads isFarFromClient, so it
            // must be set above before this call.
            directionPresentor.OnMapButtonClickHappened(MeetingDetails.this, latLngMyLocTemp, ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getMeetingID(), TempModeOfTravelDataModels.get(((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition()).getModeOfTravel(), ((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getFullName(), isMockLocEnabled, TempModeOfTravelDataModels.get(((LabelledSpinner) findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().getSelectedItemPosition()).getMotId());
        }
    }

    /*________________________________end___________________________________*/

    /*-----------for getting my loc---------------*/
    private void connectGoogleApiClient() {
        // A new client is built on every request. Connecting leads to the settings check, and a
        // failure drops the client and dismisses the dialog, which also ends distance mode.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        triggerLocationSettingsCheck();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Toast.makeText(MeetingDetails.this, "Google play service not responding... please refresh your mobile", Toast.LENGTH_LONG).show();
                        googleApiClient = null;
                        dismissProgressDialog();
                    }
                })
                .build();

        googleApiClient.connect();
    }

    private void connectToGoogleApiClientAndGetTheAddress(boolean isGettingLocToCalDistanceFromCurrentPlace) {
        // The mode is stored before the checks and reset on each early exit, so a failed start
        // never leaves distance mode switched on.
        this.isGettingLocToCalDistanceFromCurrentPlace = isGettingLocToCalDistanceFromCurrentPlace;

        if (NetworkUtils.checkInternetAndOpenDialog(this, this, findViewById(R.id.activity_meeting_details_scroolview_id))) {
            if (CommonFunc.isGooglePlayServicesAvailable(this)) {
                // The blocking dialog is shown only in distance mode and only if none exists yet.
                if (dialog == null && isGettingLocToCalDistanceFromCurrentPlace) {
                    showProgressDialog();
                }

                connectGoogleApiClient();
            } else {
                this.isGettingLocToCalDistanceFromCurrentPlace = false;
            }
        } else {
            this.isGettingLocToCalDistanceFromCurrentPlace = false;
        }
    }

    private void triggerLocationSettingsCheck() {
        // A default request is stored in the field because requestLastLocation reuses it, so this
        // method must run before that one.
        locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(MeetingDetails.this).checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult rethrows a failed settings check as ApiException, which the catch
                    // below turns into a prompt.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // Permission and connectivity are checked again because either may have
                    // changed since the button press; location updates start only when both hold.
                    if (PermissionUtils.checkLoactionPermission(MeetingDetails.this) && NetworkUtils.isConnected(MeetingDetails.this))
                        requestLastLocation();
                    else {
                        dismissProgressDialog();

                        // Permission is checked first, so when both fail only the permission
                        // prompt appears.
                        if (!PermissionUtils.checkLoactionPermission(MeetingDetails.this)) {
                            PermissionUtils.openPermissionDialog(MeetingDetails.this, "Please grant location permission");
                        } else {
                            NetworkUtils.checkInternetAndOpenDialog(MeetingDetails.this, MeetingDetails.this, findViewById(R.id.activity_meeting_details_scroolview_id));
                        }
                    }

                } catch (ApiException exception) {
                    dismissProgressDialog();

                    String errorMessage = "";
                    String title = "";

                    // RESOLUTION_REQUIRED opens the GPS settings through a helper, showing an
                    // error-code dialog if that throws ClassCastException;
                    // SETTINGS_CHANGE_UNAVAILABLE shows a dialog; other codes only dismiss the
                    // progress dialog above.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                NetworkUtils.openGpsSettings(MeetingDetails.this);
                            } catch (ClassCastException e) {
                                errorMessage = getString(R.string.justErrorCode) + " 86";
                                title = getString(R.string.alert);
                                CommonFunc.commonDialog(MeetingDetails.this, title, errorMessage, false, MeetingDetails.this, findViewById(R.id.activity_meeting_details_scroolview_id));
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            errorMessage = getString(R.string.justErrorCode) + " 87";
                            title = "GPS not working";
                            CommonFunc.commonDialog(MeetingDetails.this, title, errorMessage, false, MeetingDetails.this, findViewById(R.id.activity_meeting_details_scroolview_id));
                            break;

                        default:
                    }
                }
            }

        });
    }

    /**
     * Every location in a delivered batch updates the shared position and mock flag and is sent to
     * address lookup or distance measurement according to the mode flag. Updates are then removed,
     * so each request behaves as a one-shot fix.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                latLngMyLocTemp = new LatLng(location.getLatitude(), location.getLongitude());
                isMockLocEnabled = location.isFromMockProvider();

                if (!isGettingLocToCalDistanceFromCurrentPlace)
                    decodeAddressFor(new LatLng(location.getLatitude(), location.getLongitude()), "ANDROID_API");
                else
                    startCalculateTheDistance(location);

                stopLocationTracking();
            }
        }
    };

    private void requestLastLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // Requests continuous updates with the stored request; locationCallback removes them after
        // handling a fix.
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */);
    }

    /**
     * Removes the update listener and disconnects the client so no further fixes arrive until
     * connectGoogleApiClient runs again.
     */
    private void stopLocationTracking() {
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(locationCallback);

        if (googleApiClient != null && googleApiClient.isConnected())
            googleApiClient.disconnect();
    }
    /*________________________________end_______________________________________________________________*/

    /*------------------------for getting add from loc------------------------------------------*/
    private void decodeAddressFor(LatLng latLng, String apiName) {
        // The URL carries the key stored in preferences and is built on every call, but only the
        // GOOGLE_API branch sends it.
        String str_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLng.latitude + "," + latLng.longitude + "&key=" + PreferenceUtils.getGoogleAPIKey1(this);

        // Both branches start a new task only when none exists or the previous one is not running,
        // so at most one lookup of each kind runs at a time.
        if (apiName.equals("GOOGLE_API")) {
            if (asyncTaskToGetTheAddress != null) {
                if (asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING) {
                    asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                    asyncTaskToGetTheAddress.execute(new String[]{str_URL});
                }
            } else {
                asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                asyncTaskToGetTheAddress.execute(new String[]{str_URL});
            }
        } else {
            if (reverseGeocodingTask == null) {
                reverseGeocodingTask = new ReverseGeocodingTask();
                reverseGeocodingTask.execute(new LatLng[]{new LatLng(latLng.latitude, latLng.longitude)});
            } else if (reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING) {
                reverseGeocodingTask = new ReverseGeocodingTask();
                reverseGeocodingTask.execute(new LatLng[]{new LatLng(latLng.latitude, latLng.longitude)});
            }
        }
    }

    /**
     * Fetches the address from the HTTP geocoding endpoint and shows the first result's
     * formatted_address, or "NA" when there is none.
     */
    public class AsyncTaskToGetTheAddress extends AsyncTask {
        private AsyncTaskToGetTheAddress() {
        }

        @Override
        public final Object doInBackground(Object[] params) {
            return makeserverConnection(((String[]) params)[0]);
        }

        @Override
        public final void onPostExecute(Object result) {
            // makeserverConnection never returns null, so a failed request gives an empty string;
            // parsing it throws JSONException and the label keeps its old text.
            String responce = (String) result;
            dismissProgressDialog();
            JSONArray jsonArray;
            JSONObject obj;
            if (responce != null) {
                try {
                    obj = new JSONObject(responce);
                    // Only the first entry of "results" is used; an empty array shows "NA".
                    jsonArray = obj.getJSONArray("results");

                    if (jsonArray.length() > 0) {
                        String formatted_address = jsonArray.getJSONObject(0).getString("formatted_address");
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
     * Reverse-geocodes a fix with the platform Geocoder and keeps the coordinates in fields so
     * onPostExecute can retry the same point over HTTP.
     */
    public class ReverseGeocodingTask extends AsyncTask {
        public double latitude, longitude;

        private ReverseGeocodingTask() {
        }

        @Override
        public final Object doInBackground(Object[] params) {
            LatLng[] latLngs = (LatLng[]) params;
            Geocoder geocoder = new Geocoder(MeetingDetails.this);
            List<Address> addresses = null;

            latitude = latLngs[0].latitude;
            longitude = latLngs[0].longitude;

            try {
                // Call the synchronous getFromLocation() method by passing in the lat/long values.
                addresses = geocoder.getFromLocation(latLngs[0].latitude, latLngs[0].longitude, 1);
            } catch (IOException ioException) {
            }

            String addressText = "";
            // Handle case where no address was found.
            if (addresses == null || addresses.size() == 0) {
                addressText = "NA";
            } else {
                Address address = addresses.get(0);
                ArrayList<String> addressFragments = new ArrayList<String>();

                // Fetch the address lines using getAddressLine,
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }
                // All lines of the address are joined with the platform line separator, so the
                // label may span several lines.
                addressText = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            }

            return addressText;
        }

        @Override
        public final void onPostExecute(Object result) {
            String addressText = (String) result;
            dismissProgressDialog();
            System.out.println("-------aaaaaaaaaaaaaa------meeeting details----" + addressText);
            // "NA" marks a failed device lookup and triggers the HTTP fallback for the same
            // coordinates.
            if (addressText.equals("NA")) {
                decodeAddressFor(new LatLng(latitude, longitude), "GOOGLE_API");
            } else {
                ((AppCompatTextView) findViewById(R.id.activity_meeting_details_current_loc_address_id)).setText(addressText);
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }
    }
    /*______________________________end________________________________________*/
}
