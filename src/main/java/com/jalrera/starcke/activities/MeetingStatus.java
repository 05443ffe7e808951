/*
 * Lets a user record the outcome of a meeting (status, optional follow-up time and date, notes, up
 * to three photos) and submits it along with how far the user was from the client. Pressing submit
 * runs a fixed chain of steps. The presenter validates the form and calls back
 * afterMeetingStatusValidationSuccess. Then the location settings are checked, a GPS fix is taken
 * (falling back to the fused provider after 15 seconds), the distance is computed in an AsyncTask,
 * and postDataToServer hands everything to the presenter. The presenter reports through the
 * success or fail callback. The image list, progress dialog, location clients and the waiting flag
 * are shared across these steps, and onStop and onRestart pause and resume them.
 */
package com.jalrera.starcke.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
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
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalrera.starcke.R;
import com.jalrera.starcke.basicactivities.NavigationActivity;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.customwidgits.LabelledSpinner;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.model.TravelImageModel;
import com.jalrera.starcke.mvp.presentor.MeetingStatusFragPresentor;
import com.jalrera.starcke.mvp.presentorimp.MeetingStatusFragPresentorImp;
import com.jalrera.starcke.mvp.views.MeetingStatusFragView;
import com.jalrera.starcke.services.apipostservices.MeetingStatusPostService;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.ConstantUtils;
import com.jalrera.starcke.utils.ImageUtility;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

