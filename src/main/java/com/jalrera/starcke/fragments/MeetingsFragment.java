/*
 * Shows the meetings for the date in the date field as a list, and guards which meeting may be
 * opened. The list loads through the presenter, which answers through the MeetingView callbacks
 * here: they fill the list, update the meeting count on the home tab, or show dialogs. A tap on a
 * meeting passes checks in a fixed order: no finished meeting waiting to sync, the field and the
 * meeting both set to today, location permission, location settings, and manual check-in.
 * openMeetingStatusScreen then picks the directions, status or details screen. The view, presenter
 * and offline database are created in onCreateView, and every other method relies on that having
 * run.
 */
package com.jalrera.starcke.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.jalrera.starcke.R;
import com.jalrera.starcke.activities.AddmeetingAct;
import com.jalrera.starcke.activities.Directions;
import com.jalrera.starcke.activities.MeetingDetails;
import com.jalrera.starcke.activities.MeetingStatus;
import com.jalrera.starcke.activitysforresults.ClientNameActForRes;
import com.jalrera.starcke.adapters.MeetingAdapter;
import com.jalrera.starcke.basicactivities.NavigationActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.mvp.presentor.MeetingPresentor;
import com.jalrera.starcke.mvp.presentorimp.MeetingPresentorImp;
import com.jalrera.starcke.mvp.views.MeetingView;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the presenter's view, the swipe-refresh listener, and the click listener for both the
 * date field and the add-meeting button.
 */
public class MeetingsFragment extends Fragment implements MeetingView,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {


    /**
     * Root view inflated in onCreateView; every widget lookup in this class goes through it, so it
     * stays null until the view exists.
     */
    private View viewFragment = null;
    /**
     * Loading dialog, built lazily by showProgressDialog and set back to null by
     * dismissProgressDialog, so each show after a dismiss builds a new one.
     */
    private Dialog dialog = null;
    private MeetingPresentor meetingPresentor = null;

    /**
     * Data list handed to the adapter; once a download succeeds, index 0 holds null and the
     * meetings follow from index 1.
     */
    private ArrayList<MeetingModel> meetingModelsTemp = new ArrayList<>();

    private MeetingAdapter meetingAdapter = null;
    /**
     * Request code matched in onActivityResult for the result of ClientNameActForRes.
     */
    private int REQ_CODE_TO_GET_THE_ClIENT_DATA = 5;
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 111;

    /**
     * Meeting remembered on tap so openPlacePicker and onActivityResult can still reach it after
     * another activity returns.
     */
    private MeetingModel meetingModelGlobal = null;
    /**
     * Queried for getMeetingStatusCount(true); a non-zero count blocks opening any meeting until a
     * sync brings it back to zero.
     */
    private OfflineDatabase offlineDatabase = null;


