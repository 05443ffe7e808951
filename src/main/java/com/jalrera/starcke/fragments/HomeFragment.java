/*
 * Drives the home screen: the check-in/check-out button, the My Visit location capture and the
 * first-run download of reference data. A check-in or check-out tap passes a pending-sync check, a
 * confirmation and a location-settings check, after which StartServiceAsyncTask starts the
 * matching background service and relabels the button, and later taps read that label as the
 * current state. A My Visit tap runs the same settings check and takes a GPS fix, switching to the
 * fused provider after 15 seconds. It reverse-geocodes the fix on the device, then through the web
 * geocoding API if that yields "NA", and asks the presenter for the mode-of-travel list, whose
 * arrival opens MyVisitFragment. The fields lat, lng, latestAddress and isMockLocEnabled carry the
 * latest fix between these asynchronous steps, and onResume starts DownloadDataService when local
 * mode-of-travel or purpose data is empty and listens for its completion broadcast.
 */
package com.jalrera.starcke.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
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
import com.jalrera.starcke.activities.SyncActivity;
import com.jalrera.starcke.basicactivities.NavigationActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.ModeOfTravelDataModel;
import com.jalrera.starcke.model.dbModels.OfflineDirectVisitModel;
import com.jalrera.starcke.mvp.presentor.DirectVisitPresentor;
import com.jalrera.starcke.mvp.presentor.MeetingDetailsPresentor;
import com.jalrera.starcke.mvp.presentorimp.DirectVisitPresentorImp;
import com.jalrera.starcke.mvp.presentorimp.MeetingDetailsPresentorImp;
import com.jalrera.starcke.mvp.views.BaseView;
import com.jalrera.starcke.mvp.views.DirectVisitView;
import com.jalrera.starcke.mvp.views.MeetingDetailsView;
import com.jalrera.starcke.services.apipostservices.DownloadDataService;
import com.jalrera.starcke.services.apipostservices.PostCheckInServices;
import com.jalrera.starcke.services.apipostservices.PostCheckOutServices;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.ConstantUtils;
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

public class HomeFragment extends Fragment implements BaseView, View.OnClickListener, MeetingDetailsView, DirectVisitView {

    /**
     * Root view inflated in onCreateView; every button-label read or write and every scroll view
     * handed to CommonFunc.commonDialog goes through it, so those methods must not run before
     * onCreateView.
     */
    private View viewFragment = null;
    /**
     * ProgressDialog used only while DownloadDataService runs on API 24 and above; it is separate
     * from dialogProgress and is closed only by dismissclientprogress.
     */
    private ProgressDialog thedialog = null;
    private MeetingDetailsPresentor meetingDetailsPresentor = null;
    private DirectVisitPresentor directVisitPresentor = null;
    public AppCompatTextView textViewNoOfMeetings = null;
    private OfflineDirectVisitModel offlineDirectVisitModel = null;
    /**
     * Latest fix and its address, overwritten by each location callback and geocode result and
     * later sent to MyVisitFragment and saved on a direct-visit success; onResume feeds lat and
     * lng to Double.parseDouble, so they must stay numeric strings.
     */
    private String lat = "0.0", lng = "0.0", latestAddress = "NA";

    private OfflineDatabase offlineDatabase = null;
    private ArrayList<ModeOfTravelDataModel> TempModeOfTravelDataModels = new ArrayList<>();
    /**
     * The "mark this place as visited" prompt; it is closed through dismissDialogOfMyVisit, which
     * dismissProgressDialog, setAddressToViews and the GPS-settings result handler all call.
     */
    private AlertDialog alertDialogForMyVisit = null;
    /**
     * Copied from Location.isFromMockProvider of the latest fix and passed to MyVisitFragment as
     * the string "true" or "false".
     */
    private boolean isMockLocEnabled = false;
    private StartServiceAsyncTask startServiceAsyncTask = null;
    private ReverseGeocodingTask reverseGeocodingTask = null;
    /**
     * Shared loading dialog; null means none has been built or the last one was dismissed, and
     * connectToGoogleApiClientAndGetTheAddress starts a location flow only while it is null.
     */
    private Dialog dialogProgress = null;
    /**
     * Built fresh by checkForLocationSettings and reused by the fused-provider request, so the
     * settings check must run before any fallback to the fused provider.
     */
    private LocationRequest locationRequest = null;
    private FusedLocationProviderClient mFusedLocationClient = null;
    private AsyncTaskToGetTheAddress asyncTaskToGetTheAddress = null;

