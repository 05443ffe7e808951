/*
 * Robolectric tests of the Meetings page of NavigationActivity and the screens reached from it:
 * listing, scheduling, cancelling, rescheduling, meeting details, directions and routes, geofence
 * entry and exit, status submission and reminder alarms. Meetings are first created on the server
 * through ApiUtils, each with a unique client name, so a test finds its own row among rows left by
 * other tests. Screens started by a screen are taken from Robolectric's started-activity queues
 * and built by hand, and their results are passed back with receiveResult. What the app sent is
 * checked against the server log through requests, and positions come from last-known or simulated
 * GPS fixes.
 */
package com.jalrera.starcke.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrera.starcke.AppTest;
import com.jalrera.starcke.R;
import com.jalrera.starcke.activities.*;
import com.jalrera.starcke.activitysforresults.ClientNameActForRes;
import com.jalrera.starcke.activitysforresults.PurposeAddActForRes;
import com.jalrera.starcke.basicactivities.NavigationActivity;
import com.jalrera.starcke.customwidgits.LabelledSpinner;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.services.GeofenceTrasitionService;
import com.jalrera.starcke.services.TrackingService;
import com.jalrera.starcke.services.apipostservices.DownloadDataService;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** The Meetings page of NavigationActivity and the screens it leads to, against the stand-in server. */
public class MeetingsTest extends AppTest {

    /**
     * LIST is the meeting list of the Meetings page; CLIENTS is the list shown by
     * ClientNameActForRes.
     */
    private static final int LIST = R.id.fragment_meeting_recycleview_id, CLIENTS = R.id.activity_business_add_products_recycleview_id;

    /** A meeting the server holds for user 101 (scheduled from another device); the name is unique. */
    private String schedule(String date, String time, String lat, String lng) throws IOException {
        // System.nanoTime() makes the client name unique, so the row can be matched by name alone.
        String name = "Client " + System.nanoTime();
        // execute() runs the call synchronously, so the meeting exists before the page loads; the
        // response is not checked. The address is "lat, lng", for example "12.9716, 77.5946".
        ApiUtils.getAPIService("https://api.example/app/api/user/PostScheduleMeeting/")
                .postScheduleMeeting("101", "Pending", date, time, name, "9111111111", lat + ", " + lng, lat, lng, "1").execute();
        return name;
    }

    private String today(String time) throws IOException {
        // Every meeting made through this helper uses the same client position, 12.9716, 77.5946,
        // which later tests measure distances from.
        return schedule(CommonFunc.getTodayDate(), time, "12.9716", "77.5946");
    }

    private static String tomorrow() {
        // Adds one day in milliseconds to the current time and formats it as dd/MM/yyyy in the
        // English locale.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86400000L));
    }

    /**
     * Only the last-known fix is set; no listener is called, so just code that reads the
     * last-known location sees the new place.
     */
    private void fixAt(double lat, double lng) {
        Application app = (Application) context();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * The meeting tab is selected after setup, so the page loads while the activity is already
     * visible.
     */
    private NavigationActivity openMeetings() {
        signIn("101", "3");
        fixAt(12.95, 77.6);
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        nav.navigation.setSelectedItemId(R.id.navigation_meeting);
        return nav;
    }

    /** Row 0 is the list's title row. */
    private static int rowOf(Activity nav, String name) {
        // Counts from 1 to skip the title row and compares the client-name column; returns -1 when
        // the name is not listed.
        for (int i = 1; i < count(nav, LIST); i++) if (text(row(nav, LIST, i), R.id.meeting_list_data_row_client_id).equals(name)) return i;
        return -1;
    }

    private static String cell(Activity nav, String name, int id) {
        // The list may fill later than the page opens, so this waits for the row before reading
        // it.
        waitFor(() -> rowOf(nav, name) > 0);
        return text(row(nav, LIST, rowOf(nav, name)), id);
    }

    private static String field(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pickDate(Activity activity, int field, String ddMMyyyy) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] d = ddMMyyyy.split("/");
        // Splits dd/MM/yyyy into day, month and year; the month is lowered by one because
        // DatePicker months count from 0, so "…/01/…" becomes month 0.
        picker.updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work posted by the date choice, such as reloading the list, runs before the
        // caller reads anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(Activity activity, int field, int hour, int minute) {
        activity.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Unlike pickDate, no idle follows, so callers that need posted work must idle themselves.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Returns an empty string when the latest dialog has no message view, so an equality check
        // fails instead of throwing.
        return message == null ? "" : message.getText().toString();
    }