    /**
     * Offers three buttons: "No" only dismisses, "Re-Schedule" asks the presenter to cancel with
     * true, "Cancel" with false. That flag comes back as the action argument of
     * afterMeetingCancelSuccess, where true opens the add-meeting screen to reschedule.
     */
    public void onMeetingLongClick(MeetingModel meetingModel) {
        new AlertDialog.Builder(getActivity()).setTitle("Alert!!")
                .setMessage("Do you want to cancel or re-schedule meeting with " + meetingModel.getFullName() + " ?")
                .setCancelable(true).setPositiveButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .setNegativeButton("Re-Schedule", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        meetingPresentor.reqToCancelTheMeeting(meetingModel,getActivity(), true,(AppCompatActivity)getActivity(),viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
                    }
                }).setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                meetingPresentor.reqToCancelTheMeeting(meetingModel,getActivity(), false,(AppCompatActivity)getActivity(),viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
            }
        }).create().show();
    }

    /**
     * Turns on the swipe spinner and shows a loading dialog that the user cannot cancel; the
     * dialog is built only when none exists.
     */
    @Override
    public void showProgressDialog() {

        ((SwipeRefreshLayout) viewFragment.findViewById(R.id.fragment_meeting_swipe_referesh_id)).setRefreshing(true);
        if (dialog == null) {
            dialog = new Dialog(getActivity());
            dialog.setCancelable(false);
            // A transparent window background leaves only the loading layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.loaging_layout);
        }
        dialog.show();
    }

    /**
     * Asks the location settings client whether a default LocationRequest can be served; the
     * answer arrives asynchronously in the listener below, which does the remaining checks.
     */
    private void checkGPSisOnAndOpenMeetingDetailsActivity(final MeetingModel meetingModel) {
        LocationRequest locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getActivity())
                .checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {

                try {
                    // getResult with ApiException.class throws when the settings are not
                    // satisfied, which moves control to the catch block.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // Both location permission and a connection are needed; the manual check-in
                    // gate then decides, and when it returns false the tap ends here without
                    // opening anything.
                    if (PermissionUtils.checkLoactionPermission(getActivity()) &&
                            NetworkUtils.isConnected(getActivity())) {

                        if (PreferenceUtils.getIsUserCheckedInManually(getActivity(),
                                true, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id)
                                , getString(R.string.please_check_in), getString(R.string.checkin_button_name)))
                            openStatusScreenFor(MeetingsFragment.this, meetingModel);
                        else {
                            return;
                        }

                    } else if (!PermissionUtils.checkLoactionPermission(getActivity())) {
                        PermissionUtils.openPermissionDialog(getActivity(), "Please grant location permission.");
                    } else {
                        NetworkUtils.checkInternetAndOpenDialog(getActivity(), (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
                    }
                } catch (ApiException e) {
                    // Both RESOLUTION_REQUIRED and SETTINGS_CHANGE_UNAVAILABLE open the GPS
                    // settings; any other status code ends the tap silently.
                    switch (e.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                            try {
                                NetworkUtils.openGpsSettings(getActivity());
                            } catch (ClassCastException exception) {
                                NetworkUtils.openGpsSettings(getActivity());
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            NetworkUtils.openGpsSettings(getActivity());
                            break;
                    }

                }
            }
        });
    }

    /**
     * Static accessors that let the date picker listener reach this fragment's view and presenter.
     */
    public static View getViewFragment(MeetingsFragment meetingsFragment) {
        return meetingsFragment.viewFragment;
    }

    public static MeetingPresentor getMeetingPresentor(MeetingsFragment meetingsFragment) {
        return meetingsFragment.meetingPresentor;
    }

    /**
     * Entry point used from the location-settings callback once every check has passed.
     */
    public static void openStatusScreenFor(MeetingsFragment meetingsFragment, MeetingModel meetingModel) {
        meetingsFragment.openMeetingStatusScreen(meetingModel);
    }

    /**
     * Chooses the screen for a tapped meeting. Example: the start-route preference holds meeting
     * id A. Tapping A with tagged coordinates opens Directions with MOT "NA" while the route runs,
     * and MeetingStatus once it has ended. Tapping B shows "finish the started meeting first".
     * With no stored id, a tagged meeting opens MeetingDetails. An untagged meeting gets the tag
     * dialog in every branch.
     */
    private void openMeetingStatusScreen(MeetingModel meetingModel) {

        // A count of zero means no finished meeting is waiting to sync; otherwise the user is told
        // to sync and the list reloads.
        if (offlineDatabase.getMeetingStatusCount(true) == 0) {


            if (PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(getActivity()))
            {
                // An id flag that is set but has a null value falls to the else branch, which
                // treats the meeting as if no route had started.
                if (PreferenceUtils.getMeetingIdFromStartRoutePreference(getActivity()) != null) {
                    if (PreferenceUtils.getMeetingIdFromStartRoutePreference(getActivity()).equals(meetingModel.getMeetingID())) {

                        // if the started route has ended, open the meeting status screen,
                        // else open the directions screen
                        if (!meetingModel.getLongitude().equals("0.0") && !meetingModel.getLongitude().isEmpty()
                                && !meetingModel.getLatitude().equals("0.0") && !meetingModel.getLatitude().isEmpty()) {

                            Intent intent1;
                            if (PreferenceUtils.isStartedRouteEnded(getActivity())) {
                                intent1 = new Intent(getActivity(), MeetingStatus.class);
                                intent1.putExtra("MEETING_MODEL", meetingModel);
                            } else {
                                intent1 = new Intent(getActivity(), Directions.class);
                                intent1.putExtra("MEETING_MODEL", meetingModel);
                                intent1.putExtra("MOT", "NA");
                            }
                            startActivity(intent1);
                        }
                        else {
                            opentagDialog(meetingModel);
                        }

                    }
                    else {
                        CommonFunc.commonDialog(getActivity(),
                                getString(R.string.alert),
                                "Please finish the started meeting first",
                                false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
                    }
                }
                else {

                    if (!meetingModel.getLongitude().equals("0.0") && !meetingModel.getLongitude().isEmpty()
                            && !meetingModel.getLatitude().equals("0.0") && !meetingModel.getLatitude().isEmpty()) {

                        Intent intent = new Intent(getActivity(), MeetingDetails.class);
                        intent.putExtra("MEETING_MODEL", meetingModel);
                        getActivity().startActivity(intent);
                    }
                    else {
                        opentagDialog(meetingModel);

                    }
                }
            }
            else {

                if (!meetingModel.getLongitude().equals("0.0") && !meetingModel.getLongitude().isEmpty()
                        && !meetingModel.getLatitude().equals("0.0") && !meetingModel.getLatitude().isEmpty()){

                    Intent intent = new Intent(getActivity(), MeetingDetails.class);
                    intent.putExtra("MEETING_MODEL", meetingModel);
                    getActivity().startActivity(intent);
                }
                else {
                    opentagDialog(meetingModel);
                }
            }
        }
        else {
            CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Please sync the finished meeting to continue... or " +
                            "refresh if already synced",
                    false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
            // Reloads the list for the date in the field, so a finished sync can show up without a
            // manual refresh.
            meetingPresentor.reqToGetTheListOfMeetingsFromPresentor(getActivity(),
                    ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).getText().toString(),
                    (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
        }
    }

    /**
     * Sends the remembered meeting's full name to ClientNameActForRes; onActivityResult handles
     * the answer under REQ_CODE_TO_GET_THE_ClIENT_DATA.
     */
    private void openPlacePicker() {
        Intent intent = new Intent(getActivity(), ClientNameActForRes.class);
        intent.putExtra("clientName", meetingModelGlobal.getFullName());
        startActivityForResult(intent, REQ_CODE_TO_GET_THE_ClIENT_DATA);


    }

    private void opendatePickerToGetTheMeetingDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
        Date date = new Date();
        sdf.format(date);


        Calendar calendarToGetTheToDayDate = Calendar.getInstance();
        calendarToGetTheToDayDate.setTime(date);

        // The picker opens on today; todayMonth is zero-based, as DatePickerDialog expects.
        int todayYear = calendarToGetTheToDayDate.get(Calendar.YEAR);
        int todayMonth = calendarToGetTheToDayDate.get(Calendar.MONTH);
        int todayDay = calendarToGetTheToDayDate.get(Calendar.DATE);


        // After a pick, the field text is replaced first and then read back as the date for the
        // reload, so the field and the loaded list always match.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // The month is zero-based. Day and month are padded to two digits, e.g. day 5
                // with month index 2 gives "05/03/" followed by the year.
                String daySet = "" + dayOfMonth;
                String monthSet = "" + (month + 1);
                if (dayOfMonth < 10) {
                    daySet = "0" + dayOfMonth;
                }
                if (month + 1 < 10) {
                    monthSet = "0" + (month + 1);
                    Log.e("month ", " " + (month + 1));
                }

                ((AppCompatEditText) MeetingsFragment.getViewFragment(MeetingsFragment.this).findViewById(R.id.fragment_meeting_date_id)).setText(daySet + "/" + monthSet + "/" + year);

                // Reaches the view and presenter through the static accessors, reading the date
                // from the text just written.
                MeetingsFragment.getMeetingPresentor(MeetingsFragment.this).reqToGetTheListOfMeetingsFromPresentor(getActivity(),
                        ((AppCompatEditText) MeetingsFragment.getViewFragment(MeetingsFragment.this).
                                findViewById(R.id.fragment_meeting_date_id)).getText().toString(), (AppCompatActivity) getActivity(), MeetingsFragment.getViewFragment(MeetingsFragment.this).findViewById(R.id.fragment_meeting_scrollview_id));

            }
        }, todayYear, todayMonth, todayDay);
        // Cancelling does nothing, so the field and the list keep the previous date.
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

            }
        });
        datePickerDialog.show();
    }

    /**
     * Shows the same non-internet alert whatever meeting is passed in.
     */
    private void opentagDialog(MeetingModel meetingModel) {
        CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Client location not tagged. Please tag", false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
    }


    /**
     * Presenter callback; the presenter's title, message and internet flag go straight to the
     * shared dialog.
     */
    @Override
    public void afterCustomerTagFail(String message, String dialogTitle, boolean isInternetError) {
        CommonFunc.commonDialog(getActivity(), dialogTitle, message, isInternetError,(AppCompatActivity)getActivity(),viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
    }

    /**
     * Concatenating with "" makes a null message show as the text "null" instead of failing; the
     * refresh then reloads the current date.
     */
    @Override
    public void afterCustomerTagSuccess(String messgae) {
        Toast.makeText(getActivity(), "" + messgae, Toast.LENGTH_SHORT).show();
        onRefresh();

    }

    @Override
    public void afterMeetingCancelFail(String message, String dialogTitle, boolean isInternetError) {
        CommonFunc.commonDialog(getActivity(), dialogTitle, message, isInternetError,(AppCompatActivity)getActivity(),viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));

    }

    /**
     * action is the reschedule flag from the long-click dialog. false means the meeting was
     * cancelled: toast, then reload. true opens AddmeetingAct with the action "Re-schedule
     * meeting" and the model under "meetingModel".
     */
    @Override
    public void afterMeetingCancelSuccess(String message, boolean action, MeetingModel meetingModel) {
        if (!action) {
            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
            onRefresh();
        } else {
            Intent intent = new Intent(getActivity(), AddmeetingAct.class);
            intent.setAction("Re-schedule meeting");
            intent.putExtra("meetingModel", meetingModel);
            startActivity(intent);
        }
    }


    /**
     * Empties the shown list and shows the no-meeting view. The home tab count is set to "0
     * meetings " only while the meeting tab is selected. Any exception, such as a failed cast if
     * the activity is not a NavigationActivity, is printed and swallowed, which can leave later
     * steps undone.
     */
    @Override
    public void afterMeetingsListDownlodeFail(String message, String action, boolean reschedule) {

        try {
            meetingModelsTemp.clear();
            if (meetingAdapter != null) {
                meetingAdapter.notifyDataSetChanged();
            }

            if (((NavigationActivity) getActivity()).navigation.getSelectedItemId() == R.id.navigation_meeting) {
                ((HomeFragment) ((NavigationActivity) getActivity()).adapter.getItem(0)).textViewNoOfMeetings.setText("0" + " meetings ");
            }
            viewFragment.findViewById(R.id.fragment_meeting_no_meeting_found).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rebuilds the list with a null first entry, then the meetings in the given order, and creates
     * a new adapter and layout manager each time. Only Pending or Started meetings are counted,
     * after trimming and ignoring case. Example: "Pending", " started ", "Completed" give 2 and
     * the label "2 meetings "; counts of 0 and 1 use "meeting ".
     */
    @Override
    public void afterMeetingsListDownlodeSuccess(ArrayList<MeetingModel> meetingModels) {
        meetingModelsTemp.clear();
        meetingModelsTemp.add(null);
        int noOfMeetings = 0;
        for (int i = 0; i < meetingModels.size(); i++) {
            if (meetingModels.get(i).getStatus().trim().equalsIgnoreCase("Pending") ||
                    meetingModels.get(i).getStatus().trim().equalsIgnoreCase("Started")) {
                noOfMeetings++;
            }
            meetingModelsTemp.add(meetingModels.get(i));
        }
        meetingAdapter = new MeetingAdapter(getActivity(), meetingModelsTemp, MeetingsFragment.this,
                (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
        ((RecyclerView) viewFragment.findViewById(R.id.fragment_meeting_recycleview_id)).setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) viewFragment.findViewById(R.id.fragment_meeting_recycleview_id)).setAdapter(meetingAdapter);
        // The count label lives on the home fragment, reached through casts of the activity and of
        // its adapter's first page; a failure there only skips the label.
        try {
            if (noOfMeetings <= 1) {
                ((HomeFragment) ((NavigationActivity) getActivity()).adapter.getItem(0)).textViewNoOfMeetings.setText(noOfMeetings + " meeting ");
            } else {
                ((HomeFragment) ((NavigationActivity) getActivity()).adapter.getItem(0)).textViewNoOfMeetings.setText(noOfMeetings + " meetings ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tested on the downloaded list, because meetingModelsTemp always holds at least the null
        // entry.
        if (meetingModels.isEmpty()) {
            viewFragment.findViewById(R.id.fragment_meeting_no_meeting_found).setVisibility(View.VISIBLE);
        } else {
            viewFragment.findViewById(R.id.fragment_meeting_no_meeting_found).setVisibility(View.GONE);
        }
    }

    /**
     * Stops the swipe spinner, dismisses the dialog if it is showing, and drops it; it does
     * nothing when neither is active, so onStop can call it freely.
     */
    @Override
    public void dismissProgressDialog() {
        if (((SwipeRefreshLayout) viewFragment.findViewById(R.id.fragment_meeting_swipe_referesh_id)).isRefreshing()) {
            ((SwipeRefreshLayout) viewFragment.findViewById(R.id.fragment_meeting_swipe_referesh_id)).setRefreshing(false);
        }
        if (dialog != null) {
            if (dialog.isShowing()) {

                dialog.dismiss();
            }

            dialog = null;
        }
    }

    /**
     * A successful tagging result runs the screen choice again for the remembered meeting; any
     * other result, including a back press, shows the must-tag alert.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_TO_GET_THE_ClIENT_DATA) {
            if (resultCode == Activity.RESULT_OK) {
                openMeetingStatusScreen(meetingModelGlobal);
            } else {
                CommonFunc.commonDialog(getActivity(), getString(R.string.alert), "Please tag the client. Without tagging you can not start the meeting", false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_meeting_date_id:
                // open date picker and select date
                opendatePickerToGetTheMeetingDate();
                break;

            case R.id.fragment_meeting_add_meeting:
                Intent intent = new Intent(getActivity(), AddmeetingAct.class);
                intent.setAction("Schedule meeting");
                startActivity(intent);

                break;
        }
    }


    /**
     * Wires the refresh and click listeners, and creates the presenter and offline database that
     * the tap, refresh and lifecycle methods use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_meetings, container, false);
        ((SwipeRefreshLayout) viewFragment.findViewById(R.id.fragment_meeting_swipe_referesh_id)).setOnRefreshListener(this);
        viewFragment.findViewById(R.id.fragment_meeting_date_id).setOnClickListener(this);
        viewFragment.findViewById(R.id.fragment_meeting_add_meeting).setOnClickListener(this);
        meetingPresentor = new MeetingPresentorImp(MeetingsFragment.this);
        offlineDatabase = new OfflineDatabase(getActivity());
        return viewFragment;
    }

    /**
     * Gate order: no unsynced finished meeting, the field showing today, the meeting dated today,
     * then location permission. Each failure shows its own message and stops.
     */
    public void onMeetingListClick(MeetingModel meetingModel) {

        if (offlineDatabase.getMeetingStatusCount(true) == 0) {
            // Plain string equality, so a date chosen in the picker counts as today only if its
            // text matches getTodayDate exactly.
            if (((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).getText().toString().equals(CommonFunc.getTodayDate())) {

                // Stored before the remaining checks, so it stays set even when a later check
                // fails.
                meetingModelGlobal = meetingModel;

                if (meetingModel.getOnDate().equals(CommonFunc.getTodayDate())) {
                    if (PermissionUtils.checkLoactionPermission(getActivity())) {
                        // check whether the GPS is enabled before opening the meeting
                        checkGPSisOnAndOpenMeetingDetailsActivity(meetingModel);
                    } else {
                        PermissionUtils.openPermissionDialog(getActivity(), "Please grant location permission");
                    }
                } else {
                    CommonFunc.commonDialog(getActivity(),
                            getString(R.string.alert),
                            "You can start only same day meeting...",
                            false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));

                }
            } else {
                CommonFunc.commonDialog(getActivity(),
                        getString(R.string.alert),
                        "Only same day meetings can be started. Please swipe left to remove it",
                        false, (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
            }
        } else {
            Toast.makeText(getActivity(), "Please wait.. last meeting data has not been synced. If problem continues.. Please go to sync screen and sync the data", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reloads for the field's date without checking the connection first, unlike onResume.
     */
    @Override
    public void onRefresh() {
        meetingPresentor.reqToGetTheListOfMeetingsFromPresentor(getActivity(),
                ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).getText().toString(),
                (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
    }

    /**
     * Always resets the field to today, but reloads only when connected; offline, the list keeps
     * whatever it last showed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).setText(CommonFunc.getTodayDate());
        if (NetworkUtils.isConnected(getActivity())) {
            meetingPresentor.reqToGetTheListOfMeetingsFromPresentor(getActivity(),
                    ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).getText().toString(),
                    (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
        }
    }

    /**
     * Stops the presenter, then clears any spinner or dialog so none is left showing. The
     * presenter is null-checked because it only exists once onCreateView has run.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (meetingPresentor != null) {
            meetingPresentor.onStopMvpPresentor();
        }

        dismissProgressDialog();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible runs the same reset-to-today and connected-only reload as onResume.
        // Before the view exists there is nothing to reload; onResume then does it.
        if (isVisibleToUser && viewFragment != null) {
            ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).setText(CommonFunc.getTodayDate());
            if (NetworkUtils.isConnected(getActivity())) {
                meetingPresentor.reqToGetTheListOfMeetingsFromPresentor(getActivity(),
                        ((AppCompatEditText) viewFragment.findViewById(R.id.fragment_meeting_date_id)).getText().toString(),
                        (AppCompatActivity) getActivity(), viewFragment.findViewById(R.id.fragment_meeting_scrollview_id));
            }
        }
    }
}
