/*
 * Robolectric tests for the direct-visit page and the My Visit sheet. They cover the distance
 * shown from the last submitted point, filling, submitting, saving and uploading a visit, adding a
 * client, time and follow-up checks, and image picking. open and openMyVisit reach a signed-in,
 * checked-in state with downloaded lists, then show the page or sheet in a SupportActivity host.
 * Every picker is driven through the page's own clicks, and results of separately built screens
 * are handed back to the host with receiveResult. Saved visits are checked by running
 * DirectVisitSaveService and searching the server log for their unique notes or remark.
 */
package com.jalrera.starcke.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.jalrera.starcke.AppTest;
import com.jalrera.starcke.R;
import com.jalrera.starcke.activitysforresults.ClientNameActForRes;
import com.jalrera.starcke.activitysforresults.PurposeAddActForRes;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.customwidgits.LabelledSpinner;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.services.apipostservices.DirectVisitSaveService;
import com.jalrera.starcke.services.apipostservices.DownloadDataService;
import com.jalrera.starcke.utils.PreferenceUtils;
import com.varshavikshith.commonplacepicker.PlacePickMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

public class DirectVisitTest extends AppTest {

    /**
     * The host's controller is kept so a test can move the host through pause, stop, restart and
     * resume.
     */
    private org.robolectric.android.controller.ActivityController<SupportActivity> hostScreen;
    private SupportActivity host;
    /**
     * Set only by open; the My Visit tests leave it unset.
     */
    private DirectvisitMvp page;