    private LocationManager locationManager = null;
    /**
     * GPS listener registered by getTheLocationFromLocationManager; only onLocationChanged does
     * any work, and it unregisters itself after the first fix.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stores the fix, cancels the 15-second fallback timer so the fused provider is not
            // also started, removes this listener so later fixes are ignored, then starts the
            // on-device address lookup.
            lat = String.valueOf(location.getLatitude());
            lng = String.valueOf(location.getLongitude());
            countDownTimer.cancel();
            stopLocationManagerLisner();
            isMockLocEnabled = location.isFromMockProvider();
            decodeAddress(new LatLng(location.getLatitude(), location.getLongitude()), "ANDROID_API");
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    // Falls back to the fused location provider when GPS gives no fix within 15 seconds
    private CountDownTimer countDownTimer = new CountDownTimer(15000, 1000) {
        // Ticks are ignored; only the timeout in onFinish matters.
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        @SuppressLint("MissingPermission")
        public void onFinish() {
            // On timeout the GPS listener is removed before the fused provider is asked, so the
            // two sources do not both deliver fixes into the same fields.
            stopLocationManagerLisner();
            getLastLocationFromGoogleApiClient();
        }
    };

    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // A batch can hold several locations; each one overwrites lat and lng, but
            // decodeAddress skips a new lookup while a device lookup is still running, so usually
            // only the first is geocoded.
            for (Location location : locationResult.getLocations()) {
                lat = String.valueOf(location.getLatitude());
                lng = String.valueOf(location.getLongitude());
                isMockLocEnabled = location.isFromMockProvider();
                decodeAddress(new LatLng(location.getLatitude(), location.getLongitude()), "ANDROID_API");
                StopGoogleLocationLisner();
            }
        }
    };

    /**
     * Picks the lookup by source: "GOOGLE_API" runs the web request through
     * AsyncTaskToGetTheAddress, and any other value runs the device Geocoder. The URL is built
     * every time with the key from PreferenceUtils even when it goes unused. At most one task of
     * each kind runs: a call made while one is RUNNING is dropped, not queued. For example, two
     * fixes arriving close together start only one device lookup.
     */
    private void decodeAddress(LatLng latLng, String source) {
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLng.latitude + "," + latLng.longitude + "&key=" + PreferenceUtils.getGoogleAPIKey1(getActivity());
        if (source.equals("GOOGLE_API")) {
            if (asyncTaskToGetTheAddress != null) {
                if (asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING) {
                    asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                    asyncTaskToGetTheAddress.execute(url);
                }
            } else {
                asyncTaskToGetTheAddress = new AsyncTaskToGetTheAddress();
                asyncTaskToGetTheAddress.execute(url);
            }
        } else {
            // An AsyncTask instance can execute only once, so a finished task is replaced with a
            // new one rather than reused.
            if (reverseGeocodingTask == null) {
                reverseGeocodingTask = new ReverseGeocodingTask();
                reverseGeocodingTask.execute(new LatLng(latLng.latitude, latLng.longitude));
            } else {
                if (reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING) {
                    reverseGeocodingTask = new ReverseGeocodingTask();
                    reverseGeocodingTask.execute(new LatLng(latLng.latitude, latLng.longitude));
                }
            }
        }
    }

