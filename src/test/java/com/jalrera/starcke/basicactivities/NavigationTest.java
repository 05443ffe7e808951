/*
 * Robolectric tests for the NavigationActivity shell: its five bottom-navigation pages, its menu
 * items, logout and the help screen's actions. Each test signs in, clicks the real views or menu
 * items, then idles the main looper so posted work runs before it asserts. Started screens are
 * read from Robolectric's queue of started activities, and each read consumes one entry. Server
 * effects are checked in the log file found under the server.dir system property.
 */
package com.jalrera.starcke.basicactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrera.starcke.AppTest;
import com.jalrera.starcke.R;
import com.jalrera.starcke.SplashScreen;
import com.jalrera.starcke.activities.AppDetailsActivity;
import com.jalrera.starcke.activities.AttendanceActivity;
import com.jalrera.starcke.activities.ComplaintTicketActivity;
import com.jalrera.starcke.activities.HelpActivity;
import com.jalrera.starcke.activities.LeadsAct;
import com.jalrera.starcke.activities.LeaveInfo;
import com.jalrera.starcke.activities.MyProfile;
import com.jalrera.starcke.activities.SyncActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.fragments.BusinessFragment;
import com.jalrera.starcke.fragments.ClaimsFragment;
import com.jalrera.starcke.fragments.DirectvisitMvp;
import com.jalrera.starcke.fragments.HomeFragment;
import com.jalrera.starcke.fragments.MeetingsFragment;
import com.jalrera.starcke.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

public class NavigationTest extends AppTest {

    private NavigationActivity openMain() {
        // Signs in as user "101", then builds the main screen through create, start and resume.
        signIn("101", "3");
        return Robolectric.buildActivity(NavigationActivity.class).setup().get();
    }

    /** The next screen the activity started whose class is named, skipping others (e.g. settings it asked for). */
    private static Intent started(Activity activity, Class<?> screen) {
        // Each call removes an intent from the queue, so skipped intents are gone for later calls;
        // the method returns null once the queue is empty.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) return next;
        }
        return null;
    }

    private static String latestDialogMessage() {
        // Returns "" when no dialog was shown or it has no message view, so a failed check reports
        // a plain mismatch instead of throwing.
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void theBottomNavigationShowsTheFivePagesAndBackReturnsHome() {
        NavigationActivity main = openMain();
        int[] tabs = {R.id.navigation_home, R.id.navigation_meeting, R.id.navigation_directvisit, R.id.navigation_business, R.id.navigation_claims};
        String[] titles = {"Home", "Meetings", "Direct visit", "Business", "Claims"};
        Class<?>[] pages = {HomeFragment.class, MeetingsFragment.class, DirectvisitMvp.class, BusinessFragment.class, ClaimsFragment.class};
        // The pager adapter holds exactly five pages, one per tab.
        assertEquals(5, main.adapter.getCount());
        // Walking the tabs from last to first means every click, ending with Home, moves away from
        // the page on screen, so each title and page change comes from that click.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.navigation.findViewById(tabs[i]).performClick();
            // Idling runs the posted page switch and title update before they are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], main.getSupportActionBar().getTitle());
            assertEquals(i, NavigationActivity.getViewPager(main).getCurrentItem());
            // Each page must be a fragment of the right class and already added, not only created.
            assertTrue(pages[i].isInstance(main.adapter.getItem(i)) && main.adapter.getItem(i).isAdded());
        }
        main.navigation.findViewById(R.id.navigation_business).performClick();
        // Back from another tab returns to Home instead of closing the activity.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_home, main.navigation.getSelectedItemId());
        assertEquals(0, NavigationActivity.getViewPager(main).getCurrentItem());
        assertEquals("Home", main.getSupportActionBar().getTitle());
        assertFalse(main.isFinishing());
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        NavigationActivity main = openMain();
        int[] items = {R.id.base_menu_leads, R.id.base_menu_myprofile, R.id.base_menu_leave, R.id.base_menu_sync, R.id.base_menu_support,
                R.id.base_menu_appdetails, R.id.base_menu_attendance, R.id.base_menu_complaint};
        Class<?>[] screens = {LeadsAct.class, MyProfile.class, LeaveInfo.class, SyncActivity.class, HelpActivity.class,
                AppDetailsActivity.class, AttendanceActivity.class, ComplaintTicketActivity.class};
        for (int i = 0; i < items.length; i++) {
            // clickMenuItem invokes the options item directly, as if the user chose it from the
            // menu.
            shadowOf(main).clickMenuItem(items[i]);
            // The screen's simple name is the failure message, so a failing item is named.
            assertTrue(screens[i].getSimpleName(), started(main, screens[i]) != null);
        }
    }

    @Test
    public void logoutPostsLogoutResetsTheSessionAndOpensTheStart() throws Exception {
        NavigationActivity main = openMain();
        shadowOf(main).clickMenuItem(R.id.base_menu_logout);
        // Logout ends after the server call, so the test waits for the activity to finish.
        waitFor(main::isFinishing);
        assertTrue(started(main, SplashScreen.class) != null);
        assertFalse(PreferenceUtils.checkUserisLogedin(context()));
        // The log line records the request path, the posted UserId and the 200 status.
        assertTrue(Files.readString(Path.of(System.getProperty("server.dir"), "server.log")).contains("PostLogout/ {UserId=\"101\"} -> 200"));
    }

    @Test
    public void logoutIsRefusedWhileCheckedIn() {
        NavigationActivity main = openMain();
        // While checked in, logout is refused: a dialog asks the user to check out, the session
        // stays and no start screen opens.
        checkIn();
        shadowOf(main).clickMenuItem(R.id.base_menu_logout);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please check-out and perform logout", latestDialogMessage());
        assertTrue(PreferenceUtils.checkUserisLogedin(context()));
        assertFalse(main.isFinishing());
        assertNull(started(main, SplashScreen.class));
    }

    @Test
    public void helpShowsTheVersionResetsTheAppOpensStorePagesAndSendsData() {
        signIn("101", "3");
        // Opening and closing a writable database creates the database file, which send-data
        // attaches and reset must delete.
        new OfflineDatabase(context()).getWritableDatabase().close();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("App Version~ 1.0", ((TextView) help.findViewById(R.id.activity_support_app_version_id)).getText().toString());

        // Each download button opens a store page by URI, and the assertions pin the exact page
        // each one requests.
        help.findViewById(R.id.activity_support_download_quick_support_button_id).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.teamviewer.quicksupport.market&hl=en_IN"),
                shadowOf(help).getNextStartedActivity().getData());
        help.findViewById(R.id.activity_support_download_anydesk_button_id).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.anydesk.anydeskandroid"), shadowOf(help).getNextStartedActivity().getData());

        help.findViewById(R.id.activity_support_send_data_button_id).performClick();
        // Send data starts a chooser that wraps an ACTION_SEND_MULTIPLE mail; its subject names
        // the signed-in user id and its one attachment is the database file.
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Starcke - App data (User id 101)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        assertTrue(files.get(0).toString().endsWith("starckedb.db"));

        help.findViewById(R.id.activity_support_reset_button_id).performClick();
        // Reset only asks at first: the session is kept until the dialog's positive button is
        // pressed.
        assertTrue(PreferenceUtils.checkUserisLogedin(context()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the reset's posted work run; after that the session is gone, the database
        // file is deleted and the splash screen has started.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceUtils.checkUserisLogedin(context()));
        assertFalse(context().getDatabasePath("starckedb.db").exists());
        assertTrue(help.isFinishing());
        assertEquals(SplashScreen.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }
}
