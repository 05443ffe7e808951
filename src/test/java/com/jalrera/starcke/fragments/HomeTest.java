/*
 * Robolectric tests of the Home page of NavigationActivity, mainly its check-in/check-out button,
 * plus the automatic check-out that the splash screen performs on a new day. openHome signs a user
 * in, grants location, enables GPS with a last-known fix and builds the activity, keeping its
 * controller in a field for the lifecycle test. Robolectric does not run started services on its
 * own, so each test takes the start intent from the application's started-service queue and runs
 * it by hand with buildService. The tests then wait for the button text to change and check the
 * dialogs, preferences, offline database and server log.
 */
package com.jalrera.starcke.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.jalrera.starcke.AppTest;
import com.jalrera.starcke.R;
import com.jalrera.starcke.SplashScreen;
import com.jalrera.starcke.activities.SyncActivity;
import com.jalrera.starcke.basicactivities.NavigationActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.services.TrackingService;
import com.jalrera.starcke.services.apipostservices.DownloadDataService;
import com.jalrera.starcke.services.apipostservices.PostCheckInServices;
import com.jalrera.starcke.services.apipostservices.PostCheckOutServices;
import com.jalrera.starcke.utils.ConstantUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

/**
 * Builds on AppTest, which supplies signIn, checkIn, waitFor and context; every helper here reads
 * and writes that shared application context.
 */
public class HomeTest extends AppTest {

    /** A fix of this test's own, so the server's log can tell its check-in apart. */
    private final double latitude = Double.parseDouble(String.format("12.9%05d", System.nanoTime() % 100000));

    /** Checked in today with the point the check-in stored, as BaseIntractorImp leaves it. */
    private void checkedIn() {
        // Signs the user in before checkIn, so the check-in belongs to user 101, the same user
        // that openHome signs in afterwards.
        signIn("101", "3");
        checkIn();
        // Stores a fixed point of 12.9, 77.6 as the last submitted address, so it never equals
        // this instance's randomised latitude.
        PreferenceUtils.addLastSubmitedAddress("12.9", "77.6", "NA", context());
    }

    /**
     * The cast is needed because shadowOf on an Application gives the shadow that grants
     * permissions and queues started and stopped services.
     */
    private Application app() {
        return (Application) context();
    }