    /** The next start matching; starts are listed app-wide, so earlier ones are skipped. */
    private static Intent started(Activity from, boolean forResult, Predicate<Intent> wanted) {
        // A one-element array holds the match, because the lambda cannot assign a local variable.
        Intent[] found = {null};
        waitFor(() -> {
            // Each poll takes the next start out of the queue, so non-matching starts are dropped
            // for good; in for-result mode only the intent of each start is kept.
            Intent next = forResult ? Optional.ofNullable(shadowOf(from).getNextStartedActivityForResult()).map(i -> i.intent).orElse(null)
                    : shadowOf(from).getNextStartedActivity();
            if (next != null && wanted.test(next)) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    private static Intent startedForResult(Activity activity, Class<?> screen) {
        return started(activity, true, i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = started(from, false, i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
        // The next screen is built with the very intent it was started with, so its extras and
        // action reach it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Whether the server's log holds a request to endpoint with all the markers. */
    private static boolean sent(String endpoint, String... markers) throws IOException {
        return requests(endpoint, markers) > 0;
    }

    @Test
    public void meetingsOfTodayWithTheHomeCountAndOfAPickedDate() throws IOException {
        // Two meetings: one late today, and one tomorrow that must not be listed until tomorrow is
        // picked.
        String name = today("11:00 PM"), later = schedule(tomorrow(), "10:00 AM", "12.9716", "77.5946");
        NavigationActivity nav = openMeetings();
        assertEquals("Pending", cell(nav, name, R.id.meeting_list_data_row_status_id));
        // Counts the rows that are still open, Pending or Started, across the whole of today's
        // list.
        int open = 0;
        for (int i = 1; i < count(nav, LIST); i++)
            if (text(row(nav, LIST, i), R.id.meeting_list_data_row_status_id).matches("Pending|Started")) open++;
        // The Home page writes the count with a trailing space and uses the singular up to 1: 0 or
        // 1 gives "1 meeting ", 3 gives "3 meetings ".
        assertEquals(open + (open <= 1 ? " meeting " : " meetings "), field(nav, R.id.fragment_home_no_of_meet_today));

        pickDate(nav, R.id.fragment_meeting_date_id, tomorrow());
        assertEquals("10:00 AM", cell(nav, later, R.id.meeting_list_data_row_time_id));
    }

    @Test
    public void theMeetingsTabChosenBeforeThePagerIsLaidOutListsTheMeetings() throws IOException {
        String name = today("11:01 PM");
        signIn("101", "3");
        fixAt(12.95, 77.6);
        // The activity is resumed but not yet made visible, so the tab is chosen before the pager
        // has been laid out.
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class).create().start().postCreate(null).resume();
        controller.get().navigation.setSelectedItemId(R.id.navigation_meeting);
        // visible() attaches and lays out the views only after the tab was chosen.
        NavigationActivity nav = controller.visible().get();
        assertEquals("Pending", cell(nav, name, R.id.meeting_list_data_row_status_id));
    }

    @Test
    public void aHeldRowOnlyAsksToCancelOrReschedule() throws IOException {
        String name = today("11:02 PM");
        NavigationActivity nav = openMeetings();
        cell(nav, name, R.id.meeting_list_data_row_client_id);
        View layout = row(nav, LIST, rowOf(nav, name)).findViewById(R.id.meeting_list_linear_layout);
        // A press starting at time 0 and released at time 1000 after a one-second idle acts as a
        // held press rather than a tap.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Do you want to cancel or re-schedule meeting with " + name + " ?", dialogMessage());
    }

    @Test
    public void theStartedMeetingIsBoldUntilItsRouteIsCleared() throws IOException {
        String name = today("11:03 PM");
        NavigationActivity nav = openMeetings();
        cell(nav, name, R.id.meeting_list_data_row_client_id);
        RecyclerView.Adapter<?> adapter = ((RecyclerView) nav.findViewById(LIST)).getAdapter();
        // Reads the adapter's private list by name; the list index used is the row index, so the
        // list and the rows line up, title row included.
        List<MeetingModel> meetings = ReflectionHelpers.getField(adapter, "meetingModels");
        PreferenceUtils.addMeetingIdToTheStaredRoute(context(), meetings.get(rowOf(nav, name)).getMeetingID(), "Bike", name, 1);
        // The adapter has to be refreshed before the row is read again, because the preference
        // alone does not redraw the row.
        adapter.notifyDataSetChanged();
        assertTrue(bold(nav, name));
        // Clearing the started route makes the row plain again after a refresh.
        PreferenceUtils.clearTheStartedRouteMeetingIdFromTheSharedPreference(context());
        adapter.notifyDataSetChanged();
        assertFalse(bold(nav, name));
    }

    private static boolean bold(Activity nav, String name) {
        Typeface typeface = ((TextView) row(nav, LIST, rowOf(nav, name)).findViewById(R.id.meeting_list_data_row_client_id)).getTypeface();
        // Counts as bold only when the typeface style is exactly BOLD, so bold italic does not
        // count.
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    @Test
    public void scheduleAMeetingWithANewClientThenItIsListed() {
        NavigationActivity nav = openMeetings();
        checkIn();
        // The download fills the purpose list; the wait below expects three purposes.
        Robolectric.buildService(DownloadDataService.class).create().startCommand(0, 1);
        waitFor(() -> new OfflineDatabase(context()).getPurposesFromDBCount() == 3);
        nav.findViewById(R.id.fragment_meeting_add_meeting).performClick();
        AddmeetingAct add = follow(nav, AddmeetingAct.class);

        // A new client from its dialog, placed with the place picker, then picked from the client list.
        String name = "New Client " + System.nanoTime();
        add.findViewById(R.id.activity_add_meeting_add_customer_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.add_client_dialog_customer_name_id)).setText(name);
        ((TextView) dialog.findViewById(R.id.add_client_dialog_contact_person_name_id)).setText("Asha");
        ((TextView) dialog.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setText("9333333333");
        dialog.findViewById(R.id.add_client_dialog_customer_location_id).performClick();
        // The location field starts the place picker for a result; button1 in the picker confirms
        // the place.
        Intent place = startedForResult(add, PlacePickMap.class);
        PlacePickMap map = Robolectric.buildActivity(PlacePickMap.class, place).setup().get();
        map.findViewById(android.R.id.button1).performClick();
        // Robolectric does not deliver results on its own, so the picker's result code and intent
        // are passed back by hand.
        shadowOf(add).receiveResult(place, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        dialog.findViewById(R.id.add_client_dialog_add_customer_button_id).performClick();
        Intent pickClient = startedForResult(add, ClientNameActForRes.class);
        ClientNameActForRes clients = Robolectric.buildActivity(ClientNameActForRes.class, pickClient).setup().get();
        int[] at = {-1};
        waitFor(() -> {
            // The whole list is scanned and the last matching index is kept, because the new
            // client can appear once loading ends.
            for (int i = 0; i < count(clients, CLIENTS); i++) if (text(row(clients, CLIENTS, i), R.id.selection_row_textview_id).equals(name)) at[0] = i;
            return at[0] >= 0;
        });
        row(clients, CLIENTS, at[0]).findViewById(R.id.row_layout).performClick();
        // Picking a client finishes the list screen, and only then are its result code and intent
        // read.
        waitFor(clients::isFinishing);
        shadowOf(add).receiveResult(pickClient, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());
        // Picking the client fills in the mobile number typed into the client dialog.
        assertEquals("9333333333", field(add, R.id.activity_add_meeting_mobile_no_edittext_id));

        add.findViewById(R.id.activity_add_meeting_purpose_id).performClick();
        Intent pickPurpose = startedForResult(add, PurposeAddActForRes.class);
        PurposeAddActForRes purposes = Robolectric.buildActivity(PurposeAddActForRes.class, pickPurpose).setup().get();
        // Row 1 is the first purpose after the list's first row.
        row(purposes, R.id.activity_purpose_recycleview_id, 1).performClick();
        shadowOf(add).receiveResult(pickPurpose, shadowOf(purposes).getResultCode(), shadowOf(purposes).getResultIntent());
        pickDate(add, R.id.activity_add_meeting_date_id, tomorrow());
        // 15:30 on the 24-hour picker is listed below as "03:30 PM".
        pickTime(add, R.id.activity_add_meeting_time_id, 15, 30);
        add.findViewById(R.id.activity_add_meeting_button_id).performClick();
        waitFor(add::isFinishing);

        pickDate(nav, R.id.fragment_meeting_date_id, tomorrow());
        // The new meeting is listed once tomorrow is chosen on the Meetings page.
        assertEquals("03:30 PM", cell(nav, name, R.id.meeting_list_data_row_time_id));
    }

    @Test
    public void aMeetingTodayMustBeAnHourAhead() {
        signIn("101", "3");
        AddmeetingAct add = Robolectric.buildActivity(AddmeetingAct.class, new Intent().setAction("Schedule meeting")).setup().get();
        ((TextView) add.findViewById(R.id.activity_add_meeting_date_id)).setText(CommonFunc.getTodayDate());
        Calendar now = Calendar.getInstance();
        // Picking the current time is less than an hour ahead, which the form rejects.
        pickTime(add, R.id.activity_add_meeting_time_id, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertEquals("Meeting should be assigned before 1 hour", dialogMessage());
        // The rejected time is cleared from the field.
        assertEquals("", field(add, R.id.activity_add_meeting_time_id));
    }

    private static void longPress(Activity nav, String name, int button) {
        cell(nav, name, R.id.meeting_list_data_row_client_id);
        // A long click opens the dialog whose button is then pressed: the tests use NEUTRAL to
        // cancel and NEGATIVE to reschedule.
        row(nav, LIST, rowOf(nav, name)).findViewById(R.id.meeting_list_linear_layout).performLongClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void cancelAMeetingThenItIsListedCancelled() throws IOException {
        String name = today("11:30 PM");
        NavigationActivity nav = openMeetings();
        longPress(nav, name, DialogInterface.BUTTON_NEUTRAL);
        // The status cell is read again on each check until the cancellation shows.
        waitFor(() -> cell(nav, name, R.id.meeting_list_data_row_status_id).equals("Cancelled"));
        row(nav, LIST, rowOf(nav, name)).findViewById(R.id.meeting_list_linear_layout).performClick();
        assertEquals("This meeting is already cancelled", dialogMessage());
    }

    @Test
    public void rescheduleOpensTheFormWithTheMeeting() throws IOException {
        String name = today("11:45 PM");
        NavigationActivity nav = openMeetings();
        longPress(nav, name, DialogInterface.BUTTON_NEGATIVE);
        AddmeetingAct add = follow(nav, AddmeetingAct.class);
        // The form opened for rescheduling carries the action "Re-schedule meeting".
        assertEquals("Re-schedule meeting", add.getIntent().getAction());
        assertEquals(name, field(add, R.id.activity_add_meeting_customer_name_edittext_id));
    }

    /** Taps the meeting's row; the screen it starts, if any. */
    private static Intent tap(Activity nav, String name) {
        cell(nav, name, R.id.meeting_list_data_row_client_id);
        row(nav, LIST, rowOf(nav, name)).findViewById(R.id.meeting_list_linear_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap only showed a dialog and started no screen.
        return shadowOf(nav).getNextStartedActivity();
    }

    /** Checked in (which stores the check-in point as the last submitted place), today's meeting opened. */
    private MeetingDetails openDetails(String name) {
        NavigationActivity nav = openMeetings();
        checkIn();
        PreferenceUtils.addLastSubmitedAddress("12.95", "77.6", "Check-in point", context());
        // A sticky battery broadcast with level 80 of scale 100, so readers of the battery state
        // get 80%.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        Intent next = tap(nav, name);
        assertEquals(MeetingDetails.class.getName(), next.getComponent().getClassName());
        MeetingDetails details = Robolectric.buildActivity(MeetingDetails.class, next).setup().get();
        Spinner travel = ((LabelledSpinner) details.findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner();
        // The mode-of-travel spinner is loaded late; its adapter must exist and hold 4 entries
        // before the test goes on.
        waitFor(() -> travel.getAdapter() != null && travel.getAdapter().getCount() == 4);
        // Also waits until the current address field shows text.
        waitFor(() -> !field(details, R.id.activity_meeting_details_current_loc_address_id).isEmpty());
        return details;
    }

    @Test
    public void openAMeetingOfTodayThenCallTheClient() throws IOException {
        String name = today("11:50 PM");
        MeetingDetails details = openDetails(name);
        assertEquals(name, field(details, R.id.activity_meeting_details__client_name_id));
        assertEquals("Sales pitch", field(details, R.id.activity_meeting_details_meeting_purpose_id));
        // The current address is the last-known fix 12.95, 77.6 written to six decimals.
        assertEquals("12.950000, 77.600000", field(details, R.id.activity_meeting_details_current_loc_address_id));
        details.findViewById(R.id.activity_meeting_details_call_button_id).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Calling uses ACTION_DIAL with the client's number from schedule().
        assertEquals("tel:9111111111", dial.getDataString());
    }

    /** "Bike" chosen and the device then at (lat, lng). */
    private MeetingDetails detailsWithBike(String name, double lat, double lng) {
        MeetingDetails details = openDetails(name);
        // The device moves only after the details screen has loaded, so the route starts from the
        // check-in point.
        fixAt(lat, lng);
        ((LabelledSpinner) details.findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().setSelection(1);
        return details;
    }

    @Test
    public void routeFromTheFixToTheClientThenDistanceTravelled() throws IOException {
        MeetingDetails details = detailsWithBike(today("11:55 PM"), 12.96, 77.59);
        details.findViewById(R.id.activity_meeting_details_direction_button_id).performClick();
        Directions directions = follow(details, Directions.class);
        // The map is read through private fields; the route has been drawn once the map holds a
        // polyline.
        Object map = ReflectionHelpers.getField(directions, "mMap");
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(map, "polylines")).isEmpty());
        TextView route = directions.findViewById(R.id.activity_direction_button_id);
        route.performClick();
        waitFor(() -> route.getText().toString().equalsIgnoreCase("End Route"));
        String meetingId = PreferenceUtils.getMeetingIdFromStartRoutePreference(context());
        // Starting the route sends a start point tagged with the started meeting's id.
        assertTrue(sent("PostUserGetCordinates", "StartPoint=\"Yes\"", "MeetingID=\"" + meetingId + "\""));
        // The geofence is armed by a broadcast whose LAT is the client's latitude, 12.9716.
        Intent fence = shadowOf((Application) context()).getBroadcastIntents().stream()
                .filter(i -> "GEO_FENCE_BROADCAST_ACTION".equals(i.getAction())).findFirst().get();
        assertTrue(fence.getBooleanExtra("IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE", false));
        assertEquals(12.9716, fence.getDoubleExtra("LAT", 0), 1e-9);

        // A second tap ends the route and goes on to DistanceTravelled.
        route.performClick();
        DistanceTravelled distance = follow(directions, DistanceTravelled.class);
        waitFor(() -> !field(distance, R.id.fragment_show_time_distance_id).isEmpty());
        // From the route's start (the check-in point) to where it ended.
        assertTrue(sent("PostUpdateDistance", "MeetingID=\"" + meetingId + "\"", "Latitude=\"12.95\"", "EndLatitude=\"12.96\""));
        // From 12.95, 77.6 to 12.96, 77.59 is about 1.11 km north and 1.08 km west, roughly 1.55
        // km in a straight line.
        assertEquals("1.55 km", field(distance, R.id.fragment_show_time_distance_id));
    }

    /** Directions opened from the details screen and its route started; the route button. */
    private static TextView startRoute(MeetingDetails details) {
        // Shared by the route tests: opens Directions from the details screen, starts the route
        // and waits for "End Route".
        details.findViewById(R.id.activity_meeting_details_direction_button_id).performClick();
        Directions directions = follow(details, Directions.class);
        TextView route = directions.findViewById(R.id.activity_direction_button_id);
        route.performClick();
        waitFor(() -> route.getText().toString().equalsIgnoreCase("End Route"));
        return route;
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aRouteSendsItsPointsWithDecimalPointsInAnyLocale() throws IOException {
        TextView route = startRoute(detailsWithBike(today("11:54 PM"), 12.96, 77.59));
        String meeting = "MeetingID=\"" + PreferenceUtils.getMeetingIdFromStartRoutePreference(context()) + "\"";
        // The start point is the check-in point 12.95, 77.6, written with six decimals.
        assertTrue(sent("PostUserGetCordinates", meeting, "StartPoint=\"Yes\"", "Longitude=\"77.600000\"", "Latitude=\"12.950000\""));
        route.performClick();
        // Waits for exactly one end-point request for this meeting, so a second send would never
        // satisfy the wait.
        waitFor(() -> requests("PostUserGetCordinates", meeting, "EndPoint=\"Yes\"") == 1);
        // The end point is where the device moved to, 12.96, 77.59.
        assertTrue(sent("PostUserGetCordinates", meeting, "EndPoint=\"Yes\"", "Longitude=\"77.590000\"", "Latitude=\"12.960000\""));
    }

    @Test
    public void directionsWithoutAMeetingLeaveTheRouteUnstarted() {
        signIn("101", "3");
        fixAt(12.95, 77.6);
        // Directions get only a mode of travel and no meeting, so there is no meeting id to start
        // a route for.
        Directions directions = Robolectric.buildActivity(Directions.class, new Intent().putExtra("MOT", "Bike")).setup().get();
        TextView route = directions.findViewById(R.id.activity_direction_button_id);
        route.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start Route", route.getText().toString());
        // No meeting id is stored for a route, so later screens find no started route.
        assertNull(PreferenceUtils.getMeetingIdFromStartRoutePreference(context()));
    }

    /** The device moves to (lat, lng); whether that started the geofence service, which then runs. */
    private boolean moveTo(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // Unlike fixAt, this calls the registered location listeners, which may start the geofence
        // service.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> events = startedServices(GeofenceTrasitionService.class);
        // Each geofence start is run by hand and in order; the return value shows whether any
        // start happened.
        for (Intent event : events) Robolectric.buildService(GeofenceTrasitionService.class, event).create().startCommand(0, 1);
        return !events.isEmpty();
    }

    private String premisesNotice() {
        // Reads the notification with id 0 and returns an empty string when there is none.
        Notification notice = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return notice == null ? "" : shadowOf(notice).getContentText().toString();
    }

    @Test
    public void startRouteArmsTheClientsFenceEnteringChecksInLeavingChecksOut() throws IOException {
        String name = today("11:50 PM");
        MeetingDetails details = detailsWithBike(name, 12.96, 77.59);
        // TrackingService is created before the route starts, the way it runs after a check-in.
        Robolectric.buildService(TrackingService.class).create().startCommand(0, 1); // running since the check-in
        startRoute(details);
        String meeting = "MeetingID=\"" + PreferenceUtils.getMeetingIdFromStartRoutePreference(context()) + "\"";

        // 12.9718 is 0.0002° north of the client, about 22 m, which counts as inside the client's
        // fence.
        moveTo(12.9718, 77.5946); // at the client
        waitFor(() -> requests("PostMeetingCheckIn", meeting) == 1);
        assertEquals("You have entered the premises of " + name, premisesNotice());
        // 12.99 is about 0.0184° north of the client, roughly 2 km, which counts as outside the
        // fence.
        moveTo(12.99, 77.5946); // 2 km north
        waitFor(() -> requests("PostMeetingCheckOut", meeting) == 1);
        assertEquals("You have exited the premises of " + name, premisesNotice());
        // Once exited, the fence is removed, so entering again starts no service.
        assertFalse(moveTo(12.9718, 77.5946)); // the fence is gone
    }

    @Test
    public void skipWithin500mStartsAndEndsTheRouteAtOnce() throws IOException {
        // 0.004° of latitude is about 445 m, under the 500 m limit named by the test.
        MeetingDetails details = detailsWithBike(today("11:56 PM"), 12.9756, 77.5946); // about 445 m away
        details.findViewById(R.id.activity_meeting_details_skip_button_id).performClick();
        follow(details, MeetingStatus.class);
        // Skipping inside the limit ends the route straight away and goes to MeetingStatus.
        assertTrue(PreferenceUtils.isStartedRouteEnded(context()));
    }

    @Test
    public void skipFartherEndsTheRouteFromTheEndScreen() throws IOException {
        // 0.005° of latitude is about 556 m, so the route stays open until the end screen is
        // confirmed.
        MeetingDetails details = detailsWithBike(today("11:57 PM"), 12.9766, 77.5946); // about 556 m away
        details.findViewById(R.id.activity_meeting_details_skip_button_id).performClick();
        MeetingLocEndActivity end = follow(details, MeetingLocEndActivity.class);
        assertFalse(PreferenceUtils.isStartedRouteEnded(context()));
        end.findViewById(R.id.meetinglocend_button_id).performClick();
        follow(end, MeetingStatus.class);
        assertTrue(PreferenceUtils.isStartedRouteEnded(context()));
    }

    /** The status screen of today's meeting, reached by Skip at the client's place. */
    private MeetingStatus statusOf(String name) {
        // At the client's own position, so Skip goes straight to the status screen.
        MeetingDetails details = detailsWithBike(name, 12.9716, 77.5946);
        details.findViewById(R.id.activity_meeting_details_skip_button_id).performClick();
        return follow(details, MeetingStatus.class);
    }

    /** Submits with the GPS fix the screen asks for, once it listens; back on the Meetings page. */
    private NavigationActivity submit(MeetingStatus status) {
        // The screen begins listening for a fix only after the tap, so the fix is simulated again
        // on every check until the screen finishes.
        status.findViewById(R.id.fragment_uplode_meet_result_submit_button).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        waitFor(() -> {
            shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            return status.isFinishing();
        });
        // Submitting finishes the status screen and starts NavigationActivity, which is then
        // switched to the meeting tab.
        NavigationActivity nav = follow(status, NavigationActivity.class);
        nav.navigation.setSelectedItemId(R.id.navigation_meeting);
        return nav;
    }

    /**
     * Idles after the selection so its listener runs; position 1 leads to "Completed" and position
     * 2 to "Follow up".
     */
    private static void chooseStatus(MeetingStatus status, int position) {
        ((LabelledSpinner) status.findViewById(R.id.fragment_meeting_status_status_spinner_id)).getSpinner().setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture from the gallery, through the add-image tile (the last one). */
    private void addImage(MeetingStatus status, File png) {
        // The last tile is the add-image tile, so with n tiles it sits at index n - 1.
        int images = R.id.fragment_meeting_status_add_imege_recycleview, before = count(status, images);
        row(status, images, before - 1).findViewById(R.id.fragment_travel_image_row_imageview_id).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent gallery = started(status, true, i -> Intent.ACTION_CHOOSER.equals(i.getAction()));
        // Answers the chooser with RESULT_OK and the file's URI as the picked image.
        shadowOf(status).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // A picture has been added once the image list grows by exactly one tile.
        waitFor(() -> count(status, images) == before + 1);
    }

    @Test
    public void meetingCompletedThenShownDone() throws IOException {
        String name = today("11:58 PM");
        MeetingStatus status = statusOf(name);
        String meetingId = PreferenceUtils.getMeetingIdFromStartRoutePreference(context());
        status.findViewById(R.id.fragment_uplode_meet_result_submit_button).performClick();
        // Submitting before any status is chosen only shows this message.
        assertEquals("Please select the meeting status", dialogMessage());

        chooseStatus(status, 1);
        ((TextView) status.findViewById(R.id.fragment_uplode_meet_result_notes_id)).setText("Order placed");
        // The image-read permission is granted before any picture is added.
        shadowOf((Application) context()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        File png = File.createTempFile("shop", ".png");
        // A 40×30 RGB image is written as a real PNG, so the picked file can be decoded.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        for (int i = 0; i < 3; i++) addImage(status, png);
        // After three pictures the add tile sits at index 3, and tapping it again is refused.
        row(status, R.id.fragment_meeting_status_add_imege_recycleview, 3).findViewById(R.id.fragment_travel_image_row_imageview_id).performClick();
        assertEquals("Maximum image upload limit is 3.", ShadowToast.getTextOfLatestToast());
        NavigationActivity nav = submit(status);
        assertTrue(sent("PostUpdateExpenseNStatus", "MeetingID=\"" + meetingId + "\"", "Order placed", "Status=\"Completed\""));
        // None of this meeting's status posts may carry an empty attachment.
        assertFalse(sent("PostUpdateExpenseNStatus", "MeetingID=\"" + meetingId + "\"", "Attachment=\"\""));
        // Submitting also sends a check-out for the meeting.
        assertTrue(sent("PostMeetingCheckOut", "MeetingID=\"" + meetingId + "\""));
        assertEquals("Completed", cell(nav, name, R.id.meeting_list_data_row_status_id));
        // Tapping a completed meeting only shows a message.
        row(nav, LIST, rowOf(nav, name)).findViewById(R.id.meeting_list_linear_layout).performClick();
        assertEquals("This meeting is already completed", dialogMessage());
    }

    @Test
    public void followUpNeedsItsTimeAndDateThenTheNextMeetingIsListed() throws IOException {
        String name = today("11:59 PM");
        MeetingStatus status = statusOf(name);
        chooseStatus(status, 2);
        // Choosing follow-up without a time and date is refused at submit.
        status.findViewById(R.id.fragment_uplode_meet_result_submit_button).performClick();
        assertEquals("Please select the follow up time and date", dialogMessage());

        // The follow-up time and date go into the follow-up fields before submitting.
        pickTime(status, R.id.fragment_uplode_meet_result_followup_stub_from_date_id, 11, 15);
        pickDate(status, R.id.fragment_uplode_meet_result_followup_stub_to_date_id, tomorrow());
        NavigationActivity nav = submit(status);
        assertEquals("Follow up", cell(nav, name, R.id.meeting_list_data_row_status_id));
        pickDate(nav, R.id.fragment_meeting_date_id, tomorrow());
        // The follow-up meeting's time is expected as "11:15AM", with no space before AM.
        assertEquals("11:15AM", cell(nav, name, R.id.meeting_list_data_row_time_id));
        // Tomorrow the follow-up is listed under the same client name as Pending.
        assertEquals("Pending", cell(nav, name, R.id.meeting_list_data_row_status_id));
    }

    @Test
    public void leavingWhileTheFixIsAwaitedSendsNothingUntilBack() throws IOException {
        MeetingDetails details = detailsWithBike(today("11:52 PM"), 12.9716, 77.5946);
        details.findViewById(R.id.activity_meeting_details_skip_button_id).performClick();
        // Built through its controller rather than follow, so the test can stop and restart it.
        Intent next = started(details, false, i -> i.getComponent() != null && i.getComponent().getClassName().equals(MeetingStatus.class.getName()));
        ActivityController<MeetingStatus> controller = Robolectric.buildActivity(MeetingStatus.class, next).setup();
        MeetingStatus status = controller.get();
        String meetingId = PreferenceUtils.getMeetingIdFromStartRoutePreference(context());
        chooseStatus(status, 1);
        status.findViewById(R.id.fragment_uplode_meet_result_submit_button).performClick();
        // A non-null locationManager field means the screen has begun listening for a fix.
        waitFor(() -> ReflectionHelpers.getField(status, "locationManager") != null);
        controller.pause().stop();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        // A fix arriving while the screen is stopped is ignored, so locationCurrentOfUser stays
        // null.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(status, "locationCurrentOfUser"));

        controller.restart().resume();
        // After the restart the fix is simulated again on every check until the screen finishes
        // and submits.
        waitFor(() -> {
            shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            return status.isFinishing();
        });
        // The status is sent only after the screen came back.
        assertTrue(sent("PostUpdateExpenseNStatus", "MeetingID=\"" + meetingId + "\"", "Status=\"Completed\""));
    }

    @Test
    public void reminderAlarmRingsBeforeTheMeetingAndClosesOnSwipe() throws Exception {
        signIn("101", "3");
        checkIn();
        // Reminders are switched on with a 15-minute lead.
        PreferenceUtils.changeTheUserReminderSubscription(context(), true); // the reminder switch of My profile
        PreferenceUtils.changeUserMeetReminderValue(context(), 15);
        // TrackingService must be running to receive the broadcast sent next.
        Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        // Stands for the server's push message about a meeting.
        context().sendBroadcast(new Intent("BROADCAST_FROM_NOTIFICATION_TO_TRACK_SERVICE").setPackage(context().getPackageName())
                .putExtra("date", "20/12/30").putExtra("time", "10:30:00 AM").putExtra("message", "Meeting with Sunrise Traders at 10:30 AM"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm is due 15 minutes before the meeting time: 10:30:00 AM minus 15 minutes gives
        // 10:15:00 AM on the same day.
        assertEquals(new SimpleDateFormat("dd/MM/yy h:mm:ss a", Locale.ENGLISH).parse("20/12/30 10:15:00 AM").getTime(), alarm.triggerAtTime);

        // Sending the alarm's PendingIntent fires it without moving the clock forward.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(AlaramShowAct.class.getName(), next.getComponent().getClassName());
        ActivityController<AlaramShowAct> controller = Robolectric.buildActivity(AlaramShowAct.class, next).setup();
        AlaramShowAct show = controller.get();
        assertEquals("Meeting with Sunrise Traders at 10:30 AM", field(show, R.id.activity_alaram_show_message_textview_id));
        // The sound is registered after the screen has opened but before the four-second idle,
        // inside which the three-second delay falls.
        alarmSound();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Ringtone ringtone = ReflectionHelpers.getField(show, "ringtone");
        assertTrue(ringtone.isPlaying());

        View ok = show.findViewById(R.id.activity_alaram_show_ok_button_id);
        // The button is laid out 1000 px wide, so the swipe has room to travel.
        ok.layout(0, 0, 1000, 100);
        // The gesture goes down at x 10, moves to x 900 and lifts there, a swipe across the
        // button.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}})
            ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], 50, 0));
        assertTrue(show.isFinishing());
        // Stopping the finished screen stops the ringtone.
        controller.pause().stop();
        assertFalse(ringtone.isPlaying());
    }

    /** The device's alarm sound, which rings 3 s after the alarm screen opens. */
    private void alarmSound() {
        // The default alarm sound is given a length of 60000 ms, so MediaPlayer can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Both the alarm and ring streams are set to volume 5.
        for (int stream : new int[]{AudioManager.STREAM_ALARM, AudioManager.STREAM_RING})
            ((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(stream, 5, 0);
    }

    @Test
    public void reminderAlarmLeftWithinThreeSecondsRingsOnlyWhenBack() {
        ActivityController<AlaramShowAct> controller = Robolectric.buildActivity(AlaramShowAct.class,
                new Intent().putExtra("message", "Meeting with Sunrise Traders at 10:30 AM")).setup();
        alarmSound();
        // Stopped before the three-second delay passes, so no ringtone is created during the idle.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ReflectionHelpers.getField(controller.get(), "ringtone"));

        controller.restart().resume();
        // After coming back, the same delay runs again and the ringtone plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(((Ringtone) ReflectionHelpers.getField(controller.get(), "ringtone")).isPlaying());
    }

    @Test
    public void onlyTodaysTaggedMeetingOpensCheckedInAndOneRouteAtATime() throws IOException {
        // One meeting tomorrow, one today at 0.0, 0.0 (treated here as an untagged location), and
        // one ordinary meeting today.
        String tomorrows = schedule(tomorrow(), "09:00 AM", "12.9716", "77.5946");
        String untagged = schedule(CommonFunc.getTodayDate(), "11:40 PM", "0.0", "0.0"), other = today("11:41 PM");
        NavigationActivity nav = openMeetings();
        // Before any check-in, tapping a meeting starts nothing and asks the user to check in.
        assertNull(tap(nav, other));
        assertEquals(context().getString(R.string.please_check_in), dialogMessage());

        checkIn();
        pickDate(nav, R.id.fragment_meeting_date_id, tomorrow());
        // Even after checking in, tomorrow's meeting cannot be started.
        assertNull(tap(nav, tomorrows));
        assertEquals("Only same day meetings can be started. Please swipe left to remove it", dialogMessage());

        pickDate(nav, R.id.fragment_meeting_date_id, CommonFunc.getTodayDate());
        // Today's meeting without a location is refused with the untagged message.
        assertNull(tap(nav, untagged));
        assertEquals("Client location not tagged. Please tag", dialogMessage());

        // A route already started for another meeting blocks opening this one.
        PreferenceUtils.addMeetingIdToTheStaredRoute(context(), "started elsewhere", "Bike", "Someone", 1);
        assertNull(tap(nav, other));
        assertEquals("Please finish the started meeting first", dialogMessage());
    }
}
