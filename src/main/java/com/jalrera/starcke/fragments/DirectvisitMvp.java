/*
 * Records a visit to a client: the user fills in client, purpose, mode of travel, in and out
 * times, remarks, an optional follow-up and up to three photos, and the visit is handed to a
 * presenter. Submitting runs a chain of steps: permission and location-settings checks, one
 * location fix, a reverse geocode on the device with a web fallback, a background distance check
 * against the client, and then saveDirectVisit. When no submit is pending, the same chain only
 * shows the distance from the last saved location. The flag isSubmitClicked, the shared progress
 * dialog and the last-location fields tie the steps together. Presenters answer through the view
 * callbacks.
 */
package com.jalrera.starcke.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.jalrera.starcke.R;
import com.jalrera.starcke.activitysforresults.ClientNameActForRes;
import com.jalrera.starcke.activitysforresults.NearbyClients;
import com.jalrera.starcke.activitysforresults.PurposeAddActForRes;
import com.jalrera.starcke.customwidgits.LabelledSpinner;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.LastSubmitedModel;
import com.jalrera.starcke.model.ModeOfTravelDataModel;
import com.jalrera.starcke.model.TravelImageModel;
import com.jalrera.starcke.model.dbModels.LastLocModels;
import com.jalrera.starcke.model.dbModels.OfflineDirectVisitModel;
import com.jalrera.starcke.model.dbModels.PurposeList;
import com.jalrera.starcke.mvp.presentor.DirectVisitPresentor;
import com.jalrera.starcke.mvp.presentor.MeetingDetailsPresentor;
import com.jalrera.starcke.mvp.presentorimp.DirectVisitPresentorImp;
import com.jalrera.starcke.mvp.presentorimp.MeetingDetailsPresentorImp;
import com.jalrera.starcke.mvp.views.DirectVisitView;
import com.jalrera.starcke.mvp.views.MeetingDetailsView;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.ConstantUtils;
import com.jalrera.starcke.utils.ImageUtility;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import java.io.FileDescriptor;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectvisitMvp extends Fragment implements MeetingDetailsView, View.OnClickListener, DirectVisitView, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code for the client picker. Its result sets customerDataModel and fills the name,
     * mobile and location fields. The same code is used again when a nearby-clients screen is
     * opened from that result.
     */
    private final int REQ_CODE_TO_GET_THE_ClIENT_DATA = 11;
    /**
     * Request code for the purpose picker, whose result sets purposeList.
     */
    private final int REQ_CODE_TO_GET_THE_PURPOSE_DATA = 12;
    /**
     * Seconds left before another submit is allowed. The submit click writes it when it refuses a
     * click that comes within 10 seconds of the last accepted one, and timeUnit holds the unit
     * shown next to it.
     */
    public String remainingTimeText;
    /**
     * Content URI the camera writes into. It is set just before the capture intent starts and read
     * back when the camera result arrives.
     */
    public Uri photoUri = null;
    public String timeUnit = "";
    /**
     * Distance to the client in km, rounded to one decimal by CalculateTheDistance. It appears in
     * the far-from-client dialog and in the remark saved with the visit.
     */
    public BigDecimal distanceKms = new BigDecimal("0.00");
    /**
     * Chooses the branch that locationCallback takes. True sends the fix through address lookup
     * and the distance check to a save; false only refreshes the distance-from-last-location
     * field. The submit click sets it, and saveDirectVisit, the Discard action and resetAllTheView
     * clear it.
     */
    public Boolean isSubmitClicked = false;
    /**
     * Switches the source of the last location. While false, the next non-submit fix reads it from
     * the local database (or from preferences when the table is empty); while true, it reads
     * preferences. Each such read flips the flag.
     */
    public Boolean isLocationFetched = false;
    private View viewFragment = null;
    /**
     * Shared loading dialog. A non-null value also stops connectToGoogleApiClientAndGetTheAddress
     * from starting another location run, so any path that shows the dialog needs to reach
     * dismissProgressDialog, which sets it back to null.
     */
    private Dialog dialogProgress = null;
    private MeetingDetailsPresentor meetingDetailsPresentor = null;
    private DirectVisitPresentor directVisitPresentor = null;
    /**
     * Add-client dialog. While it is showing, location results fill its location field instead of
     * feeding a submit.
     */
    private Dialog dialogAddClient = null;
    /**
     * Confirmation dialog built by CalculateTheDistance when the user is 500 m or more from the
     * client.
     */
    Dialog dialog = null;
    /**
     * Request code for the map place picker opened from the add-client dialog.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 111;
    /**
     * Client chosen in the picker. It supplies the coordinates for the distance check and the ID,
     * location and coordinates stored with the visit.
     */
    private CustomerDataModel customerDataModel = null;
    /**
     * Epoch milliseconds of today at the chosen in time, with the seconds taken from the moment of
     * picking. It stays 0 until an in time is set, so before that any out time passes the out-time
     * check.
     */
    private long intimemillis;
    /**
     * Request codes for gallery, camera and the two contact pickers. The two contact codes decide
     * whether a picked number goes to the mobile field or the landline field.
     */
    private final int SELECT_FILE = 20;
    private static final int SELECT_LANDLINE_CONTACT = 23;
    private final int SELECT_MOBILE_CONTACT = 22;
    private final int REQUEST_CAMERA = 21;

    /**
     * Images for the visit plus one placeholder entry that draws the add button. New images are
     * inserted at the front, so the placeholder stays last.
     */
    private LinkedList<TravelImageModel> directvisitImageModels = new LinkedList<>();
    /**
     * Mode-of-travel list behind the spinner, with a header entry at index 0. Spinner positions
     * match its indices one to one, which saveDirectVisit relies on to look up the mot ID.
     */
    private ArrayList<ModeOfTravelDataModel> TempModeOfTravelDataModels = new ArrayList<>();
    private DirectvisitImageAdapter travelImageAdapter = null;
    /**
     * Built by checkForLocationSettings and reused by getLastLocation, so the settings check has
     * to run before updates are requested.
     */
    private LocationRequest locationRequest = null;
    private FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * Web geocoding task. It is kept in a field so decodeAddress can skip a new lookup while one
     * is running, and so onStop can cancel it.
     */
    private AsyncTaskToGetTheAddress asyncTaskToGetTheAddress = null;
    /**
     * Most recent fix from locationCallback. The distance checks, the save and
     * afterDirectVisitSaveSuccess all read it.
     */
    private Location locationOfUserCurrentLoc = null;
    private CalculateTheDistance calculateTheDistance = null;
    /**
     * Whether the latest fix came from a mock provider. It is saved with the visit as the text
     * "true" or "false".
     */
    private boolean isMockLocEnabled = false;
    /**
     * Written from the device or the web geocoding result. It starts as "NA".
     */
    private String currentAddress = "NA";
    /**
     * Coordinates sent with a new client. They are set by the map picker result, or by
     * decodeAddress while the add-client dialog is showing.
     */
    private LatLng latLngOfSelectedClient = null;
    /**
     * Purpose picked in the purpose screen; its ID goes into the saved visit.
     */
    private PurposeList purposeList = null;
    /**
     * Device geocoding task. onStop cancels it, and onResume starts the lookup again when it finds
     * it cancelled.
     */
    private ReverseGeocodingTask reverseGeocodingTask = null;
    private OfflineDatabase offlineDatabase = null;
    /**
     * True while the spinner holds the "Click to refresh" entry after a failed download. Picking
     * that entry downloads the list again.
     */
    private boolean isRefresh = false;
    /**
     * Start point of the visit, loaded from the database or from preferences by locationCallback.
     * calculateDistanceFromLastLoc parses the latitude and longitude with Double.parseDouble, so
     * they must be numeric strings.
     */
    private String LastLat = null;
    private String LastLng = null;
    private String LastLoc = null;
    /**
     * Value of elapsedRealtime at the last accepted submit click. Validation failures reset it to
     * 0 so that a corrected form can be submitted at once.
     */
    private long mLastClickTime = 0;
    private boolean isBroadcastRegistred = false;

    public DirectvisitMvp() {
    }

    /**
     * Binds the form's listeners, then starts a location run when the user has checked in, so the
     * distance field is filled on entry. The presenters are created after that call; the location
     * chain reaches them only after its asynchronous callbacks have run.
     */
    @Override
    @RequiresApi(api = 19)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_direct_visit, container, false);
        // The database object survives view recreation and is created only the first time.
        if (offlineDatabase == null) {
            offlineDatabase = new OfflineDatabase(getActivity());
        }
        Objects.requireNonNull(getActivity()).setTitle("Direct visit");

        viewFragment.findViewById(R.id.fragment_direct_vist_add_customer_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_edittext_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_location_edittext_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_directvisit_meeting_purpose_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_add_in_time_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_add_out_time_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.refresh_distance_button).setOnClickListener(this);

        viewFragment.findViewById(R.id.fragment_direct_vist_travel_by_spinner_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_direct_vist_button_id).setOnClickListener(this);
        ((AppCompatCheckBox) viewFragment.findViewById(R.id.fragment_direct_followup_checkbox)).setOnCheckedChangeListener(this);
        ((LabelledSpinner) viewFragment.findViewById(R.id.fragment_direct_vist_travel_by_spinner_id)).setOnItemChosenListener(new LabelledSpinner.OnItemChosenListener() {
            // Position 0 is the header entry. Position 1 triggers a download only while isRefresh
            // is set, which is when that entry reads "Click to refresh"; in a real list, position
            // 1 is an ordinary choice.
            @Override
            public void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id) {
                if (position > 0) {
                    if (position == 1 && isRefresh) {
                        meetingDetailsPresentor.reqToGetTheMOT(getActivity(), (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
                    }
                }
            }

            @Override
            public void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView) {

            }
        });

        // Only a user who has checked in gets the automatic distance refresh when the screen
        // opens.
        if (PreferenceUtils.getIsUserCheckedInManually(getActivity(), true, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout), getString(R.string.please_check_in), getString(R.string.checkin_button_name))) {
            DirectVisitSubmitCheck();
        }
        // Both presenters report back through this fragment's view callbacks.
        meetingDetailsPresentor = new MeetingDetailsPresentorImp(this);
        directVisitPresentor = new DirectVisitPresentorImp(this);
        // Seeds the image strip with the add-button placeholder.
        setTheInitialPlaceholderImage();

        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_notes_edittext_id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Shows the remarks error as soon as the field is emptied and clears it once text is
            // present again.
            @Override
            public void afterTextChanged(Editable s) {
                if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_notes_edittext_id)).getText().toString().isEmpty()) {
                    ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_notes_inputlayout_id)).setError("Please enter remarks");
                    viewFragment.findViewById(R.id.fragment_direct_vist_notes_edittext_id).requestFocus();
                } else {
                    ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_notes_inputlayout_id)).setErrorEnabled(false);
                }
            }
        });

        return viewFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device lookup that onStop cancelled runs again for the same fix.
        if (reverseGeocodingTask != null && reverseGeocodingTask.isCancelled()) {
            reverseGeocodingTask = null;
            decodeAddress(new LatLng(locationOfUserCurrentLoc.getLatitude(), locationOfUserCurrentLoc.getLongitude()), "ANDROID_API");
        }
    }

    /**
     * The initial load, submit, refresh, Discard and resetAllTheView start their location runs
     * here. Without location permission it only shows the permission dialog, and a pending
     * isSubmitClicked stays set.
     */
    public void DirectVisitSubmitCheck() {
        if (PermissionUtils.checkLoactionPermission(getActivity())) {
            connectToGoogleApiClientAndGetTheAddress(false);
        } else {
            PermissionUtils.openPermissionDialog(getActivity(), "Please grant location permission");
        }
    }

    /**
     * Resets the image list to just the placeholder and attaches a fresh adapter in a horizontal
     * list. Used on first load and after a successful save.
     */
    private void setTheInitialPlaceholderImage() {
        directvisitImageModels.clear();
        directvisitImageModels.add(new TravelImageModel(null, null, true));
        travelImageAdapter = new DirectvisitImageAdapter();
        ((RecyclerView) viewFragment.findViewById(R.id.fragment_direct_add_imege_recycleview)).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        ((RecyclerView) viewFragment.findViewById(R.id.fragment_direct_add_imege_recycleview)).setAdapter(travelImageAdapter);
    }

    /**
     * Builds and shows the add-client dialog. Its location comes either from the auto-locate
     * button, which runs the location chain while the dialog is showing, or from the map picker.
     * Both also set latLngOfSelectedClient, which the add button sends with the client.
     */
    private void openAddCustomerDialog() {
        dialogAddClient = new Dialog(getActivity(), R.style.CustomDialog);
        dialogAddClient.setTitle("Add Client");
        dialogAddClient.setCancelable(true);
        dialogAddClient.setContentView(R.layout.add_client_dialog);
        dialogAddClient.findViewById(R.id.add_client_dialog_customer_auto_loc_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location callback sees that the dialog is showing and sends the fix to
                // decodeAddress, whose result is written into this dialog's location field.
                if (PermissionUtils.checkLoactionPermission(getActivity())) {
                    connectToGoogleApiClientAndGetTheAddress(true);
                } else {
                    PermissionUtils.openPermissionDialog(getActivity(), "Please grant location permission");
                }
            }
        });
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


        dialogAddClient.findViewById(R.id.add_client_dialog_add_customer_button_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order, and only the first failure is flagged. The
                // 10-character minimum is counted on the raw text, before spaces are removed for
                // the request. The landline number is optional.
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
                    // The presenter answers through afterAddingNewClientSuccess or
                    // afterAddingNewClientFail.
                    directVisitPresentor.reqToAddTheNewClientToServer(((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).getText().toString(),
                            ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).getText().toString().replace(" ", ""),
                            ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_landline_no_id)).getText().toString().replace(" ", ""),
                            ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString(),
                            "1", PreferenceUtils.getUserIdFromThePreference(getActivity()),
                            ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_contact_person_name_id)).getText().toString(),
                            String.valueOf(latLngOfSelectedClient.latitude), String.valueOf(latLngOfSelectedClient.longitude),
                            getActivity(), (AppCompatActivity) getActivity(),
                            viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
                }
            }
        });

        dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The picker returns the chosen coordinates and address to onActivityResult
                    // under PLACE_AUTOCOMPLETE_REQUEST_CODE. Any exception thrown while starting
                    // it is shown as an alert.
                    Intent intent = new Intent(getActivity(), PlacePickMap.class);
                    intent.putExtra("GOOGLE_MAPS_KEY", PreferenceUtils.getGoogleAPIKey1(getActivity()));
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);

                } catch (Exception e) {
                    CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Google play service is not available", false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
                }


            }
        });


        ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_name_id)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Each edit of the field hides its earlier validation error. The contact person
                // and mobile fields below follow the same pattern.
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
     * Opens the phone-number picker. The request code tells onActivityResult which dialog field
     * the picked number fills.
     */
    private void openContacts(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The gallery result returns under SELECT_FILE, with the picked URI as the intent data.
     */
    private void openGalary() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    /**
     * Inserts an empty image row into the media store so the camera has a content URI to write to;
     * its description is the current time in seconds. The URI is kept in photoUri, and
     * onCaptureImageResult loads the picture from there.
     */
    private void opencamera() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "New Picture");
        values.put(MediaStore.Images.Media.DESCRIPTION, TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        final Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    }

    private void openCamera() {
        photoUri = null;
        photoUri = ImageUtility.saveImageInCachaFolder(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())), getActivity());
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(takePictureIntent, REQUEST_CAMERA);
    }

    /**
     * Dispatches on the request code. Place, client, purpose and contact results fill form or
     * dialog fields, while gallery and camera results go to Glide for loading.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing coordinates default to 0.0, and String.valueOf turns a missing address
                // into the text "null".
                double lat = data.getDoubleExtra("SELECT_LOCATION_LATITUDE", 0.0);
                double lng = data.getDoubleExtra("SELECT_LOCATION_LONGITUDE", 0.0);
                String address = String.valueOf(data.getStringExtra("PLACE_PICKER_ADDRESS"));
                ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText(address);


                // These are the coordinates the add-client request sends, unless a later
                // auto-locate in the same dialog replaces them.
                latLngOfSelectedClient = new LatLng(lat, lng);
                if (((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_inputlayout_id)).isErrorEnabled()) {
                    ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_inputlayout_id)).setErrorEnabled(false);
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQ_CODE_TO_GET_THE_ClIENT_DATA) {

            if (resultCode == Activity.RESULT_OK) {
                // A result carrying the NearbyClients extra opens the nearby-clients screen under
                // the same request code, so the pick made there comes back through this branch.
                if (data.hasExtra("NearbyClients")) {

                    startActivityForResult(new Intent(getActivity(), NearbyClients.class), REQ_CODE_TO_GET_THE_ClIENT_DATA);
                } else {
                    // The "" + prefix turns a null name, mobile or location into the text "null"
                    // rather than throwing.
                    customerDataModel = data.getParcelableExtra("cust_model");
                    ((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).setText("" + customerDataModel.getCustomerName());
                    ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_edittext_id)).setText("" + customerDataModel.getMobile());
                    ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_location_edittext_id)).setText("" + customerDataModel.getLocation());
                    ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_inputlayout_id)).setErrorEnabled(false);
                    ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_inputlayout_id)).setErrorEnabled(false);
                    ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_location_inputlayout_id)).setErrorEnabled(false);
                }

            }
        } else if (requestCode == REQ_CODE_TO_GET_THE_PURPOSE_DATA) {
            if (resultCode == Activity.RESULT_OK) {
                purposeList = data.getParcelableExtra("purs_model");
                ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_directvisit_meeting_purpose_id)).setText("" + purposeList.getPurpose());
                ((TextInputLayout) viewFragment.findViewById(R.id.fragment_directvisit_meeting_purpose_inputlayout_id)).setErrorEnabled(false);
            }
        } else if (requestCode == SELECT_MOBILE_CONTACT) {
            try {
                Uri contactData = data.getData();
                // Reads the number column of the picked contact, using only the first row. Any
                // failure, including a missing data URI, is logged and otherwise ignored.
                Cursor c = getActivity().getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                if (c != null) {
                    if (c.moveToNext()) {
                        String number = c.getString(0);
                        // For the mobile field this prefix is removed entirely.
                        number = number.replace("+91", "");
                        ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setText(number);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == SELECT_LANDLINE_CONTACT) {
            try {
                Uri contactData = data.getData();
                Cursor c = getActivity().getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                if (c != null) {
                    if (c.moveToNext()) {
                        String number = c.getString(0);
                        // For the landline field the same prefix is replaced by a leading 0.
                        number = number.replace("+91", "0");
                        ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_landline_no_id)).setText(number);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // gallery and camera results
            if (resultCode == Activity.RESULT_OK) {
                // Dismissed in addattachmentImageToLinkedList once the picked image has been
                // added, or in loadImageFromUri when it fails to load.
                showProgressDialog();
                if (requestCode == SELECT_FILE) {
                    onSelectFromGalleryResult(data);
                }
                if (requestCode == REQUEST_CAMERA) {
                    onCaptureImageResult();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates stop with the screen, so no fix arrives while it is stopped.
        stopLocationUpdates();
        // A cancelled AsyncTask skips onPostExecute, so no distance dialog or submit runs after
        // the screen has stopped. onResume runs a cancelled device lookup again.
        if (asyncTaskToGetTheAddress != null && asyncTaskToGetTheAddress.getStatus() == AsyncTask.Status.RUNNING) {
            asyncTaskToGetTheAddress.cancel(true);
        }
        if (calculateTheDistance != null && calculateTheDistance.getStatus() == AsyncTask.Status.RUNNING) {
            calculateTheDistance.cancel(true);
        }
        if (reverseGeocodingTask != null && reverseGeocodingTask.getStatus() == AsyncTask.Status.RUNNING) {
            reverseGeocodingTask.cancel(true);
        }
        dismissProgressDialog();
    }

    /**
     * Does nothing before getLastLocation has created the client.
     */
    private void stopLocationUpdates() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Loads the picture the camera wrote to photoUri.
     */
    private void onCaptureImageResult() {
        loadImageFromUri(photoUri);
    }

    private void onSelectFromGalleryResult(Intent data) {
        // The gallery intent carries the picked image's URI as its data.
        loadImageFromUri(data.getData());
    }

    private Bitmap uriToBitmap(Uri uri) {
        try {
            ParcelFileDescriptor parcelFileDescriptor = getActivity().getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return image;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Glide decodes the URI off the main thread and returns the bitmap, which getResizedBitmap
     * shrinks with a target of 400 before it is added to the list.
     */
    private void loadImageFromUri(Uri uri) {
        Glide.with(getActivity())
                .asBitmap()
                .load(uri)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        if (bitmap != null) {
                            Bitmap compressedBitmap = ImageUtility.getResizedBitmap(bitmap, 400);
                            addattachmentImageToLinkedList(compressedBitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // An image that cannot be loaded or decoded adds nothing but still closes
                        // the progress dialog.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Encodes the bitmap to Base64 for the upload, inserts it at the front so the placeholder
     * stays last, redraws the strip and closes the progress dialog.
     */
    private void addattachmentImageToLinkedList(Bitmap compressedBitmap) {
        String _b64String = ImageUtility.convertImageToBase64(compressedBitmap, getActivity());
        directvisitImageModels.addFirst(new TravelImageModel(_b64String, compressedBitmap, false));
        travelImageAdapter.notifyDataSetChanged();
        dismissProgressDialog();
    }

    /**
     * Routes clicks on form fields and buttons. The mobile and location fields only show a hint,
     * because they are filled from the chosen client.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_direct_vist_add_customer_id:
                openAddCustomerDialog();
                break;
            case R.id.fragment_direct_vist_mobile_no_edittext_id:
                Toast.makeText(getActivity(), "Mobile no will get auto-filled based on client name selected", Toast.LENGTH_SHORT).show();
                break;
            case R.id.fragment_direct_vist_location_edittext_id:
                Toast.makeText(getActivity(), "Location will get auto-filled based on client name selected", Toast.LENGTH_SHORT).show();
                break;
            case R.id.fragment_direct_vist_followup_date_edittext_id:
                selectDate(v.getId());
                break;
            case R.id.fragment_direct_vist_followup_time_edittext_id:
                selectTime(v.getId());
                break;
            case R.id.fragment_add_in_time_id:
                selectInTime(v.getId());
                break;
            case R.id.fragment_add_out_time_id:
                selectOutTime(v.getId());
                break;
            case R.id.fragment_directvisit_meeting_purpose_id:
                Intent intent = new Intent(getActivity(), PurposeAddActForRes.class);
                startActivityForResult(intent, REQ_CODE_TO_GET_THE_PURPOSE_DATA);
                break;
            case R.id.fragment_direct_vist_travel_by_spinner_id:
                // Falls back to the locally stored list when nothing has been loaded yet.
                if (TempModeOfTravelDataModels.size() <= 0) {
                    afterMOTlistDownlodeSuccess(offlineDatabase.getMotsListFromDB());
                }

                break;
            case R.id.refresh_distance_button:
                if (PreferenceUtils.getIsUserCheckedInManually(getActivity(), true, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout), getString(R.string.please_check_in), getString(R.string.checkin_button_name))) {
                    DirectVisitSubmitCheck();
                }
                break;
            case R.id.fragment_direct_vist_customer_name_edittext_id:
                Intent intent1 = new Intent(getActivity(), ClientNameActForRes.class);
                intent1.putExtra("CalledElement", "DirectVisitMvp");
                startActivityForResult(intent1, REQ_CODE_TO_GET_THE_ClIENT_DATA);
                break;
            case R.id.fragment_direct_vist_button_id:
                // Refuses a new submit within 10 seconds of the last accepted one. Example: 3,200
                // ms after it, (10000 - 3200) / 1000.0 = 6.8, rounded up to 7, so the toast asks
                // the user to wait 7 sec.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 10000) {
                    long seconds = (long) Math.ceil((10000 - (SystemClock.elapsedRealtime() - mLastClickTime)) / 1000.0);
                    remainingTimeText = String.valueOf(seconds);
                    timeUnit = "sec";
                    Toast.makeText(getActivity(), "Sorry, wait for " + remainingTimeText + " " + timeUnit + " to submit new meeting", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The click is stamped before validation. Each validation failure after the
                // mode-of-travel list check sets the stamp back to 0.
                mLastClickTime = SystemClock.elapsedRealtime();
                if (PreferenceUtils.getIsUserCheckedInManually(getActivity(), true, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout), getString(R.string.please_check_in), getString(R.string.checkin_button_name))) {
                    // The check-in record must both exist and be from today.
                    if (PreferenceUtils.isCheckInDataMatchTodayDate(getActivity(), null, true, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout), getString(R.string.previous_day_not_check_out_message), getString(R.string.checkout_button_name))) {
                        if (validateAll()) {

                            // Marks this location run as a submit, so locationCallback sends the
                            // fix on to address lookup, the distance check and the save.
                            isSubmitClicked = true;
                            DirectVisitSubmitCheck();

                        }
                    }
                }
                break;
        }
    }

    /**
     * Receives the outcome of a location-settings resolution that the host activity started. A
     * cancelled result repeats the settings check for the path given by the request code. Any
     * other result goes straight to requesting a location.
     */
    public void OnGpsStatusChangeForDirectVisit(int resultCode, int requestCode) {

        // A cancel under any request code other than the two handled below only closes the
        // progress dialog.
        if (resultCode == Activity.RESULT_CANCELED) {
            dismissProgressDialog();
            if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_ADD_NEW_CLIENT) {
                checkForLocationSettings(true);
            } else if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_DIRECT_VISIT) {
                checkForLocationSettings(false);
            }
        } else {
            // Location settings are now satisfied. locationRequest is still the one built by the
            // earlier settings check.
            showProgressDialog();
            getLastLocation();
        }


    }

    /**
     * Checks the form in on-screen order, stops at the first failure and focuses that field.
     * Mobile and location errors appear under the client name, since those fields fill from the
     * client choice. An empty mode-of-travel list fails without resetting mLastClickTime, so the
     * 10-second wait still applies to the next click. Follow-up date and time are required only
     * while the follow-up box is checked.
     */
    private boolean validateAll() {
        if (TempModeOfTravelDataModels.isEmpty()) {
            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Data not loaded please refresh the screen", false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
            return false;
        } else {

            if (((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).getText().toString().isEmpty()) {
                ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_inputlayout_id)).setError("Please enter client name");
                viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id).requestFocus();
                mLastClickTime = 0;
                return false;
            } else if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_edittext_id)).getText().toString().isEmpty()) {
                ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_inputlayout_id)).setError("Please enter client name / phone no will get auto-fill");
                viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id).requestFocus();
                mLastClickTime = 0;
                return false;
            } else if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_location_edittext_id)).getText().toString().isEmpty()) {
                ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_inputlayout_id)).setError("Please enter client name / location will get auto-fill");
                viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id).requestFocus();
                mLastClickTime = 0;
                return false;
            } else if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_directvisit_meeting_purpose_id)).getText().toString().isEmpty()) {
                ((TextInputLayout) viewFragment.findViewById(R.id.fragment_directvisit_meeting_purpose_inputlayout_id)).setError("Please enter visit purpose");
                viewFragment.findViewById(R.id.fragment_directvisit_meeting_purpose_id).requestFocus();
                mLastClickTime = 0;
                return false;
            } else if (((LabelledSpinner) viewFragment.findViewById(R.id.fragment_direct_vist_travel_by_spinner_id)).getSpinner().getSelectedItemPosition() == 0) {
                CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Please select mode of travel", false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
                mLastClickTime = 0;
                return false;
            } else if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_add_in_time_id)).getText().toString().isEmpty()) {
                ((TextInputLayout) viewFragment.findViewById(R.id.fragment_add_in_time_inputlayout_id)).setError("Please enter the intime");
                viewFragment.findViewById(R.id.fragment_add_in_time_id).requestFocus();
                mLastClickTime = 0;
                return false;
            } else if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_add_out_time_id)).getText().toString().isEmpty()) {
                ((TextInputLayout) viewFragment.findViewById(R.id.fragment_add_out_time_inputlayout_id)).setError("Please enter the outtime");
                viewFragment.findViewById(R.id.fragment_add_out_time_id).requestFocus();
                mLastClickTime = 0;
                return false;
            } else if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_notes_edittext_id)).getText().toString().isEmpty()) {
                ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_notes_inputlayout_id)).setError("Please enter remarks");
                viewFragment.findViewById(R.id.fragment_direct_vist_notes_edittext_id).requestFocus();
                mLastClickTime = 0;
                return false;
            } else if (((AppCompatCheckBox) viewFragment.findViewById(R.id.fragment_direct_followup_checkbox)).isChecked()) {
                if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id)).getText().toString().isEmpty()) {
                    ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_inputlayout_id)).setError("Please enter follow up date");
                    viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id).requestFocus();
                    mLastClickTime = 0;
                    return false;
                } else if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id)).getText().toString().isEmpty()) {
                    ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_inputlayout_id)).setError("Please enter follow up time");
                    viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id).requestFocus();
                    mLastClickTime = 0;
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    private float CalculateDistanceFromLastLoc() {
        Location locationA = new Location("point A");
        locationA.setLatitude(Double.parseDouble(LastLat));
        locationA.setLongitude(Double.parseDouble(LastLng));
        Location locationB = new Location("point B");
        locationB.setLatitude(locationOfUserCurrentLoc.getLatitude());
        locationB.setLongitude(locationOfUserCurrentLoc.getLongitude());

        return locationA.distanceTo(locationB);
    }

    private void calculateTheDistance() {
        calculateTheDistance = new CalculateTheDistance();
        calculateTheDistance.execute();
    }

    /**
     * Shows the straight-line distance from the last saved location to the current fix. This is
     * the non-submit end of the location chain, and it also closes the progress dialog.
     */
    private void calculateDistanceFromLastLoc() {
        dismissProgressDialog();
        Location locationA = new Location("point A");
        locationA.setLatitude(Double.parseDouble(LastLat));
        locationA.setLongitude(Double.parseDouble(LastLng));
        Location locationB = new Location("point B");
        locationB.setLatitude(locationOfUserCurrentLoc.getLatitude());
        locationB.setLongitude(locationOfUserCurrentLoc.getLongitude());

        // distanceTo returns metres.
        float distance = locationA.distanceTo(locationB);
        // Rounded half-up to one decimal. For example 1234 m gives 1.234 and shows "1.2 Kms",
        // and 1250 m gives 1.25 and shows "1.3 Kms".
        BigDecimal distanceKm = new BigDecimal(distance / 1000).setScale(1, BigDecimal.ROUND_HALF_UP);
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_directvisit_distance_travelled_id)).setText(distanceKm + " Kms");

    }

    /**
     * Asks Play services whether the current settings allow high-accuracy location, and on success
     * goes straight to getLastLocation. If a resolution is needed, it starts on the host activity
     * with a request code that records whether the add-client dialog began this run, so
     * OnGpsStatusChangeForDirectVisit can resume the right path. SETTINGS_CHANGE_UNAVAILABLE shows
     * an alert, and other status codes only close the progress dialog.
     */
    private void checkForLocationSettings(boolean isTakingFromAddClientDialog) {
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getActivity()).checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    getLastLocation();
                } catch (ApiException exception) {
                    // Dismissed before any resolution starts. OnGpsStatusChangeForDirectVisit
                    // shows it again when settings are accepted.
                    dismissProgressDialog();
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                // A RESOLUTION_REQUIRED exception that is not resolvable ends in
                                // the ClassCastException branch and shows the same alert.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;

                                if (isTakingFromAddClientDialog) {
                                    resolvable.startResolutionForResult(getActivity(), ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_ADD_NEW_CLIENT);
                                } else {
                                    resolvable.startResolutionForResult(getActivity(), ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_DIRECT_VISIT);
                                }
                            } catch (IntentSender.SendIntentException e) {
                                CommonFunc.commonDialog(getActivity(), "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode) + " 99", false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
                            } catch (ClassCastException e) {

                                CommonFunc.commonDialog(getActivity(), "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode) + " 99", false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
                            }

                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:

                            CommonFunc.commonDialog(getActivity(), "GPS not working in your device. Please refresh your device", getString(R.string.justErrorCode) + " 87", false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
                            break;
                    }
                }
            }
        });
    }

    private void closetimer() {
        new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished >= 60000) {
                    remainingTimeText = String.valueOf(millisUntilFinished / 60000);
                    timeUnit = "min";
                } else {
                    remainingTimeText = String.valueOf(millisUntilFinished / 60000);
                    timeUnit = "sec";
                }
            }
        }.start();
    }

    /**
     * For a submit, or while the add-client dialog is showing, each fix goes to decodeAddress and
     * updates stop. Otherwise the first fix loads the last saved location, refreshes the distance
     * field, stops updates and ends the loop.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {

            for (Location location : locationResult.getLocations()) {

                locationOfUserCurrentLoc = location;

                // Recorded for every fix and saved with the visit.
                isMockLocEnabled = location.isFromMockProvider();

                if (isSubmitClicked || (dialogAddClient != null && dialogAddClient.isShowing())) {

                    decodeAddress(new LatLng(location.getLatitude(), location.getLongitude()), "ANDROID_API");
                    stopLocationUpdates();
                    // Later fixes in the same batch still replace locationOfUserCurrentLoc, but
                    // decodeAddress ignores them while the earlier device lookup is running.
                    continue;
                } else {
                    if (!isLocationFetched) {
                        // An empty table falls back to preferences. With rows present, the loop
                        // leaves the values of the last row in place.
                        if (offlineDatabase.getLastLocation().size() == 0) {
                            LastSubmitedModel lastSubmitedModel = PreferenceUtils.getThelastSubmitedAddress(getActivity());
                            LastLoc = lastSubmitedModel.getLastSubmitedAddress();
                            LastLat = lastSubmitedModel.getLastSubmitedAddressLat();
                            LastLng = lastSubmitedModel.getLastSubmitedAddressLng();
                        } else {
                            ArrayList<LastLocModels> tempLocAl = new ArrayList<>();
                            tempLocAl.addAll(offlineDatabase.getLastLocation());
                            for (LastLocModels lastLocModels : tempLocAl) {
                                LastLoc = lastLocModels.getLocation();
                                LastLat = lastLocModels.getLatitude();
                                LastLng = lastLocModels.getLongitude();
                            }
                        }
                        isLocationFetched = true;
                    } else {
                        // Every second non-submit fix reads preferences instead of the database.
                        LastSubmitedModel lastSubmitedModel = PreferenceUtils.getThelastSubmitedAddress(getActivity());
                        LastLoc = lastSubmitedModel.getLastSubmitedAddress();
                        LastLat = lastSubmitedModel.getLastSubmitedAddressLat();
                        LastLng = lastSubmitedModel.getLastSubmitedAddressLng();
                        isLocationFetched = false;
                    }

                    calculateDistanceFromLastLoc();
                    stopLocationUpdates();
                }
                break;
            }
        }
    };

    /**
     * Starts continuous updates with locationRequest rather than reading a cached fix, and
     * locationCallback stops them once it handles one. With neither location permission granted,
     * it returns without requesting.
     */
    private void getLastLocation() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // A null looper delivers the callbacks on the calling thread's looper.
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Starts a location run only when Play services are available and no progress dialog exists.
     * Because the dialog acts as a busy flag, a click made while a lookup is running is dropped.
     */
    private void connectToGoogleApiClientAndGetTheAddress(boolean isTakingFromAddClientDialog) {
        if (CommonFunc.isGooglePlayServicesAvailable(getActivity())) {
            if (dialogProgress == null) {
                showProgressDialog();
                checkForLocationSettings(isTakingFromAddClientDialog);
            }
        }
    }

    /**
     * Closes the add-client dialog and reopens the client picker so the new client can be chosen.
     * The pick returns through REQ_CODE_TO_GET_THE_ClIENT_DATA.
     */
    @Override
    public void afterAddingNewClientSuccess(String msg) {
        Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
        if (dialogAddClient != null && dialogAddClient.isShowing()) {
            dialogAddClient.dismiss();
        }
        Intent intent = new Intent(getActivity(), ClientNameActForRes.class);
        startActivityForResult(intent, REQ_CODE_TO_GET_THE_ClIENT_DATA);

    }

    @Override
    public void afterAddingNewClientFail(String msg, String dialogTitle, boolean isInternetError) {
        CommonFunc.commonDialog(getActivity(), dialogTitle, msg, isInternetError, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
    }

    /**
     * Stores this visit's position and address as the start point for the next visit, both in
     * preferences and as the only row of the last-location table, which is cleared before the
     * insert. Then it resets the form, calls CommonFunc.startWorkManager (logging any exception)
     * and shows the server message. If the preference write returns false, none of this happens
     * and the form stays filled.
     */
    @Override
    public void afterDirectVisitSaveSuccess(String msg) {

        if (PreferenceUtils.addLastSubmitedAddress("" + locationOfUserCurrentLoc.getLatitude(), "" + locationOfUserCurrentLoc.getLongitude(), currentAddress, getActivity())) {
            offlineDatabase.deleteAllLastLoc();
            offlineDatabase.insertLastLocValue(currentAddress, "" + locationOfUserCurrentLoc.getLatitude(), "" + locationOfUserCurrentLoc.getLongitude());
            resetAllTheView();
            try {
                CommonFunc.startWorkManager(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), msg, false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
        }

    }

    /**
     * Clears every form field, error and image, then starts a non-submit location run so the
     * distance field measures from the spot just saved. The mode-of-travel choice,
     * customerDataModel and purposeList are kept, but validation still asks for a client and a
     * purpose because their fields are empty.
     */
    void resetAllTheView() {
        ((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_edittext_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_location_edittext_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_notes_edittext_id)).setText("");
        ((AppCompatCheckBox) viewFragment.findViewById(R.id.fragment_direct_followup_checkbox)).setChecked(false);
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_directvisit_meeting_purpose_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_add_in_time_id)).setText("");
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_add_out_time_id)).setText("");
        setTheInitialPlaceholderImage();
        ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_inputlayout_id)).setErrorEnabled(false);
        ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_inputlayout_id)).setErrorEnabled(false);
        ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_location_inputlayout_id)).setErrorEnabled(false);
        ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_inputlayout_id)).setErrorEnabled(false);
        ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_inputlayout_id)).setErrorEnabled(false);
        ((TextInputLayout) viewFragment.findViewById(R.id.fragment_directvisit_meeting_purpose_inputlayout_id)).setErrorEnabled(false);
        ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_notes_inputlayout_id)).setErrorEnabled(false);

        isSubmitClicked = false;
        DirectVisitSubmitCheck();
    }

    @Override
    public void afterDirectVisitSaveFail(String msg, String dialogTitle, boolean isInternetError) {
        CommonFunc.commonDialog(getActivity(), dialogTitle, msg, isInternetError, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
    }

    /**
     * Shows a date picker starting today and writes the choice as day/month/year, zero-padding day
     * and month. Example: mDay 5 with zero-based mMonth 8 gives "05/09" followed by the year.
     */
    private void selectDate(int viewId) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-mm-dd");
        Date date = new Date();
        String currentdate = dateFormat.format(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int mMonth, int mDay) {
                String dayString = "" + mDay;

                int monthPass = mMonth + 1;
                String monthString = "" + monthPass;

                if (mDay < 10) {
                    dayString = "0" + mDay;
                }
                if (monthPass < 10) {
                    monthString = "0" + monthPass;
                }

                ((AppCompatEditText) viewFragment.findViewById(viewId)).setText(dayString + "/" + monthString + "/" + year);
                // A new date clears the follow-up time, because the one-hour rule for that time
                // depends on the date.
                viewFragment.findViewById(viewId).clearFocus();
                ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id)).setText("");
                ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_inputlayout_id)).setErrorEnabled(false);

            }
        }, year, month, day);
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        datePickerDialog.show();
        // The minimum is the current moment, so earlier days cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
    }

    private void selectTime(int viewId) {
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        // Builds "H:m" text, which is parsed back and formatted in 12-hour style.
                        // Example: 14 and 5 give "14:5", which parses to 14:05 and is shown as
                        // "02:05 PM". If today's date is in the follow-up field at 10:30, picking
                        // 11:00 gives 11:00 < 11:30, so the error shows and the field keeps its
                        // old value.
                        String timeParsing = hourOfDay + ":" + minute;

                        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                        Date _24HourDt = null;
                        try {
                            _24HourDt = _24HourSDF.parse(timeParsing);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");

                        String time12 = _12HourSDF.format(_24HourDt).toLowerCase();

                        Calendar calendar = Calendar.getInstance();
                        Calendar calendar1 = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);

                        // a follow-up for today must be at least one hour ahead
                        if (CommonFunc.getTodayDate().equals(((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id)).getText().toString())
                                && (calendar.getTimeInMillis()) < (calendar1.getTimeInMillis() + 60 * 60 * 1000)) {
                            ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_inputlayout_id)).setError("Meeting should be assigned before 1 hour");
                        } else {
                            ((AppCompatEditText) viewFragment.findViewById(viewId)).setText(_12HourSDF.format(_24HourDt).toUpperCase());
                            ((TextInputLayout) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_inputlayout_id)).setErrorEnabled(false);
                        }
                        viewFragment.findViewById(viewId).clearFocus();

                    }
                }, mHour, mMinute, false);

        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();
    }

    /**
     * Sets the in time and stores it in intimemillis as today's date at the chosen hour and
     * minute, for the out-time check. Seconds and milliseconds stay those of the moment of
     * picking.
     */
    private void selectInTime(int viewId) {
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        String timeParsing = hourOfDay + ":" + minute;

                        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                        Date _24HourDt = null;
                        try {
                            _24HourDt = _24HourSDF.parse(timeParsing);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");

                        String time12 = _12HourSDF.format(_24HourDt).toLowerCase();

                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);

                        ((AppCompatEditText) viewFragment.findViewById(viewId)).setText(_12HourSDF.format(_24HourDt).toUpperCase());
                        ((AppCompatEditText) viewFragment.findViewById(viewId)).setError(null);
                        ((TextInputLayout) viewFragment.findViewById(R.id.fragment_add_in_time_inputlayout_id)).setErrorEnabled(false);
                        intimemillis = calendar.getTimeInMillis();
                        viewFragment.findViewById(viewId).clearFocus();
                    }
                }, mHour, mMinute, false);
        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();

    }

    /**
     * If the out time is refused, an alert is shown and the field keeps its old value. Example:
     * with an in time of 09:00, picking 08:30 gives a smaller millisecond value and is refused.
     * With no in time chosen, intimemillis is 0 and any out time is accepted.
     */
    private void selectOutTime(int viewId) {
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);
        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        String timeParsing = hourOfDay + ":" + minute;

                        SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH:mm");
                        Date _24HourDt = null;
                        try {
                            _24HourDt = _24HourSDF.parse(timeParsing);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        SimpleDateFormat _12HourSDF = new SimpleDateFormat("hh:mm a");

                        String time12 = _12HourSDF.format(_24HourDt).toLowerCase();

                        Calendar calendar = Calendar.getInstance();

                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // out time must not be before the chosen in time
                        if (calendar.getTimeInMillis() >= intimemillis) {
                            ((AppCompatEditText) viewFragment.findViewById(viewId)).setText(_12HourSDF.format(_24HourDt).toUpperCase());
                            ((AppCompatEditText) viewFragment.findViewById(viewId)).setError(null);
                            ((TextInputLayout) viewFragment.findViewById(R.id.fragment_add_out_time_inputlayout_id)).setErrorEnabled(false);
                        } else {
                            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Outtime should be assigned after intime", false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
                        }
                        viewFragment.findViewById(viewId).clearFocus();
                    }
                }, mHour, mMinute, false);

        timePickerDialog.setTitle("Select Time");
        timePickerDialog.show();

    }

    /**
     * Rebuilds the spinner from a header entry plus the given list, keeping spinner positions
     * equal to list indices. Used both after a download and for the locally stored list. Clearing
     * isRefresh turns position 1 back into an ordinary mode.
     */
    @Override
    public void afterMOTlistDownlodeSuccess(ArrayList<ModeOfTravelDataModel> modeOfTravelDataModels) {
        dismissProgressDialog();
        isRefresh = false;
        TempModeOfTravelDataModels.clear();
        TempModeOfTravelDataModels.add(new ModeOfTravelDataModel("Select mode of travel"));
        TempModeOfTravelDataModels.addAll(modeOfTravelDataModels);
        int size = TempModeOfTravelDataModels.size();
        String[] arrayForSpinner = new String[size];
        for (int i = 0; i < size; i++) {
            arrayForSpinner[i] = TempModeOfTravelDataModels.get(i).getModeOfTravel();
        }
        ((LabelledSpinner) viewFragment.findViewById(R.id.fragment_direct_vist_travel_by_spinner_id)).setItemsArray(arrayForSpinner);
        ((LabelledSpinner) viewFragment.findViewById(R.id.fragment_direct_vist_travel_by_spinner_id)).setDefaultErrorEnabled(false);

    }

    /**
     * Keeps any list already shown. Only an empty list is replaced by the header and a "Click to
     * refresh" entry, and isRefresh is set so that picking the entry downloads again.
     */
    @Override
    public void afterMOTlistDownlodeFail(String msg, String dialogTitle, boolean isInternetError) {
        dismissProgressDialog();
        CommonFunc.commonDialog(getActivity(), dialogTitle, msg, isInternetError, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
        if (TempModeOfTravelDataModels.size() <= 0) {
            isRefresh = true;
            TempModeOfTravelDataModels.add(new ModeOfTravelDataModel("Select mode of travel"));
            TempModeOfTravelDataModels.add(new ModeOfTravelDataModel("Click to refresh"));
            int size = TempModeOfTravelDataModels.size();
            String[] arrayForSpinner = new String[size];
            for (int i = 0; i < size; i++) {
                arrayForSpinner[i] = TempModeOfTravelDataModels.get(i).getModeOfTravel();
            }
            ((LabelledSpinner) viewFragment.findViewById(R.id.fragment_direct_vist_travel_by_spinner_id)).setItemsArray(arrayForSpinner);
            ((LabelledSpinner) viewFragment.findViewById(R.id.fragment_direct_vist_travel_by_spinner_id)).setDefaultErrorEnabled(false);
        }
    }

    /**
     * Shows the image list horizontally. The placeholder entry shows the add icon with its delete
     * icon hidden, so it cannot be removed.
     */
    public class DirectvisitImageAdapter extends RecyclerView.Adapter<DirectvisitImageAdapter.TravelImageHolder> {
        private DirectvisitImageAdapter() {
        }

        @NonNull
        @Override
        public TravelImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_travel_image_row, parent, false);
            return new TravelImageHolder(rootView);
        }

        @Override
        public void onBindViewHolder(TravelImageHolder holder, final int position) {

            // Positions are read from the holder at bind time and at click time, so clicks act on
            // the entry shown there right now.
            if (directvisitImageModels.get(holder.getAdapterPosition()).isAddImageButton()) {
                holder.deleteImageView.setVisibility(View.GONE);
                holder.imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_image));
            } else {
                holder.deleteImageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap(directvisitImageModels.get(holder.getAdapterPosition()).getBitmap());
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (directvisitImageModels.get(holder.getAdapterPosition()).isAddImageButton()) {
                        // The size includes the placeholder, so a size below 4 means fewer than
                        // three images so far.
                        if (directvisitImageModels.size() < 4) {
                            selectUploadImage();
                        } else {
                            Toast.makeText(getActivity(), "Maximum image upload limit is 3.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes whichever image sits at the holder's current position and redraws
                    // the whole strip.
                    directvisitImageModels.remove(holder.getAdapterPosition());
                    DirectvisitImageAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return directvisitImageModels.size();
        }

        /**
         * Holds the image view and delete icon of one row.
         */
        public class TravelImageHolder extends RecyclerView.ViewHolder {
            public AppCompatImageView imageView = null;
            public AppCompatImageView deleteImageView = null;

            public TravelImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.fragment_travel_image_row_imageview_id);
                deleteImageView = itemView.findViewById(R.id.fragment_travel_image_row_delete_imageview);

            }
        }
    }

    /**
     * Lets the user choose gallery or camera. Each choice checks its permissions first and shows
     * the permission dialog instead when they are missing; picked images come back through
     * onActivityResult.
     */
    private void selectUploadImage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Upload Pictures Option");
        builder.setMessage("How do you want to set your picture?");
        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PermissionUtils.checkStoragePermission(getActivity())) {
                    openGalary();
                } else {
                    PermissionUtils.openPermissionDialog(getActivity(), "Please grant Storage Permission");
                }
            }
        });
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PermissionUtils.checkCameraPermissionAndStoragePermission(getActivity())) {
                    opencamera();
                } else {
                    PermissionUtils.openPermissionDialog(getActivity(), "Please grant Camera and Storage Permission");
                }
            }
        });

        builder.create().show();
    }

    /**
     * Looks up the address of a fix with the device Geocoder in the background. The text "NA"
     * marks a failure, whether an IOException or no match, and makes onPostExecute fall back to
     * the web lookup.
     */
    public class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String> {
        public double latitude;
        public double longitude;

        private ReverseGeocodingTask() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        public final String doInBackground(LatLng... params) {


            // A new Geocoder is created for each run, using the current activity.
            Geocoder geocoder = new Geocoder(getActivity());

            String addressText = "NA";

            // The coordinates are kept on the task so onPostExecute can pass them to the fallback.
            latitude = params[0].latitude;
            longitude = params[0].longitude;

            List<Address> addresses = null;

            try {
                // Return 1 address.
                addresses = geocoder.getFromLocation(params[0].latitude,
                        params[0].longitude, 1);
            } catch (IOException e1) {
            }


            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);

                ArrayList<String> addressFragments = new ArrayList<String>();

                // Fetch the address lines using getAddressLine and join them
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {


                    addressFragments.add(address.getAddressLine(i));
                }
                // Multi-line addresses are joined with the platform line separator.
                addressText = TextUtils.join(System.getProperty("line.separator"),
                        addressFragments);

            }
            return addressText;
        }

        /**
         * A found address becomes currentAddress and goes to setAddressToViews, which either fills
         * the add-client dialog or continues the submit.
         */
        @Override
        public final void onPostExecute(String result) {

            dismissProgressDialog();

            if (result.equals("NA")) {
                decodeAddress(new LatLng(latitude, longitude), "GOOGLE_API");
            } else {
                currentAddress = result;
                setAddressToViews(result);
            }

        }
    }

    /**
     * Forks the chain. With the add-client dialog showing, the address fills its location field
     * and clears its error; otherwise the submit continues to the distance check, and the address
     * is not shown anywhere.
     */
    private void setAddressToViews(String address) {
        if (dialogAddClient != null && dialogAddClient.isShowing()) {
            ((AppCompatEditText) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_id)).setText(address);
            if (((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_inputlayout_id)).isErrorEnabled()) {
                ((TextInputLayout) dialogAddClient.findViewById(R.id.add_client_dialog_customer_location_inputlayout_id)).setErrorEnabled(false);
            }
        } else {
            calculateTheDistance();

        }

    }

    /**
     * Starts one lookup: the type "GOOGLE_API" queries the web geocoding service with the stored
     * key, and any other type uses the device Geocoder. A request is dropped while a task of the
     * same kind is running; a finished or cancelled task is replaced, because an AsyncTask can
     * execute only once.
     */
    private void decodeAddress(LatLng latlng, String type) {

        // The URL is built for both types but only the web lookup uses it.
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latlng.latitude + "," + latlng.longitude + "&key=" + PreferenceUtils.getGoogleAPIKey1(getActivity());
        if (type.equals("GOOGLE_API")) {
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
            if (reverseGeocodingTask != null) {
                if (reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING) {
                    reverseGeocodingTask = new ReverseGeocodingTask();
                    reverseGeocodingTask.execute(new LatLng(latlng.latitude, latlng.longitude));
                }
            } else {
                reverseGeocodingTask = new ReverseGeocodingTask();
                reverseGeocodingTask.execute(new LatLng(latlng.latitude, latlng.longitude));
            }
        }

        // While the dialog is showing, these coordinates become the ones sent with the new client,
        // replacing any place picked on the map earlier.
        if (dialogAddClient != null && dialogAddClient.isShowing()) {
            latLngOfSelectedClient = latlng;
        }
    }

    /**
     * Closes and drops the loading dialog, which releases the busy check in
     * connectToGoogleApiClientAndGetTheAddress. With no activity attached it does nothing, and the
     * field keeps its dialog.
     */
    @Override
    public void dismissProgressDialog() {
        if (getActivity() != null) {
            if (dialogProgress != null) {

                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
                dialogProgress = null;
            }
        }
    }

    /**
     * Creates the non-cancellable loading dialog once, with a transparent window, and shows it if
     * it is hidden. Repeated calls reuse the same dialog.
     */
    @Override
    public void showProgressDialog() {
        if (dialogProgress == null) {
            dialogProgress = new Dialog(getActivity());
            dialogProgress.setCancelable(false);
            dialogProgress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogProgress.setContentView(R.layout.loaging_layout);
        }
        if (!dialogProgress.isShowing()) {
            dialogProgress.show();
        }
    }

    /**
     * Shows the follow-up date and time section only while the box is checked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            viewFragment.findViewById(R.id.fragment_direct_vist_followup_linear_layout).setVisibility(View.VISIBLE);
        } else {
            viewFragment.findViewById(R.id.fragment_direct_vist_followup_linear_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the web geocoding response in the background and reads the first result's
     * formatted_address. Every outcome ends either by filling the add-client dialog or by
     * continuing to the distance check, so a submit still goes ahead when the lookup fails.
     */
    public class AsyncTaskToGetTheAddress extends AsyncTask<String, String, String> {

        private AsyncTaskToGetTheAddress() {
        }

        @Override
        public final String doInBackground(String... params) {
            // A null result is handled in onPostExecute in the same way as an empty result list.
            return CommonFunc.makeserverConnectionComm(params[0]);
        }


        @Override
        public final void onPostExecute(String result) {

            dismissProgressDialog();
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getJSONArray and getString throw on missing keys, and the catch below then
                    // takes the same fallback as an empty list.
                    JSONArray jsonArray = jsonObject.getJSONArray("results");

                    if (jsonArray.length() > 0) {

                        JSONObject jsonObjectInserArray = jsonArray.getJSONObject(0);

                        String formatted_address = jsonObjectInserArray.getString("formatted_address");
                        // currentAddress, also written by the device lookup, becomes the end location
                        // of the next saved visit and of the stored last location.
                        currentAddress = formatted_address;
                        // currentAddress takes the value even when it is empty; only a non-empty
                        // address goes on to setAddressToViews.
                        if (formatted_address != null && !formatted_address.isEmpty()) {


                            setAddressToViews(formatted_address);

                        } else {
                            // The failure paths put "NA" into the dialog, or go on to the distance
                            // check with currentAddress as it stands.
                            if (dialogAddClient != null && dialogAddClient.isShowing()) {

                                setAddressToViews("NA");
                            } else {
                                calculateTheDistance();
                            }
                        }
                    } else {
                        if (dialogAddClient != null && dialogAddClient.isShowing()) {

                            setAddressToViews("NA");
                        } else {
                            calculateTheDistance();
                        }
                    }


                } catch (JSONException e) {
                    if (dialogAddClient == null || !dialogAddClient.isShowing()) {
                        calculateTheDistance();
                    } else {
                        setAddressToViews("NA");
                    }
                }
            } else {
                if (dialogAddClient == null || !dialogAddClient.isShowing()) {

                    calculateTheDistance();
                } else {
                    setAddressToViews("NA");
                }
            }

        }
    }

    /**
     * When the page becomes visible with no modes loaded, fills the spinner from the local
     * database.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (TempModeOfTravelDataModels.size() <= 0) {
                afterMOTlistDownlodeSuccess(offlineDatabase.getMotsListFromDB());
            }
        }
    }

    /**
     * Measures the straight-line distance from the chosen client to the current fix, then either
     * submits the visit directly or asks for confirmation first.
     */
    public class CalculateTheDistance extends AsyncTask<Void, Location, Float> {
        final DirectvisitMvp directVisitMvp = DirectvisitMvp.this;

        private CalculateTheDistance() {
        }

        @Override
        public final Float doInBackground(Void... params) {
            Location clientLocation = new Location("locationClient");

            // A null client latitude or longitude is taken as 0.0.
            clientLocation.setLatitude(Double.parseDouble((customerDataModel.getLatitude() != null) ? customerDataModel.getLatitude() : "0.0"));

            clientLocation.setLongitude(Double.parseDouble((customerDataModel.getLongitude() != null) ? customerDataModel.getLongitude() : "0.0"));

            return clientLocation.distanceTo(locationOfUserCurrentLoc);
        }

        @RequiresApi(api = 19)
        @Override
        public final void onPostExecute(final Float result) {
            super.onPostExecute(result);

            dismissProgressDialog();

            float distanceInKillometer = result / 1000;

            // Metres are converted to km and rounded half-up to one decimal. Example: 2,760 m
            // gives 2.76 and then 2.8; 320 m gives 0.3, which is the value written into the saved
            // remark.
            distanceKms = new BigDecimal(distanceInKillometer).setScale(1, BigDecimal.ROUND_HALF_UP);

            // within 500 metres of the client the visit is submitted directly
            if (result < 500) {
                SubmitTheDirectVisit();
            } else {

                // The dialog can be closed only through its two actions, not by touching outside
                // or pressing back.
                dialog = new Dialog(getActivity(), R.style.comm_dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.distance_check_dialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                AppCompatTextView refreshTextView = dialog.findViewById(R.id.distance_check_dialog_refresh_textview_id);
                AppCompatTextView continueTextView = dialog.findViewById(R.id.distance_check_dialog_continue_textview_id);
                AppCompatTextView diloautxtTv = dialog.findViewById(R.id.distance_check_dialog_dialogtext_textview_id);
                CheckBox checkBox = dialog.findViewById(R.id.dont_ask_again_checkbox);
                LinearLayoutCompat linearLayout1 = dialog.findViewById(R.id.distance_check_dialog_linear_layout_id);
                String dialogMessage = "You are " + DirectvisitMvp.this.distanceKms.toString() + " kms far from this client's location. Do you still want to submit the visit?";
                diloautxtTv.setText(dialogMessage);
                refreshTextView.setText("Discard");
                continueTextView.setText("Submit");

                // Checking the box shows the extra layout and the Discard action; unchecking hides
                // both.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (checkBox.isChecked()) {
                            linearLayout1.setVisibility(View.VISIBLE);
                            refreshTextView.setVisibility(View.VISIBLE);
                        } else {
                            linearLayout1.setVisibility(View.GONE);
                            refreshTextView.setVisibility(View.GONE);
                        }
                    }
                });

                // Discard drops this submit: the flag is cleared, and the location run restarts
                // only to refresh the distance field.
                refreshTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        isSubmitClicked = false;
                        DirectVisitSubmitCheck();
                    }
                });

                // Submit saves despite the distance. distanceKms is already set for the remark.
                continueTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        SubmitTheDirectVisit();
                    }
                });

                dialog.show();
            }
        }

    }

    /**
     * Calls saveDirectVisit and logs a JSONException instead of passing it up.
     */
    private void SubmitTheDirectVisit() {
        try {
            saveDirectVisit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the visit from the form and hands it to the presenter, which answers in
     * afterDirectVisitSaveSuccess or afterDirectVisitSaveFail. The trip starts at the last saved
     * location (LastLoc, LastLat, LastLng) and ends at the current fix with currentAddress.
     */
    void saveDirectVisit() throws JSONException {

        // Cleared first, so any later fix only refreshes the distance field.
        isSubmitClicked = false;

        // Uses the latest fix, which is the one that fed the address lookup and the distance
        // check, or a later fix from the same batch.
        LatLng currentLatLng = new LatLng(locationOfUserCurrentLoc.getLatitude(), locationOfUserCurrentLoc.getLongitude());
        PreferenceUtils.getThelastSubmitedAddress(getActivity());
        String userId = PreferenceUtils.getUserIdFromThePreference(getActivity());
        String base64Urls = "";
        // When only the placeholder is present, there is no attachment. Otherwise the Base64
        // strings of the images are joined with commas in list order, newest first: images A and B
        // give "A,B".
        if (directvisitImageModels.size() > 1) {
            ArrayList<TravelImageModel> travelImageModelsTempList = new ArrayList<>();

            for (int i = 0; i < directvisitImageModels.size(); i++) {
                if (!directvisitImageModels.get(i).isAddImageButton()) {
                    travelImageModelsTempList.add(directvisitImageModels.get(i));
                }
            }

            for (int i = 0; i < travelImageModelsTempList.size(); i++) {
                if (travelImageModelsTempList.size() == 1) {
                    base64Urls = travelImageModelsTempList.get(i).get_b64String();
                } else {
                    if (base64Urls.isEmpty()) {
                        base64Urls = travelImageModelsTempList.get(i).get_b64String();
                    } else {
                        base64Urls = base64Urls + "," + travelImageModelsTempList.get(i).get_b64String();
                    }
                }
            }

        }
        String clientName = ((AppCompatAutoCompleteTextView) viewFragment.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id)).getText().toString();
        String mobileNo = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_mobile_no_edittext_id)).getText().toString();
        String loc = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_location_edittext_id)).getText().toString();
        String remarks = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_notes_edittext_id)).getText().toString();
        String intime = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_add_in_time_id)).getText().toString();
        String outtime = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_add_out_time_id)).getText().toString();

        String modeOfTravel = String.valueOf(((LabelledSpinner) viewFragment.findViewById(R.id.fragment_direct_vist_travel_by_spinner_id)).getSpinner().getSelectedItem());


        // The remark quotes distanceKms from the distance check, for example "submitted 2.8 Kms
        // away".
        String travelizeremark = "The meeting has been submitted " + distanceKms + " Kms away from Client's location";
        // The spinner position indexes the backing list directly, header included, so this lookup
        // depends on the two staying in step.
        String motId = String.valueOf(TempModeOfTravelDataModels.get(((LabelledSpinner) viewFragment.findViewById(R.id.fragment_direct_vist_travel_by_spinner_id)).getSpinner().getSelectedItemPosition()).getMotId());
        String purposeID = String.valueOf(purposeList.getPurposeID());
        boolean isFollowup = ((AppCompatCheckBox) viewFragment.findViewById(R.id.fragment_direct_followup_checkbox)).isChecked();
        // When the box is unchecked, both stay null and the model gets no follow-up values.
        String followUpDate = null, followUptime = null;
        if (isFollowup) {
            followUpDate = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id)).getText().toString();
            followUptime = ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_direct_vist_followup_time_edittext_id)).getText().toString();

        }
        // A visit without a client name is not sent; validateAll already requires one.
        if (clientName != null && !clientName.equals("")) {
            OfflineDirectVisitModel offlineDirectVisitModel = new OfflineDirectVisitModel();
            offlineDirectVisitModel.setAttachment(base64Urls);
            // Client coordinates are stored as the client record holds them, nulls included.
            offlineDirectVisitModel.setClientLat(customerDataModel.getLatitude());
            offlineDirectVisitModel.setClientLng(customerDataModel.getLongitude());
            offlineDirectVisitModel.setClientLocation(customerDataModel.getLocation());
            offlineDirectVisitModel.setEndLatitude(String.valueOf(currentLatLng.latitude));
            offlineDirectVisitModel.setEndLocation(currentAddress);
            offlineDirectVisitModel.setEndLongitude(String.valueOf(currentLatLng.longitude));
            if (followUpDate != null && followUptime != null)
            {
                offlineDirectVisitModel.setFollowupDateRefNo(CommonFunc.getDataToTimeStamp(followUpDate));
                offlineDirectVisitModel.setFollowUpTime(followUptime);
            }


            offlineDirectVisitModel.setUserId(userId);
            offlineDirectVisitModel.setInTime(intime);
            offlineDirectVisitModel.setOutTime(outtime);
            offlineDirectVisitModel.setStatus("Completed");
            offlineDirectVisitModel.setFullName(clientName);
            offlineDirectVisitModel.setPhone(mobileNo.replace(" ", ""));
            offlineDirectVisitModel.setRemarks(remarks);
            offlineDirectVisitModel.setTravelizeRemarks(travelizeremark);
            offlineDirectVisitModel.setIsMockLocation(String.valueOf(isMockLocEnabled));
            offlineDirectVisitModel.setClientId(String.valueOf(customerDataModel.getCustomerID()));
            offlineDirectVisitModel.setModeOfTravel(modeOfTravel);
            // The start-point fields take the last saved location that locationCallback loaded.
            offlineDirectVisitModel.setLocation(LastLoc);
            offlineDirectVisitModel.setLatitude(LastLat);
            offlineDirectVisitModel.setLongitude(LastLng);
            offlineDirectVisitModel.setMotID(motId);
            offlineDirectVisitModel.setPurposeID(purposeID);
            // The meeting reference is the current system timestamp from CommonFunc.
            offlineDirectVisitModel.setMeetingDateRefNo(CommonFunc.getCurrentSystemTimeStamp() + "");
            directVisitPresentor.reqToSaveDirectVisit(offlineDirectVisitModel, getActivity(), (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_direct_vist_linearlayout));
            System.out.println("pppppppppppp-----AsyncTaskToSaveTheDirectVisitToServer-----------" + new Gson().toJson(offlineDirectVisitModel));
        }
    }
}
