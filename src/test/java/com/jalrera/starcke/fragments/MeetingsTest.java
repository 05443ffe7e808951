package com.jalrera.starcke.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.location.LocationManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalrera.starcke.AppTest;
import com.jalrera.starcke.R;
import com.jalrera.starcke.activities.AddmeetingAct;
import com.jalrera.starcke.activities.AlaramShowAct;
import com.jalrera.starcke.activities.Directions;
import com.jalrera.starcke.activities.DistanceTravelled;
import com.jalrera.starcke.activities.MeetingDetails;
import com.jalrera.starcke.activities.MeetingLocEndActivity;
import com.jalrera.starcke.activities.MeetingStatus;
import com.jalrera.starcke.activitysforresults.ClientNameActForRes;
import com.jalrera.starcke.activitysforresults.PurposeAddActForRes;
import com.jalrera.starcke.basicactivities.NavigationActivity;
import com.jalrera.starcke.customwidgits.LabelledSpinner;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.services.TrackingService;
import com.jalrera.starcke.services.apipostservices.DownloadDataService;
import com.varshavikshith.commonplacepicker.PlacePickMap;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MeetingsTest extends AppTest {

    private static final int LIST = R.id.fragment_meeting_recycleview_id;
    private static final int CLIENTS = R.id.activity_business_add_products_recycleview_id;

    /** A meeting another device scheduled for user 101, at a client's tagged place. */
    private String schedule(String date, String time, String lat, String lng) throws IOException {
        String name = "Client " + System.nanoTime();
        ApiUtils.getAPIService("https://api.example/app/api/user/PostScheduleMeeting/").postScheduleMeeting("101", "Pending", date, time, name,
                "9111111111", lat + ", " + lng, lat, lng, "1").execute();
        return name;
    }

    private void fixAt(double lat, double lng) {
        Application app = (Application) context();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private NavigationActivity openMeetings() {
        signIn("101", "3");
        fixAt(12.95, 77.6);
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        nav.navigation.setSelectedItemId(R.id.navigation_meeting);
        return nav;
    }

    private int rowOf(NavigationActivity nav, String name) {
        for (int i = 1; i < count(nav, LIST); i++) {
            if (text(row(nav, LIST, i), R.id.meeting_list_data_row_client_id).equals(name)) return i;
        }
        return -1;
    }

    @Test
    public void meetingsOfTodayAndOfAPickedDateWithTheHomeCount() throws IOException {
        String name = schedule(CommonFunc.getTodayDate(), "11:00 PM", "12.9716", "77.5946");
        NavigationActivity nav = openMeetings();
        waitFor(() -> rowOf(nav, name) > 0);
        assertEquals("Pending", text(row(nav, LIST, rowOf(nav, name)), R.id.meeting_list_data_row_status_id));
        int open = 0;
        for (int i = 1; i < count(nav, LIST); i++) {
            String status = text(row(nav, LIST, i), R.id.meeting_list_data_row_status_id);
            if (status.equals("Pending") || status.equals("Started")) open++;
        }
        AppCompatTextView home = nav.findViewById(R.id.fragment_home_no_of_meet_today);
        assertEquals(open + (open <= 1 ? " meeting " : " meetings "), home.getText().toString());
    }

    private static String tomorrow() {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86400000L));
    }

    private static void pickDate(String ddMMyyyy) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] d = ddMMyyyy.split("/");
        picker.updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void aPickedDateListsItsMeetings() throws IOException {
        String name = schedule(tomorrow(), "10:00 AM", "12.9716", "77.5946");
        NavigationActivity nav = openMeetings();
        nav.findViewById(R.id.fragment_meeting_date_id).performClick();
        pickDate(tomorrow());
        waitFor(() -> rowOf(nav, name) > 0);
        assertEquals("10:00 AM", text(row(nav, LIST, rowOf(nav, name)), R.id.meeting_list_data_row_time_id));
    }

    private void download() {
        Robolectric.buildService(DownloadDataService.class).create().startCommand(0, 1);
        OfflineDatabase db = new OfflineDatabase(context());
        waitFor(() -> db.getClientsFromDBCount() >= 3 && db.getPurposesFromDBCount() == 3);
    }

    /** The screen started for a result (the started list is the app's, so earlier starts are skipped). */
    private static Intent startedForResult(Activity activity, Class<?> screen) {
        Intent[] found = {null};
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(screen.getName())) found[0] = next.intent;
            return found[0] != null;
        });
        return found[0];
    }

    private static int clientRow(Activity clients, String name) {
        for (int i = 0; i < count(clients, CLIENTS); i++) if (text(row(clients, CLIENTS, i), R.id.selection_row_textview_id).equals(name)) return i;
        return -1;
    }

    @Test
    public void scheduleAMeetingWithANewClientThenItIsListed() {
        NavigationActivity nav = openMeetings();
        checkIn();
        download();
        nav.findViewById(R.id.fragment_meeting_add_meeting).performClick();
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals("Schedule meeting", next.getAction());
        AddmeetingAct add = Robolectric.buildActivity(AddmeetingAct.class, next).setup().get();

        // A new client from the dialog, placed with the place picker, then picked from the client list.
        String name = "New Client " + System.nanoTime();
        add.findViewById(R.id.activity_add_meeting_add_customer_id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_client_dialog_customer_name_id)).setText(name);
        ((EditText) dialog.findViewById(R.id.add_client_dialog_contact_person_name_id)).setText("Asha");
        ((EditText) dialog.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setText("9333333333");
        dialog.findViewById(R.id.add_client_dialog_customer_location_id).performClick();
        Intent place = startedForResult(add, PlacePickMap.class);
        PlacePickMap map = Robolectric.buildActivity(PlacePickMap.class, place).setup().get();
        map.findViewById(android.R.id.button1).performClick();
        shadowOf(add).receiveResult(place, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        dialog.findViewById(R.id.add_client_dialog_add_customer_button_id).performClick();
        Intent pickClient = startedForResult(add, ClientNameActForRes.class);
        ClientNameActForRes clients = Robolectric.buildActivity(ClientNameActForRes.class, pickClient).setup().get();
        waitFor(() -> clientRow(clients, name) >= 0);
        row(clients, CLIENTS, clientRow(clients, name)).findViewById(R.id.row_layout).performClick();
        waitFor(clients::isFinishing);
        shadowOf(add).receiveResult(pickClient, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());
        assertEquals("9333333333", ((EditText) add.findViewById(R.id.activity_add_meeting_mobile_no_edittext_id)).getText().toString());

        add.findViewById(R.id.activity_add_meeting_purpose_id).performClick();
        Intent pickPurpose = startedForResult(add, PurposeAddActForRes.class);
        PurposeAddActForRes purposes = Robolectric.buildActivity(PurposeAddActForRes.class, pickPurpose).setup().get();
        row(purposes, R.id.activity_purpose_recycleview_id, 1).performClick();
        shadowOf(add).receiveResult(pickPurpose, shadowOf(purposes).getResultCode(), shadowOf(purposes).getResultIntent());

        add.findViewById(R.id.activity_add_meeting_date_id).performClick();
        pickDate(tomorrow());
        add.findViewById(R.id.activity_add_meeting_time_id).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(15, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("03:30 PM", ((EditText) add.findViewById(R.id.activity_add_meeting_time_id)).getText().toString());
        add.findViewById(R.id.activity_add_meeting_button_id).performClick();
        waitFor(add::isFinishing);

        nav.findViewById(R.id.fragment_meeting_date_id).performClick();
        pickDate(tomorrow());
        waitFor(() -> rowOf(nav, name) > 0);
        assertEquals("03:30 PM", text(row(nav, LIST, rowOf(nav, name)), R.id.meeting_list_data_row_time_id));
    }

    @Test
    public void aMeetingTodayMustBeAnHourAhead() {
        signIn("101", "3");
        AddmeetingAct add = Robolectric.buildActivity(AddmeetingAct.class, new Intent().setAction("Schedule meeting")).setup().get();
        ((EditText) add.findViewById(R.id.activity_add_meeting_date_id)).setText(CommonFunc.getTodayDate());
        add.findViewById(R.id.activity_add_meeting_time_id).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        time.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Meeting should be assigned before 1 hour", dialogMessage());
        assertEquals("", ((EditText) add.findViewById(R.id.activity_add_meeting_time_id)).getText().toString());
    }

    private AlertDialog longPress(NavigationActivity nav, String name) {
        waitFor(() -> rowOf(nav, name) > 0);
        row(nav, LIST, rowOf(nav, name)).findViewById(R.id.meeting_list_linear_layout).performLongClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void cancelAMeetingThenItIsListedCancelled() throws IOException {
        String name = schedule(CommonFunc.getTodayDate(), "11:30 PM", "12.9716", "77.5946");
        NavigationActivity nav = openMeetings();
        longPress(nav, name).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> text(row(nav, LIST, rowOf(nav, name)), R.id.meeting_list_data_row_status_id).equals("Cancelled"));
        row(nav, LIST, rowOf(nav, name)).findViewById(R.id.meeting_list_linear_layout).performClick();
        assertEquals("This meeting is already cancelled", dialogMessage());
    }

    @Test
    public void rescheduleOpensTheFormWithTheMeeting() throws IOException {
        String name = schedule(CommonFunc.getTodayDate(), "11:45 PM", "12.9716", "77.5946");
        NavigationActivity nav = openMeetings();
        longPress(nav, name).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(nav).peekNextStartedActivity() != null);
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals("Re-schedule meeting", next.getAction());
        AddmeetingAct add = Robolectric.buildActivity(AddmeetingAct.class, next).setup().get();
        assertEquals(name, ((EditText) add.findViewById(R.id.activity_add_meeting_customer_name_edittext_id)).getText().toString());
    }

    /** Taps the meeting's row, checked in, and opens the screen it starts. */
    private Intent tap(NavigationActivity nav, String name) {
        waitFor(() -> rowOf(nav, name) > 0);
        row(nav, LIST, rowOf(nav, name)).findViewById(R.id.meeting_list_linear_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(nav).getNextStartedActivity();
    }

    private MeetingDetails openDetails(String name) {
        NavigationActivity nav = openMeetings();
        checkIn();
        PreferenceUtils.addLastSubmitedAddress("12.95", "77.6", "Check-in point", context()); // as the check-in stores it
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100)); // a device always has it
        Intent next = tap(nav, name);
        assertEquals(MeetingDetails.class.getName(), next.getComponent().getClassName());
        MeetingDetails details = Robolectric.buildActivity(MeetingDetails.class, next).setup().get();
        Spinner travel = ((LabelledSpinner) details.findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner();
        waitFor(() -> travel.getAdapter() != null && travel.getAdapter().getCount() == 4);
        waitFor(() -> !text(details.findViewById(android.R.id.content), R.id.activity_meeting_details_current_loc_address_id).isEmpty());
        return details;
    }

    @Test
    public void openAMeetingOfTodayThenCallTheClient() throws IOException {
        String name = schedule(CommonFunc.getTodayDate(), "11:50 PM", "12.9716", "77.5946");
        MeetingDetails details = openDetails(name);
        assertEquals(name, text(details.findViewById(android.R.id.content), R.id.activity_meeting_details__client_name_id));
        assertEquals("Sales pitch", text(details.findViewById(android.R.id.content), R.id.activity_meeting_details_meeting_purpose_id));
        assertEquals("12.950000, 77.600000", text(details.findViewById(android.R.id.content), R.id.activity_meeting_details_current_loc_address_id));
        details.findViewById(R.id.activity_meeting_details_call_button_id).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9111111111", dial.getDataString());
    }

    /** Today's meeting at the client's place, opened with "Bike" chosen, the device at (lat, lng). */
    private MeetingDetails detailsWithBike(String name, double lat, double lng) {
        MeetingDetails details = openDetails(name);
        fixAt(lat, lng);
        ((LabelledSpinner) details.findViewById(R.id.activity_meeting_details_travel_by_spinner_id)).getSpinner().setSelection(1);
        return details;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Whether the server's log holds a request to endpoint with all the markers. */
    private static boolean sent(String endpoint, String... markers) {
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("server.dir"), "server.log")))
                if (line.contains(endpoint + "/ {") && Arrays.stream(markers).allMatch(line::contains)) return true;
            return false;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void routeFromTheFixToTheClientThenDistanceTravelled() throws IOException {
        String name = schedule(CommonFunc.getTodayDate(), "11:55 PM", "12.9716", "77.5946");
        MeetingDetails details = detailsWithBike(name, 12.96, 77.59);
        details.findViewById(R.id.activity_meeting_details_direction_button_id).performClick();
        Directions directions = follow(details, Directions.class);
        Object map = ReflectionHelpers.getField(directions, "mMap");
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(map, "polylines")).isEmpty());
        Button route = directions.findViewById(R.id.activity_direction_button_id);
        route.performClick();
        waitFor(() -> route.getText().toString().equalsIgnoreCase("End Route"));
        String meetingId = PreferenceUtils.getMeetingIdFromStartRoutePreference(context());
        Intent fence = shadowOf((Application) context()).getBroadcastIntents().stream()
                .filter(i -> "GEO_FENCE_BROADCAST_ACTION".equals(i.getAction())).findFirst().get();
        assertTrue(fence.getBooleanExtra("IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE", false));
        assertEquals(12.9716, fence.getDoubleExtra("LAT", 0), 1e-9);
        assertTrue(sent("PostUserGetCordinates", "StartPoint=\"Yes\"", "MeetingID=\"" + meetingId + "\""));

        route.performClick();
        DistanceTravelled distance = follow(directions, DistanceTravelled.class);
        waitFor(() -> !text(distance.findViewById(android.R.id.content), R.id.fragment_show_time_distance_id).isEmpty());
        // From the route's start (the check-in point) to where it ended.
        assertTrue(sent("PostUpdateDistance", "MeetingID=\"" + meetingId + "\"", "Latitude=\"12.95\"", "EndLatitude=\"12.96\""));
        assertEquals("1.55 km", text(distance.findViewById(android.R.id.content), R.id.fragment_show_time_distance_id));
    }

    @Test
    public void skipNearTheClientOpensTheStatusAtOnce() throws IOException {
        String name = schedule(CommonFunc.getTodayDate(), "11:56 PM", "12.9716", "77.5946");
        MeetingDetails details = detailsWithBike(name, 12.9756, 77.5946); // about 445 m away
        details.findViewById(R.id.activity_meeting_details_skip_button_id).performClick();
        follow(details, MeetingStatus.class);
        assertTrue(PreferenceUtils.isStartedRouteEnded(context()));
    }

    @Test
    public void skipFarFromTheClientEndsTheRouteFromTheEndScreen() throws IOException {
        String name = schedule(CommonFunc.getTodayDate(), "11:57 PM", "12.9716", "77.5946");
        MeetingDetails details = detailsWithBike(name, 12.9766, 77.5946); // about 556 m away
        details.findViewById(R.id.activity_meeting_details_skip_button_id).performClick();
        MeetingLocEndActivity end = follow(details, MeetingLocEndActivity.class);
        end.findViewById(R.id.meetinglocend_button_id).performClick();
        follow(end, MeetingStatus.class);
    }

    /** The status screen of today's meeting, reached by Skip at the client's place. */
    private MeetingStatus statusOf(String name) {
        MeetingDetails details = detailsWithBike(name, 12.9716, 77.5946);
        details.findViewById(R.id.activity_meeting_details_skip_button_id).performClick();
        return follow(details, MeetingStatus.class);
    }

    /** Submits the status with the GPS fix the screen asks for, once it listens. */
    private NavigationActivity submit(MeetingStatus status) {
        status.findViewById(R.id.fragment_uplode_meet_result_submit_button).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        waitFor(() -> {
            shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            return shadowOf(status).peekNextStartedActivity() != null;
        });
        NavigationActivity nav = follow(status, NavigationActivity.class);
        nav.navigation.setSelectedItemId(R.id.navigation_meeting);
        return nav;
    }

    @Test
    public void meetingCompletedThenShownDone() throws IOException {
        String name = schedule(CommonFunc.getTodayDate(), "11:58 PM", "12.9716", "77.5946");
        MeetingStatus status = statusOf(name);
        String meetingId = PreferenceUtils.getMeetingIdFromStartRoutePreference(context());
        status.findViewById(R.id.fragment_uplode_meet_result_submit_button).performClick();
        assertEquals("Please select the meeting status", dialogMessage());

        ((LabelledSpinner) status.findViewById(R.id.fragment_meeting_status_status_spinner_id)).getSpinner().setSelection(1);
        ((EditText) status.findViewById(R.id.fragment_uplode_meet_result_notes_id)).setText("Order placed");
        NavigationActivity nav = submit(status);
        assertTrue(sent("PostUpdateExpenseNStatus", "MeetingID=\"" + meetingId + "\"", "Order placed", "Status=\"Completed\""));
        assertTrue(sent("PostMeetingCheckOut", "MeetingID=\"" + meetingId + "\""));
        waitFor(() -> rowOf(nav, name) > 0);
        assertEquals("Completed", text(row(nav, LIST, rowOf(nav, name)), R.id.meeting_list_data_row_status_id));
        row(nav, LIST, rowOf(nav, name)).findViewById(R.id.meeting_list_linear_layout).performClick();
        assertEquals("This meeting is already completed", dialogMessage());
    }

    @Test
    public void followUpNeedsItsTimeAndDateThenTheNextMeetingIsListed() throws IOException {
        String name = schedule(CommonFunc.getTodayDate(), "11:59 PM", "12.9716", "77.5946");
        MeetingStatus status = statusOf(name);
        ((LabelledSpinner) status.findViewById(R.id.fragment_meeting_status_status_spinner_id)).getSpinner().setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        status.findViewById(R.id.fragment_uplode_meet_result_submit_button).performClick();
        assertEquals("Please select the follow up time and date", dialogMessage());

        status.findViewById(R.id.fragment_uplode_meet_result_followup_stub_from_date_id).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(11, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        status.findViewById(R.id.fragment_uplode_meet_result_followup_stub_to_date_id).performClick();
        pickDate(tomorrow());
        NavigationActivity nav = submit(status);
        waitFor(() -> rowOf(nav, name) > 0);
        assertEquals("Follow up", text(row(nav, LIST, rowOf(nav, name)), R.id.meeting_list_data_row_status_id));
        nav.findViewById(R.id.fragment_meeting_date_id).performClick();
        pickDate(tomorrow());
        waitFor(() -> rowOf(nav, name) > 0);
        assertEquals("11:15AM", text(row(nav, LIST, rowOf(nav, name)), R.id.meeting_list_data_row_time_id));
        assertEquals("Pending", text(row(nav, LIST, rowOf(nav, name)), R.id.meeting_list_data_row_status_id));
    }

    @Test
    public void reminderAlarmRingsBeforeTheMeetingAndClosesOnSwipe() throws Exception {
        signIn("101", "3");
        checkIn();
        PreferenceUtils.changeTheUserReminderSubscription(context(), true); // the reminder switch of My profile
        PreferenceUtils.changeUserMeetReminderValue(context(), 15);
        Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
        // Stands for the server's push message about a meeting.
        context().sendBroadcast(new Intent("BROADCAST_FROM_NOTIFICATION_TO_TRACK_SERVICE").setPackage(context().getPackageName())
                .putExtra("date", "20/12/30").putExtra("time", "10:30:00 AM").putExtra("message", "Meeting with Sunrise Traders at 10:30 AM"));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(new SimpleDateFormat("dd/MM/yy h:mm:ss a", Locale.ENGLISH).parse("20/12/30 10:15:00 AM").getTime(), alarm.triggerAtTime);

        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(AlaramShowAct.class.getName(), next.getComponent().getClassName());
        ActivityController<AlaramShowAct> controller = Robolectric.buildActivity(AlaramShowAct.class, next).setup();
        AlaramShowAct show = controller.get();
        assertEquals("Meeting with Sunrise Traders at 10:30 AM", text(show.findViewById(android.R.id.content), R.id.activity_alaram_show_message_textview_id));
        // The device's alarm sound, which rings 3 s after the screen opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (int stream : new int[]{AudioManager.STREAM_ALARM, AudioManager.STREAM_RING})
            ((AudioManager) context().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(stream, 5, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Ringtone ringtone = ReflectionHelpers.getField(show, "ringtone");
        assertTrue(ringtone.isPlaying());

        View ok = show.findViewById(R.id.activity_alaram_show_ok_button_id);
        ok.layout(0, 0, 1000, 100);
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 900, 50, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 900, 50, 0));
        assertTrue(show.isFinishing());
        controller.pause().stop();
        assertFalse(ringtone.isPlaying());
    }

    @Test
    public void onlyTodaysTaggedMeetingOpensAndOnlyOneRouteAtATime() throws IOException {
        String tomorrows = schedule(tomorrow(), "09:00 AM", "12.9716", "77.5946");
        String untagged = schedule(CommonFunc.getTodayDate(), "11:40 PM", "0.0", "0.0");
        String other = schedule(CommonFunc.getTodayDate(), "11:41 PM", "12.9716", "77.5946");
        NavigationActivity nav = openMeetings();
        checkIn();

        nav.findViewById(R.id.fragment_meeting_date_id).performClick();
        pickDate(tomorrow());
        waitFor(() -> rowOf(nav, tomorrows) > 0);
        row(nav, LIST, rowOf(nav, tomorrows)).findViewById(R.id.meeting_list_linear_layout).performClick();
        assertEquals("Only same day meetings can be started. Please swipe left to remove it", dialogMessage());

        nav.findViewById(R.id.fragment_meeting_date_id).performClick();
        pickDate(CommonFunc.getTodayDate());
        assertEquals(null, tap(nav, untagged));
        assertEquals("Client location not tagged. Please tag", dialogMessage());

        PreferenceUtils.addMeetingIdToTheStaredRoute(context(), "started elsewhere", "Bike", "Someone", 1);
        assertEquals(null, tap(nav, other));
        assertEquals("Please finish the started meeting first", dialogMessage());
    }
}
