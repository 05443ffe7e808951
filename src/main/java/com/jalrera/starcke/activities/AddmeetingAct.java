/*
 * Lets the user schedule a meeting with a client and, through a dialog, register a new client
 * first. Picking a client, a purpose, a date and a time fills the form through result activities
 * and pickers. The submit button then runs check-in, validation and network gates and posts the
 * meeting with Retrofit. The add-client dialog's location can come from a place picker or from the
 * current position. The position path is a settings check, then fused location updates, then
 * device reverse geocoding, with the web geocoding API as a fallback, and the result lands in
 * setLocationText. The methods share lat, lng, customerDataModel, purposeList and both dialogs,
 * and onStop cancels every call, task and location update that is still pending.
 */
package com.jalrera.starcke.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jalrera.starcke.R;
import com.jalrera.starcke.activitysforresults.ClientNameActForRes;
import com.jalrera.starcke.activitysforresults.NearbyClients;
import com.jalrera.starcke.activitysforresults.PurposeAddActForRes;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CommRespModel;
import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.model.dbModels.PurposeList;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.ConstantUtils;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddmeetingAct extends SupportActivity implements View.OnClickListener {

    /**
     * Request codes for the phone contact picker. onActivityResult uses them to write the picked
     * number into either the mobile or the landline field of the add-client dialog.
     */
    private static final int SELECT_MOBILE_CONTACT = 14;
    private static final int SELECT_LANDLINE_CONTACT = 15;

    /**
     * Request codes that let onActivityResult tell a client-selection result from a
     * purpose-selection result.
     */
    private final int REQ_CODE_TO_GET_THE_ClIENT_DATA = 11;
    private final int REQ_CODE_TO_GET_THE_PURPOSE_DATA = 12;

    /**
     * dialogProgress is created lazily by showProgressDialog and reset to null by
     * dismissProgressDialog, and connectToGoogleApiClientAndGetTheAddress reads that null as "no
     * lookup in progress". dialogAddClient points at the most recently built add-client dialog,
     * whose views several callbacks write into.
     */
    private Dialog dialogProgress = null, dialogAddClient = null;
    /**
     * JSON-shaped copy of the last request's fields. It is passed to CommonExceptionHandler when
     * the server rejects the request or the call fails.
     */
    private String Data = null;


    /**
     * Kept as fields only so that onStop can cancel requests that are still in flight.
     */
    private Call<CommRespModel> CallpostAddTheNewClient = null, CallpostScheduleMeeting = null;
    /**
     * Coordinates of the client being added, kept as strings. They are written by the place-picker
     * result and by the location callback and sent by postNewClientTOServer. If neither source
     * runs, the request carries "0.0".
     */
    private String lat = "0.0", lng = "0.0";
    /**
     * The selected client. sendScheduledMeetToServer takes the meeting's latitude and longitude
     * from it, so it must be set from the intent extra or a picker result before submitting.
     */
    private CustomerDataModel customerDataModel = null;
    /**
     * The purpose chosen in PurposeAddActForRes. Its ID is sent with the meeting.
     */
    private PurposeList purposeList = null;

    /**
     * Request code used when launching PlacePickMap from the add-client dialog's location field.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 111;

    /**
     * Kept so decodeAddress can skip starting a second device-geocoding task while one runs, and
     * so onStop can cancel it.
     */
    private AddmeetingAct.ReverseGeocodingTask reverseGeocodingTask = null;

    /**
     * Built in checkForLocationSettings and reused by getLastLocation. The settings check must
     * therefore run before updates are requested.
     */
    private LocationRequest locationRequest = null;
    private FusedLocationProviderClient mFusedLocationClient = null;
    private LocationCallback locationCallback;
    /**
     * Web-geocoding task handle, tracked for the same single-run and cancel purposes as
     * reverseGeocodingTask.
     */
    private AddmeetingAct.AsyncTaskToGetTheAddress asyncTaskToGetTheAddress = null;

    /**
     * The callback is created in the constructor so the same instance can be passed to both
     * requestLocationUpdates and removeLocationUpdates.
     */
    public AddmeetingAct() {
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Each delivered fix overwrites lat and lng, starts device reverse geocoding, and
                // removes the location updates. After the first delivery the lookup therefore does
                // not repeat.
                for (Location location : locationResult.getLocations()) {
                    lat = String.valueOf(location.getLatitude());
                    lng = String.valueOf(location.getLongitude());
                    decodeAddress(new LatLng(location.getLatitude(), location.getLongitude()), "ANDROID_API");
                    stopLocationUpdates();
                }
            }
        };
    }

    /**
     * Reverse-geocodes one coordinate with the platform Geocoder on a background thread. It
     * returns the address lines joined into one string, or "NA" when nothing is found, and
     * onPostExecute turns "NA" into a web-API lookup.
     */
    public class ReverseGeocodingTask extends AsyncTask {

        /**
         * Saved in doInBackground so that onPostExecute can pass the same coordinate to the
         * fallback lookup.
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

            // decodeAddress always executes this task with a one-element LatLng array, so only
            // index 0 is read.
            LatLng[] params = (LatLng[]) objects;

            Geocoder geocoder;
            List<Address> addresses = null;
            geocoder = new Geocoder(AddmeetingAct.this);

            latitude = params[0].latitude;
            longitude = params[0].longitude;

            // An IOException, for example when the geocoder backend is unreachable, leaves
            // addresses null. The result is then "NA" and the web fallback runs.
            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
            }

            String addressText;

            if (addresses != null && addresses.size() != 0) {
                Address address = addresses.get(0);

                ArrayList addressFragments = new ArrayList();

                // getMaxAddressLineIndex is inclusive, hence <=. When it is -1 the loop adds
                // nothing and the joined text is an empty string rather than "NA", so no fallback
                // happens.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    addressFragments.add(address.getAddressLine(i));
                }

                // Lines are joined with the platform line separator. Two lines "A" and "B" become
                // "A", a newline, then "B" in a single string.
                addressText = TextUtils.join(System.getProperty("line.separator"), addressFragments);

            } else {
                addressText = "NA";
            }

            return addressText;
        }

        @Override
        public final void onPostExecute(Object o) {

            String result = (String) o;
            // The progress dialog shown by connectToGoogleApiClientAndGetTheAddress is closed
            // here. A fallback lookup then runs without one.
            dismissProgressDialog();
            System.out.println("--------aaaaaaaaaa--addmeeting--clint-dialog-------" + result);
            if (result.equals("NA")) {
                // The device geocoder found nothing, so fall back to the web geocoding API
                decodeAddress(new LatLng(latitude, longitude), "GOOGLE_API");
            } else {
                // setLocationText decides whether this goes into the add-client dialog or the main
                // form.
                setLocationText(result);
            }}}

    /**
     * Runs the web geocoding request off the main thread via makeserverConnection. On the main
     * thread it then takes formatted_address from the first element of "results", writing "NA"
     * when there is none.
     */
    public class AsyncTaskToGetTheAddress extends AsyncTask {

        private AsyncTaskToGetTheAddress() {
        }

        @Override
        public final Object doInBackground(Object[] params) {
            String urlString = (String) params[0];
            // makeserverConnection returns an empty string, not null, when the request fails or
            // the status is not 200.
            return makeserverConnection(urlString);
        }

        @Override
        public final void onPostExecute(Object o) {

            String result = (String) o;
            dismissProgressDialog();

            System.out.println("------sssssssssss---aa---" + result);

            // Because failures arrive as an empty string, that case reaches the JSON parse below
            // and ends in the catch, leaving the location field unchanged.
            if (result != null) {

                try {

                    // A missing "results" array or "formatted_address" key throws JSONException,
                    // which is caught and printed.
                    JSONObject jsObject = new JSONObject(result);
                    JSONArray jsArray = jsObject.getJSONArray("results");

                    // An empty "results" array means the coordinate could not be resolved, so "NA"
                    // is shown.
                    if (jsArray.length() > 0) {

                        JSONObject jsArrayObject = jsArray.getJSONObject(0);
                        String address = jsArrayObject.getString("formatted_address");

                        if (address != null && !address.isEmpty()) {
                            setLocationText(address);
                        } else {
                            setLocationText("NA");
                        }
                    } else {
                        setLocationText("NA");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                setLocationText("NA");
            }
        }}

    /**
     * Builds the form inside the container provided by SupportActivity and routes every tappable
     * field to onClick. When a MeetingModel extra is present, it prefills the client fields from
     * it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // content_support, toolbar and the support action bar come from SupportActivity. This
        // screen's layout is inflated into that container instead of being set with
        // setContentView.
        RelativeLayout contentView = findViewById(R.id.content_support);
        getLayoutInflater().inflate(R.layout.activity_addmeeting, contentView);
        // The title shown is whatever action string the launching Intent carried.
        getSupportActionBar().setTitle(getIntent().getAction());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // These views, including the text fields, share the single onClick handler, so tapping a
        // field opens a picker rather than relying on typing.
        findViewById(R.id.activity_add_meeting_button_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_add_customer_id).setOnClickListener(this);

        findViewById(R.id.activity_add_meeting_mobile_no_edittext_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_location_edittext_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_date_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_time_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_purpose_id).setOnClickListener(this);
        findViewById(R.id.activity_add_meeting_customer_name_edittext_id).setOnClickListener(this);


        // A meeting passed in is turned into a CustomerDataModel. sendScheduledMeetToServer then
        // has coordinates even though the user never opened the client picker.
        if (getIntent().getSerializableExtra("meetingModel") != null) {

            MeetingModel meetingModel = (MeetingModel) getIntent().getSerializableExtra("meetingModel");

            customerDataModel = new CustomerDataModel();
            customerDataModel.setCustomerName(meetingModel.getFullName());
            customerDataModel.setMobile(meetingModel.getPhone());
            customerDataModel.setLocation(meetingModel.getLocation());
            customerDataModel.setLongitude(meetingModel.getLongitude());
            customerDataModel.setLatitude(meetingModel.getLatitude());

            ((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).setText(meetingModel.getFullName());
            ((AppCompatEditText) findViewById(R.id.activity_add_meeting_mobile_no_edittext_id)).setText(meetingModel.getPhone());
            ((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).setText(meetingModel.getLocation());

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            // The client name is chosen from ClientNameActForRes, and the picked model comes back
            // through onActivityResult with REQ_CODE_TO_GET_THE_ClIENT_DATA.
            case R.id.activity_add_meeting_customer_name_edittext_id:
                startActivityForResult(new Intent(AddmeetingAct.this, ClientNameActForRes.class), REQ_CODE_TO_GET_THE_ClIENT_DATA);
                break;

            // Mobile and location fields are only filled from the selected client, so tapping them
            // just explains that.
            case R.id.activity_add_meeting_mobile_no_edittext_id:
                Toast.makeText(AddmeetingAct.this, "Mobile no will get auto-filled based on client name selected", Toast.LENGTH_SHORT).show();
                break;

            case R.id.activity_add_meeting_location_edittext_id:
                Toast.makeText(AddmeetingAct.this, "Location will get auto-filled based on client name selected", Toast.LENGTH_SHORT).show();
                break;

            case R.id.activity_add_meeting_add_customer_id:
                openAddCustomerDialog();
                break;

            // Date and time pickers receive the tapped view's ID and write the formatted value
            // back into that view.
            case R.id.activity_add_meeting_date_id:
                selectDate(v.getId());
                break;

            case R.id.activity_add_meeting_time_id:
                selectTime(v.getId());
                break;

            case R.id.activity_add_meeting_purpose_id:
                startActivityForResult(new Intent(AddmeetingAct.this, PurposeAddActForRes.class), REQ_CODE_TO_GET_THE_PURPOSE_DATA);
                break;

            // Four gates run in order: manual check-in done, check-in belonging to today, all
            // fields filled, internet available. Each helper receives the scroll view and message
            // strings to show its own prompt, and the request is sent only if every gate returns
            // true.
            case R.id.activity_add_meeting_button_id:


                if (PreferenceUtils.getIsUserCheckedInManually(this, true, this, findViewById(R.id.activity_add_meeting_scroll_view), getString(R.string.please_check_in), getString(R.string.checkin_button_name))) {

                    if (PreferenceUtils.isCheckInDataMatchTodayDate(this, null, true, this, findViewById(R.id.activity_add_meeting_scroll_view), getString(R.string.previous_day_not_check_out_message), getString(R.string.checkout_button_name))) {

                        if (validateAll()) {

                            if (NetworkUtils.checkInternetAndOpenDialog(this, this, findViewById(R.id.activity_add_meeting_scroll_view))) {
                                sendScheduledMeetToServer();
                            }

                        }
                    }
                }

                break;
        }

    }

    /**
     * Checks the form fields in display order and stops at the first empty one. Empty mobile or
     * location errors are put on the client-name layout and focus moves there, because those
     * fields are filled only by picking a client. Date and time errors do not move focus.
     */
    private boolean validateAll() {

        if (((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).getText().toString().isEmpty()) {

            ((TextInputLayout) findViewById(R.id.activity_add_meeting_customer_name_input_id)).setError("Please enter client name");
            findViewById(R.id.activity_add_meeting_customer_name_edittext_id).requestFocus();
            return false;

        } else if (((AppCompatEditText) findViewById(R.id.activity_add_meeting_mobile_no_edittext_id)).getText().toString().isEmpty()) {

            ((TextInputLayout) findViewById(R.id.activity_add_meeting_customer_name_input_id)).setError("Please enter client name / phone no will get auto-fill");
            findViewById(R.id.activity_add_meeting_customer_name_edittext_id).requestFocus();
            return false;

        } else if (((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).getText().toString().isEmpty()) {

            ((TextInputLayout) findViewById(R.id.activity_add_meeting_customer_name_input_id)).setError("Please enter client name / location will get auto-fill");
            findViewById(R.id.activity_add_meeting_customer_name_edittext_id).requestFocus();
            return false;

        } else if (((AppCompatEditText) findViewById(R.id.activity_add_meeting_purpose_id)).getText().toString().isEmpty()) {

            ((TextInputLayout) findViewById(R.id.activity_add_meeting_purpose_inputlayout_id)).setError("Please enter meeting purpose");
            findViewById(R.id.activity_add_meeting_purpose_id).requestFocus();
            return false;

        } else if (((AppCompatEditText) findViewById(R.id.activity_add_meeting_date_id)).getText().toString().isEmpty()) {

            ((TextInputLayout) findViewById(R.id.activity_add_meeting_date_inputlayout_id)).setError("Please enter meeting date");
            return false;

        } else if (((AppCompatEditText) findViewById(R.id.activity_add_meeting_time_id)).getText().toString().isEmpty()) {

            ((TextInputLayout) findViewById(R.id.activity_add_meeting_time_inputlayout_id)).setError("Please enter meeting time");
            return false;

        }

        return true;

    }

    /**
     * Several independent if blocks handle the request codes. Each block checks its own code, and
     * most also check the result code.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // The place-picker result writes into dialogAddClient, which is non-null here because the
        // picker is only launched from that dialog.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {


            if (resultCode == RESULT_OK) {



                // Missing coordinate extras default to 0.0. A missing address extra becomes the
                // text "null" through String.valueOf.
                final double latitude = data.getDoubleExtra("SELECT_LOCATION_LATITUDE", 0.0);
                final double longitude = data.getDoubleExtra("SELECT_LOCATION_LONGITUDE", 0.0);
                final String address = String.valueOf(data.getStringExtra("PLACE_PICKER_ADDRESS"));

                ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText(address);

                // These coordinates replace any earlier value from the location callback, so the
                // last source to report wins when the client is posted.
                this.lat = String.valueOf(latitude);
                this.lng = String.valueOf(longitude);

                if (((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_inputlayout_id)).isErrorEnabled()) {
                    ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_inputlayout_id)).setErrorEnabled(false);
                }

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
            }
        }


        // When the picker answers with the "NearbyClients" extra, NearbyClients is opened under
        // the same request code so its choice comes back through this block. Otherwise the picked
        // model is read from "cust_model".
        if (requestCode == REQ_CODE_TO_GET_THE_ClIENT_DATA && resultCode == RESULT_OK) {

            if (!data.hasExtra("NearbyClients")) {

                customerDataModel = data.getParcelableExtra("cust_model");
                ((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).setText("" + customerDataModel.getCustomerName());
                ((AppCompatEditText) findViewById(R.id.activity_add_meeting_mobile_no_edittext_id)).setText("" + customerDataModel.getMobile());
                ((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).setText("" + customerDataModel.getLocation());

                ((TextInputLayout) findViewById(R.id.activity_add_meeting_customer_name_input_id)).setErrorEnabled(false);
                ((TextInputLayout) findViewById(R.id.activity_add_meeting_mobile_no_inputlayout_id)).setErrorEnabled(false);
                ((TextInputLayout) findViewById(R.id.activity_add_meeting_location_inputlayout_id)).setErrorEnabled(false);


            } else {
                startActivityForResult(new Intent(this, NearbyClients.class), REQ_CODE_TO_GET_THE_ClIENT_DATA);
            }


        }

        // The purpose model is stored for its ID, and only its text is shown in the form.
        if (requestCode == REQ_CODE_TO_GET_THE_PURPOSE_DATA && resultCode == RESULT_OK) {
            purposeList = data.getParcelableExtra("purs_model");
            ((AppCompatEditText) findViewById(R.id.activity_add_meeting_purpose_id)).setText("" + purposeList.getPurpose());
            ((TextInputLayout) findViewById(R.id.activity_add_meeting_purpose_inputlayout_id)).setErrorEnabled(false);
        }

        // Result of the system dialog raised by checkForLocationSettings. Acceptance continues
        // with location updates using the locationRequest built there, and refusal shows an alert.
        if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_ADDMEETING) {

            if (resultCode == RESULT_OK) {
                getLastLocation();
            } else {
                CommonFunc.commonDialog(this, getString(R.string.alert), "Please grant GPS access", false, this, findViewById(R.id.activity_add_meeting_scroll_view));

            }
        }


        // The picked contact's Uri is queried for its phone number column, and every "+91"
        // occurrence is removed before the number goes into the dialog's mobile field. Any
        // exception, such as one from a missing result Intent, is caught and printed.
        if (requestCode == SELECT_MOBILE_CONTACT) {
            try {

                Uri contactData = data.getData();
                Cursor c = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

                if (c != null && c.moveToNext()) {
                    String mobileno = c.getString(0);
                    mobileno = mobileno.replace("+91", "");
                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setText(mobileno);


                }
                // The cursor is closed whether or not a row was read.
                if (c != null)
                    c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same lookup as the mobile branch, but the landline number is kept exactly as stored.
        if (requestCode == SELECT_LANDLINE_CONTACT) {
            try {

                Uri contactData = data.getData();
                Cursor c = getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

                if (c != null && c.moveToNext()) {
                    String landlineNo = c.getString(0);

                    ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_landline_no_id)).setText(landlineNo);


                }
                if (c != null)
                    c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Creates the dialog only when none exists and shows it once. It is not cancelable, so the
     * user cannot close it while a request or lookup is running.
     */
    public void showProgressDialog() {

        if (dialogProgress == null) {
            dialogProgress = new Dialog(this);
            dialogProgress.setCancelable(false);

            Window window = dialogProgress.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogProgress.setContentView(R.layout.loaging_layout);
        }

        if (!dialogProgress.isShowing()) {
            dialogProgress.show();
        }

    }

    /**
     * Dismissing also nulls the field. The next showProgressDialog then builds a fresh dialog, and
     * connectToGoogleApiClientAndGetTheAddress sees that no lookup is in progress.
     */
    public void dismissProgressDialog() {
        if (dialogProgress != null) {
            if (dialogProgress.isShowing()) {
                dialogProgress.dismiss();
            }

            dialogProgress = null;
        }
    }

    /**
     * Builds a new add-client dialog on every call and replaces the dialogAddClient reference.
     * Picker results, location results and the submit callback all read their views from that
     * latest instance.
     */
    private void openAddCustomerDialog() {

        dialogAddClient = new Dialog(this, R.style.CustomDialog);

        dialogAddClient.setTitle("Add Client");
        dialogAddClient.setCancelable(true);
        dialogAddClient.setContentView(R.layout.add_client_dialog);

        // Current-location fill is available only with location permission; otherwise the
        // permission prompt is opened.
        dialogAddClient.findViewById(R.id.add_client_dialog_customer_auto_loc_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (PermissionUtils.checkLoactionPermission(AddmeetingAct.this)) {
                    connectToGoogleApiClientAndGetTheAddress();
                } else {
                    PermissionUtils.openPermissionDialog(AddmeetingAct.this, "Please grant location permission");
                }
            }
        });

        // Both contact buttons share openContacts and differ only by request code, which decides
        // the target field in onActivityResult.
        dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_contact_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openContacts(SELECT_MOBILE_CONTACT);
            }
        });

        dialogAddClient.findViewById(R.id.add_client_dialog_customer_landline_contact_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContacts(SELECT_LANDLINE_CONTACT);
            }
        });


        // Validates in order: name, contact person, mobile present, mobile at least 10 characters,
        // location. Only the first failure gets an error. The length counts spaces, since spaces
        // are stripped only when the request is built, so "98765 4321" passes with 10 characters.
        dialogAddClient.findViewById(R.id.add_client_dialog_add_customer_button_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).getText().toString().isEmpty()) {

                    ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_inputlayout_id)).setError("Please enter client name!");

                } else if (((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_contact_person_name_id)).getText().toString().isEmpty()) {

                    ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_contact_person_name_inputlayout_id)).setError("Please enter contact person name!");

                } else if (((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString().isEmpty()) {

                    ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_inputlayout_id)).setError("Please enter mobile no!");

                } else if (((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString().length() < 10) {

                    ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_inputlayout_id)).setError("Please enter valid mobile no!");


                } else if (((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString().isEmpty()) {

                    ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_inputlayout_id)).setError("Please enter location");


                } else {

                    // The client is posted only after every field check passes and the network
                    // check succeeds.
                    if (NetworkUtils.checkInternetAndOpenDialog(AddmeetingAct.this, AddmeetingAct.this, findViewById(R.id.activity_add_meeting_scroll_view))) {
                        postNewClientTOServer();
                    }

                }

            }
        });


        // Tapping the location field opens PlacePickMap with the stored maps key. The pick returns
        // through PLACE_AUTOCOMPLETE_REQUEST_CODE, and a launch failure shows an alert instead.
        dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(AddmeetingAct.this, PlacePickMap.class);
                    intent.putExtra("GOOGLE_MAPS_KEY", PreferenceUtils.getGoogleAPIKey1(AddmeetingAct.this));
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

                } catch (Exception e) {
                    CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.alert), "Google play service is not available", false, AddmeetingAct.this, findViewById(R.id.activity_add_meeting_scroll_view));
                }
            }
        });


        ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).addTextChangedListener(new TextWatcher() {
            // The error on this field is cleared as soon as the user starts editing. The other two
            // watchers follow the same pattern.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_inputlayout_id)).isErrorEnabled()) {
                    ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_inputlayout_id)).setErrorEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_contact_person_name_id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_contact_person_name_inputlayout_id)).isErrorEnabled()) {
                    ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_contact_person_name_inputlayout_id)).setErrorEnabled(false);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_inputlayout_id)).isErrorEnabled()) {
                    ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_inputlayout_id)).setErrorEnabled(false);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialogAddClient.show();
    }

    /**
     * The picker is restricted to phone-number rows, so the returned Uri points at a row whose
     * NUMBER column onActivityResult can read directly.
     */
    private void openContacts(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, requestCode);
    }


    /**
     * Sends the dialog's values as a new client, using lat and lng from whichever location source
     * reported last. On success it saves the client locally and reopens the client picker.
     */
    private void postNewClientTOServer() {
        showProgressDialog();

        System.out.println("oooooooooooooooo-----------1---------" + ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).getText().toString());
        System.out.println("oooooooooooooooo-----------2---------" + ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString());
        System.out.println("oooooooooooooooo-----------3---------" + ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString());
        System.out.println("oooooooooooooooo-----------4---------" + PreferenceUtils.getUserIdFromThePreference(this));
        System.out.println("oooooooooooooooo-----------5---------" + ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_contact_person_name_id)).getText().toString());
        System.out.println("oooooooooooooooo------------6--------" + lat);
        System.out.println("oooooooooooooooo------------7--------" + lng);

        // Spaces are removed from both phone numbers. In the location, each backslash is doubled
        // and double quotes are dropped, so He said "hi"\x is sent as He said hi\\x. Status is
        // always "1".
        CallpostAddTheNewClient = ApiUtils.getAPIService("https://accounts.fieldservice.example/app/api/user/PostAddClients/").postAddTheNewClient(((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).getText().toString(), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString().replace(" ", ""), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_landline_no_id)).getText().toString().replace(" ", ""), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString().replace("\\", "\\\\").replace("\"", ""), "1", PreferenceUtils.getUserIdFromThePreference(this), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_contact_person_name_id)).getText().toString(), lat, lng);
        // This JSON copy exists only for error reporting. Unlike the request, it keeps the
        // location text unescaped.
        Data = String.format("{\"FullName\":\"%s\",\"Phone\":\"%s\",\"Contact\":\"%s\",\"Location\":\"%s\",\"Status\":\"%s\",\"UserId\":\"%s\",\"ContactPerson\":\"%s\",\"Latitude\":\"%s\",\"Longitude\":\"%s\"}", ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).getText().toString(),
                ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString().replace(" ", ""),
                ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_landline_no_id)).getText().toString().replace(" ", ""),
                ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString(), "1", PreferenceUtils.getUserIdFromThePreference(this),
                ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_contact_person_name_id)).getText().toString(), lat, lng);


        // Retrofit runs the call in the background and delivers these callbacks on the main
        // thread, so views are touched directly.
        CallpostAddTheNewClient.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {

                dismissProgressDialog();

                CommonExceptionHandler commonExceptionHandler = null;
                if (response.isSuccessful()) {

                    // On success 1, getMsg() is both shown as the toast and parsed with
                    // Integer.parseInt as the new client's ID for the local row.
                    if (response.body().getSuccess() == 1) {

                        // The local row copies the dialog's current texts and coordinates, plus
                        // the fixed values "NA", "1" and "NewClient".
                        new OfflineDatabase(AddmeetingAct.this).addClientToDatabase(new CustomerDataModel(Integer.parseInt(response.body().getMsg()), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).getText().toString(), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_contact_person_name_id)).getText().toString(), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString(), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_landline_no_id)).getText().toString(), ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString(), "NA", AddmeetingAct.this.lng, AddmeetingAct.this.lat, "1", "NewClient"));
                        Toast.makeText(AddmeetingAct.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        if (dialogAddClient != null && dialogAddClient.isShowing()) {
                            dialogAddClient.dismiss();
                        }

                        // The picker is reopened so the new client can be chosen at once, and its
                        // result fills the meeting form through the usual client branch.
                        Intent intent = new Intent(AddmeetingAct.this, ClientNameActForRes.class);
                        startActivityForResult(intent, REQ_CODE_TO_GET_THE_ClIENT_DATA);
                        return;

                    } else {

                        // A server refusal and an HTTP error both create a handler. Every path
                        // that reaches saveExceptionToServer below has therefore assigned it,
                        // since the success path returns first.
                        CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.alert), response.body().getMsg(), false, AddmeetingAct.this, findViewById(R.id.activity_add_meeting_scroll_view));
                        commonExceptionHandler = new CommonExceptionHandler(AddmeetingAct.this, PreferenceUtils.getUserIdFromThePreference(AddmeetingAct.this), "PostAddClients/", response.body().getMsg(), Data);
                    }

                } else {
                    CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 85+", false, AddmeetingAct.this, findViewById(R.id.activity_add_meeting_scroll_view));
                    commonExceptionHandler = new CommonExceptionHandler(AddmeetingAct.this, PreferenceUtils.getUserIdFromThePreference(AddmeetingAct.this), "PostAddClients/", "Response is unsucessfull", Data);
                }

                commonExceptionHandler.saveExceptionToServer();


            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {

                dismissProgressDialog();

                CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 84", true, AddmeetingAct.this, findViewById(R.id.activity_add_meeting_scroll_view));

                // Transport failures are reported to the server only when the device is connected,
                // since the report itself needs the network.
                if (NetworkUtils.isConnected(AddmeetingAct.this)) {
                    new CommonExceptionHandler(AddmeetingAct.this, PreferenceUtils.getUserIdFromThePreference(AddmeetingAct.this), "PostAddClients/", t.getMessage(), Data).saveExceptionToServer();
                }

            }
        });


    }

    /**
     * Posts the meeting with status "Pending", taking the date and time text as displayed,
     * coordinates from customerDataModel and the ID from purposeList. The location gets the same
     * backslash and quote escaping as postNewClientTOServer.
     */
    private void sendScheduledMeetToServer() {
        showProgressDialog();
        CallpostScheduleMeeting = ApiUtils.getAPIService("https://accounts.fieldservice.example/app/api/user/PostScheduleMeeting/").postScheduleMeeting(PreferenceUtils.getUserIdFromThePreference(this), "Pending", ((AppCompatEditText) findViewById(R.id.activity_add_meeting_date_id)).getText().toString(), ((AppCompatEditText) findViewById(R.id.activity_add_meeting_time_id)).getText().toString(), ((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).getText().toString(), ((AppCompatEditText) findViewById(R.id.activity_add_meeting_mobile_no_edittext_id)).getText().toString(), ((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).getText().toString().replace("\\", "\\\\").replace("\"", ""), customerDataModel.getLatitude(), customerDataModel.getLongitude(), "" + purposeList.getPurposeID());

        Data = String.format("{\"UserId\":\"%s\",\"Status\":\"%s\",\"OnDate\":\"%s\",\"OnTime\":\"%s\",\"FullName\":\"%s\",\"Phone\":\"%s\",\"Location\":\"%s\",\"Latitude\":\"%s\",\"Longitude\":\"%s\",\"PurposeID\":\"%s\"}",
                PreferenceUtils.getUserIdFromThePreference(this), "Pending",
                ((AppCompatEditText) findViewById(R.id.activity_add_meeting_date_id)).getText().toString(),
                ((AppCompatEditText) findViewById(R.id.activity_add_meeting_time_id)).getText().toString(),
                ((AppCompatAutoCompleteTextView) findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).getText().toString(),
                ((AppCompatEditText) findViewById(R.id.activity_add_meeting_mobile_no_edittext_id)).getText().toString(),
                ((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).getText().toString().replace("\\", "\\\\").replace("\"", ""),
                customerDataModel.getLatitude(),
                customerDataModel.getLongitude(),
                "" + purposeList.getPurposeID());

        CallpostScheduleMeeting.enqueue(new Callback<CommRespModel>() {
            @Override
            public void onResponse(Call<CommRespModel> call, Response<CommRespModel> response) {

                System.out.println("yyyyyyyyyyyyy------------onResponse--------");

                dismissProgressDialog();

                CommonExceptionHandler commonExceptionHandler = null;

                if (response.isSuccessful()) {

                    if (response.body().getSuccess() == 1) {

                        Toast.makeText(AddmeetingAct.this, "" + response.body().getMsg(), Toast.LENGTH_SHORT).show();

                        // On success the service from CommonFunc is started and the screen
                        // finishes. The early return skips the error report below.
                        CommonFunc.startService(AddmeetingAct.this);
                        finish();
                        return;

                    } else {
                        // A server refusal shows the server's message and is reported along with
                        // the Data copy.
                        CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.alert), response.body().getMsg(), false, AddmeetingAct.this, findViewById(R.id.activity_add_meeting_scroll_view));

                        commonExceptionHandler = new CommonExceptionHandler(AddmeetingAct.this, PreferenceUtils.getUserIdFromThePreference(AddmeetingAct.this), "PostScheduleMeeting/", response.body().getMsg(), Data);
                    }

                } else {

                    CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.internalError), getString(R.string.justErrorCode) + " 109+", false, AddmeetingAct.this, findViewById(R.id.activity_add_meeting_scroll_view));

                    commonExceptionHandler = new CommonExceptionHandler(AddmeetingAct.this, PreferenceUtils.getUserIdFromThePreference(AddmeetingAct.this), "PostScheduleMeeting/", "Response is unsuccesfull", Data);

                }

                commonExceptionHandler.saveExceptionToServer();

            }

            @Override
            public void onFailure(Call<CommRespModel> call, Throwable t) {

                System.out.println("yyyyyyyyyyyyy------------onFailure--------");

                dismissProgressDialog();

                CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.noInternetAlert), getString(R.string.noInternetMessage) + " 108", true, AddmeetingAct.this, findViewById(R.id.activity_add_meeting_scroll_view));

                if (NetworkUtils.isConnected(AddmeetingAct.this)) {
                    new CommonExceptionHandler(AddmeetingAct.this, PreferenceUtils.getUserIdFromThePreference(AddmeetingAct.this), "PostScheduleMeeting/", t.getMessage(), Data).saveExceptionToServer();
                }
            }
        });

    }

    /**
     * Opens a date picker set to today, with today as the minimum. The pick is written as
     * zero-padded dd/MM/yyyy: dayOfMonth 5 and monthOfYear 2 give "05/03/" followed by the year.
     */
    private void selectDate(final int viewId) {

        DateFormat originalFormat = new SimpleDateFormat("yyyy-mm-dd");
        Date today = new Date();
        originalFormat.format(today);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String day = String.valueOf(dayOfMonth);
                // DatePicker months start at 0, so 1 is added before padding.
                String month = String.valueOf(monthOfYear + 1);

                if (dayOfMonth < 10) {
                    day = "0" + dayOfMonth;
                }

                if ((monthOfYear + 1) < 10) {
                    month = "0" + (monthOfYear + 1);
                }


                ((AppCompatEditText) findViewById(viewId)).setText(day + "/" + month + "/" + year);
                ((AppCompatEditText) findViewById(viewId)).clearFocus();

                ((AppCompatEditText) findViewById(R.id.activity_add_meeting_time_id)).setText("");
                ((TextInputLayout) findViewById(R.id.activity_add_meeting_date_inputlayout_id)).setErrorEnabled(false);
            }

        }, mYear, mMonth, mDay);
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        datePickerDialog.show();
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
    }

    /**
     * Opens a 12-hour time picker starting at the current time. The chosen time is converted to
     * upper-case "hh:mm a", so hourOfDay 14 and minute 5 give "14:5", which parses as 14:05 and
     * shows as "02:05 PM" in an English locale.
     */
    private void selectTime(final int viewId) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // The minute is not padded, and the lenient "HH:mm" parse still accepts a single
                // digit, such as "9:7".
                String time = hourOfDay + ":" + minute;
                DateFormat f24Hours = new SimpleDateFormat("HH:mm");
                Date date = null;
                try {
                    date = f24Hours.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat f12Hours = new SimpleDateFormat("hh:mm a");
                String strDate = f12Hours.format(date);


                Calendar pickedTime = Calendar.getInstance();
                Calendar now = Calendar.getInstance();

                // pickedTime keeps today's date and the current seconds, with only hour and minute
                // replaced. At 10:30:20, picking 11:30 gives 11:30:20, which is not less than now
                // plus 3,600,000 ms, so it is accepted. Picking 11:29 is rejected.
                pickedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                pickedTime.set(Calendar.MINUTE, minute);

                // A meeting for today must be at least one hour ahead
                if (CommonFunc.getTodayDate().equals(((AppCompatEditText) findViewById(R.id.activity_add_meeting_date_id)).getText().toString())) {

                    if (pickedTime.getTimeInMillis() < now.getTimeInMillis() + (60 * 60 * 1000)) {

                        // A rejected time leaves the field's previous text as it was, so a cleared
                        // field stays empty.
                        CommonFunc.commonDialog(AddmeetingAct.this, getString(R.string.alert), "Meeting should be assigned before 1 hour", false, AddmeetingAct.this, findViewById(R.id.activity_add_meeting_scroll_view));

                    } else {
                        ((AppCompatEditText) findViewById(viewId)).setText(strDate.toUpperCase());
                        ((AppCompatEditText) findViewById(viewId)).setError(null);
                        ((TextInputLayout) findViewById(R.id.activity_add_meeting_time_inputlayout_id)).setErrorEnabled(false);

                    }
                } else {
                    ((AppCompatEditText) findViewById(viewId)).setText(strDate.toUpperCase());
                    ((AppCompatEditText) findViewById(viewId)).setError(null);
                    ((TextInputLayout) findViewById(R.id.activity_add_meeting_time_inputlayout_id)).setErrorEnabled(false);

                }


                ((AppCompatEditText) findViewById(viewId)).clearFocus();
            }


        }, hour, minute, false);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    /**
     * Cancels both Retrofit calls, removes location updates, cancels whichever geocoding task is
     * running and closes the progress dialog. A cancelled AsyncTask does not run onPostExecute, so
     * no result is written after this.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (CallpostAddTheNewClient != null) {
            CallpostAddTheNewClient.cancel();
        }

        if (CallpostScheduleMeeting != null) {
            CallpostScheduleMeeting.cancel();
        }

        stopLocationUpdates();

        if (asyncTaskToGetTheAddress != null && asyncTaskToGetTheAddress.getStatus() == AsyncTask.Status.RUNNING) {
            asyncTaskToGetTheAddress.cancel(true);
        }

        if (reverseGeocodingTask != null && reverseGeocodingTask.getStatus() == AsyncTask.Status.RUNNING) {
            reverseGeocodingTask.cancel(true);
        }

        dismissProgressDialog();

    }


    /**
     * Performs a GET with 60-second connect and read timeouts through a Firebase
     * Performance–instrumented connection. Only a 200 response has its body read; any other status
     * or exception returns an empty string.
     */
    public String makeserverConnection(String urlstring) {
        String response = "";
        try {

            URL url = new URL(urlstring);
            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            conn.setReadTimeout(60 * 1000);
            conn.setConnectTimeout(60 * 1000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");


            conn.setDoOutput(false);


            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {

                String line;

                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    // Lines are concatenated without separators. That is harmless for JSON but
                    // drops line breaks inside string values.
                    response += line;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Starts the current-location fill after the internet and Play services checks. The progress
     * dialog doubles as a busy flag: while it exists, a second tap does nothing.
     */
    private void connectToGoogleApiClientAndGetTheAddress() {

        if (NetworkUtils.checkInternetAndOpenDialog(this, this, findViewById(R.id.activity_add_meeting_scroll_view))) {
            if (CommonFunc.isGooglePlayServicesAvailable(this)) {



                if (dialogProgress == null) {

                    showProgressDialog();
                    checkForLocationSettings();

                }
            }

        }

    }

    /**
     * Checks the device location settings against a default LocationRequest, with setAlwaysShow
     * forcing the prompt. Success starts location updates. A resolvable failure opens the system
     * dialog, whose answer returns to onActivityResult. A change-unavailable failure shows an
     * alert, and other status codes only dismiss the progress dialog.
     */
    private void checkForLocationSettings() {
        locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {

                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    getLastLocation();
                } catch (ApiException exception) {

                    // The progress dialog is closed before any failure branch. If the user then
                    // accepts the settings dialog, the lookup continues without one.
                    dismissProgressDialog();
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(AddmeetingAct.this, ConstantUtils.REQUEST_CHECK_SETTINGS_ADDMEETING);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                CommonFunc.commonDialog(AddmeetingAct.this, "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode) + " 99", false, AddmeetingAct.this, findViewById(R.id.activity_add_meeting_scroll_view));
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                            CommonFunc.commonDialog(AddmeetingAct.this, "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode) + " 87", false, AddmeetingAct.this, findViewById(R.id.activity_add_meeting_scroll_view));
                            break;
                    }
                }
            }
        });
    }

    // Resolves the address either with the device Geocoder ("ANDROID_API") or the Google Geocoding web API ("GOOGLE_API")
    private void decodeAddress(LatLng latLng, String apiType) {

        // The URL is built for both branches but used only by "GOOGLE_API". The key comes from the
        // stored preferences.
        String urlToGetAddress = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + (latLng.latitude) + "," + (latLng.longitude) + "&key=" + PreferenceUtils.getGoogleAPIKey1(this);

        // At most one task of each kind runs at a time, and a request arriving while one runs is
        // dropped. Any apiType other than the two strings does nothing.
        if (apiType.equals("GOOGLE_API")) {
            if (asyncTaskToGetTheAddress != null) {
                if (asyncTaskToGetTheAddress.getStatus() != AsyncTask.Status.RUNNING) {
                    asyncTaskToGetTheAddress = new AddmeetingAct.AsyncTaskToGetTheAddress();
                    asyncTaskToGetTheAddress.execute(new String[]{urlToGetAddress});
                }
            } else {
                asyncTaskToGetTheAddress = new AddmeetingAct.AsyncTaskToGetTheAddress();
                asyncTaskToGetTheAddress.execute(new String[]{urlToGetAddress});
            }
        } else if (apiType.equals("ANDROID_API")) {
            if (reverseGeocodingTask == null) {
                reverseGeocodingTask = new AddmeetingAct.ReverseGeocodingTask();
                reverseGeocodingTask.execute(new LatLng[]{new LatLng(latLng.latitude, latLng.longitude)});
            } else {
                if (reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING) {
                    reverseGeocodingTask = new AddmeetingAct.ReverseGeocodingTask();
                    reverseGeocodingTask.execute(new LatLng[]{new LatLng(latLng.latitude, latLng.longitude)});
                }
            }
        }
    }

    /**
     * Writes into the add-client dialog's location field when that dialog is showing, clearing its
     * error. Otherwise it writes into the main form's location field, so a result arriving after
     * the dialog closed lands on the form.
     */
    public final void setLocationText(String address) {

        if (dialogAddClient != null && dialogAddClient.isShowing()) {
            ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText(address);
            if (((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_inputlayout_id)).isErrorEnabled()) {
                ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_inputlayout_id)).setErrorEnabled(false);
            }
        } else {
            ((AppCompatEditText) findViewById(R.id.activity_add_meeting_location_edittext_id)).setText(address);
        }
    }

    /**
     * Requests continuous updates, not a single cached fix. The null Looper delivers callbacks on
     * the calling thread, here the main thread, and the callback or onStop removes the updates.
     */
    private void getLastLocation() {

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */);
    }

    /**
     * The client exists only after a lookup started, so onStop may reach this with it still null.
     */
    private void stopLocationUpdates() {
        if (mFusedLocationClient != null)
            mFusedLocationClient.removeLocationUpdates(locationCallback);
    }

}
