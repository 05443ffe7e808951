/*
 * Drives the claims screens end to end under Robolectric. A visit is first posted to the server
 * through the app's own API service. Then the day's visit list, the claim form, the monthly list,
 * the dates list and the route map are opened as real activities and operated through their views.
 * Every test signs in first, and a claim also needs checkIn before save. Activities started by a
 * click are not launched by themselves, so each test takes the recorded start intent from the
 * shadow and builds the next activity from it. Results are checked on screen and in the server's
 * request log.
 */
package com.jalrera.starcke.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrera.starcke.AppTest;
import com.jalrera.starcke.R;
import com.jalrera.starcke.adapters.ViewpagerAdapter;
import com.jalrera.starcke.basicactivities.SupportActivity;
import com.jalrera.starcke.fragments.ClaimsFragment;
import com.jalrera.starcke.model.ClaimsVisitDetailsDataModel;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonFunc;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ClaimsTest extends AppTest {

    /**
     * Visit rows of ClaimsVisitDetailsAct use the recycler id of the leave fragment layout, so
     * every lookup of a day's visits goes through this id.
     */
    private static final int VISITS = R.id.fragment_leave_recycleview_id;

    /** A completed direct visit of user 101 today, posted through the app's PostDirectVisit call. */
    private void visit(String name, String sLat, String sLng, String eLat, String eLng) throws Exception {
        // Builds one DirectVisitList entry from name and value pairs. In and out times, travel
        // mode and phone are fixed, so only the name and coordinates vary between tests, and the
        // reference number takes the current time in milliseconds.
        JsonObject v = new JsonObject();
        // An empty start latitude also blanks the start location text, and an empty end latitude
        // blanks the end location. A visit with coordinates gets "Start of <name>" as its start
        // and the bare name as its end, which later request-log checks match.
        String[] kv = {"UserId", "101", "MeetingDateRefNo", "" + System.currentTimeMillis(), "FullName", name, "Phone", "9400000001",
                "Status", "Completed", "InTime", "10:00 AM", "OutTime", "10:30 AM", "ModeOfTravel", "Bike", "MotID", "1",
                "Latitude", sLat, "Longitude", sLng, "Location", sLat.isEmpty() ? "" : "Start of " + name,
                "EndLatitude", eLat, "EndLongitude", eLng, "EndLocation", eLat.isEmpty() ? "" : name};
        // Pairs are read two at a time, so kv must hold an even number of entries; an odd count
        // would throw on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) v.addProperty(kv[i], kv[i + 1]);
        JsonArray list = new JsonArray();
        list.add(v);
        JsonObject body = new JsonObject();
        body.add("DirectVisitList", list);
        // The post runs synchronously through execute(), and the server must answer with success
        // 1, otherwise the test fails before any screen opens.
        assertEquals(1, ApiUtils.getAPIService("https://accounts.example/app/api/user/PostDirectVisit/")
                .postToPerformDirectVisit(RequestBody.create(MediaType.parse("application/json"), body.toString())).execute().body().getSuccess());
    }

    private ClaimsVisitDetailsAct openDay(String date) {
        // The day screen gets the date twice, as the action and as the "date" extra. setup() then
        // takes it through create, start and resume, so its load begins at once.
        Intent intent = new Intent(context(), ClaimsVisitDetailsAct.class).setAction(date).putExtra("date", date);
        return Robolectric.buildActivity(ClaimsVisitDetailsAct.class, intent).setup().get();
    }

    private int rowOf(Activity activity, String company) {
        // Waits for the first row before scanning, then returns the position whose company name
        // matches exactly, or -1. Callers pass the result straight to row.
        waitFor(() -> count(activity, VISITS) > 0);
        for (int i = 0; i < count(activity, VISITS); i++)
            if (text(row(activity, VISITS, i), R.id.claims_visit_details_row_company_name).equals(company)) return i;
        return -1;
    }

    private SupportActivity hostClaims() {
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
        // The theme is set on the controller's activity before setup because setup creates its
        // views. commitNow makes the fragment's views exist by the time this returns.
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        SupportActivity host = controller.setup().get();
        host.getSupportFragmentManager().beginTransaction().add(R.id.content_support, new ClaimsFragment()).commitNow();
        return host;
    }

    /** Picks month (zero-based) and year in the month picker stand-in. */
    private void pickMonth(View monthField, int month, int year) {
        // Opens the picker dialog. Child 0 of its view is the month picker and child 1 the year
        // picker, and the values apply only when the positive button is clicked. For example,
        // month 0 with the year one less than the current one shows "Jan" followed by that year.
        monthField.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        ((NumberPicker) pickers.getChildAt(0)).setValue(month);
        ((NumberPicker) pickers.getChildAt(1)).setValue(year);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private String lastDialogMessage() {
        // Reads the standard message view of the most recent dialog, so it must be called right
        // after the action that shows that dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The ClaimKnowActivity start of the visit row's claim button. */
    private Intent claimIntent(ClaimsVisitDetailsAct day, String company) {
        // The click only records a start; its action names the company as "Claim <company>'s
        // meeting".
        row(day, VISITS, rowOf(day, company)).findViewById(R.id.claims_visit_details_row_claim_kn_button).performClick();
        Intent next = shadowOf(day).getNextStartedActivity();
        assertEquals("Claim " + company + "'s meeting", next.getAction());
        return next;
    }

    private ClaimKnowActivity openClaim(String company) {
        // Opens today's visit list, because visits posted by visit() fall on the current day.
        return Robolectric.buildActivity(ClaimKnowActivity.class, claimIntent(openDay(CommonFunc.getTodayDate()), company)).setup().get();
    }

    /** Taps the add-bill image and the source button (gallery or camera), permissions granted; returns the start it makes. */
    private ShadowActivity.IntentForResult addBill(ClaimKnowActivity know, int source) {
        // Both permissions are granted up front, so the gallery and camera choices go straight to
        // their starts with no permission request.
        shadowOf((Application) context()).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA");
        // Row 0 of the form's image list is the add-image tile. A picked bill adds a second row,
        // which the tests wait for as a count of 2.
        row(know, R.id.activity_claim_know_recycleview_id, 0).findViewById(R.id.fragment_travel_image_row_imageview_id).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(source).performClick();
        // Idling the main looper runs posted work, so the start for result has been made before
        // the shadow is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick;
        // Starts recorded with a negative request code are plain starts and are passed over until
        // a start for result is found.
        do pick = shadowOf(know).getNextStartedActivityForResult(); while (pick.requestCode < 0); // skips plain starts
        return pick;
    }

    private File bill() throws Exception {
        // Writes a real 40 by 40 PNG into the cache directory, so decoding the picked uri yields
        // an image. The same file name is overwritten on each call.
        File bill = new File(context().getCacheDir(), "bill.png");
        try (FileOutputStream out = new FileOutputStream(bill)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bill;
    }

    private ClaimKnowActivity claim(String company, String other, String remark) {
        // Opens the claim for today's visit of that company and saves it at once, with no bill
        // image.
        return save(openClaim(company), other, remark);
    }

    private ClaimKnowActivity save(ClaimKnowActivity know, String other, String remark) {
        ((AppCompatEditText) know.findViewById(R.id.activity_claim_know_other_editetxt_id)).setText(other);
        ((AppCompatEditText) know.findViewById(R.id.activity_claim_know_remark_editetxt_id)).setText(remark);
        // The other amount and the remark are typed before the click. The save outcome is not
        // awaited here, so callers either wait on isFinishing or assert that the form stays open.
        know.findViewById(R.id.activity_claim_save_button_id).performClick();
        return know;
    }

    @Test
    public void monthlyClaimsListsThePickedMonthAndAnEmptyMonthShowsTheMessage() throws Exception {
        signIn("101", "3");
        checkIn();
        visit("Monthly Mart", "12.9716", "77.5946", "12.9352", "77.6245");
        // The saved claim carries a remark unique to this test, so finding it proves the current
        // month's list, which the fragment loads first, includes it.
        ClaimKnowActivity know = claim("Monthly Mart", "20", "Parking at Monthly Mart");
        waitFor(know::isFinishing);

        SupportActivity host = hostClaims();
        waitFor(() -> count(host, R.id.activity_claim_monthly_recycleview_id) > 0);
        boolean listed = false;
        // Every row is scanned, not just the first, because other claims of the same month may
        // come before it.
        for (int i = 0; i < count(host, R.id.activity_claim_monthly_recycleview_id); i++)
            listed |= text(row(host, R.id.activity_claim_monthly_recycleview_id, i), R.id.claims_row_remark).equals("Parking at Monthly Mart");
        assertTrue(listed);

        // January of the previous year has no claims from this test. If the current year is Y, the
        // field must read "Jan" with Y minus one, and the alert must read "No claims for" with
        // that same month and year.
        int lastYear = CommonFunc.getCurrentYear() - 1;
        pickMonth(host.findViewById(R.id.activity_claim_monthly_editetxt_month), 0, lastYear);
        waitFor(() -> count(host, R.id.activity_claim_monthly_recycleview_id) == 0);
        assertEquals("Jan " + lastYear, ((AppCompatEditText) host.findViewById(R.id.activity_claim_monthly_editetxt_month)).getText().toString());
        assertEquals("No claims for Jan " + lastYear, text(host.getWindow().getDecorView(), R.id.activity_claim_monthly_alert_textview_id));
    }

    @Test
    public void addClaimsListsTheDaysWithVisitsAndOpensTheDaysVisits() throws Exception {
        signIn("101", "3");
        visit("Dated Depot", "12.9716", "77.5946", "12.9352", "77.6245");
        SupportActivity host = hostClaims();
        // The add-claims button starts LocalClaimsDates with the action "Local claims".
        host.findViewById(R.id.activity_claim_monthly_add_claims).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals("Local claims", next.getAction());
        LocalClaimsDates dates = Robolectric.buildActivity(LocalClaimsDates.class, next).setup().get();
        waitFor(() -> count(dates, R.id.local_claims_dates_recycleview) > 0);
        int today = -1;
        // Looks for the row whose date text equals today's date from CommonFunc. The posted visit
        // is today's, so that row should be found; otherwise today stays -1.
        for (int i = 0; i < count(dates, R.id.local_claims_dates_recycleview); i++)
            if (text(row(dates, R.id.local_claims_dates_recycleview, i), R.id.local_claims_dates_row_date).equals(CommonFunc.getTodayDate())) today = i;
        row(dates, R.id.local_claims_dates_recycleview, today).performClick();
        ClaimsVisitDetailsAct day = Robolectric.buildActivity(ClaimsVisitDetailsAct.class, shadowOf(dates).getNextStartedActivity()).setup().get();
        View visit = row(day, VISITS, rowOf(day, "Dated Depot"));
        // A visit posted through PostDirectVisit shows the meeting type "Direct Visit", and while
        // it is unclaimed its button reads "Claim Now".
        assertEquals("Direct Visit", text(visit, R.id.claims_visit_details_meeting_type));
        assertEquals("Claim Now", text(visit, R.id.claims_visit_details_row_claim_kn_button));
    }

    @Test
    public void editingAVisitsDistanceListsItChanged() {
        signIn("101", "3");
        // This day and its Ledger Stores visit come from the server's own data, not from visit().
        // Its recorded distance starts at zero and the edit button is offered.
        ClaimsVisitDetailsAct day = openDay("15/01/2024");
        View visit = row(day, VISITS, rowOf(day, "Ledger Stores"));
        assertEquals("0.00 kms", text(visit, R.id.claims_visit_details_distance_travelled));
        assertEquals(View.VISIBLE, visit.findViewById(R.id.edit_distance_button).getVisibility());
        visit.findViewById(R.id.edit_distance_button).performClick();
        // The row is looked up again on every poll because the list rebinds after the update. The
        // new distance must be a positive number with two decimals followed by "kms".
        waitFor(() -> !text(row(day, VISITS, rowOf(day, "Ledger Stores")), R.id.claims_visit_details_distance_travelled).equals("0.00 kms"));
        assertTrue(text(row(day, VISITS, rowOf(day, "Ledger Stores")), R.id.claims_visit_details_distance_travelled).matches("[1-9]\\d*\\.\\d\\d kms"));
    }

    @Test
    public void claimingAVisitPostsItAndMarksItClaimed() throws Exception {
        signIn("101", "3");
        checkIn();
        visit("Claim Corner", "12.9716", "77.5946", "12.9352", "77.6245");
        ClaimKnowActivity know = openClaim("Claim Corner");
        // A bill image from the gallery.
        ShadowActivity.IntentForResult pick = addBill(know, AlertDialog.BUTTON_POSITIVE);
        // BUTTON_POSITIVE chooses the gallery, which starts through a chooser intent. In the
        // camera test, BUTTON_NEGATIVE starts image capture instead.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The result carries a file uri to the generated PNG. Once it is read, the image list
        // grows from the add tile alone to two rows.
        shadowOf(know).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bill())));
        waitFor(() -> count(know, R.id.activity_claim_know_recycleview_id) == 2);
        save(know, "15", "Toll at Claim Corner");
        waitFor(know::isFinishing);
        // The log must hold a PostAddClaims line with this visit's end location, an amount of 33.1
        // and an attachment beginning "/9j/". So the PNG was re-encoded before it was sent.
        assertTrue(Files.readAllLines(Paths.get("target/server/server.log")).stream() // the bill went along as base64 JPEG
                .anyMatch(l -> l.contains("PostAddClaims") && l.contains("EndLocation=\"Claim Corner\"") && l.contains("Amount=\"33.1\"") && l.contains("Attachment=\"/9j/")));
        assertEquals("Claim submitted successfully", ShadowToast.getTextOfLatestToast());

        // After the save, reopening the day shows the button as "Claimed", and a further click
        // only shows a dialog instead of starting the form.
        ClaimsVisitDetailsAct day = openDay(CommonFunc.getTodayDate());
        View visit = row(day, VISITS, rowOf(day, "Claim Corner"));
        assertEquals("Claimed", text(visit, R.id.claims_visit_details_row_claim_kn_button));
        visit.findViewById(R.id.claims_visit_details_row_claim_kn_button).performClick();
        assertEquals("You have already claimed for this visit", lastDialogMessage());
    }

    @Test
    public void aPickedImageThatCannotBeReadClosesTheLoadingDialog() throws Exception {
        signIn("101", "3");
        visit("Blank Bill", "12.9716", "77.5946", "12.9352", "77.6245");
        ClaimKnowActivity know = openClaim("Blank Bill");
        ShadowActivity.IntentForResult pick = addBill(know, AlertDialog.BUTTON_POSITIVE);
        // This file is never created, so reading the returned uri fails. The loading dialog must
        // still close, and the list must keep only its add tile.
        File gone = new File(context().getCacheDir(), "gone.png"); // removed from the gallery meanwhile
        shadowOf(know).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, count(know, R.id.activity_claim_know_recycleview_id));
    }

    @Test
    public void aPhotoTakenWhileTheClaimScreenWasRecreatedIsAdded() throws Exception {
        signIn("101", "3");
        visit("Camera Kiosk", "12.9716", "77.5946", "12.9352", "77.6245");
        ActivityController<ClaimKnowActivity> controller = Robolectric.buildActivity(ClaimKnowActivity.class,
                claimIntent(openDay(CommonFunc.getTodayDate()), "Camera Kiosk")).setup();
        // BUTTON_NEGATIVE picks the camera, which is started with an output uri in EXTRA_OUTPUT.
        ShadowActivity.IntentForResult capture = addBill(controller.get(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File photo = bill(); // the camera app writes its photo to the address it was given
        // The content resolver serves the PNG for that output uri. The IOException is wrapped
        // because the supplier cannot throw checked exceptions.
        shadowOf(context().getContentResolver()).registerInputStreamSupplier(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), () -> {
            try {
                return new FileInputStream(photo);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The activity is recreated before the result arrives, so the new instance must still know
        // the capture uri. The result intent is null, and the image is read only through that uri.
        ClaimKnowActivity know = controller.recreate().get();
        shadowOf(know).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitFor(() -> count(know, R.id.activity_claim_know_recycleview_id) == 2);
        // The new instance must have added the photo and closed its loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVisitWithoutEndLocationIsListedAndClaimed() throws Exception {
        signIn("101", "3");
        checkIn();
        visit("Endless Emporium", "12.9716", "77.5946", "12.9352", "77.6245");
        ClaimsVisitDetailsAct day = openDay(CommonFunc.getTodayDate());
        // Waits until the screen's own load has produced rows before the altered rows below are
        // handed in.
        rowOf(day, "Endless Emporium");
        // The day's rows as the server sends them when this visit has no end location (null).
        HashMap<String, String> form = new HashMap<>();
        form.put("UserId", "101");
        form.put("FromDate", CommonFunc.getTodayDate());
        ArrayList<ClaimsVisitDetailsDataModel> rows = new ArrayList<>();
        // Fetches the same rows the screen received and round-trips each through Gson. EndLocation
        // is dropped only for this visit, so that field deserialises as null while every other row
        // stays as sent.
        for (ClaimsVisitDetailsDataModel model : ApiUtils.getAPIService("https://api.example/app/api/user/PostMeetingDetailsForClaims/")
                .postToGetTheClaimsVisitDetails(form).execute().body().getMeetingDetails()) {
            JsonObject json = new Gson().toJsonTree(model).getAsJsonObject();
            if ("Endless Emporium".equals(model.getCompanyName())) json.remove("EndLocation");
            rows.add(new Gson().fromJson(json, ClaimsVisitDetailsDataModel.class));
        }
        // Hands the altered rows straight to the screen's download callback, as if the server had
        // sent them.
        day.OnClaimsVisitDetailsDOwnlodeSuccess(rows);
        View visit = row(day, VISITS, rowOf(day, "Endless Emporium"));
        assertEquals(View.VISIBLE, visit.findViewById(R.id.edit_distance_button).getVisibility());
        ClaimKnowActivity know = save(Robolectric.buildActivity(ClaimKnowActivity.class, claimIntent(day, "Endless Emporium")).setup().get(), "", "Endless");
        waitFor(know::isFinishing);
        // Exactly one PostAddClaims request must carry this start location and an empty
        // EndLocation, so the null end location is sent as an empty string.
        assertEquals(1, requests("PostAddClaims", "StartLocation=\"Start of Endless Emporium\"", "EndLocation=\"\""));
        visit.findViewById(R.id.edit_distance_button).performClick();
        // Editing the same row's distance must then post PostManualUpdateDistance naming its start
        // location.
        waitFor(() -> requests("PostManualUpdateDistance", "Start of Endless Emporium") == 1);
    }

    @Test
    public void claimsAsAPagersFirstPageLoadsOnceItsViewIsThere() {
        signIn("101", "3");
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class);
        controller.get().setTheme(R.style.AppTheme_NoActionBar);
        SupportActivity host = controller.setup().get();
        // The pager is built by hand in the host's content view. It is given a generated id before
        // its fragment adapter is set.
        ViewpagerAdapter pages = new ViewpagerAdapter(host.getSupportFragmentManager());
        pages.addFrag(new ClaimsFragment(), "Claims");
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        ((ViewGroup) host.findViewById(R.id.content_support)).addView(pager);
        pager.setAdapter(pages);
        pager.measure(0, 0); // lays out its pages: the first is marked visible before its view exists
        // Passes once the fragment has attached an adapter to its monthly list.
        waitFor(() -> ((RecyclerView) host.findViewById(R.id.activity_claim_monthly_recycleview_id)).getAdapter() != null);
    }

    @Test
    public void routeMapDrawsTheVisitsRoute() throws Exception {
        signIn("101", "3");
        visit("Route Rest", "12.9716", "77.5946", "12.9352", "77.6245");
        ClaimsVisitDetailsAct day = openDay(CommonFunc.getTodayDate());
        row(day, VISITS, rowOf(day, "Route Rest")).findViewById(R.id.view_map_button).performClick();
        RouteMapActivity map = Robolectric.buildActivity(RouteMapActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
        waitFor(() -> true);
        Fragment fragment = map.getSupportFragmentManager().findFragmentById(R.id.route_map_fragment);
        // The map and its polylines are read through private fields by name, so renaming those
        // fields breaks this test.
        List<?> lines = ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "map"), "polylines");
        assertEquals(1, lines.size());
        List<LatLng> points = ReflectionHelpers.<com.google.android.gms.maps.model.PolylineOptions>getField(lines.get(0), "options").getPoints();
        // The single route line runs from the start coordinates to the end coordinates posted by
        // visit(), in that order.
        assertEquals(Arrays.asList(new LatLng(12.9716, 77.5946), new LatLng(12.9352, 77.6245)), points);
    }

    @Test
    public void aVisitWithoutCoordinatesIsListedAndHasNoRoute() throws Exception {
        signIn("101", "3");
        // All four coordinates are empty, which also leaves both location texts empty.
        visit("Nowhere Nook", "", "", "", "");
        ClaimsVisitDetailsAct day = openDay(CommonFunc.getTodayDate());
        View visit = row(day, VISITS, rowOf(day, "Nowhere Nook"));
        // With no coordinates the distance reads "0 km", unlike the "0.00 kms" shown for a
        // recorded zero distance.
        assertEquals("0 km", text(visit, R.id.claims_visit_details_distance_travelled));
        visit.findViewById(R.id.view_map_button).performClick();
        RouteMapActivity map = Robolectric.buildActivity(RouteMapActivity.class, shadowOf(day).getNextStartedActivity()).setup().get();
        // Instead of a route, the map screen shows a dialog. The claim button then refuses this
        // visit with its own message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Route is not available for this visit", lastDialogMessage());
        visit.findViewById(R.id.claims_visit_details_row_claim_kn_button).performClick();
        assertEquals("This route can not be claimed", lastDialogMessage());
    }

    @Test
    public void claimingNeedsACheckIn() throws Exception {
        signIn("101", "3");
        visit("Gate Garage", "12.9716", "77.5946", "12.9352", "77.6245");
        // No checkIn precedes this claim, so the form stays open after save and the visit stays
        // unclaimed.
        ClaimKnowActivity know = claim("Gate Garage", "", "Fuel");
        assertFalse(know.isFinishing());
        ClaimsVisitDetailsAct day = openDay(CommonFunc.getTodayDate());
        assertEquals("Claim Now", text(row(day, VISITS, rowOf(day, "Gate Garage")), R.id.claims_visit_details_row_claim_kn_button));
    }

    @Test
    public void aDayTheServerHasNoVisitsForShowsItsMessage() {
        signIn("101", "3");
        // The server has no visits for this date, so the alert becomes visible with the date in
        // its message and the list stays empty.
        ClaimsVisitDetailsAct day = openDay("01/02/2024");
        waitFor(() -> day.findViewById(R.id.fragment_leave_alert_textview_id).getVisibility() == View.VISIBLE);
        assertEquals("No visits on 01/02/2024", text(day.findViewById(R.id.fragment_leave_info_top_view), R.id.fragment_leave_alert_textview_id));
        assertEquals(0, count(day, VISITS));
    }
}