public class MeetingStatus extends SupportActivity implements View.OnClickListener,
        LabelledSpinner.OnItemChosenListener, MeetingStatusFragView {
    /**
     * Request codes for the gallery picker and the camera capture; onActivityResult uses them to
     * route each result.
     */
    private final int SELECT_FILE = 20;
    private final int REQUEST_CAMERA = 21;
    /**
     * Holds the MediaStore URI the camera writes into; it must survive from opencamera until the
     * camera result arrives, because the photo is read back from here rather than from the result
     * intent.
     */
    private Uri uriCachedBuffer = null;
    /**
     * Single shared progress dialog; showProgressDialog creates it lazily and
     * dismissProgressDialog nulls it, so each show after a dismiss builds a new one.
     */
    private Dialog dialog = null;

    private OfflineDatabase offlineDatabase = null;
    private MeetingStatusFragPresentor meetingStatusFragPresentor = null;
    /**
     * Thumbnails shown in the recycler. The list always ends with one placeholder entry whose
     * isAddImageButton is true. Picked images are added at the front, so the newest image comes
     * first and the placeholder stays last.
     */
    private LinkedList<TravelImageModel> travelImageModels = new LinkedList<>();
    private TravelImageAdapter travelImageAdapter = null;
    private Call<CommRespModel> callpostToServerAfterUserExitedTheGeoFencedRegion = null;
    /**
     * Distance between the user and the client, in kilometres rounded to one decimal place; it is
     * written in onPostExecute of the distance task and read when the submission text is built.
     */
    public BigDecimal distanceKm = new BigDecimal("0.00");
    /**
     * Built in checkForLocationSettings and reused by the timer's fused-provider fallback, so the
     * settings check must run before any location request is made.
     */
    private LocationRequest locationRequest = null;

    private LocationManager locationManager = null;

    private Location locationCurrentOfUser = null;
    private Location locationCurrentOfClient = null;

    private CalculateTheDistance calculateTheDistance = null;
    /**
     * True from the moment a fix is requested until afterLocFix runs; onRestart uses it to ask
     * again for a fix that onStop interrupted.
     */
    private boolean isWaitingForLocFix = false;

    /**
     * Timeout for the GPS-only attempt: 15000 ms total with 1000 ms ticks that do nothing. If no
     * GPS fix arrives in that time, onFinish drops the GPS listener and switches to the fused
     * location provider.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(15000, 1000) {
        @SuppressLint("MissingPermission")
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @SuppressLint("MissingPermission")
        @Override
        public void onFinish() {
            System.out.println("yyyyyyyyyyyyyyyyyyyyyy.....................");
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }

            // The fused client is created here rather than in onCreate, so mFusedLocationClient
            // stays null unless the GPS attempt timed out; stopLocationUpdates checks for null for
            // this reason.
            mFusedLocationClient = LocationServices
                    .getFusedLocationProviderClient(MeetingStatus.this);
            mFusedLocationClient.requestLocationUpdates(locationRequest,
                    locationCallback,
                    null);
        }
    };

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Each delivered location stops both update sources and is passed to afterLocFix,
            // which starts the distance calculation.
            for (Location location : locationResult.getLocations()) {
                stopLocationUpdates();
                afterLocFix(location);
            }
        }
    };

    /**
     * Nothing in this class reassigns this, so "NA" is what gets stored as the address after a
     * successful submission.
     */
    private String locationCurrentUserCompleteAddress="NA";

    /**
     * Receives the GPS fix. The first fix cancels the fallback timer before stopping updates, so
     * the fused request in onFinish is never started once GPS has answered.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            countDownTimer.cancel();
            stopLocationUpdates();
            afterLocFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout contentSupport = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.fragment_meeting_status, contentSupport);
        // Requires the launching intent to carry a MeetingModel under "MEETING_MODEL"; the title
        // reads its full name, and afterLocFix later reads the client's coordinates from the same
        // extra.
        getSupportActionBar().setTitle(((MeetingModel) getIntent().getExtras().getSerializable("MEETING_MODEL")).getFullName() + "'s meeting status");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.fragment_uplode_meet_result_submit_button).setOnClickListener(this);
        // The image list and adapter are set up before the presenter and the spinner so that the
        // recycler already has its placeholder when the screen first lays out.
        setTheInitialPlaceholderImage();
        meetingStatusFragPresentor = new MeetingStatusFragPresentorImp(this);
        setTheMeetingStatusSpinner();
        offlineDatabase = new OfflineDatabase(this);
    }

    private void setTheMeetingStatusSpinner() {
        // Spinner positions are significant: 0 is the "Select" prompt and 2 is "Follow up", which
        // onItemChosen uses to reveal the follow-up fields; the selected position itself is what
        // gets validated and sent.
        String[] items = new String[]{"Select", "Completed", "Follow up", "Cancelled"};
        ((LabelledSpinner) findViewById(R.id.fragment_meeting_status_status_spinner_id)).setItemsArray(items);
        ((LabelledSpinner) findViewById(R.id.fragment_meeting_status_status_spinner_id)).setDefaultErrorEnabled(false);
        ((LabelledSpinner) findViewById(R.id.fragment_meeting_status_status_spinner_id)).setOnItemChosenListener(this);
    }

    private void setTheInitialPlaceholderImage() {
        // Clearing first and then adding the single placeholder (null base64, null bitmap,
        // add-button flag set) establishes the one-placeholder rule the adapter and
        // postDataToServer rely on.
        travelImageModels.clear();
        travelImageModels.add(new TravelImageModel(null, null, true));
        travelImageAdapter = new TravelImageAdapter();
        ((RecyclerView) findViewById(R.id.fragment_meeting_status_add_imege_recycleview))
                .setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        ((RecyclerView) findViewById(R.id.fragment_meeting_status_add_imege_recycleview)).setAdapter(travelImageAdapter);
    }

    /**
     * Displays travelImageModels horizontally. The placeholder row shows the add icon and no
     * delete button, and tapping it starts image selection; every other row shows its bitmap and a
     * delete button.
     */
    public class TravelImageAdapter extends RecyclerView.Adapter<TravelImageAdapter.TravelImageHolder> {
        private TravelImageAdapter() {
        }

        @Override
        public int getItemCount() {
            return travelImageModels.size();
        }

        @Override
        public void onBindViewHolder(final TravelImageHolder holder, int position) {
            // The adapter position is read from the holder rather than the position parameter, so
            // the click handlers look up the row's current index after earlier deletions shift the
            // list.
            if (travelImageModels.get(holder.getAdapterPosition()).isAddImageButton()) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(MeetingStatus.this, R.drawable.ic_add_image));
            } else {
                holder.deleteButton.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap(travelImageModels.get(holder.getAdapterPosition()).getBitmap());
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (travelImageModels.get(holder.getAdapterPosition()).isAddImageButton()) {
                        // The size includes the placeholder, so up to three real images are
                        // allowed. With three images and the placeholder the size is 4, and the
                        // toast is shown instead of the picker.
                        if (travelImageModels.size() < 4) {
                            selectUploadImage();
                        } else {
                            Toast.makeText(MeetingStatus.this, "Maximum image upload limit is 3.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only real image rows can be removed this way, because the placeholder's
                    // delete button is hidden, so the placeholder is never deleted.
                    travelImageModels.remove(holder.getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public TravelImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MeetingStatus.this).inflate(R.layout.fragment_travel_image_row, parent, false);
            return new TravelImageHolder(view);
        }

        public class TravelImageHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView imageView = null;
            public AppCompatImageView deleteButton = null;

            public TravelImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.fragment_travel_image_row_imageview_id);
                deleteButton = itemView.findViewById(R.id.fragment_travel_image_row_delete_imageview);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The follow-up "from" field opens a time picker and the "to" field opens a date
            // picker; both fields exist only after the follow-up ViewStub has been inflated.
            case R.id.fragment_uplode_meet_result_followup_stub_from_date_id:
                selectTime(v.getId());
                break;
            case R.id.fragment_uplode_meet_result_followup_stub_to_date_id:
                myDatePicker(v.getId());
                break;
            case R.id.fragment_uplode_meet_result_submit_button:
                // Submission proceeds only with network available and location permission granted,
                // because a successful validation leads straight into the location and distance
                // steps.
                if (NetworkUtils.checkInternetAndOpenDialog(this, this,
                        findViewById(R.id.fragment_meeting_status_scroolview))) {
                    if (PermissionUtils.checkLoactionPermission(this)) {
                        // If a follow-up field has not been inflated, findViewById returns null
                        // and an empty string is sent instead; the presenter calls back
                        // afterMeetingStatusValidationSuccess when the inputs pass.
                        meetingStatusFragPresentor.validateMeetingStatus(this,
                                ((LabelledSpinner) findViewById(R.id.fragment_meeting_status_status_spinner_id)).getSpinner().getSelectedItemPosition(),
                                findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id) == null
                                        ? "" : ((AppCompatEditText) findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id)).getText().toString(),
                                findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id) == null
                                        ? "" : ((AppCompatEditText) findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id)).getText().toString(),
                                this, findViewById(R.id.fragment_meeting_status_scroolview));
                    } else {
                        PermissionUtils.openPermissionDialog(this, "Please grant location permission");
                    }
                }
                break;
        }
    }

    /**
     * Shows a date picker that starts on today and fills the field as dd/MM/yyyy. setMinDate is
     * applied after show, against the current time, so past days cannot be picked.
     */
    private void myDatePicker(final int viewId) {

        DateFormat df = new SimpleDateFormat("yyyy-mm-dd");
        Date d = new Date();
        String str = df.format(d);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int sYear = c.get(Calendar.YEAR);
        int sMonth = c.get(Calendar.MONTH);
        int sDay = c.get(Calendar.DATE);
        DatePickerDialog datePickerDialog = null;
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, so one is added, and single-digit parts are
                // zero-padded. For example, day 5 with month index 2 becomes "05/03/" followed by
                // the year.
                String dayStr = String.valueOf(day);
                String monthStr = String.valueOf(month + 1);
                if (day < 10) {
                    dayStr = "0" + day;
                }
                if (month + 1 < 10) {
                    monthStr = "0" + (month + 1);
                }
                ((AppCompatEditText) findViewById(viewId)).setText(dayStr + "/" + monthStr + "/" + year);
                ((AppCompatEditText) findViewById(viewId)).clearFocus();
            }
        }, sYear, sMonth, sDay);
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        datePickerDialog.show();
        datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
    }

    /**
     * Opens a 12-hour time picker preset to the current hour and minute and writes the chosen time
     * into the given field.
     */
    private void selectTime(final int viewId) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                ((AppCompatEditText) findViewById(viewId)).setText(selectedHour + " HH " + selectedMinute + " MM");
                // The picked values are joined without padding and parsed with "HH:mm", then
                // reformatted with "h:mma". For example, 14 and 5 give "14:5", which in an English
                // locale becomes "2:05PM" after upper-casing. This replaces the interim "HH MM"
                // text set just above.
                String timeStr = selectedHour + ":" + selectedMinute;
                Date dateTime = null;
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf2 = new SimpleDateFormat("h:mma");
                try {
                    dateTime = sdf1.parse(timeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                String timeStr2 = sdf2.format(dateTime).toLowerCase();

                ((AppCompatEditText) findViewById(viewId)).setText(sdf2.format(dateTime).toUpperCase());
                ((AppCompatEditText) findViewById(viewId)).setError(null);
                ((AppCompatEditText) findViewById(viewId)).clearFocus();
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    //follow up  click action
    @Override
    public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id) {
        // A ViewStub can be inflated only once; after that its id no longer resolves and the
        // inflated layout's id is used instead. Follow up (position 2) inflates the stub on first
        // use and wires both fields to this activity's onClick, or re-shows the existing layout.
        // Any other position hides the layout only if it was inflated.
        switch (position) {
            default:
                if (findViewById(R.id.fragment_uplode_meet_result_followup_viewstub) == null) {
                    findViewById(R.id.fragment_uplode_meet_result_followup_viewstub_inflateId).setVisibility(View.GONE);
                }
                break;
            case 2:
                if (findViewById(R.id.fragment_uplode_meet_result_followup_viewstub) != null) {
                    ((ViewStub) findViewById(R.id.fragment_uplode_meet_result_followup_viewstub)).inflate();
                    findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id).setOnClickListener(this);
                    findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id).setOnClickListener(this);
                } else {
                    findViewById(R.id.fragment_uplode_meet_result_followup_viewstub_inflateId).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {
    }

    @Override
    public void afterMeetingStatusValidationSuccess() {
        // The progress dialog stays up across the settings check and the location fix, and is
        // dismissed once the distance is known or when the settings check fails.
        showProgressDialog();
        checkForLocationSettings();
    }

    private void checkForLocationSettings() {
        // A LocationRequest with default settings is checked against the device's location
        // settings; setAlwaysShow forces the system's enable-location dialog to appear when a
        // change is needed.
        locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(MeetingStatus.this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(
                new OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                        try {
                            LocationSettingsResponse response = task
                                    .getResult(ApiException.class);
                            // Settings are already satisfied, so the fix is requested at once.
                            getLastLocation();
                        } catch (ApiException exception) {
                            // The dialog is dismissed for every failure code; codes other than the
                            // two handled below end the flow with no message.
                            dismissProgressDialog();
                            switch (exception.getStatusCode()) {
                                case LocationSettingsStatusCodes
                                        .RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException resolvable =
                                                (ResolvableApiException) exception;
                                        // The system shows its own dialog, and the user's answer
                                        // comes back in onActivityResult under this request code,
                                        // which either fetches a location or re-runs this check.
                                        resolvable.startResolutionForResult(
                                                MeetingStatus.this,
                                                ConstantUtils.REQUEST_CHECK_SETTINGS_IN_MEETING_STATUS_ACTIVITY);
                                    } catch (IntentSender.SendIntentException e) {
                                        CommonFunc.commonDialog(MeetingStatus.this, "GPS not working",
                                                getString(R.string.justErrorCode) + " 98", false,
                                                MeetingStatus.this,
                                                findViewById(R.id.fragment_meeting_status_scroolview));
                                    } catch (ClassCastException e) {
                                        CommonFunc.commonDialog(MeetingStatus.this, "GPS not working",
                                                getString(R.string.justErrorCode) + " 98", false,
                                                MeetingStatus.this,
                                                findViewById(R.id.fragment_meeting_status_scroolview));
                                    }
                                    break;
                                case LocationSettingsStatusCodes
                                        .SETTINGS_CHANGE_UNAVAILABLE:
                                    CommonFunc.commonDialog(MeetingStatus.this, "GPS not working",
                                            getString(R.string.justErrorCode) + " 98", false,
                                            MeetingStatus.this,
                                            findViewById(R.id.fragment_meeting_status_scroolview));
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * Arms the 15-second fallback timer before registering for GPS updates with no minimum time or
     * distance, so the first fix of any kind arrives as soon as possible. Location permission is
     * checked at submit time before this path is reached.
     */
    private void getLastLocation() {
        isWaitingForLocFix = true;
        countDownTimer.start();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    private void afterLocFix(Location location) {
        isWaitingForLocFix = false;
        locationCurrentOfUser = location;
        // The client's coordinates come from the MeetingModel extra as strings; Double.parseDouble
        // throws if they are not numeric, which would stop the submission here.
        locationCurrentOfClient = new Location("locationCurrentOfClient");
        locationCurrentOfClient.setLatitude(Double.parseDouble(((MeetingModel) getIntent()
                .getExtras().getSerializable("MEETING_MODEL")).getLatitude()));
        locationCurrentOfClient.setLongitude(Double.parseDouble(((MeetingModel) getIntent()
                .getExtras().getSerializable("MEETING_MODEL")).getLongitude()));
        calculateTheDistance();
    }

    private void calculateTheDistance() {
        calculateTheDistance = new CalculateTheDistance();
        calculateTheDistance.execute();
    }

    /**
     * Computes the straight-line distance in metres from the client's location to the user's fix
     * off the main thread, then converts it to kilometres and starts the upload.
     */
    public class CalculateTheDistance extends AsyncTask<Void, Void, Float> {
        private CalculateTheDistance() {
        }

        @Override
        public final Float doInBackground(Void... voids) {
            return locationCurrentOfClient.distanceTo(locationCurrentOfUser);
        }

        @Override
        public final void onPostExecute(Float metres) {
            super.onPostExecute(metres);
            // The dialog is dismissed only while the activity is still alive, but the upload is
            // started in either case.
            if (CommonFunc.isActivityPresent(MeetingStatus.this)) {
                dismissProgressDialog();
            }
            float f = metres / 1000;
            // Rounds kilometres to one decimal place, half up. For example, 2349.7 m gives 2.3497
            // km, which becomes 2.3.
            distanceKm = new BigDecimal(f).setScale(1, BigDecimal.ROUND_HALF_UP);
            postDataToServer();
        }
    }

    private void postDataToServer() {
        // For example, a distance of 2.3 produces "The meeting has been submitted 2.3 Kms away
        // from Client's location."
        String distanceFrmTo = "The meeting has been submitted " + distanceKm + " Kms away from Client's location.";
        String images = "";
        // A size of 1 means only the placeholder is present, so images stays empty. Otherwise the
        // placeholder is filtered out and the base64 strings are joined with commas. For example,
        // two photos give "b1,b2", newest first, because new images are added at the front.
        if (travelImageModels.size() > 1) {
            ArrayList<TravelImageModel> travelImageModelsToUpdate = new ArrayList<>();
            for (int i = 0; i < travelImageModels.size(); i++) {
                if (!travelImageModels.get(i).isAddImageButton()) {
                    travelImageModelsToUpdate.add(travelImageModels.get(i));
                }
            }
            for (int i = 0; i < travelImageModelsToUpdate.size(); i++) {
                if (travelImageModelsToUpdate.size() == 1 || images.isEmpty()) {
                    images = travelImageModelsToUpdate.get(i).get_b64String();
                } else {
                    images = images + "," + travelImageModelsToUpdate.get(i).get_b64String();
                }
            }
        }
        // Sends the spinner position, follow-up fields (empty if never inflated), joined images,
        // notes and distance text; the presenter answers through the success or fail callback
        // below.
        meetingStatusFragPresentor.reqToUpdateTheMeetingStatusToTheServer(MeetingStatus.this,
                ((LabelledSpinner) findViewById(R.id.fragment_meeting_status_status_spinner_id)).getSpinner().getSelectedItemPosition(),
                findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id) == null
                        ? "" : ((AppCompatEditText) findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id)).getText().toString(),
                findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id) == null
                        ? "" : ((AppCompatEditText) findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id)).getText().toString(),
                images,
                ((AppCompatEditText) findViewById(R.id.fragment_uplode_meet_result_notes_id)).getText().toString(),
                distanceFrmTo,
                MeetingStatus.this, findViewById(R.id.fragment_meeting_status_scroolview));
    }

    @Override
    public void showProgressDialog() {
        // Creating the dialog only when none exists and showing it only if hidden makes repeated
        // calls harmless, which matters because several paths call this back to back.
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
        // Nulling the reference after dismissing lets the next showProgressDialog start fresh and
        // makes repeated dismissals harmless.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    @Override
    public void afterMeetingStatusAndexpenceUpdatedToServerIsSuccess(String message) {
        // Sends the geofence broadcast with the start flag set to false, then starts
        // MeetingStatusPostService.
        Intent intent = new Intent("GEO_FENCE_BROADCAST_ACTION");
        intent.putExtra("IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE", false);
        sendBroadcast(intent);

        intent = new Intent(MeetingStatus.this, MeetingStatusPostService.class);
        intent.setFlags(Service.START_STICKY);
        startService(intent);

        // The last submitted position is saved to preferences and then to the offline table, which
        // is cleared first so it holds one row. The toast, navigation home and finishAffinity
        // happen only when the preference write reports success. This relies on
        // locationCurrentOfUser having been set by afterLocFix before the upload.
        if (PreferenceUtils.addLastSubmitedAddress(String.valueOf(locationCurrentOfUser.getLatitude()),
                String.valueOf(locationCurrentOfUser.getLongitude()),
                locationCurrentUserCompleteAddress, this)) {
            offlineDatabase.deleteAllLastLoc();
            offlineDatabase.insertLastLocValue(locationCurrentUserCompleteAddress,
                    String.valueOf(locationCurrentOfUser.getLatitude()),
                    String.valueOf(locationCurrentOfUser.getLongitude()));
            Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            startActivity(new Intent(MeetingStatus.this, NavigationActivity.class));
            finishAffinity();
        }
    }

    @Override
    public void afterMeetingStatusAndexpenceUpdatedToServerIsFail(String errorMessage, String title, boolean isCancleable) {
        CommonFunc.commonDialog(this, title, errorMessage, isCancleable, MeetingStatus.this,
                findViewById(R.id.fragment_meeting_status_scroolview));
    }

    private void openGalary() {
        // Lets the user pick any image through a chooser; the result's data URI is read in
        // onSelectFromGalleryResult.
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), SELECT_FILE);
    }

    private void opencamera() {
        // Inserts an empty MediaStore image entry to obtain a URI for the camera to write into.
        // The description holds the current time in seconds, and the URI is kept in
        // uriCachedBuffer for the result.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        uriCachedBuffer = getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCachedBuffer);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void selectUploadImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MeetingStatus.this);
        builder.setTitle("Upload Pictures Option");
        builder.setMessage("How do you want to set your picture?");
        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Each choice checks its own permissions first: gallery needs storage, and camera
                // needs both camera and storage. Otherwise a permission prompt is opened instead
                // of the picker.
                if (PermissionUtils.checkStoragePermission(MeetingStatus.this)) {
                    openGalary();
                } else {
                    PermissionUtils.openPermissionDialog(MeetingStatus.this, "Please grant Storage Permission");
                }
            }
        });
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PermissionUtils.checkCameraPermissionAndStoragePermission(MeetingStatus.this)) {
                    opencamera();
                } else {
                    PermissionUtils.openPermissionDialog(MeetingStatus.this, "Please grant Camera and Storage Permission");
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the progress dialog is shown for image results as well. It is dismissed in
        // addattachmentImageToLinkedList or in onLoadFailed once Glide finishes.
        if (resultCode == Activity.RESULT_OK) {
            showProgressDialog();
            if (requestCode == SELECT_FILE)
                onSelectFromGalleryResult(data);
            if (requestCode == REQUEST_CAMERA)
                onCaptureImageResult(data);
            if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_IN_MEETING_STATUS_ACTIVITY) {
                showProgressDialog();
                getLastLocation();
            }
        } else {
            // If the user declines the location-settings dialog, the check is run again, so the
            // submission keeps prompting until location is enabled or the screen is left.
            if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_IN_MEETING_STATUS_ACTIVITY) {
                showProgressDialog();
                checkForLocationSettings();
                Toast.makeText(this, "Please grant gps access", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void onCaptureImageResult(Intent data) {
        // The camera wrote the photo to uriCachedBuffer, so the returned intent is ignored.
        loadImageFromUri(uriCachedBuffer);
    }

    private Bitmap uriToBitmap(Uri imageUri) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }
    private void loadImageFromUri(Uri imageUri) {
        // Glide decodes the URI off the main thread and delivers a bitmap, which is scaled by
        // ImageUtility.getResizedBitmap with a maximum of 400 before it is stored.
        Glide.with(this)
                .asBitmap()
                .load(imageUri)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int maxSize = 400;
                        if (resource != null) {
                            Bitmap resizedBitmap = ImageUtility.getResizedBitmap(resource, maxSize);
                            addattachmentImageToLinkedList(resizedBitmap);
                        }

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * The base64 form sent to the server and the bitmap shown in the recycler are stored together.
     * Adding at the front keeps the placeholder last, and the progress dialog opened in
     * onActivityResult is dismissed here.
     */
    private void addattachmentImageToLinkedList(Bitmap bm) {
        String base64 = ImageUtility.convertImageToBase64(bm, MeetingStatus.this);
        travelImageModels.addFirst(new TravelImageModel(base64, bm, false));
        travelImageAdapter.notifyDataSetChanged();
        dismissProgressDialog();
    }

    private void openCamera() {
        uriCachedBuffer = null;
        uriCachedBuffer = ImageUtility.saveImageInCachaFolder
                ("" + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()), MeetingStatus.this);

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriCachedBuffer);
        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        // The picked image's content URI goes through the same Glide path as camera photos.
        Uri imgUri = data.getData();
        loadImageFromUri(imgUri);
    }
    /**
     * Removes both update sources if they exist, so it can be called from either listener or from
     * onStop without knowing which source was active.
     */
    private void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Tear-down order: the presenter is stopped, the timer and location updates are cancelled,
        // then any pending call and the distance task, and finally the dialog is dismissed. None
        // of these steps resets isWaitingForLocFix.
        if (meetingStatusFragPresentor != null) {
            meetingStatusFragPresentor.onStopMvpPresentor();
        }
        // A fix still awaited is asked for again in onRestart.
        countDownTimer.cancel();
        stopLocationUpdates();
        if (callpostToServerAfterUserExitedTheGeoFencedRegion != null) {
            callpostToServerAfterUserExitedTheGeoFencedRegion.cancel();
        }
        // The task is cancelled only while pending or running; once it has finished, onPostExecute
        // has already started the upload.
        if (calculateTheDistance != null && (calculateTheDistance.getStatus() == AsyncTask.Status.RUNNING ||
                calculateTheDistance.getStatus() == AsyncTask.Status.PENDING)) {
            calculateTheDistance.cancel(true);
        }
        dismissProgressDialog();
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Only a fix that was still awaited when the activity stopped is requested again; an image
        // pick or finished submission does not restart anything.
        if (isWaitingForLocFix) {
            showProgressDialog();
            getLastLocation();
        }
    }
}