    /**
     * Uses this instance's latitude: with System.nanoTime() % 100000 equal to 4213, the format
     * "12.9%05d" yields "12.904213", so requests carrying it can be found in the shared server
     * log.
     */
    private Location fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(77.6);
        return fix;
    }

    /**
     * Set by every openHome call and still null before it; the tests use it to pause, stop,
     * restart and resume that same activity.
     */
    private ActivityController<NavigationActivity> controller;

    /** Signed in, location granted and on with a fix, on the Home page of NavigationActivity. */
    private NavigationActivity openHome(String userId) {
        signIn(userId, "3");
        // Granted before the activity is built, so both permissions already hold while it is
        // created.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and given a last-known fix, so the page can read a location
        // without waiting for an update.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        controller = Robolectric.buildActivity(NavigationActivity.class).setup();
        // Runs the main-looper tasks posted during setup, so the page has settled before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The same view serves both actions, and its text shows the state: "Check-In",
     * "Checking-In...", "Check-Out" or "Checking-Out...".
     */
    private static Button button(NavigationActivity home) {
        return home.findViewById(R.id.fragment_home_check_in_out);
    }

    /** Taps the check-in/out button and answers "Yes". */
    private static void tapAndConfirm(NavigationActivity home) {
        // The tap must open the confirmation as the latest dialog, because the next line casts
        // that dialog and presses its positive button.
        button(home).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The next service started of that class, skipping others. */
    private Intent started(Class<?> service) {
        // Polling removes each intent from the queue, so starts skipped here are gone for later
        // calls; the method returns null once the queue is empty, and several tests assert exactly
        // that.
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; )
            if (next.getComponent().getClassName().equals(service.getName())) return next;
        return null;
    }

    /** Lists the service as running, as ActivityManager reports it. */
    private void running(Class<?> service) {
        // The RunningServiceInfo needs only its component set, because that is the only field
        // filled in here.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context(), service);
        // setServices replaces the whole reported list, so this service becomes the only one
        // listed as running.
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(info));
    }

    private static boolean shown(String message) {
        // Looks at every dialog shown so far, not only the latest, so a message that was later
        // covered by another dialog still counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // Dialogs that have no android.R.id.message view, such as custom layouts, are skipped
            // instead of failing.
            if (text != null && message.equals(text.getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void checkInStartsTheServiceWhichChecksInAndStartsTracking() throws Exception {
        NavigationActivity home = openHome("101");
        assertEquals("Check-In", button(home).getText().toString());
        tapAndConfirm(home);
        // The button shows the interim text as soon as the user confirms, before any service has
        // run.
        waitFor(() -> button(home).getText().toString().equals("Checking-In..."));

        // The intent is the one the page started; startCommand(0, 1) passes flags 0 and start id
        // 1.
        Robolectric.buildService(PostCheckInServices.class, started(PostCheckInServices.class)).create().startCommand(0, 1);
        waitFor(() -> button(home).getText().toString().equals("Check-Out"));
        assertTrue(shown("Successfully checked-in"));
        // A successful check-in also starts TrackingService, which is queued after
        // PostCheckInServices.
        assertEquals(TrackingService.class.getName(), started(TrackingService.class).getComponent().getClassName());
        OfflineDatabase db = new OfflineDatabase(context());
        // The check-in is first stored offline as one row, which stays there until the queued work
        // posts it.
        assertEquals(1, db.getCheckInCountFromDb());
        assertTrue(PreferenceUtils.getIsUserCheckedInManually(context(), false, null, null, null, null));

        // Posted by the queued TaskWorker when it comes due.
        String id = WorkManager.getInstance(context()).getWorkInfosForUniqueWork(ConstantUtils.WORK_MANAGER_TAG).get().get(0).getId().toString();
        // Runs the enqueued work at once by its id instead of waiting for its constraints or
        // delay.
        WorkManagerImpl.getInstance(context()).startWork(id);
        // The row is removed once the post succeeds, so a count of 0 shows the upload finished.
        waitFor(() -> db.getCheckInCountFromDb() == 0);
        // The server log lives in the directory named by the server.dir system property; the
        // latitude picks out this test's request among those of other tests.
        assertTrue(Files.readAllLines(Path.of(System.getProperty("server.dir"), "server.log")).stream().anyMatch(line ->
                line.contains("PostCheckIn/ {") && line.contains(String.valueOf(latitude)) && line.contains("-> 200 {\"Success\":1")));
    }

    @Test
    public void checkOutStopsTrackingAndTheButtonReadsCheckIn() {
        checkedIn();
        // Listed as running before the page opens; the test then expects check-out to stop this
        // service.
        running(TrackingService.class);
        NavigationActivity home = openHome("101");
        assertEquals("Check-Out", button(home).getText().toString());
        tapAndConfirm(home);
        waitFor(() -> button(home).getText().toString().equals("Checking-Out..."));

        // The check-out is run through its own service in the same way as the check-in above.
        Robolectric.buildService(PostCheckOutServices.class, started(PostCheckOutServices.class)).create().startCommand(0, 1);
        waitFor(() -> button(home).getText().toString().equals("Check-In"));
        assertTrue(shown("Successfully checked-out"));
        assertEquals(TrackingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // Unlike the check-in, the check-out row is still in the database when the test reads it.
        assertEquals(1, new OfflineDatabase(context()).getCheckOutCountFromDb());
        assertFalse(PreferenceUtils.getIsUserCheckedInManually(context(), false, null, null, null, null));
    }

    @Test
    public void aRefusedCheckOutShowsItsMessage() {
        checkedIn();
        // Records a meeting whose route has been started, which makes the server side refuse the
        // check-out.
        PreferenceUtils.addMeetingIdToTheStaredRoute(context(), "1", "Bike", "Kiran Bakery", 1);
        NavigationActivity home = openHome("101");
        tapAndConfirm(home);
        waitFor(() -> button(home).getText().toString().equals("Checking-Out..."));
        Robolectric.buildService(PostCheckOutServices.class, started(PostCheckOutServices.class)).create().startCommand(0, 1);
        // After the refusal the button goes back to "Check-Out" rather than "Check-In".
        waitFor(() -> button(home).getText().toString().equals("Check-Out"));
        assertTrue(shown("Please finish the started meetings then checkout"));
        // A refused check-out leaves no row in the check-out table.
        assertEquals(0, new OfflineDatabase(context()).getCheckOutCountFromDb());
    }

    @Test
    public void aFailedCheckInShowsItsMessageNotACheckOut() {
        NavigationActivity home = openHome("101");
        tapAndConfirm(home);
        waitFor(() -> button(home).getText().toString().equals("Checking-In..."));
        Intent intent = started(PostCheckInServices.class);
        // The last-known fix is cleared before the service is built, so it starts without a
        // location to read.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        // get() returns the service instance, so the test can call its failure callback directly.
        PostCheckInServices service = Robolectric.buildService(PostCheckInServices.class, intent).create().startCommand(0, 1).get();
        // As the interactor reports a check-in it could not store.
        service.afterCheckInFail("Sorry, the data is not inserted into the database.", context().getString(R.string.internalError), false);
        waitFor(() -> button(home).getText().toString().equals("Check-In"));
        assertTrue(shown("Sorry, the data is not inserted into the database."));
        // Guards against the failure being reported to the user as a check-out.
        assertFalse(shown("Successfully checked-out"));
    }

    @Test
    public void initialDownloadFillsTheListsAndSaysSo() {
        NavigationActivity home = openHome("101");
        // Opening the page starts DownloadDataService, whose intent is run here.
        Robolectric.buildService(DownloadDataService.class, started(DownloadDataService.class)).create().startCommand(0, 1);
        waitFor(() -> shown("Clients list downloaded"));
        OfflineDatabase db = new OfflineDatabase(context());
        // All three lists — purposes, modes of travel and clients — must hold rows after the
        // download.
        assertTrue(db.getPurposesFromDBCount() > 0 && db.getMotFromDBCount() > 0 && db.getClientsFromDBCount() > 0);
    }

    @Test
    public void initialDownloadWithEveryListStoredStopsAtOnce() {
        signIn("101", "3");
        // The first run downloads the lists; the test waits until that run stops itself.
        DownloadDataService first = Robolectric.buildService(DownloadDataService.class).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(first).isStoppedBySelf());
        DownloadDataService again = Robolectric.buildService(DownloadDataService.class).create().startCommand(0, 1).get();
        // No wait is needed here: with every list already stored, the second run stops itself
        // during startCommand.
        assertTrue(shadowOf(again).isStoppedBySelf());
    }

    /** Taps My Visit and "ok"; the page then waits for a GPS fix. */
    private static void startMyVisit(NavigationActivity home) {
        // The page asks for confirmation first; idling lets that dialog appear before it is read.
        home.findViewById(R.id.fragment_my_visit_button_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MyVisitFragment sheet(NavigationActivity home) {
        // Returns null until the MyVisitFragment has been added to the activity.
        return (MyVisitFragment) home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyVisitFragment).findFirst().orElse(null);
    }

    @Test
    public void myVisitOpensTheSheetWithTheFixAndItsAddress() {
        checkedIn();
        NavigationActivity home = openHome("101");
        startMyVisit(home);
        // simulateLocation delivers the fix to the listeners registered after "ok", unlike
        // setLastKnownLocation.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix());
        waitFor(() -> sheet(home) != null);
        MyVisitFragment sheet = sheet(home);
        assertEquals(String.valueOf(latitude), sheet.getArguments().getString("ClientLatitude"));
        assertEquals("77.6", sheet.getArguments().getString("ClientLongitude"));
        // The address text begins with the fix's latitude, which shows this fix was the one used.
        assertTrue(sheet.getArguments().getString("CurrentVisitAddress").startsWith(String.valueOf(latitude)));
        // The sheet also receives a non-empty list of modes of travel.
        assertFalse(sheet.getArguments().getParcelableArrayList("ModeOfTravelData").isEmpty());
    }

    @Test
    public void myVisitLeftDuringTheAddressLookupGoesOnWhenBack() {
        checkedIn();
        NavigationActivity home = openHome("101");
        startMyVisit(home);
        // get() throws if no HomeFragment is attached, which fails the test early.
        HomeFragment page = (HomeFragment) home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).findFirst().get();
        page.locationListener.onLocationChanged(fix()); // the fix arrives; its address lookup starts
        controller.pause().stop();
        // Waits three seconds of wall-clock time while the activity is stopped, so the address
        // lookup can finish during that time.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end);
        // No sheet may appear while the activity is stopped.
        assertNull(sheet(home));
        // The sheet is expected to appear only after the activity comes back.
        controller.restart().resume();
        waitFor(() -> sheet(home) != null);
        assertTrue(sheet(home).getArguments().getString("CurrentVisitAddress").startsWith(String.valueOf(latitude)));
    }

    @Test
    public void viewButtonSelectsTheMeetingsPage() {
        NavigationActivity home = openHome("101");
        home.findViewById(R.id.fragment_home_view_button_id).performClick();
        // The view button both selects the bottom navigation item and moves the pager to page 1.
        assertEquals(R.id.navigation_meeting, home.navigation.getSelectedItemId());
        assertEquals(1, NavigationActivity.getViewPager(home).getCurrentItem());
    }

    @Test
    public void startOnANewDayChecksOutAutomatically() {
        signIn("101", "3");
        // 86400000 ms is one day, so both the check-in date and the check-in time lie on the
        // previous day.
        long yesterday = System.currentTimeMillis() - 86400000L;
        PreferenceUtils.setUserHasCheckedIn(context(), String.valueOf(yesterday));
        PreferenceUtils.addCheckInTimeToSharedPreference(context(), yesterday);
        running(TrackingService.class);
        // The permissions, automatic time settings and usage-stats mode are set so that the splash
        // screen goes on to NavigationActivity, as asserted below.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Settings.Global.putInt(context().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(context().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        shadowOf(context().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_GET_USAGE_STATS, Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Offline the licence is not asked, as the app starts without a network.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Launched with ACTION_MAIN, the way a launcher starts the app.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Runs main-looper tasks that come due within four seconds, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(NavigationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The automatic check-out resets the stored check-in time to 0.
        assertEquals(0, PreferenceUtils.getTodayCheckInTimeStamp(context()));
        assertFalse(PreferenceUtils.getIsUserCheckedInManually(context(), false, null, null, null, null));
        assertEquals(TrackingService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // try-with-resources closes the cursor; moveToFirst() fails the check when the table has
        // no row.
        try (Cursor rows = new OfflineDatabase(context()).getReadableDatabase().rawQuery("SELECT Details FROM LastCheckOut", null)) {
            assertTrue(rows.moveToFirst() && rows.getString(0).contains("---A---"));
        }
        // The notification is looked up by its tag and id.
        Notification notification = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("NormalNotification", 404);
        assertEquals("Hi, You have checked out for the day automatically", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aRunningServiceOnlyAsksToWait() {
        signIn("101", "3");
        // Marks a check-in service as running, and the shadow below reports it as running as well.
        PreferenceUtils.setCheckInOutServiceRunning(context(), true, "cin");
        running(PostCheckInServices.class);
        NavigationActivity home = openHome("101");
        // The page shows the interim text from the start, without any tap.
        assertEquals("Checking-In...", button(home).getText().toString());
        button(home).performClick();
        assertTrue(shown("Checking-in in process... please wait.."));
        // The tap only shows the wait message and starts no second check-in service.
        assertNull(started(PostCheckInServices.class));
    }

    @Test
    public void offlineRowsWaitingSendToSyncFirst() {
        signIn("101", "3");
        // An offline check-out row is waiting to be synced.
        new OfflineDatabase(context()).insertCheckOutValue("NA", "12.9", "77.6", "1", "false");
        NavigationActivity home = openHome("101");
        // Tapped without confirming, because the sync request comes before any confirmation.
        button(home).performClick();
        assertEquals("Please sync the data before checkin", ShadowToast.getTextOfLatestToast());
        assertEquals(SyncActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // While offline rows wait, no check-in service is started.
        assertNull(started(PostCheckInServices.class));
    }

    @Test
    public void withoutLocationPermissionItAsksForIt() {
        NavigationActivity home = openHome("101");
        // Denied only after the page has opened, so it is the tap that has to notice.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tapAndConfirm(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown("Please grant location permission"));
        // The button keeps its "Check-In" text because no check-in has begun.
        assertEquals("Check-In", button(home).getText().toString());
        assertNull(started(PostCheckInServices.class));
    }
}
