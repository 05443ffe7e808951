/*
 * Exercises TrackingService under Robolectric from a check-in to its stop. The @Before signs in a
 * user with location permissions, GPS on and a battery broadcast; startTracking checks in and runs
 * the TrackingService that the check-in starts; each test then feeds fixes through the shadow
 * LocationManager. The Play services stubs listen to that same LocationManager, so one simulated
 * fix reaches the fused updates, the activity recognizer and the geofences alike. Results are read
 * back as counts of matching requests on the server's log, and waitFor polls for each count rather
 * than checking once. Each instance draws its own longitude, e.g. a remainder of 4217 gives
 * 77.04217, so posts from other runs don't match its points.
 */
package com.jalrera.starcke.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.jalrera.starcke.AppTest;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.services.apipostservices.PostCheckInServices;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.PreferenceUtils;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** TrackingService as a check-in starts it, with fixes fed through Robolectric's LocationManager. */
public class TrackingTest extends AppTest {

    /** This test's own longitude (five decimals), so the server's log tells its points apart. */
    private final double longitude = Double.parseDouble(String.format(Locale.US, "77.%05d", System.nanoTime() % 100000));
    /**
     * Base time for every fix; at() adds whole seconds to it, so fixes carry the offsets the tests
     * choose, e.g. 11 s apart.
     */
    private final long start = System.currentTimeMillis();

    /**
     * Runs before each test. User "101" is the id the GPS status and meeting requests later match
     * on. The battery extras are what the first post reports: level 45 of scale 100 gives 45%, and
     * EXTRA_TEMPERATURE counts tenths of a degree, so 312 is posted as BatteryTemp 31.
     */
    @Before
    public void onDutyDevice() {
        signIn("101", "3");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The battery service's sticky broadcast.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
    }

