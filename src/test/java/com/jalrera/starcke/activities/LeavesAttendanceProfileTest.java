/*
 * Drives the leave, attendance, complaint, profile and app-details screens end to end under
 * Robolectric. Each test signs in through the shared AppTest helpers, then works real views,
 * dialogs and started intents. Leave tests find rows by their remark text rather than by position,
 * because the list holds whatever the server already stores for the user. Date fields are always
 * set through pickDate, which clicks the field, answers the DatePickerDialog it opens and idles
 * the main looper so the field's text is written before the next assertion.
 */
package com.jalrera.starcke.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;

import com.jalrera.starcke.AppTest;
import com.jalrera.starcke.R;
import com.jalrera.starcke.SplashScreen;
import com.jalrera.starcke.customwidgits.LabelledSpinner;
import com.jalrera.starcke.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class LeavesAttendanceProfileTest extends AppTest {

    /**
     * The leave list's RecyclerView id, shared by every row lookup in the leave tests.
     */
    private static final int LIST = R.id.fragment_leave_recycleview_id;

    /**
     * Scans the list's rows from the top and returns the first whose remark text equals remark
     * exactly, or -1 when none does. Callers pass the result straight to row, so a remark must
     * already be known to be shown (as openLeaves ensures) before it is looked up this way.
     */
    private int rowOf(Activity activity, String remark) {
        for (int i = 0; i < count(activity, LIST); i++) {
            if (text(row(activity, LIST, i), R.id.leave_fragment_row_remark_id).equals(remark)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds and starts a fresh LeaveInfo and blocks until a row with the given remark is shown,
     * so the list has finished loading before any test reads rows from it.
     */
    private LeaveInfo openLeaves(String remark) {
        LeaveInfo leaves = Robolectric.buildActivity(LeaveInfo.class).setup().get();
        waitFor(() -> rowOf(leaves, remark) >= 0);
        return leaves;
    }

    /** Picks a date in the DatePickerDialog the click opens. */
    private static void pickDate(Activity activity, int fieldId, int year, int month, int day) {
        activity.findViewById(fieldId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in DatePickerDialog, so (2026, 5, 8) is 8 June and the field
        // then reads 08/06/2026 in dd/MM/yyyy form.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted, so the field holds the picked date when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Text of the message view of the most recently shown dialog; callers use it only right after
     * a click that raises one.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Current text of an edit field, used for date fields filled by pickDate and for the reminder
     * minutes.
     */
    private static String typed(Activity activity, int id) {
        return ((AppCompatEditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void requestedLeaveIsCancelledFromItsRow() {
        signIn("101", "3");
        LeaveInfo leaves = openLeaves("Seeded family visit");
        View row = row(leaves, LIST, rowOf(leaves, "Seeded family visit"));
        // The seeded requested leave shows status Requested and, unlike the approved one checked
        // next, offers a cancel button.
        assertEquals("Requested", text(row, R.id.leave_fragment_row_status_id));
        // An approved leave offers no cancel.
        assertEquals(View.GONE, row(leaves, LIST, rowOf(leaves, "Seeded fever")).findViewById(R.id.leave_fragment_row_cancel_button_id).getVisibility());

        // Cancel first asks for confirmation in an AlertDialog, and its positive button confirms.
        row.findViewById(R.id.leave_fragment_row_cancel_button_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is looked up again by remark on every check rather than held from before, so the
        // wait does not depend on the row keeping its view or position once its status changes.
        waitFor(() -> text(row(leaves, LIST, rowOf(leaves, "Seeded family visit")), R.id.leave_fragment_row_status_id).equals("Cancelled"));
        assertEquals(View.GONE, row(leaves, LIST, rowOf(leaves, "Seeded family visit")).findViewById(R.id.leave_fragment_row_cancel_button_id).getVisibility());
    }

    @Test
    public void applyForLeaveFromTheListThenItIsListed() {
        signIn("101", "3");
        LeaveInfo leaves = openLeaves("Seeded fever");
        // The add button starts an activity; the test catches that intent and builds ApplyForLeave
        // from it, as the system would.
        leaves.findViewById(R.id.fragment_leave_add_leave_floatbutton).performClick();
        Intent next = shadowOf(leaves).getNextStartedActivity();
        assertEquals(ApplyForLeave.class.getName(), next.getComponent().getClassName());
        ApplyForLeave apply = Robolectric.buildActivity(ApplyForLeave.class, next).setup().get();
        AppCompatSpinner types = apply.findViewById(R.id.activity_apply_for_leave_type_spinner_id);
        // The type spinner is filled asynchronously; all four entries must be present before a
        // selection is made.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
        // Position 2 is the entry that the listed row later shows as Sick leave.
        types.setSelection(2);
        pickDate(apply, R.id.activity_apply_for_leave_from_date_id, 2026, 5, 8);
        pickDate(apply, R.id.activity_apply_for_leave_to_date_id, 2026, 5, 10);
        assertEquals("08/06/2026", typed(apply, R.id.activity_apply_for_leave_from_date_id));
        // The nanoTime suffix makes the remark unique, so rowOf finds this run's leave and not one
        // stored by an earlier run.
        String remark = "Wedding " + System.nanoTime();
        ((AppCompatEditText) apply.findViewById(R.id.activity_apply_for_leave_remark_id)).setText(remark);
        apply.findViewById(R.id.activity_apply_for_leave_submit_button_id).performClick();
        // A successful submit finishes the form; waiting for it ensures the leave is stored before
        // the list is reopened.
        waitFor(apply::isFinishing);

        LeaveInfo again = openLeaves(remark);
        View row = row(again, LIST, rowOf(again, remark));
        assertEquals("Sick leave", text(row, R.id.leave_fragment_row_leave_type_id));
        // 8 to 10 June counted inclusively gives 3 days.
        assertEquals("3", text(row, R.id.leave_fragment_row_no_of_days_id));
        assertEquals("10/06/2026", text(row, R.id.leave_fragment_row_to_textview_id));
    }

    @Test
    public void leaveApplicationIsRefusedWithTheCodesMessages() {
        signIn("101", "3");
        ApplyForLeave apply = Robolectric.buildActivity(ApplyForLeave.class).setup().get();
        AppCompatSpinner types = apply.findViewById(R.id.activity_apply_for_leave_type_spinner_id);
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
        View submit = apply.findViewById(R.id.activity_apply_for_leave_submit_button_id);

        // Each refusal names the first missing field in turn: leave type, from date, remark; only
        // after those does the to date get compared with the from date.
        submit.performClick();
        assertEquals("Please select the leave type", dialogMessage());
        types.setSelection(1);
        submit.performClick();
        assertEquals("Please select the from date", dialogMessage());
        pickDate(apply, R.id.activity_apply_for_leave_from_date_id, 2026, 5, 8);
        // With a from date but no to date the next refusal concerns the remark, so an empty to
        // date is not refused ahead of it.
        submit.performClick();
        assertEquals("Please enter the remark", dialogMessage());
        ((AppCompatEditText) apply.findViewById(R.id.activity_apply_for_leave_remark_id)).setText("Trip");
        // 7 June lies one day before the 8 June from date, which triggers the last refusal.
        pickDate(apply, R.id.activity_apply_for_leave_to_date_id, 2026, 5, 7);
        submit.performClick();
        assertEquals("To date can not be before the from date", dialogMessage());
        // A refused submit leaves the form open.
        assertFalse(apply.isFinishing());
    }

    @Test
    public void noLeavesOrNoSessionShowTheMessageInTheList() {
        // User 100 has no leaves, so once loading ends the list shows the alert text instead of
        // rows.
        signIn("100", "2");
        LeaveInfo leaves = Robolectric.buildActivity(LeaveInfo.class).setup().get();
        TextView alert = leaves.findViewById(R.id.fragment_leave_alert_textview_id);
        waitFor(() -> alert.getVisibility() == View.VISIBLE);
        assertEquals("No leaves applied yet", alert.getText().toString());

        // With the session cleared, the session-lost string is already in the alert right after
        // setup, with no wait needed.
        PreferenceUtils.clearUserPreference(context());
        LeaveInfo signedOut = Robolectric.buildActivity(LeaveInfo.class).setup().get();
        assertEquals(context().getString(R.string.SessionLost),
                ((TextView) signedOut.findViewById(R.id.fragment_leave_alert_textview_id)).getText().toString());
    }

    @Test
    public void attendanceListsTheDaysBetweenThePickedDates() {
        signIn("101", "3");
        AttendanceActivity attendance = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        // Both date fields start with the same date before anything is picked.
        assertEquals(typed(attendance, R.id.activity_attendance_fromdate_id), typed(attendance, R.id.activity_attendance_todate_id));
        // Month 2 is March, so the range runs from 1 to 31 March 2025.
        pickDate(attendance, R.id.activity_attendance_fromdate_id, 2025, 2, 1);
        pickDate(attendance, R.id.activity_attendance_todate_id, 2025, 2, 31);
        int list = R.id.activity_attendance_recycleview_id;
        // Three rows: the first is a heading row reading Date, and the others carry the records
        // within the range.
        waitFor(() -> count(attendance, list) == 3);
        assertEquals("Date", text(row(attendance, list, 0), R.id.attendance_row_date_id));
        assertEquals("11/03/2025", text(row(attendance, list, 1), R.id.attendance_row_date_id));
        assertEquals("09:05 AM", text(row(attendance, list, 2), R.id.attendance_row_check_in_time_id));
        assertEquals("Indiranagar", text(row(attendance, list, 2), R.id.attendance_row_check_out_location_id));
    }

    @Test
    public void complaintStartsTheMailChooserOnlyWithASubject() {
        signIn("101", "3");
        ComplaintTicketActivity complaint = Robolectric.buildActivity(ComplaintTicketActivity.class).setup().get();
        // With no issue type chosen, submit starts no activity.
        complaint.findViewById(R.id.complaint_ticket_submt_button_id).performClick();
        assertNull(shadowOf(complaint).getNextStartedActivity());

        ((LabelledSpinner) complaint.findViewById(R.id.complaint_ticket_issue_type_spinner_id)).setSelection(2);
        // Idling lets the spinner's selection callback run before submit reads the chosen type.
        shadowOf(Looper.getMainLooper()).idle();
        ((AppCompatEditText) complaint.findViewById(R.id.complaint_ticket_issue_edittext_id)).setText("Sync never ends");
        complaint.findViewById(R.id.complaint_ticket_submt_button_id).performClick();
        // The mail goes out through a chooser, whose wrapped ACTION_SEND_MULTIPLE intent holds the
        // subject and body.
        Intent chooser = shadowOf(complaint).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // Position 2 is the Data issue type; the complaint token in the subject begins with the
        // user id and an underscore.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Starcke - Problem with Data issue (Complaint Token - 101_"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User 101 with userid 101 and mobile number 9000000101"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User Message:- Sync never ends"));
    }

    @Test
    public void complaintMailsTheGalleryImagesThroughTheFileProvider() throws Exception {
        signIn("101", "3");
        // A real file under external storage, so the path the fake media store returns exists on
        // disk.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/shop.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The device's media store has indexed the photo as image 42, and nothing else.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            // Returns the photo's row only when the first selection argument is 42, the id in the
            // first picked document; every other query gets an empty cursor.
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
                if (args[0].equals("42")) rows.addRow(new Object[]{42, photo.getPath()});
                return rows;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // The media permission is granted before the activity starts, so the attachment click goes
        // on to the picker request caught below.
        shadowOf((Application) context()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        ComplaintTicketActivity complaint = Robolectric.buildActivity(ComplaintTicketActivity.class).setup().get();
        complaint.findViewById(R.id.btAttachment).performClick();
        // The picker request is kept so the result can be delivered back against it.
        Intent pick = shadowOf(complaint).getNextStartedActivityForResult().intent;
        // The photo from the gallery and one from a cloud provider, which the media store lacks.
        ClipData picked = ClipData.newRawUri("", Uri.parse("content://com.android.providers.media.documents/document/image%3A42"));
        picked.addItem(new ClipData.Item(Uri.parse("content://com.example.cloud.documents/document/7")));
        Intent result = new Intent();
        result.setClipData(picked);
        // Delivers the two-item ClipData to the activity as the picker's OK result.
        shadowOf(complaint).receiveResult(pick, Activity.RESULT_OK, result);

        ((LabelledSpinner) complaint.findViewById(R.id.complaint_ticket_issue_type_spinner_id)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Only an issue type is set this time, which is enough for the mail to start.
        complaint.findViewById(R.id.complaint_ticket_submt_button_id).performClick();
        Intent mail = shadowOf(complaint).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the media-store photo is attached, and it is served under the app's FileProvider
        // authority rather than as the picked content URI.
        assertEquals(1, streams.size());
        assertEquals("com.jalrera.starcke.fileprovider", streams.get(0).getAuthority());
    }

    @Test
    public void profileShowsTheSessionAndStoresTheReminder() {
        signIn("101", "3");
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        assertEquals("User 101", text(profile.findViewById(R.id.content_support), R.id.activity_my_profile_name_id));
        assertEquals("101@example.com", text(profile.findViewById(R.id.content_support), R.id.activity_my_profile_email_id));
        assertEquals("9000000101", text(profile.findViewById(R.id.content_support), R.id.activity_my_profile_mobile_id));
        // Reminder minutes start at 10 before any change.
        assertEquals("10", typed(profile, R.id.activity_my_profile_reminder_minutes_id));

        // Clicking the switch turns the reminder on and stores the subscription at once.
        profile.findViewById(R.id.activity_my_profile_reminder_switch_id).performClick();
        assertTrue(PreferenceUtils.isUserSubScribedToReminder(context()));
        ((AppCompatEditText) profile.findViewById(R.id.activity_my_profile_reminder_minutes_id)).setText("25");
        profile.findViewById(R.id.activity_my_profile_reminder_set_button_id).performClick();
        assertEquals(25, PreferenceUtils.getMeetingReminderMin(context()));

        List<Intent> sent = shadowOf((Application) context()).getBroadcastIntents();
        // The last two broadcasts must be the on/off one from the switch followed by the minutes
        // one from the set button; any broadcast sent after them would shift these indexes.
        Intent onOff = sent.get(sent.size() - 2), minutes = sent.get(sent.size() - 1);
        assertEquals("BROADCAST_FROM_MY_PROFILE", onOff.getAction());
        assertTrue(onOff.getBooleanExtra("BROADCAST_BOOLEAN_VALUE_FOR_MY_PROFILE_REMINDER_OFF_ON", false));
        assertEquals("BROADCAST_FROM_MY_PROFILE", minutes.getAction());
        assertEquals(25, minutes.getIntExtra("BROADCAST_INT_VALUE_SET_REMINDER_IN_SERVICE", 0));
    }

    @Test
    public void signedOutProfileClosesTheUserOut() {
        // Without signIn there is no session, so during setup the profile starts SplashScreen and
        // finishes itself.
        MyProfile profile = Robolectric.buildActivity(MyProfile.class).setup().get();
        assertEquals(SplashScreen.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void appDetailsShowTheVersion() {
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class).setup().get();
        // Only the prefixes are checked, since the version name and device text differ between
        // builds and machines.
        assertTrue(text(details.findViewById(R.id.content_support), R.id.activity_app_details_version_name_id).startsWith("App version: "));
        assertTrue(text(details.findViewById(R.id.content_support), R.id.activity_app_details_device_id).startsWith("Device: "));
    }
}