    /**
     * Requests continuous updates from the fused provider using locationRequest; the null looper
     * delivers callbacks on the calling thread's looper. Any exception, for example a missing
     * permission, is only printed, and no fix then arrives.
     */
    private void getLastLocationFromGoogleApiClient() {
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            mFusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    null /* Looper */);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    private void getTheLocationFromLocationManager() {
        // The timer starts before the GPS request so that the 15-second fallback is armed even if
        // the request call is slow to return.
        countDownTimer.start();
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Zero minimum time and distance deliver every GPS update; the listener removes itself
            // after the first one.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        } catch (Exception e) {
            // If the GPS request throws, for example when the provider is absent, the timer is
            // cancelled and the fused provider is asked at once instead of after 15 seconds.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            getLastLocationFromGoogleApiClient();
        }
    }

    /**
     * Called from the listener, the timer and onStop, so it can run more than once per flow;
     * locationManager stays null until the first GPS request.
     */
    private void stopLocationManagerLisner() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Called after each fused result and from onStop; mFusedLocationClient is null until the first
     * fallback request.
     */
    private void StopGoogleLocationLisner() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    private boolean isBroadcastRegistred = false;
    /**
     * Result of DownloadDataService: both progress dialogs are closed first, whatever the flags
     * say. When all three flags are true an alert is shown. When client and mode-of-travel are
     * true but purpose is false, a toast appears and SyncActivity opens; for example client=true,
     * purpose=false, mot=true takes that path. Any other combination only closes the dialogs.
     */
    public BroadcastReceiver dataDownloadReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            dismissProgressDialog();
            dismissclientprogress();
            if (intent.getAction().equals("DATA_DOWNLOAD_LISNER_BROADCAST_NAME")) {
                if (intent.getBooleanExtra("DATA_DOWNLOAD_LISNER_BROADCAST_isClientListDownloaded", false) &&
                        intent.getBooleanExtra("DATA_DOWNLOAD_LISNER_BROADCAST_isPurposeListDownloaded", false) &&
                        intent.getBooleanExtra("DATA_DOWNLOAD_LISNER_BROADCAST_isMotListDownloaded", false)) {
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Clients list downloaded", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
                } else if (intent.getBooleanExtra("DATA_DOWNLOAD_LISNER_BROADCAST_isClientListDownloaded", false) &&
                        intent.getBooleanExtra("DATA_DOWNLOAD_LISNER_BROADCAST_isMotListDownloaded", false)) {
                    Toast.makeText(getActivity(), "Client list download was interrupted", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), SyncActivity.class));
                }
            }
        }
    };

    /**
     * The flag is set only after registration succeeds, so unregisterbroadcast skips the
     * unregister call when registering threw.
     */
    private void registerBroadCastStuff() {
        try {
            getActivity().registerReceiver(dataDownloadReceiver, new IntentFilter("DATA_DOWNLOAD_LISNER_BROADCAST_NAME"));
            isBroadcastRegistred = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is reset after the attempt, so a later onResume can register the receiver again.
     */
    private void unregisterbroadcast() {
        try {
            if (isBroadcastRegistred)
                getActivity().unregisterReceiver(dataDownloadReceiver);
            isBroadcastRegistred = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles the outcome of the location-settings resolution dialog; the result code comes first
     * and the request code second. On RESULT_OK the request code picks the flow: check-in/out
     * reruns the service check, and My Visit closes the prompt and starts GPS. On RESULT_CANCELED
     * the settings check is repeated for the same flow, so the resolution dialog is offered again
     * along with a toast. Any other result shows the error toast.
     */
    public void OnGpsRequestResponseForHomeFragment(int resultCode, int requestCode) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_HOME_FRAGMENT_AT_THE_TIME_OF_CHECK_IN_OUT) {
                showProgressDialog();
                callServiceRunningClass();
            } else if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_HOME_FRAGMENT_AT_THE_TIME_OF_MY_VISIT) {
                dismissDialogOfMyVisit();
                showProgressDialog();
                reqForLocToCheckIn();
            } else {
                dismissDialogOfMyVisit();
                dismissProgressDialog();
            }
        } else {
            dismissProgressDialog();
            if (resultCode == Activity.RESULT_CANCELED) {
                if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_HOME_FRAGMENT_AT_THE_TIME_OF_CHECK_IN_OUT) {
                    checkForLocationSettings(true);
                } else if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_HOME_FRAGMENT_AT_THE_TIME_OF_MY_VISIT) {
                    checkForLocationSettings(false);
                }
                Toast.makeText(getActivity(), "Please grant Gps access by clicking OK in the shown dialog", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), "Device gps is not responding.. Please refresh your device.. Error code 92", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the dialog lazily, does nothing if it is already showing, and does nothing when the
     * fragment has no activity; setCancelable(false) means the user cannot close it with back.
     */
    @Override
    public void showProgressDialog() {
        if (getActivity() != null) {
            if (dialogProgress == null) {
                dialogProgress = new Dialog(getActivity());
                dialogProgress.setCancelable(false);
                dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogProgress.setContentView(R.layout.loaging_layout);
            } else if (dialogProgress.isShowing()) {
                return;
            }
            dialogProgress.show();
        }
    }

    /**
     * Hides dialogProgress without clearing the field, so the busy guard in
     * connectToGoogleApiClientAndGetTheAddress still sees it until dismissProgressDialog runs. A
     * new ProgressDialog is created on each call and replaces the reference in thedialog.
     */
    public void showclientprogress() {
        if (dialogProgress != null) {
            if (dialogProgress.isShowing())
                dialogProgress.dismiss();
        }
        thedialog = new ProgressDialog(getActivity());
        thedialog.setMessage("Downloading Data..");
        thedialog.setCancelable(false);
        thedialog.getWindow().setGravity(Gravity.CENTER);
        thedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        thedialog.setContentView(R.layout.loaging_layout);

        thedialog.show();
    }

    private void dismissDialogOfMyVisit() {
        if (alertDialogForMyVisit != null && alertDialogForMyVisit.isShowing()) {
            alertDialogForMyVisit.dismiss();
        }
    }

    /**
     * Also closes the My Visit prompt. Setting the field to null makes the next showProgressDialog
     * build a fresh dialog and lets a new location flow start.
     */
    @Override
    public void dismissProgressDialog() {
        dismissDialogOfMyVisit();
        if (dialogProgress != null) {
            if (dialogProgress.isShowing()) {
                dialogProgress.dismiss();
            }
            dialogProgress = null;
        }
    }

    public void dismissclientprogress() {
        if (thedialog != null) {
            if (thedialog.isShowing())
                thedialog.dismiss();
        }
    }

    /**
     * These view callbacks, down to afterPeriodicDataSendingSyncRequestFail, have empty bodies, so
     * those presenter results cause no change in this fragment.
     */
    @Override
    public void afterAddingNewClientSuccess(String msg) {
    }

    @Override
    public void afterAddingNewClientFail(String msg, String buttonname, boolean dismiss) {
    }

    @Override
    public void afterCheckInSuccess(String msg) {
    }

    @Override
    public void afterCheckInFail(String msg, String buttonname, boolean dismiss) {
    }

    @Override
    public void afterCheckOutSuccess(String msg) {
    }

    @Override
    public void afterCheckOutFail(String msg, String buttonname, boolean dismiss) {
    }

    @Override
    public void afterPeriodicDataSendingStopedSuccess() {
    }

    @Override
    public void afterPeriodicDataSendingStopedFail() {
    }

    @Override
    public void afterPeriodicDataSendingSyncRequestSuccess() {
    }

    @Override
    public void afterPeriodicDataSendingSyncRequestFail() {
    }

    /**
     * The local copy changes only when PreferenceUtils accepts the last submitted point. The
     * stored last location is deleted and then reinserted with the current fix, replacing it
     * instead of adding a row. If the preference call returns false, no dialog is shown.
     */
    @Override
    public void afterDirectVisitSaveSuccess(String message) {
        if (PreferenceUtils.addLastSubmitedAddress(lat, lng, latestAddress, getActivity())) {
            offlineDatabase.deleteAllLastLoc();
            offlineDatabase.insertLastLocValue(latestAddress, lat, lng);
            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), message, false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
        }
    }

    @Override
    public void afterDirectVisitSaveFail(String message, String dialogTitle, boolean isInternetError) {
        CommonFunc.commonDialog(getActivity(), dialogTitle, message, isInternetError, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
    }

    /**
     * Final step of the My Visit flow: setAddressToViews asked the presenter for this list, and it
     * now opens MyVisitFragment with the fix and address collected earlier.
     */
    @Override
    public void afterMOTlistDownlodeSuccess(ArrayList<ModeOfTravelDataModel> modeOfTravelList) {
        dismissProgressDialog();
        OpenDialogToGetMyVisitRemark(modeOfTravelList);
    }

    @Override
    public void afterMOTlistDownlodeFail(String message, String dialogTitle, boolean isInternetError) {
        CommonFunc.commonDialog(getActivity(), dialogTitle, message, isInternetError, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
    }

    /**
     * Dispatches the three buttons wired in onCreateView; other ids fall through with no action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_home_check_in_out:
                checkIsCheckingInRunning();
                break;

            case R.id.fragment_my_visit_button_id:
                // My Visit needs a manual check-in, and that check-in must be from today. Each
                // helper gets the message and button label for its failed case, and a false result
                // ends the click here.
                if (!PreferenceUtils.getIsUserCheckedInManually(getActivity(), true, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview), getString(R.string.please_check_in), getString(R.string.checkin_button_name)))
                    return;

                if (!PreferenceUtils.isCheckInDataMatchTodayDate(getActivity(), null, true, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview),
                        getString(R.string.previous_day_not_check_out_message), getString(R.string.checkout_button_name)))
                    return;

                OnMyVisitButtonClick();
                break;

            case R.id.fragment_home_view_button_id:
                ((NavigationActivity) getActivity()).navigation.setSelectedItemId(R.id.navigation_meeting);
                break;
        }
    }

    /**
     * The positive button gets a null listener in the builder and a view click listener in onShow,
     * which keeps the dialog open after OK. It then reads "Searching for GPS..." with both buttons
     * hidden until setAddressToViews or dismissProgressDialog closes it.
     */
    private void OnMyVisitButtonClick() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Do you want to mark this place as visited ?");
        builder.setPositiveButton("ok", null);
        builder.setNegativeButton("cancel", null);
        alertDialogForMyVisit = builder.create();
        alertDialogForMyVisit.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the button only once the dialog is shown, so the listener is
                // attached in onShow.
                Button b = alertDialogForMyVisit.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        alertDialogForMyVisit.setMessage("Searching for GPS...");
                        alertDialogForMyVisit.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
                        alertDialogForMyVisit.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
                        getCurrentLoc();

                    }
                });

            }
        });
        alertDialogForMyVisit.show();

    }

    /**
     * Passes the fix to MyVisitFragment as strings under fixed keys, which that fragment must read
     * under the same names; the tag is that of a fragment not yet added.
     */
    private void OpenDialogToGetMyVisitRemark(ArrayList<ModeOfTravelDataModel> modeOfTravelList) {
        MyVisitFragment fragobj = new MyVisitFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("ModeOfTravelData", modeOfTravelList);
        bundle.putString("CurrentVisitAddress", latestAddress);
        bundle.putString("MockLocation", String.valueOf(isMockLocEnabled));
        bundle.putString("ClientLatitude", lat);
        bundle.putString("ClientLongitude", lng);
        fragobj.setArguments(bundle);
        fragobj.show(getActivity().getSupportFragmentManager(), fragobj.getTag());
    }

    /**
     * The presenters and offlineDatabase are created here, so the presenter callbacks and the
     * sync-count checks depend on onCreateView having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_home, container, false);
        viewFragment.findViewById(R.id.fragment_home_check_in_out).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_home_view_button_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_my_visit_button_id).setOnClickListener(this);
        textViewNoOfMeetings = viewFragment.findViewById(R.id.fragment_home_no_of_meet_today);
        offlineDatabase = new OfflineDatabase(getActivity());
        meetingDetailsPresentor = new MeetingDetailsPresentorImp(HomeFragment.this);
        directVisitPresentor = new DirectVisitPresentorImp(HomeFragment.this);
        return viewFragment;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        try {
            setTheButtonTextDefaultText(false, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The device lookup that onStop cancelled runs again for the same fix.
        if (reverseGeocodingTask != null && reverseGeocodingTask.isCancelled()) {
            // A cancelled task can still report RUNNING while its doInBackground returns, which
            // would make decodeAddress skip; clearing the field forces a new task for the stored
            // lat and lng.
            reverseGeocodingTask = null;
            decodeAddress(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), "ANDROID_API");
        }

        if (CommonFunc.isServiceRunningOfDataDownload(getActivity())) {
            if (!isBroadcastRegistred) {
                registerBroadCastStuff();
            }
            showProgressDialog();
            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Please don't interrupt", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
        } else if ((new OfflineDatabase(getActivity()).getMotFromDBCount() == 0 || new OfflineDatabase(getActivity()).getPurposesFromDBCount() == 0)) {
            if (NetworkUtils.isConnected(getActivity())) {

                // API 24 and above get the ProgressDialog from showclientprogress; older versions
                // get the shared loading dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    showclientprogress();

                } else {
                    showProgressDialog();
                }
                Intent downloadDataIntent = new Intent(getActivity(), DownloadDataService.class);
                downloadDataIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().startService(downloadDataIntent);
                registerBroadCastStuff();
            }
        }

    }

    @Override
    public void onStop() {
        // Stops the timer and both location sources so that no fix arrives while stopped. A
        // running device or web lookup is cancelled, which skips its onPostExecute; onResume runs
        // a cancelled device lookup again. dismissProgressDialog also closes the My Visit prompt.
        super.onStop();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        StopGoogleLocationLisner();
        stopLocationManagerLisner();
        unregisterbroadcast();
        if (asyncTaskToGetTheAddress != null && asyncTaskToGetTheAddress.getStatus() == AsyncTask.Status.RUNNING) {
            asyncTaskToGetTheAddress.cancel(true);
        }
        if (reverseGeocodingTask != null && reverseGeocodingTask.getStatus() == AsyncTask.Status.RUNNING) {
            reverseGeocodingTask.cancel(true);
        }
        try {
            // Kept in its own try so that a failure here still lets dismissProgressDialog run.
            CommonFunc.closeUpdateDialogConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismissProgressDialog();
    }

    /**
     * The confirmation text follows the current label, "Check-In" or "Check-Out", the only labels
     * with which checkIsCheckingInRunning calls this. Yes proceeds only with location permission,
     * entering the check-in/out flow; otherwise the permission dialog opens.
     */
    private void alertCheckInOuTDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String textBtnTv = ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).getText().toString();
        switch (textBtnTv) {
            case "Check-In":
                builder.setMessage("Do you want to check-in ?");
                break;
            case "Check-Out":
                builder.setMessage("Do you want to check-out ?");
                break;
            default:
                break;
        }

        builder.setCancelable(true);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (PermissionUtils.checkLoactionPermission(getActivity())) {
                    connectToGoogleApiClientAndGetTheAddress(true);
                } else {
                    PermissionUtils.openPermissionDialog(getActivity(), "Please grant location permission");
                }

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Decides on a background thread whether a check-in or check-out service is already running,
     * with check-in taking precedence, and acts on the answer on the main thread.
     */
    public class StartServiceAsyncTask extends AsyncTask<Void, Void, String> {
        private StartServiceAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(Void... params) {
            String checkInCheckOutStatus = null;
            if (CommonFunc.isServiceRunningForCheckInAndOut(getActivity(), true)) {
                checkInCheckOutStatus = "Check-In";
            } else if (CommonFunc.isServiceRunningForCheckInAndOut(getActivity(), false)) {
                checkInCheckOutStatus = "Check-Out";
            }
            return checkInCheckOutStatus;
        }

        @Override
        protected void onPostExecute(String checkInCheckOutStatus) {
            super.onPostExecute(checkInCheckOutStatus);
            dismissProgressDialog();
            // With neither service running, the manual check-in flag picks the service to start:
            // not checked in starts PostCheckInServices and records "cin", while checked in starts
            // PostCheckOutServices and records "cout". The button label changes to the matching
            // in-progress text, which later taps read as the state.
            if (checkInCheckOutStatus == null) {
                if (!PreferenceUtils.getIsUserCheckedInManually(getActivity(), false, null, null, null, null)) {
                    Intent postCheckInServicesIntent = new Intent(getActivity(), PostCheckInServices.class);
                    getActivity().startService(postCheckInServicesIntent);
                    ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Checking-In...");
                    PreferenceUtils.setCheckInOutServiceRunning(getActivity(), true, "cin");
                } else {
                    Intent postCheckOutServicesIntent = new Intent(getActivity(), PostCheckOutServices.class);
                    getActivity().startService(postCheckOutServicesIntent);
                    ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Checking-Out...");
                    PreferenceUtils.setCheckInOutServiceRunning(getActivity(), true, "cout");
                }
            } else if (checkInCheckOutStatus.equals("Check-In")) {
                CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Check-in under process please wait..", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
            } else if (checkInCheckOutStatus.equals("Check-Out")) {
                CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Check-out under process please wait..", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
            } else {
                Toast.makeText(getActivity(), "Open app again", Toast.LENGTH_SHORT).show();
                System.exit(0);
            }

        }
    }

    /**
     * Every call ends with a new task executing. A RUNNING or PENDING task is cancelled first, and
     * a cancelled AsyncTask does not get onPostExecute, so only the newest task can start a
     * service.
     */
    private void callServiceRunningClass() {
        if (startServiceAsyncTask == null) {
            startServiceAsyncTask = new StartServiceAsyncTask();
            startServiceAsyncTask.execute();
        } else {
            if (startServiceAsyncTask.getStatus() == AsyncTask.Status.RUNNING || startServiceAsyncTask.getStatus() == AsyncTask.Status.PENDING) {
                startServiceAsyncTask.cancel(true);
                startServiceAsyncTask = new StartServiceAsyncTask();
                startServiceAsyncTask.execute();
            } else {
                startServiceAsyncTask = new StartServiceAsyncTask();
                startServiceAsyncTask.execute();
            }
        }
    }

    /**
     * Checks that device settings satisfy a default LocationRequest, stored for the fused
     * fallback, and setAlwaysShow asks for the settings dialog to be shown. On success the flag
     * picks the next step: true runs the service check, false starts GPS for My Visit. On failure
     * the loading dialog is closed first. RESOLUTION_REQUIRED opens the system dialog with the
     * request code that OnGpsRequestResponseForHomeFragment checks for this flow.
     * SETTINGS_CHANGE_UNAVAILABLE shows error code 87, and any other status code does nothing
     * further.
     */
    private void checkForLocationSettings(final boolean isCheckIn) {
        locationRequest = new LocationRequest();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        Task<LocationSettingsResponse> task =
                LocationServices.getSettingsClient(getActivity())
                        .checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    if (isCheckIn) {
                        callServiceRunningClass();
                    } else {
                        reqForLocToCheckIn();
                    }
                } catch (ApiException exception) {
                    dismissProgressDialog();
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Both a failed launch and a failed cast lead to the same dialog
                                // with error code 98.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                if (isCheckIn) {
                                    resolvable.startResolutionForResult(getActivity(), ConstantUtils.REQUEST_CHECK_SETTINGS_HOME_FRAGMENT_AT_THE_TIME_OF_CHECK_IN_OUT);
                                } else
                                    resolvable.startResolutionForResult(getActivity(), ConstantUtils.REQUEST_CHECK_SETTINGS_HOME_FRAGMENT_AT_THE_TIME_OF_MY_VISIT);

                            } catch (IntentSender.SendIntentException e) {
                                CommonFunc.commonDialog(getActivity(), "GPS not working.. Please refresh your device", getString(R.string.justErrorCode) + " 98", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
                            } catch (ClassCastException e) {
                                CommonFunc.commonDialog(getActivity(), "GPS not working.. Please refresh your device", getString(R.string.justErrorCode) + " 98", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            CommonFunc.commonDialog(getActivity(), "GPS not working.. Please refresh your device", getString(R.string.justErrorCode) + " 87", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
                            break;
                    }
                }
            }
        });


    }

    /**
     * Sets the button label, optionally showing a dialog. When the preference says a check-in/out
     * service is running, the live service state wins: check-in running shows "Checking-In...",
     * check-out running shows "Checking-Out...", and if neither runs the manual check-in flag
     * picks "Check-Out" or "Check-In". Without that preference the manual flag decides directly.
     * For example, preference set, no service running and a manual check-in yield "Check-Out".
     */
    public void setTheButtonTextDefaultText(boolean showDialog, String custDialogText) {
        if (PreferenceUtils.isCheckInOutServiceRunning(getActivity())) {
            if (CommonFunc.isServiceRunningForCheckInAndOut(getActivity(), true)) {
                ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Checking-In...");
                if (showDialog)
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Checking-in in process...", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
            } else if (CommonFunc.isServiceRunningForCheckInAndOut(getActivity(), false)) {
                ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Checking-Out...");
                if (showDialog)
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Checking-out in process...", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
            } else {
                if (PreferenceUtils.getIsUserCheckedInManually(getActivity(), false, null, null, null, null)) {
                    ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Check-Out");
                    if (showDialog) {
                        if (custDialogText != null)
                            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), custDialogText, false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
                        else
                            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Successfully checked-in", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
                    }
                } else {
                    ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Check-In");
                    // In this branch the fixed "Successfully checked-out" text is shown even when
                    // custDialogText is given.
                    if (showDialog) {
                        CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Successfully checked-out", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
                    }
                }
            }
        } else if (PreferenceUtils.getIsUserCheckedInManually(getActivity(), false, null, null, null, null)) {
            ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Check-Out");
            if (showDialog) {
                if (custDialogText != null)
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), custDialogText, false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
                else
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Successfully checked-in", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
            }
        } else {
            ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Check-In");
            if (showDialog) {
                CommonFunc.commonDialog(getActivity(), getString(R.string.alert), custDialogText != null ? custDialogText : "Successfully checked-out", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
            }
        }
    }

    /**
     * The button label is treated as the state. An in-progress label only shows a wait dialog.
     * "Check-In" or "Check-Out" first requires that no offline rows await sync; for example, a
     * visit count of 2 shows the sync toast and opens SyncActivity instead of the confirmation.
     * Any other label does nothing.
     */
    private void checkIsCheckingInRunning() {
        if ((((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).getText().toString().equals("Checking-In...") || ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).getText().toString().equals("Checking-Out..."))) {
            switch (((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).getText().toString()) {
                case "Checking-In...":
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Checking-in in process... please wait..", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
                    break;
                case "Checking-Out...":
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Checking-out in process... please wait..", false, ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));
                    break;

            }
        } else {
            if (((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).getText().toString().equals("Check-Out")) {
                if (offlineDatabase.getUserLocCount() > 0 || offlineDatabase.getVisitCountNo() > 0 || offlineDatabase.getCheckInCountFromDb() > 0 || offlineDatabase.getCheckOutCountFromDb() > 0) {
                    Toast.makeText(getActivity(), "Please sync the data before checkout", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), SyncActivity.class));
                } else {
                    alertCheckInOuTDialog();
                }

            } else if (((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).getText().toString().equals("Check-In")) {
                if (offlineDatabase.getUserLocCount() > 0 || offlineDatabase.getVisitCountNo() > 0 || offlineDatabase.getCheckInCountFromDb() > 0 || offlineDatabase.getCheckOutCountFromDb() > 0) {
                    Toast.makeText(getActivity(), "Please sync the data before checkin", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getActivity(), SyncActivity.class));
                } else {
                    alertCheckInOuTDialog();
                }
            }
        }
    }

    /**
     * Changes only the label, not preferences or services; isAdded keeps it from touching the view
     * when the fragment is not attached.
     */
    public void performCheckOut() {
        if (isAdded())
            ((AppCompatButton) viewFragment.findViewById(R.id.fragment_home_check_in_out)).setText("Check-In");
    }

    /**
     * Blocking GET with 60-second connect and read timeouts, wrapped for Firebase Performance
     * monitoring, so it must run off the main thread. The body is returned only for HTTP 200; any
     * other status or an exception returns the empty string, for example "" for a 403.
     */
    public String makeserverConnection(String url) {

        String response = "";
        HttpURLConnection conn;
        try {

            conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoOutput(false);

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                String line;

                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators; JSON still parses because the dropped
                    // newlines were only whitespace.
                    response += line;
                }
                reader.close();

            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;

    }

    /**
     * Web fallback for the address: the response's first "results" entry supplies
     * formatted_address. An empty results array gives "NA". An empty or malformed body throws
     * JSONException, which only closes the progress dialog, so no mode-of-travel request follows.
     */
    public class AsyncTaskToGetTheAddress extends AsyncTask<String, Object, Object> {
        private AsyncTaskToGetTheAddress() {
        }

        @Override
        protected Object doInBackground(String... args) {
            return makeserverConnection(args[0]);

        }

        @Override
        protected void onPostExecute(Object result) {

            String strAddr;
            String s = (String) result;
            System.out.println("hhhhhhhhhhhhhh-------s----------" + s);
            if (s != null) {
                JSONObject obj = null;
                try {

                    obj = new JSONObject(s);
                    JSONArray resultArray = obj.getJSONArray("results");
                    if (resultArray.length() > 0) {
                        JSONObject jresults = resultArray.getJSONObject(0);
                        strAddr = jresults.getString("formatted_address");
                        setAddressToViews(strAddr);
                    } else {
                        dismissProgressDialog();
                        setAddressToViews("NA");
                    }

                } catch (JSONException e) {
                    dismissProgressDialog();
                    e.printStackTrace();
                }

            } else {
                dismissProgressDialog();
                setAddressToViews("NA");
            }

        }
    }

    /**
     * Starts a location flow only when Play services are available and no loading dialog exists;
     * while dialogProgress is set, repeated taps are ignored. The flag picks check-in/out (true)
     * or My Visit (false) after the settings check.
     */
    private void connectToGoogleApiClientAndGetTheAddress(boolean isCheckInFlow) {
        if (CommonFunc.isGooglePlayServicesAvailable(getActivity())) {
            if (dialogProgress == null) {
                showProgressDialog();
                checkForLocationSettings(isCheckInFlow);

            }
        }
    }

    /**
     * Entry point for the My Visit GPS fix, used after a passing settings check and after the
     * settings dialog returns OK for that flow.
     */
    private void reqForLocToCheckIn() {
        getTheLocationFromLocationManager();
    }

    /**
     * Device reverse geocoding. latitude and longitude are kept on the task so onPostExecute can
     * pass the same point to the web fallback.
     */
    public class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {

        public double latitude;
        public double longitude;

        private ReverseGeocodingTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(LatLng... params) {
            Geocoder geocoder = new Geocoder(getActivity());
            latitude = params[0].latitude;
            longitude = params[0].longitude;

            List<Address> addresses = null;
            String addressText = "NA";

            try {
                // Asks for one result; an IOException leaves addresses null, so the text stays
                // "NA".
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException ignored) {
            }

            if (addresses != null && addresses.size() != 0) {


                Address address = addresses.get(0);
                ArrayList<String> addressFragments = new ArrayList<String>();

                // getMaxAddressLineIndex returns the highest index, hence the inclusive bound;
                // when it returns -1 no lines are added and the joined text is "", which is passed
                // on as an address rather than "NA".
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }

                addressText = TextUtils.join(System.getProperty("line.separator"), addressFragments);
            }

            return addressText;
        }

        @Override
        protected void onPostExecute(String formatted_address) {
            // The loading dialog closes before either path, so the web fallback runs with no
            // progress dialog showing.
            dismissProgressDialog();
            System.out.println("-------aaaaaaaaaaaaaa------checkin/out----" + formatted_address);
            if (formatted_address.equals("NA")) {
                // Device geocoder found nothing, try the web geocoding API
                decodeAddress(new LatLng(latitude, longitude), "GOOGLE_API");
            } else {
                setAddressToViews(formatted_address);

            }
        }
    }


    /**
     * Stores the address, closes the My Visit prompt and the loading dialog, and asks the
     * presenter for the mode-of-travel list; the answer returns through
     * afterMOTlistDownlodeSuccess or afterMOTlistDownlodeFail.
     */
    public void setAddressToViews(String address) {
        dismissDialogOfMyVisit();
        latestAddress = address;
        dismissProgressDialog();
        meetingDetailsPresentor.reqToGetTheMOT(getActivity(), ((AppCompatActivity) getActivity()), viewFragment.findViewById(R.id.fragment_home_scroolview));

    }

    /**
     * Runs from the OK button of the My Visit prompt; with location permission it enters the My
     * Visit flow, otherwise the permission dialog opens and the prompt stays on "Searching for
     * GPS...".
     */
    private void getCurrentLoc() {
        if (PermissionUtils.checkLoactionPermission(getActivity())) {
            connectToGoogleApiClientAndGetTheAddress(false);
        } else
            PermissionUtils.openPermissionDialog(getActivity(), "Please grant location permission");

    }
}
