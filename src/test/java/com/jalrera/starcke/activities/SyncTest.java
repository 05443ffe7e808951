/*
 * Exercises offline storage and every upload path against a running test server: the SyncActivity
 * rows, the upload services, the periodic TaskWorker and the client download. Records are stored
 * through OfflineDatabase the way the app stores them, each marked with the test's tag, so that
 * sent and requests can pick this test's lines out of the server log. Tests then wait for rows to
 * show Synced or for table counts to fall. Finally they check which rows the server took, in what
 * order, and which rows stay behind for a later sync.
 */
package com.jalrera.starcke.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.jalrera.starcke.AppTest;
import com.jalrera.starcke.R;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.MeetingModel;
import com.jalrera.starcke.model.UserLocDataModel;
import com.jalrera.starcke.model.dbModels.DirectVisitModel;
import com.jalrera.starcke.model.dbModels.OfflineDirectVisitModel;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.services.apipostservices.BUsinessSaveService;
import com.jalrera.starcke.services.apipostservices.DirectVisitSaveService;
import com.jalrera.starcke.services.apipostservices.MeetingStatusPostService;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.ConstantUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SyncTest extends AppTest {

    /**
     * Unique per test instance; every stored record and posted meeting carries it, so log and list
     * lookups skip data left behind by other tests.
     */
    private final String tag = "S" + System.nanoTime();
    /** A day 400 days ahead, for meetings of this test's own. */
    private final String day = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L * 400));
    private OfflineDatabase db;

    /**
     * Opened lazily, once per test instance, so context() is only called inside a running test.
     */
    private OfflineDatabase db() {
        if (db == null) db = new OfflineDatabase(context());
        return db;
    }

    /** A user checked in under ref with every kind of record waiting, as the app's own code stores them. */
    private String storeWaitingRecords(String userId) {
        signIn(userId, "3");
        // The check-in reference is seconds since the epoch, as text. The check-out below is
        // stored 3600 seconds (one hour) later, so a ref of 1000 gives 4600.
        String ref = String.valueOf(System.currentTimeMillis() / 1000);
        // Marks the user as checked in under ref, the same reference the direct visit carries.
        PreferenceUtils.setUserHasCheckedIn(context(), ref);
        // One tracked point, one direct visit, one check-in and one check-out: a waiting record
        // for every sync row except businesses.
        db().addUserLocToDbWhenUserisOffline(new UserLocDataModel(userId, "77.6", "12.95", "80", "NA", tag + " point", "NA", "NA", "NA",
                "false", "STILL", "30", "Wi-Fi", String.valueOf(System.currentTimeMillis())));
        OfflineDirectVisitModel visit = new OfflineDirectVisitModel();
        visit.setUserId(userId);
        visit.setClientId("1");
        visit.setIsMockLocation("false");
        visit.setLatitude("12.95");
        visit.setLongitude("77.6");
        visit.setMeetingDateRefNo(ref);
        visit.setFullName(tag + " visit");
        visit.setStatus("Completed");
        visit.setRemarks("met");
        visit.setTravelizeRemarks("ok");
        db().insertOfflineDirectVisitValue(visit);
        db().insertCheckInValue(tag + " in", "12.95", "77.6", ref, "false");
        db().insertCheckOutValue(tag + " out", "12.96", "77.61", String.valueOf(Long.parseLong(ref) + 3600), "false");
        // ref is returned so a caller can store a business under the same reference.
        return ref;
    }

    private SyncActivity openSync() {
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        // Waits until all five sync rows are shown, in the order syncRow documents.
        waitFor(() -> count(sync, R.id.activity_sync_recycleview_id) == 5);
        return sync;
    }

    /** Row of the sync screen: 0 locations, 1 visits, 2 businesses, 3 check-ins, 4 check-outs. */
    private View syncRow(SyncActivity sync, int position) {
        return row(sync, R.id.activity_sync_recycleview_id, position);
    }

    private boolean synced(SyncActivity sync, int position) {
        View row = syncRow(sync, position);
        // A row counts as synced only when its fixed text is both visible and reads Synced.
        return row.findViewById(R.id.configuration_row_fixed_text_id).getVisibility() == View.VISIBLE
                && text(row, R.id.configuration_row_fixed_text_id).equals("Synced");
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty string when there is no dialog or message view, so polling with
        // startsWith never throws before a dialog appears.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Line of the server's log where endpoint got a request holding marker and answered Success 1 (or 0), else -1. */
    private static int sent(String endpoint, String marker, int success) {
        try {
            // The log is read from the directory named by the server.dir system property; the
            // returned line index lets callers compare the order of two requests.
            String[] lines = Files.readString(Path.of(System.getProperty("server.dir"), "server.log")).split("\n");
            for (int i = 0; i < lines.length; i++)
                if (lines[i].contains(endpoint + "/ {") && lines[i].contains(marker) && lines[i].contains("-> 200 {\"Success\":" + success)) return i;
            return -1;
        } catch (Exception e) {
            // Wrapped unchecked so sent can be called inside waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void rowsCountWhatWaitsAndSyncedWhenNone() {
        storeWaitingRecords("101");
        // A second check-in, with reference 1, brings the check-in count to 2 while every other
        // row waits on one record.
        db().insertCheckInValue(tag + " in 2", "12.95", "77.6", "1", "false");
        SyncActivity sync = openSync();
        assertEquals("1 track data's to sync", text(syncRow(sync, 0), R.id.configuration_row_textview_id));
        assertEquals("1 direct visit's to sync", text(syncRow(sync, 1), R.id.configuration_row_textview_id));
        // No business was stored, so that row reads 0 and is already marked Synced.
        assertEquals("0 Businesses's to sync", text(syncRow(sync, 2), R.id.configuration_row_textview_id));
        assertTrue(synced(sync, 2));
        assertEquals("2 check-in  data's to sync", text(syncRow(sync, 3), R.id.configuration_row_textview_id));
        // The check-in row keeps its sync button while records wait.
        assertEquals(View.VISIBLE, syncRow(sync, 3).findViewById(R.id.configuration_row_button_id).getVisibility());
        assertEquals("1 check-out  data's to sync", text(syncRow(sync, 4), R.id.configuration_row_textview_id));
    }

    @Test
    public void eachRowSyncsWhatWaitsAndTheServerHoldsIt() {
        String ref = storeWaitingRecords("101");
        // The tag sits in TotalAmount so the business request can be found in the log.
        db().addBusinessToDatabase(new DirectVisitModel("{\"UserId\":\"101\",\"ClientID\":\"1\",\"TotalAmount\":\"" + tag + "\"}", false, ref));
        SyncActivity sync = openSync();
        // Positions 0, 1, 3 and 4 upload from within the activity, and each is awaited before the
        // next click.
        for (int position : new int[]{0, 1, 3, 4}) {
            syncRow(sync, position).findViewById(R.id.configuration_row_button_id).performClick();
            waitFor(() -> synced(sync, position));
        }
        // The business row instead starts BUsinessSaveService; Robolectric only records the start,
        // so the test builds the service from that intent and runs startCommand itself.
        syncRow(sync, 2).findViewById(R.id.configuration_row_button_id).performClick();
        Intent started = shadowOf((Application) context()).getNextStartedService();
        assertEquals(BUsinessSaveService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(BUsinessSaveService.class, started).create().startCommand(0, 1);
        waitFor(() -> synced(sync, 2));
        assertEquals("Business details synced...", dialogMessage());

        // Every endpoint must show a tagged request answered with Success 1.
        for (String endpoint : new String[]{"PostSaveOfflineCords", "PostDirectVisit", "PostCheckIn", "PostCheckOut", "PostAddBusiness"})
            assertTrue(endpoint, sent(endpoint, tag, 1) >= 0);
    }

    @Test
    public void rowsStoredWhileTheirUploadIsOnItsWayStayForTheNextSync() {
        storeWaitingRecords("101");
        SyncActivity sync = openSync();
        // Three uploads are started without waiting for any of them.
        for (int position : new int[]{0, 1, 3}) syncRow(sync, position).findViewById(R.id.configuration_row_button_id).performClick();
        storeWaitingRecords("101"); // before the answers come
        // The wait ends once each count has fallen below 2, that is, once the uploaded rows are
        // removed.
        waitFor(() -> db().getUserLocCount() < 2 && db().getVisitCountNo() < 2 && db().getCheckInCountFromDb() < 2);
        // Exactly one of each is left, so the removal took only the rows that were sent and not
        // those stored meanwhile.
        assertEquals(1, db().getUserLocCount());
        assertEquals(1, db().getVisitCountNo());
        assertEquals(1, db().getCheckInCountFromDb());
    }

    @Test
    public void underACommaDecimalLocaleCoordinatesAreSentWithAPoint() {
        // A German locale writes decimals with a comma.
        RuntimeEnvironment.setQualifiers("de-rDE");
        storeWaitingRecords("101");
        SyncActivity sync = openSync();
        syncRow(sync, 3).findViewById(R.id.configuration_row_button_id).performClick();
        waitFor(() -> synced(sync, 3));
        // Exactly one tagged check-in request must carry both coordinates with a point and six
        // decimals.
        assertEquals(1, requests("PostCheckIn", tag, "\"Latitude\":\"12.950000\",\"Longitude\":\"77.600000\""));
    }

    @Test
    public void offlineTheNoInternetDialogShowsAndNothingIsLost() {
        storeWaitingRecords("101");
        SyncActivity sync = openSync();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        syncRow(sync, 3).findViewById(R.id.configuration_row_button_id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(sync.getString(R.string.noInternetMessage), dialogMessage());
        // The check-in stays stored, and the log holds no answer of either kind for it.
        assertEquals(1, db().getCheckInCountFromDb());
        assertTrue(sent("PostCheckIn", tag, 0) < 0 && sent("PostCheckIn", tag, 1) < 0);
    }

    @Test
    public void checkOutIsHeldWhileACheckInWaitsAndARefusalKeepsTheRows() {
        signIn("102", "3");
        // A check-in reference the server cannot know, for user 102.
        PreferenceUtils.setUserHasCheckedIn(context(), "99" + System.nanoTime());
        // A check-in waiting, here with an empty time, holds the check-out back.
        db().insertCheckInValue(tag + " in", "12.95", "77.6", "", "false");
        db().insertCheckOutValue(tag + " out", "12.96", "77.61", "1", "false");
        SyncActivity sync = openSync();
        syncRow(sync, 4).findViewById(R.id.configuration_row_button_id).performClick();
        assertEquals("Sync check-in first", ShadowToast.getTextOfLatestToast());
        // Waits half a second so a stray request would have time to reach the log before the test
        // asserts it never did.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(-1, sent("PostCheckOut", tag, 0));

        // With no check-in waiting the check-out goes; the server knows no such check-in and refuses it: the row stays.
        db().deleteAllCheckIn(db().getCheckInCountFromDb());
        // A fresh SyncActivity is opened so its rows are counted again now that no check-in waits.
        syncRow(openSync(), 4).findViewById(R.id.configuration_row_button_id).performClick();
        waitFor(() -> dialogMessage().startsWith("No check-in found"));
        // The refused check-out is kept for a later sync.
        assertEquals(1, db().getCheckOutCountFromDb());
    }

    @Test
    public void clientDownloadReplacesLocalClientsUntilTheCountsAgree() {
        signIn("101", "3");
        // A local client 999 named by the tag makes the local count differ from the server's, so
        // the download section is shown.
        db().addClientToDatabase(new CustomerDataModel(999, tag, "", "", "", "", "", "", "", "1", ""));
        SyncActivity sync = openSync();
        View download = sync.findViewById(R.id.sync_act_offline_clients_list_layout);
        assertEquals(View.VISIBLE, download.getVisibility());
        sync.findViewById(R.id.sync_act_offline_clients_list_button).performClick();
        // The section hides once the download ends and the counts agree.
        waitFor(() -> download.getVisibility() == View.GONE);
        assertTrue(db().getClientsFromDBCount() >= 3);
        // The tagged client is gone: the download replaced the local list rather than adding to
        // it.
        for (CustomerDataModel client : db().getClientsFromDB()) assertTrue(!client.getCustomerName().equals(tag));
    }

    /**
     * TaskWorker enqueued by
     * CommonFunc.startWorkManager, then started as the job scheduler starts it when the period comes due.
     */
    private void runTaskWorkerThroughWorkManager() throws Exception {
        CommonFunc.startWorkManager(context());
        // get(0) needs at least one work under WORK_MANAGER_TAG and throws if startWorkManager
        // enqueued none.
        String id = WorkManager.getInstance(context()).getWorkInfosForUniqueWork(ConstantUtils.WORK_MANAGER_TAG).get().get(0).getId().toString();
        // startWork runs the worker now instead of waiting for its period.
        WorkManagerImpl.getInstance(context()).startWork(id);
    }

    @Test
    public void taskWorkerRunThroughWorkManagerPostsAndRemovesWhatTheServerTook() throws Exception {
        storeWaitingRecords("101");
        runTaskWorkerThroughWorkManager();
        // The worker must empty all four tables; the server log must then show each kind taken.
        waitFor(() -> db().getUserLocCount() + db().getVisitCountNo() + db().getCheckInCountFromDb() + db().getCheckOutCountFromDb() == 0);
        for (String endpoint : new String[]{"PostSaveOfflineCords", "PostDirectVisit", "PostCheckIn", "PostCheckOut"})
            assertTrue(endpoint, sent(endpoint, tag, 1) >= 0);
    }

    @Test
    public void taskWorkerSendsACheckInAndOutOnceAndKeepsAPointStoredMeanwhile() throws Exception {
        storeWaitingRecords("101");
        runTaskWorkerThroughWorkManager();
        // A point tracked right after the worker has sent its uploads, before their answers come.
        new Handler(Looper.getMainLooper()).post(() -> db().addUserLocToDbWhenUserisOffline(new UserLocDataModel("101", "77.6", "12.95", "80", "NA",
                tag + " later", "NA", "NA", "NA", "false", "STILL", "30", "Wi-Fi", String.valueOf(System.currentTimeMillis()))));
        waitFor(() -> db().getCheckOutCountFromDb() == 0 && db().getUserLocCount() < 2);
        // The extra half second gives any repeated upload time to reach the server before counts
        // are asserted.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, db().getUserLocCount());
        // One request each: the worker does not send the check-in or the check-out twice.
        assertEquals(1, requests("PostCheckIn", tag));
        assertEquals(1, requests("PostCheckOut", tag));
    }

    @Test
    public void taskWorkerKeepsACheckOutTheServerRefuses() throws Exception {
        signIn("102", "3");
        PreferenceUtils.setUserHasCheckedIn(context(), "98" + System.nanoTime());
        // Only a check-out waits, tied to a check-in the server does not know, so the server
        // refuses it.
        db().insertCheckOutValue(tag + " out", "12.96", "77.61", "1", "false");
        runTaskWorkerThroughWorkManager();
        waitFor(() -> sent("PostCheckOut", tag, 0) >= 0);
        // Idling lets the worker's handling of the refusal finish before the count is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, db().getCheckOutCountFromDb());
    }

    /** A meeting of user 101, named by this test's tag, that the server holds on day: its id. */
    private String scheduledMeeting() throws Exception {
        signIn("101", "3");
        // execute posts synchronously, so the meeting exists before it is looked up.
        ApiUtils.getAPIService("https://accounts.example/app/api/user/PostScheduleMeeting/")
                .postScheduleMeeting("101", "Pending", day, "10:00 AM", tag, "", "Loc", "12.9", "77.6", "1").execute();
        String meetingId = null;
        // Picks this test's meeting from the day's list by full name equal to the tag; the result
        // stays null when none matches.
        for (MeetingModel m : ApiUtils.getAPIService("https://accounts.example/app/api/user/PostMeetingCount/")
                .postToGetTheMeetingList("101", day).execute().body())
            if (tag.equals(m.getFullName())) meetingId = m.getMeetingID();
        return meetingId;
    }

    /** Starts the upload service with action (null: as its callers do) and returns the message it ends with. */
    private String report(Class<? extends Service> service, String action) {
        // A one-element array lets the anonymous receiver hand the message back to the waiting
        // test.
        String[] reported = new String[1];
        // Registered before the service starts so its final broadcast cannot be missed.
        context().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                reported[0] = intent.getStringExtra("msg");
            }
        }, new IntentFilter("SYNC_RECEIVER_ACTION"));
        // A null action leaves the intent without one, as the service's own callers start it.
        Robolectric.buildService(service, new Intent(context(), service).setAction(action)).create().startCommand(0, 1);
        waitFor(() -> reported[0] != null);
        return reported[0];
    }

    @Test
    public void aSyncRunOfTheUploadServicesSendsEveryRowTheServerTakes() throws Exception {
        String meetingId = scheduledMeeting();
        for (int i = 0; i < 3; i++) {
            // Each of the three rounds adds a business, a meeting status and a full set of waiting
            // records, so every service has three rows to send.
            db().addBusinessToDatabase(new DirectVisitModel("{\"UserId\":\"101\",\"ClientID\":\"1\",\"TotalAmount\":\"" + tag + i + "\"}", false, tag + i));
            db().addMeetingStatusToDatabase(new DirectVisitModel("{\"MeetingID\":\"" + meetingId + "\",\"Status\":\"Completed\",\"Remarks\":\"" + tag + i + "\"}", false, tag + i));
            storeWaitingRecords("101"); // a direct visit among the rest
            Thread.sleep(2); // visits are told apart by the millisecond they were stored
        }
        // Started with FromSync, each service reports a message ending in one period; started with
        // no action, as below, it ends in three.
        assertEquals("Business details synced.", report(BUsinessSaveService.class, "FromSync"));
        assertEquals("Direct visit synced.", report(DirectVisitSaveService.class, "FromSync"));
        assertEquals("Meeting status synced.", report(MeetingStatusPostService.class, "FromSync"));
        assertEquals(0, db().getBusinessCount(true) + db().getVisitCountNo() + db().getMeetingStatusCount(true));
    }

    @Test
    public void meetingStatusServicePostsStatusThenCheckOutAndReports() throws Exception {
        String meetingId = scheduledMeeting();
        // Puts the meeting in the started-route preference, which must be cleared once its status
        // is taken.
        PreferenceUtils.addMeetingIdToTheStaredRoute(context(), meetingId, "Bike", tag, 1);
        db().addMeetingStatusToDatabase(new DirectVisitModel("{\"MeetingID\":\"" + meetingId + "\",\"Status\":\"Completed\",\"Remarks\":\"done\"}",
                false, String.valueOf(System.currentTimeMillis())));

        assertEquals("Meeting status synced...", report(MeetingStatusPostService.class, null));
        assertEquals(0, db().getMeetingStatusCount(true));
        assertTrue(!PreferenceUtils.isMeetingIdPresentInTheStartRoutePreference(context()));
        // The status post's log line must come before the meeting check-out's line, so the service
        // sends the status first and then the check-out.
        int status = sent("PostUpdateExpenseNStatus", "MeetingID=\"" + meetingId + "\"", 1);
        assertTrue(status >= 0 && status < sent("PostMeetingCheckOut", "MeetingID=\"" + meetingId + "\"", 1));
        // The server itself now lists the tagged meeting as Completed.
        for (MeetingModel m : ApiUtils.getAPIService("https://accounts.example/app/api/user/PostMeetingCount/")
                .postToGetTheMeetingList("101", day).execute().body())
            if (tag.equals(m.getFullName())) assertEquals("Completed", m.getStatus());
    }
}