    /** Device fix through LocationManager, which the Play-services stand-in reads. */
    private void fixAt(double lat, double lng) {
        Application app = (Application) context();
        // Grants fine location, then makes this point the GPS provider's last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Signed in, checked in, lists downloaded as the app does, the page shown in a plain host. */
    private void open(double lat, double lng) {
        signIn("101", "3");
        checkIn();
        // The last submitted point, as sign-in and check-in store it.
        PreferenceUtils.addLastSubmitedAddress("12.95", "77.61", "Last point", context());
        // The fix is set after the last point, so distance travelled is measured from 12.95, 77.61
        // to lat, lng.
        fixAt(lat, lng);
        OfflineDatabase db = new OfflineDatabase(context());
        // Modes of travel, purposes and clients are downloaded through the app's own service; the
        // wait needs all three tables non-empty because the page's pickers read them.
        Robolectric.buildService(DownloadDataService.class).create().startCommand(0, 1);
        waitFor(() -> db.getMotFromDBCount() > 0 && db.getPurposesFromDBCount() > 0 && db.getClientsFromDBCount() > 0);
        host = hostActivity();
        page = new DirectvisitMvp();
        host.getSupportFragmentManager().beginTransaction().add(R.id.content_support, page).commitNow();
        // setUserVisibleHint(true) is what a pager calls for the page it shows, so the page acts
        // as the current one.
        page.setUserVisibleHint(true);
        // A wait that is true at once, so work the page queued on becoming visible can run.
        waitFor(() -> true);
    }

    private SupportActivity hostActivity() {
        hostScreen = Robolectric.buildActivity(SupportActivity.class);
        // The theme must be set before setup inflates the host.
        hostScreen.get().setTheme(R.style.AppTheme_NoActionBar);
        return hostScreen.setup().get();
    }

    private String field(int id) {
        // The page's fields live in the host's view tree, so they are read through the host by id.
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void pickTime(int fieldId, int hour, int minute) {
        host.findViewById(fieldId).performClick();
        // The field opens a TimePickerDialog; updateTime takes a 24-hour hour, and the positive
        // button applies it.
        TimePickerDialog picker = (TimePickerDialog) latestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** Picks a row of the app's client list by name and hands the result back to the page. */
    private void pickClient(Intent pick, String name) {
        ClientNameActForRes clients = Robolectric.buildActivity(ClientNameActForRes.class, pick).setup().get();
        int id = R.id.activity_business_add_products_recycleview_id;
        waitFor(() -> count(clients, id) > 0);
        for (int i = 0; i < count(clients, id); i++) {
            View row = row(clients, id, i);
            if (text(row, R.id.selection_row_textview_id).equals(name)) {
                row.findViewById(R.id.row_layout).performClick();
                break;
            }
        }
        // The picker finishes only if a row with the exact name was found and tapped, so a missing
        // client fails here.
        assertTrue(clients.isFinishing());
        shadowOf(host).receiveResult(pick, shadowOf(clients).getResultCode(), shadowOf(clients).getResultIntent());
    }

    /** Client, purpose, mode of travel, times and notes, all through the page's own pickers. */
    private void fillVisit(String client, String notes) {
        host.findViewById(R.id.fragment_direct_vist_customer_name_edittext_id).performClick();
        pickClient(shadowOf(host).getNextStartedActivityForResult().intent, client);
        host.findViewById(R.id.fragment_directvisit_meeting_purpose_id).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        PurposeAddActForRes purposes = Robolectric.buildActivity(PurposeAddActForRes.class, pick).setup().get();
        // Taps the first purpose; which one it is does not matter to these tests.
        row(purposes, R.id.activity_purpose_recycleview_id, 0).performClick();
        shadowOf(host).receiveResult(pick, shadowOf(purposes).getResultCode(), shadowOf(purposes).getResultIntent());
        ((LabelledSpinner) host.findViewById(R.id.fragment_direct_vist_travel_by_spinner_id)).getSpinner().setSelection(1);
        // 00:00 to 00:30 keeps the out time after the in time, which the page requires, as
        // outTimeBeforeInTimeIsRefused shows.
        pickTime(R.id.fragment_add_in_time_id, 0, 0);
        pickTime(R.id.fragment_add_out_time_id, 0, 30);
        ((AppCompatEditText) host.findViewById(R.id.fragment_direct_vist_notes_edittext_id)).setText(notes);
    }

    /** Submit, on a device up for longer than the page's 10 s wait between submits. */
    private void submit() {
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(11));
        host.findViewById(R.id.fragment_direct_vist_button_id).performClick();
    }

    private static String serverLog() {
        try {
            // The path is relative to the working directory; any read failure returns "", so waits
            // on the log keep waiting instead of throwing.
            return new String(Files.readAllBytes(Paths.get("target/server/server.log")));
        } catch (Exception e) {
            return "";
        }
    }

    /** DirectVisitSaveService posts what was saved offline; the row is gone afterwards. */
    private void postSavedVisits(String notes) {
        OfflineDatabase db = new OfflineDatabase(context());
        // A visit must be stored locally before the service runs.
        assertTrue(db.getDirectVisitCount(false) > 0);
        Robolectric.buildService(DirectVisitSaveService.class).create().startCommand(0, 1);
        // Done only when the server has received these notes and no row counted under false is
        // left locally.
        waitFor(() -> serverLog().contains(notes) && db.getDirectVisitCount(false) == 0);
    }

    @Test
    public void distanceTravelledSinceTheLastPointShowsInKms() {
        open(12.95, 77.6);
        waitFor(() -> field(R.id.fragment_directvisit_distance_travelled_id).endsWith("Kms"));
        // The last point is 12.95, 77.61 and the fix is 12.95, 77.6; 0.01 degrees of longitude at
        // latitude 12.95 is about 108.5 km × 0.01 = 1.085 km, shown as "1.1 Kms".
        assertEquals("1.1 Kms", field(R.id.fragment_directvisit_distance_travelled_id));
    }

    /** A device geocoder that knows the place; while hold is set, it answers once hold is released. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static so the test and the shadow share the latch; volatile because the lookup may run
         * on a thread other than the test's.
         */
        static volatile CountDownLatch hold;
        static volatile boolean asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
            asked = true;
            // With hold set the lookup blocks here until the test counts the latch down; with null
            // it answers at once.
            if (hold != null) hold.await();
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Device Street");
            // Always returns one address whose first line is "Device Street", whatever the
            // coordinates.
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void theDeviceGeocodersAddressEndsTheVisitAndStartsTheNext() {
        open(12.9716, 77.5946); // at Sunrise Traders
        fillVisit("Sunrise Traders", "Device address " + System.nanoTime());
        submit();
        waitFor(() -> field(R.id.fragment_direct_vist_customer_name_edittext_id).isEmpty());
        // After submit, the geocoded address becomes the last submitted address, the starting
        // point of the next visit.
        assertEquals("Device Street", PreferenceUtils.getThelastSubmitedAddress(context()).getLastSubmitedAddress());
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void aVisitLeftDuringTheAddressLookupIsSubmittedOnlyWhenBack() {
        open(12.9716, 77.5946); // at Sunrise Traders
        fillVisit("Sunrise Traders", "Left visit " + System.nanoTime());
        // Both statics are reset because they persist across tests in the same JVM.
        DeviceGeocoder.asked = false;
        DeviceGeocoder.hold = new CountDownLatch(1);
        submit();
        // Submit has reached the lookup, which now blocks on hold.
        waitFor(() -> DeviceGeocoder.asked);
        // The host is paused and stopped while the lookup is still held, and only then is the
        // lookup released.
        hostScreen.pause().stop();
        DeviceGeocoder.hold.countDown();
        DeviceGeocoder.hold = null;
        // Waits 3 s of real time so the released lookup has ended; the visit must still be filled
        // in because the host is stopped.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("Sunrise Traders", field(R.id.fragment_direct_vist_customer_name_edittext_id));
        // Once the host is back in front, the held submission completes and clears the form.
        hostScreen.restart().resume();
        waitFor(() -> field(R.id.fragment_direct_vist_customer_name_edittext_id).isEmpty());
    }

    @Test
    public void addClientThroughTheDialogThenItIsPickable() {
        open(12.95, 77.6);
        String name = "Lotus Clinic " + System.nanoTime();
        // Opens the add-client dialog; its location field starts the place picker for a result.
        host.findViewById(R.id.fragment_direct_vist_add_customer_id).performClick();
        Dialog dialog = latestDialog();
        ((AppCompatEditText) dialog.findViewById(R.id.add_client_dialog_customer_name_id)).setText(name);
        ((AppCompatEditText) dialog.findViewById(R.id.add_client_dialog_contact_person_name_id)).setText("Dr Rao");
        ((AppCompatEditText) dialog.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setText("93000");
        dialog.findViewById(R.id.add_client_dialog_customer_location_id).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        PlacePickMap picker = Robolectric.buildActivity(PlacePickMap.class, pick).setup().get();
        picker.findViewById(android.R.id.button1).performClick();
        shadowOf(host).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picker returns the fix, and the field shows it as "lat, lng", so 12.95, 77.6 becomes
        // "12.95, 77.6".
        assertEquals("12.95, 77.6", ((AppCompatEditText) dialog.findViewById(R.id.add_client_dialog_customer_location_id)).getText().toString());

        // A short mobile number is refused.
        dialog.findViewById(R.id.add_client_dialog_add_customer_button_id).performClick();
        // The five-digit "93000" fails the mobile check, and the error appears on its
        // TextInputLayout.
        assertEquals("Please enter valid mobile no!", ((TextInputLayout) dialog.findViewById(R.id.add_client_dialog_customer_mobile_no_inputlayout_id)).getError().toString());

        ((AppCompatEditText) dialog.findViewById(R.id.add_client_dialog_customer_mobile_no_id)).setText("9300000011");
        dialog.findViewById(R.id.add_client_dialog_add_customer_button_id).performClick();
        // The dialog closes once the client is added, and the page then opens the client list for
        // a result, from which the new client is picked.
        waitFor(() -> !dialog.isShowing());
        pickClient(shadowOf(host).getNextStartedActivityForResult().intent, name);
        assertEquals(name, field(R.id.fragment_direct_vist_customer_name_edittext_id));
        // Picking fills both the name and the mobile number from the chosen client.
        assertEquals("9300000011", field(R.id.fragment_direct_vist_mobile_no_edittext_id));
    }

    @Test
    public void visitNearTheClientSavesAtOnceAndIsPosted() {
        open(12.9716, 77.5946); // at Sunrise Traders
        String notes = "Near visit " + System.nanoTime();
        fillVisit("Sunrise Traders", notes);
        submit();
        // An empty customer field shows the visit was saved and the form reset.
        waitFor(() -> field(R.id.fragment_direct_vist_customer_name_edittext_id).isEmpty());
        postSavedVisits(notes);
        // Another submit 3 s later is told the seconds left of the 10 s wait.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(3));
        host.findViewById(R.id.fragment_direct_vist_button_id).performClick();
        // The wait is 10 s and 3 s have passed since the last submit, so 10 − 3 = 7 seconds are
        // shown.
        assertEquals("Sorry, wait for 7 sec to submit new meeting", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitFarFromTheClientAsksFirstThenSaves() {
        open(12.95, 77.6); // about 2.5 km from Sunrise Traders
        String notes = "Far visit " + System.nanoTime();
        fillVisit("Sunrise Traders", notes);
        submit();
        // Far from the client, submit opens a distance dialog instead of saving; the wait needs
        // its continue view and the dialog showing.
        waitFor(() -> latestDialog() != null && latestDialog().findViewById(R.id.distance_check_dialog_continue_textview_id) != null && latestDialog().isShowing());
        Dialog ask = latestDialog();
        // The fix 12.95, 77.6 lies 0.0216° south and 0.0054° east of 12.9716, 77.5946. That is
        // about 2.40 km and 0.59 km, so 2.47 km, shown as 2.5.
        assertTrue(((TextView) ask.findViewById(R.id.distance_check_dialog_dialogtext_textview_id)).getText().toString().contains("You are 2.5 kms far"));
        // Continuing saves the visit, as in the near case.
        ask.findViewById(R.id.distance_check_dialog_continue_textview_id).performClick();
        waitFor(() -> field(R.id.fragment_direct_vist_customer_name_edittext_id).isEmpty());
        postSavedVisits(notes);
    }

    /** The My Visit sheet shown as the app shows it, with the modes of travel downloaded. */
    private MyVisitFragment openMyVisit(String userId) {
        signIn(userId, "3");
        checkIn();
        PreferenceUtils.addLastSubmitedAddress("12.95", "77.6", "Start point", context());
        OfflineDatabase db = new OfflineDatabase(context());
        Robolectric.buildService(DownloadDataService.class).create().startCommand(0, 1);
        waitFor(() -> db.getMotFromDBCount() > 0);
        host = hostActivity();
        MyVisitFragment sheet = new MyVisitFragment();
        Bundle args = new Bundle();
        // The sheet takes its modes of travel, current address, client point and mock-location
        // flag as arguments; "ClientLatitude" "12.97" becomes the last submitted latitude once
        // saved.
        args.putParcelableArrayList("ModeOfTravelData", db.getMotsListFromDB());
        args.putString("CurrentVisitAddress", "MG Road");
        args.putString("ClientLatitude", "12.97");
        args.putString("ClientLongitude", "77.6");
        args.putString("MockLocation", "false");
        sheet.setArguments(args);
        // show adds the sheet through the host's fragment manager, and the wait lets it create its
        // view.
        sheet.show(host.getSupportFragmentManager(), "MyVisit");
        waitFor(() -> true);
        return sheet;
    }

    private String saveMyVisit(MyVisitFragment sheet) {
        View view = sheet.getView();
        ((LabelledSpinner) view.findViewById(R.id.fragment_my_visit_travel_by_spinner_id)).getSpinner().setSelection(1);
        String remark = "My visit " + System.nanoTime();
        ((AppCompatEditText) view.findViewById(R.id.fragment_my_visit_editetxt_id)).setText(remark);
        view.findViewById(R.id.fragment_my_visit_dialog_button_id).performClick();
        // The sheet removes itself after saving, so isAdded turning false marks the save as done.
        waitFor(() -> !sheet.isAdded());
        return remark;
    }

    @Test
    public void myVisitSavesWithModeAndRemarkThenCloses() {
        MyVisitFragment sheet = openMyVisit("101");
        // Saving before a mode of travel is chosen only shows a toast.
        sheet.getView().findViewById(R.id.fragment_my_visit_dialog_button_id).performClick();
        assertEquals("Please select mode of travel", ShadowToast.getTextOfLatestToast());
        String remark = saveMyVisit(sheet);
        assertEquals("12.97", PreferenceUtils.getThelastSubmitedAddress(context()).getLastSubmitedAddressLat());
        postSavedVisits(remark);
    }

    @Test
    public void myVisitCloseButtonClosesTheSheet() {
        MyVisitFragment sheet = openMyVisit("101");
        sheet.getView().findViewById(R.id.fragment_my_visit_back_button_id).performClick();
        waitFor(() -> !sheet.isAdded());
    }

    @Test
    public void visitRefusedByTheServerStaysForTheSync() {
        String remark = saveMyVisit(openMyVisit("999")); // a user the server does not know
        OfflineDatabase db = new OfflineDatabase(context());
        Robolectric.buildService(DirectVisitSaveService.class).create().startCommand(0, 1);
        // The upload reaches the server, which refuses it. The local row still leaves the count
        // under false and is then counted under true, kept for a later sync.
        waitFor(() -> serverLog().contains(remark) && db.getDirectVisitCount(false) == 0);
        assertEquals(1, db.getDirectVisitCount(true));
    }

    @Test
    public void outTimeBeforeInTimeIsRefused() {
        open(12.95, 77.6);
        pickTime(R.id.fragment_add_in_time_id, 10, 0);
        pickTime(R.id.fragment_add_out_time_id, 9, 30);
        // An out time of 09:30, before the 10:00 in time, is not taken: the out field stays empty
        // while the in field keeps "10:00 AM".
        assertEquals("", field(R.id.fragment_add_out_time_id));
        assertEquals("10:00 AM", field(R.id.fragment_add_in_time_id));
    }

    @Test
    public void followUpTodayMustBeAnHourAhead() {
        open(12.95, 77.6);
        ((android.widget.CheckBox) host.findViewById(R.id.fragment_direct_followup_checkbox)).setChecked(true);
        host.findViewById(R.id.fragment_direct_vist_followup_date_edittext_id).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) latestDialog();
        Calendar now = Calendar.getInstance();
        // Picks today's date, so the follow-up time must be at least an hour from now.
        date.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // Ten minutes ahead is under the hour; near midnight that time falls on the next day, so
        // the check is skipped then.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 10);
        if (soon.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)) {
            pickTime(R.id.fragment_direct_vist_followup_time_edittext_id, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
            // The too-early time is cleared and the error is shown on its input layout.
            assertEquals("", field(R.id.fragment_direct_vist_followup_time_edittext_id));
            assertEquals("Meeting should be assigned before 1 hour",
                    ((TextInputLayout) host.findViewById(R.id.fragment_direct_vist_followup_time_inputlayout_id)).getError().toString());
        }
    }

    /** Taps the add-image tile at position, chooses the gallery and picks the file there. */
    private void pickImage(int position, java.io.File file) {
        // Image tiles are rows of this RecyclerView. Tapping a tile's image asks where to pick
        // from, and the positive button chooses the gallery.
        row(host, R.id.fragment_direct_add_imege_recycleview, position).findViewById(R.id.fragment_travel_image_row_imageview_id).performClick();
        ((android.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        // The gallery result is given straight to the host as a file URI, with no gallery app
        // involved.
        shadowOf(host).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
    }

    @Test
    public void atMostThreeImages() throws Exception {
        open(12.95, 77.6);
        // READ_MEDIA_IMAGES is granted so picking from the gallery is allowed.
        shadowOf((Application) context()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        java.io.File png = new java.io.File(context().getCacheDir(), "visit.png");
        // Writes a real 20×20 PNG so the page has an image it can decode.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView images = host.findViewById(R.id.fragment_direct_add_imege_recycleview);
        for (int added = 0; added < 3; added++) {
            // The adapter holds the images plus the add tile, so after n images it has n + 1
            // items. size is a separate local so the lambda captures a fixed value.
            int size = added + 1;
            pickImage(added, png);
            waitFor(() -> images.getAdapter().getItemCount() == size + 1);
        }
        // With 3 images, position 3 is the add tile, and a fourth pick from it is refused with a
        // toast.
        row(host, R.id.fragment_direct_add_imege_recycleview, 3).findViewById(R.id.fragment_travel_image_row_imageview_id).performClick();
        assertEquals("Maximum image upload limit is 3.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anImageThatFailsToLoadAddsNothingAndClosesTheProgress() {
        open(12.95, 77.6);
        shadowOf((Application) context()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        pickImage(0, new java.io.File(context().getCacheDir(), "gone.png")); // no longer there
        // The progress dialog shown while the image loads must close even though loading fails.
        Dialog progress = latestDialog();
        waitFor(() -> !progress.isShowing());
        // Only the add tile remains, so nothing was added.
        assertEquals(1, count(host, R.id.fragment_direct_add_imege_recycleview));
    }
}