    private LocationManager locations() {
        return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix `step` thousandths of a degree north of 13.1, on this test's longitude, `seconds` after the first. */
    private Location at(int step, int seconds, float accuracy, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Step 1 gives 13.101, which posted() formats with three decimals to match.
        fix.setLatitude(13.1 + step / 1000.0);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(start + seconds * 1000L);
        // Elapsed time comes from the same milliseconds, so two fixes 11 s apart differ by 11e9
        // ns; the activity stub divides distance by this when a fix has no speed.
        fix.setElapsedRealtimeNanos((start + seconds * 1000L) * 1000000L);
        // A negative speed leaves hasSpeed() false, so the recognizer stub derives the speed from
        // the distance to the previous fix instead.
        if (speed >= 0) fix.setSpeed(speed);
        return fix;
    }

    private void fix(int step, int seconds, float accuracy, float speed) {
        shadowOf(locations()).simulateLocation(at(step, seconds, accuracy, speed));
        // Idling the main looper runs the listeners waiting on it before fix returns, so each fix
        // is handled before the next one is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Requests to PostUserGetCordinates of the point `step` with the markers. */
    private long posted(int step, String... markers) {
        String[] all = new String[markers.length + 2];
        all[0] = "Longitude=\"" + String.format(Locale.US, "%.5f", longitude);
        all[1] = "Latitude=\"" + String.format(Locale.US, "%.3f", 13.1 + step / 1000.0);
        System.arraycopy(markers, 0, all, 2, markers.length);
        // Returns a count, so callers compare it with the posts they expect, e.g. 2 once point 0
        // has been posted twice.
        return requests("PostUserGetCordinates", all);
    }

    /** Checks in at the fix through PostCheckInServices, as Home's button does, and runs the TrackingService it starts. */
    private TrackingService startTracking() {
        // Point 0 at time 0 with 10 m accuracy and no speed; it is the check-in point, and each
        // test expects it as the first post.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(0, 0, 10, -1));
        ServiceController<PostCheckInServices> checkIn = Robolectric.buildService(PostCheckInServices.class).create().startCommand(0, 1);
        Intent[] tracking = new Intent[1];
        // Polls until the check-in has started TrackingService; the one-element array carries the
        // intent out of the lambda.
        waitFor(() -> (tracking[0] = last(TrackingService.class)) != null);
        checkIn.destroy(); // it stopped itself
        // Running TrackingService with the check-in's own intent keeps whatever extras the
        // check-in put on it.
        return Robolectric.buildService(TrackingService.class, tracking[0]).create().startCommand(0, 1).get();
    }

    /** The last service of that class started since the previous look, or null. */
    private Intent last(Class<?> service) {
        List<Intent> found = startedServices(service);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Runs the activity detection that the recognizer started last. */
    private void detect() {
        // The recognizer stub sends its PendingIntent, which Robolectric records as a start of
        // DetectedActivitiesIntentService; running the last such start delivers the newest
        // detected activity.
        Robolectric.buildService(DetectedActivitiesIntentService.class, last(DetectedActivitiesIntentService.class)).create().startCommand(0, 1);
    }

    @Test
    public void onDutyEachBetterFixIsPostedWithItsReadingsAndTrackingGoesOn() {
        TrackingService service = startTracking();
        Notification duty = shadowOf(service).getLastForegroundNotification();
        assertEquals("You are on Duty", shadowOf(duty).getContentText().toString());
        // Point 0 is posted once with the @Before battery readings, no mock location and activity
        // Still.
        waitFor(() -> posted(0, "BatteryStrength=\"45%\"", "BatteryTemp=\"31\"", "MockLocation=\"No\"", "UserActivity=\"Still\"") == 1);

        // The radio's next reading reaches the signal listener the service started.
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        fix(1, 11, 10, -1);
        // Point 1, 11 s later with the same accuracy, is posted, and the empty SignalStrength set
        // above is expected as MobileNetwork 0.
        waitFor(() -> posted(1, "MobileNetwork=\"0\"") == 1);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFixNotBetterIsSkippedUntilOneIsSignificantlyNewer() {
        startTracking();
        waitFor(() -> posted(0) == 1);
        fix(1, 11, 150, -1); // far less accurate and not 15 s newer
        fix(2, 22, 150, -1); // 22 s after the best one
        waitFor(() -> posted(2) == 1);
        // Checked only after point 2 is posted: fixes are handled in order, so by then point 1 has
        // had its turn and was skipped.
        assertEquals(0, posted(1));
    }

    @Test
    public void offlineTheFixIsStoredForTheWorkerAndTheSyncScreen() {
        startTracking();
        waitFor(() -> posted(0) == 1);
        // No active network makes the service treat itself as offline.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fix(1, 11, 10, -1);
        OfflineDatabase db = new OfflineDatabase(context());
        // Point 1 lands in the offline table as a single row instead of being posted.
        waitFor(() -> db.getUserLocCount() == 1);
        // The row holds the longitude as text, so its JSON has it in quotes, e.g. "77.04217".
        assertTrue(new Gson().toJson(db.getUserLocFromDb()).contains("\"" + longitude + "\""));
        assertEquals(0, posted(1));
    }

    @Test
    public void notCheckedInTodayItStopsWithoutTracking() {
        // Started with no intent and no check-in made, so there is no check-in today; it must stop
        // itself and never go foreground.
        TrackingService service = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void standingStillPostsTheLastPointAndPausesUpdatesMovingResumesThem() {
        TrackingService service = startTracking();
        // Activity recognition starts once the first point is posted.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(service, "firstLocRecivedToStartActivityRec"));
        fix(0, 11, 150, 0); // standing at the point; a rough fix, which the tracker skips
        // The recognizer stub saw speed 0, under 0.5 m/s, so it reports STILL.
        detect();
        // Standing still posts point 0 again, making two posts of it.
        waitFor(() -> posted(0, "UserActivity=\"Still\"") == 2);

        // The recognizer keeps its own LocationManager listener, so it still sees these fixes
        // while tracking's updates are paused.
        fix(1, 22, 10, 0);
        fix(2, 33, 10, 1.5f); // walking
        // 1.5 m/s lies between 0.5 and 3, so the stub reports WALKING, which resumes updates.
        detect();
        waitFor(() -> posted(2, "UserActivity=\"Walking\"") == 1);
        // Point 1 came while updates were paused, so it was never posted.
        assertEquals(0, posted(1));
    }

    @Test
    public void underACommaDecimalLocaleThePointIsPostedWithDecimalPoints() {
        // German writes decimals with a comma; posted() always builds its markers with Locale.US,
        // so this passes only if the service writes a decimal point too.
        RuntimeEnvironment.setQualifiers("de-rDE");
        startTracking();
        waitFor(() -> posted(0) == 1);
    }

    @Test
    public void noSignalListenerOutlivesTheServiceThoughItWasStartedTwice() {
        TrackingService service = startTracking();
        service.onStartCommand(new Intent(context(), TrackingService.class), 0, 2); // as a start while it runs
        service.onDestroy(); // as the check-out's stopService
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        // A reading after onDestroy leaves the stored status at "NA", so neither start left a
        // signal listener registered.
        assertEquals("NA", PreferenceUtils.getlatestSignalStatus(context()));
    }

    @Test
    public void aFenceEntryHasReachedTheServerWhenItsServiceStops() throws IOException {
        // A unique client name picks this meeting out of all of user 101's meetings today.
        String name = "Client " + System.nanoTime();
        ApiUtils.getAPIService("https://api.example/app/api/user/PostScheduleMeeting/").postScheduleMeeting("101", "Pending",
                CommonFunc.getTodayDate(), "11:00 PM", name, "9111111111", "12.9716, 77.5946", "12.9716", "77.5946", "1").execute();
        for (MeetingModel m : ApiUtils.getAPIService("https://api.example/app/api/user/PostMeetingCount/").postToGetTheMeetingList("101", CommonFunc.getTodayDate()).execute().body())
            if (name.equals(m.getFullName())) PreferenceUtils.addMeetingIdToTheStaredRoute(context(), m.getMeetingID(), "Bike", name, 1);
        // The route preference gives the meeting id that the check-in request must carry.
        String meeting = "MeetingID=\"" + PreferenceUtils.getMeetingIdFromStartRoutePreference(context()) + "\"";
        // The extras GeofencingEvent reads: an entry into the fence "GEOFENCE_ID".
        Intent entry = new Intent(context(), GeofenceTrasitionService.class).putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{"GEOFENCE_ID"});
        GeofenceTrasitionService service = Robolectric.buildService(GeofenceTrasitionService.class, entry).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // Once it has stopped, its process may be ended: no call may be left on its way.
        OkHttpClient client = ReflectionHelpers.getStaticField(ApiUtils.class, "client");
        // Nothing running or queued on ApiUtils' shared OkHttp client, so the check-in call
        // finished before the service stopped.
        assertEquals(0, client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount());
        waitFor(() -> requests("PostMeetingCheckIn", meeting) == 1);
    }

    @Test
    public void aProviderChangeIsPostedAsOnOrOffWithAWarningWhileOff() {
        startTracking();
        // Counts taken before the toggles, since earlier posts for user 101 stay on the server's
        // log.
        long off = requests("PostUpdateGPSStatus", "UserId=\"101\"", "GPS=\"Off\""), on = requests("PostUpdateGPSStatus", "UserId=\"101\"", "GPS=\"On\"");
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Turning GPS off posts one Off status and raises notification 101.
        waitFor(() -> requests("PostUpdateGPSStatus", "UserId=\"101\"", "GPS=\"Off\"") == off + 1);
        assertEquals("GPS not enabled!", shadowOf(shadowOf(notifications).getNotification(101)).getContentTitle().toString());

        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        waitFor(() -> requests("PostUpdateGPSStatus", "UserId=\"101\"", "GPS=\"On\"") == on + 1);
        // Turning it back on posts On and cancels notification 101.
        assertNull(shadowOf(notifications).getNotification(101));
    }
}
