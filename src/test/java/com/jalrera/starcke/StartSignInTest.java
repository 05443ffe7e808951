/*
 * Robolectric tests of the start and sign-in flow: SplashScreen's settings and permission gates,
 * the OTP request and verify screens, and where the start leads for signed-in and duplicate
 * sessions. Each test first sets up the device through device(), then drives activities with
 * Robolectric controllers and pumps the main looper. Outcomes are read from started intents,
 * dialogs, toasts and stored preferences. Sent codes are read back from the PhoneAuth log tag, so
 * lastSentCode depends on each send logging a message that ends in the six-digit code.
 */
package com.jalrera.starcke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.PhoneAuthProvider;
import com.jalrera.starcke.uservalidating.EndOfSubscription;
import com.jalrera.starcke.uservalidating.ReqForMobileNo;
import com.jalrera.starcke.uservalidating.VerifyOTPfrag;
import com.jalrera.starcke.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class StartSignInTest extends AppTest {

    /** The device: battery, automatic time, usage access, permissions, an Indian SIM, Wi-Fi; each gate given or not. */
    private void device(boolean autoTime, boolean usageAccess, boolean permissions) {
        Application app = (Application) context();
        // A sticky broadcast reaches any receiver registered later for ACTION_BATTERY_CHANGED,
        // which then sees a Li-ion battery in good health.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        // Automatic time and automatic time zone always follow autoTime together.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, autoTime ? 1 : 0);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, autoTime ? 1 : 0);
        // Usage access is withheld through the app-op mode MODE_IGNORED, not through a permission.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_GET_USAGE_STATS, Process.myUid(),
                app.getPackageName(), usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        if (permissions) {
            // Left false, none of the three permissions is granted.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE);
        }
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        // SIM and network are set the same way in every call; only the three gates vary.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimCountryIso("in");
        shadowOf(telephony).setSimOperator("40445");
        shadowOf(telephony).setSimOperatorName("Airtel");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** SplashScreen past its 3 s start delay, and the screen it went on to once its server answer came. */
    private Intent startSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // idleFor moves the looper clock past the 3 s delay so the delayed start runs. The server
        // answer then arrives on another thread, so waitFor pumps until the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(splash::isFinishing);
        // Null if the splash finished without starting any activity.
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String latestDialogMessage() {
        // With no dialog, or no standard message view, this yields "" instead of throwing, so
        // waitFor can poll it.
        TextView message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static void tapPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted, such as the start of a settings screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastSentCode() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuth");
        String message = logs.get(logs.size() - 1).msg;
        // The code is the last six characters of the newest PhoneAuth log message; with nothing
        // logged, get(-1) throws.
        return message.substring(message.length() - 6);
    }

    /**
     * Kept so a test can drive the sign-in activity's lifecycle after requestCode, as the leaving
     * test does.
     */
    private ActivityController<ReqForMobileNo> signInScreen;

    /** ReqForMobileNo with the number entered and "Generate OTP" tapped. */
    private ReqForMobileNo requestCode(String number) {
        signInScreen = Robolectric.buildActivity(ReqForMobileNo.class).setup();
        ReqForMobileNo req = signInScreen.get();
        ((AppCompatEditText) req.findViewById(R.id.activity_req_for_mobile_no_editext_id)).setText(number);
        // The click returns before any server answer, so callers wait for the outcome themselves.
        req.findViewById(R.id.activity_req_for_mobile_no_generate_otp_button_id).performClick();
        return req;
    }

    /** Every gate given, a code sent to the number and the Verify screen shown. */
    private ReqForMobileNo codeSentTo(String number) {
        device(true, true, true);
        ReqForMobileNo req = requestCode(number);
        // The Verify screen counts as shown once a fragment tagged "Verify OTP" exists.
        waitFor(() -> verifyFragment(req) != null);
        return req;
    }

    private static Fragment verifyFragment(ReqForMobileNo req) {
        return req.getSupportFragmentManager().findFragmentByTag("Verify OTP");
    }

    private static void submitCode(ReqForMobileNo req, String code) {
        ((AppCompatEditText) req.findViewById(R.id.fragment_verify_otp_enter_otp_edittext_id)).setText(code);
        req.findViewById(R.id.fragment_verify_otp_submit_button_id).performClick();
    }

    @Test
    public void withEveryGateGivenAndNobodySignedInTheStartOpensSignIn() {
        device(true, true, true);
        assertEquals(ReqForMobileNo.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void gatesAreAskedInOrderTimeThenUsageAccessThenPermissions() {
        device(false, false, false);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        // Time is the first gate: its message is the app name plus the time-zone alert, and its
        // positive button opens the date settings.
        assertEquals(getString(R.string.app_name) + " " + getString(R.string.time_zone_alert), latestDialogMessage());
        tapPositive();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        device(true, false, false);
        // A pause and resume re-runs the gates against the device as it is now set, so with time
        // fixed the usage access gate comes next.
        controller.pause().resume();
        assertEquals("Please provide Starcke with Usage access to continue.", latestDialogMessage());
        tapPositive();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // With usage access given as well, only the permissions gate is left.
        device(true, true, false);
        controller.pause().resume();
        // Only fine location and phone state are requested, not coarse location.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        // While the permission request is pending, the splash starts nothing more, even after the
        // 3 s start delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aKnownNumberGetsACodeAndTheVerifyScreenAnUnknownOneTheServersMessage() {
        device(true, true, true);
        ReqForMobileNo unknown = requestCode("9111111111");
        // For an unknown number the server's message appears as a dialog and no Verify fragment is
        // added.
        waitFor(() -> latestDialogMessage().equals("This mobile number is not registered"));
        assertNull(verifyFragment(unknown));

        // Counting PhoneAuth log entries before and after shows exactly one code was sent for the
        // known number.
        int sent = ShadowLog.getLogsForTag("PhoneAuth").size();
        ReqForMobileNo req = requestCode("9000000101");
        waitFor(() -> verifyFragment(req) instanceof VerifyOTPfrag);
        assertEquals(sent + 1, ShadowLog.getLogsForTag("PhoneAuth").size());
        assertTrue(lastSentCode().matches("\\d{6}"));
    }

    @Test
    public void anEmptyNumberIsRefusedWithTheCodesMessage() {
        device(true, true, true);
        ReqForMobileNo req = requestCode("");
        // Empty input is refused on the field itself before any request, so no Verify fragment
        // appears.
        assertEquals("Please enter mobile no", ((AppCompatEditText) req.findViewById(R.id.activity_req_for_mobile_no_editext_id)).getError().toString());
        assertNull(verifyFragment(req));
    }

    @Test
    public void theRightCodeSignsInStoresTheSessionAndOpensEndOfSubscription() {
        device(true, true, true);
        ReqForMobileNo req = requestCode("9000000101");
        waitFor(() -> verifyFragment(req) != null);
        // The code read back from the log is the correct one.
        submitCode(req, lastSentCode());
        waitFor(req::isFinishing);
        // Success finishes the sign-in screen, stores user 101's session with a non-empty app
        // session value, and opens EndOfSubscription.
        assertEquals(EndOfSubscription.class.getName(), shadowOf(req).getNextStartedActivity().getComponent().getClassName());
        assertTrue(PreferenceUtils.checkUserisLogedin(context()));
        assertEquals("101", PreferenceUtils.getUserIdFromThePreference(context()));
        assertFalse(PreferenceUtils.getTheAppSessionPreference(context()).isEmpty());
    }

    @Test
    public void aWrongCodeShowsTheSignInFailureAndResendGivesANewCodeAfterTheCountdown() {
        device(true, true, true);
        ReqForMobileNo req = requestCode("9000000101");
        waitFor(() -> verifyFragment(req) != null);
        String code = lastSentCode();
        // Picks six digits that differ from the sent code: 111111 if the sent code is 000000,
        // otherwise 000000.
        submitCode(req, code.equals("000000") ? "111111" : "000000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().equals("The verification code is invalid."));
        assertFalse(PreferenceUtils.checkUserisLogedin(context()));
        // A failed code leaves the sign-in screen open for another try.
        assertFalse(req.isFinishing());

        TextView resend = req.findViewById(R.id.fragment_verify_otp_resend_otp_textview_id);
        int sent = ShadowLog.getLogsForTag("PhoneAuth").size();
        // During the countdown a tap sends nothing.
        resend.performClick();
        assertEquals(sent, ShadowLog.getLogsForTag("PhoneAuth").size());
        // After 61 s of looper time the countdown has ended and the link reads "Resend OTP?", so
        // the next tap sends exactly one new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Resend OTP?", resend.getText().toString());
        resend.performClick();
        assertEquals(sent + 1, ShadowLog.getLogsForTag("PhoneAuth").size());
        // Waits until the Verify fragment is resumed again before typing the new code.
        waitFor(() -> verifyFragment(req) != null && verifyFragment(req).isResumed());
        submitCode(req, lastSentCode());
        waitFor(req::isFinishing);
        assertTrue(PreferenceUtils.checkUserisLogedin(context()));
    }

    @Test
    public void aFailedAutomaticSignInShowsWhy() {
        ReqForMobileNo req = codeSentTo("9000000101");
        // The same wrong-code choice as in the test above.
        String wrong = lastSentCode().equals("000000") ? "111111" : "000000";
        // As onVerificationCompleted hands on a code it retrieved by itself.
        ReqForMobileNo.signInFromOtpCredential(req, PhoneAuthProvider.getCredential(req.mVerificationId, wrong), wrong);
        // The credential carries the activity's own mVerificationId, so only the code is wrong.
        // The failure shows the same toast as a typed wrong code.
        waitFor(() -> "The verification code is invalid.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PreferenceUtils.checkUserisLogedin(context()));
    }

    @Test
    public void leavingWhileTheSignInIsSentShowsNoNetworkFailure() {
        ReqForMobileNo req = codeSentTo("9000000101");
        Dialog before = ShadowDialog.getLatestDialog();
        submitCode(req, lastSentCode());
        // Up to the sign-in's progress dialog, shown as PostLogin is sent.
        while (ShadowDialog.getLatestDialog() == before) shadowOf(Looper.getMainLooper()).runOneTask();
        // The screen is stopped while the sign-in request is still out.
        signInScreen.pause().stop();
        long end = System.currentTimeMillis() + 2000;
        // Used as a pumped 2 s wait: the condition only becomes true with the clock, and any reply
        // that comes in meanwhile is handled.
        waitFor(() -> System.currentTimeMillis() > end);
        // No dialog with the no-internet message may appear after the screen was stopped.
        assertFalse(latestDialogMessage().startsWith(getString(R.string.noInternetMessage)));
    }

    @Test
    public void resumedAgainOrStoppedWithinTheDelayTheStartGoesOnOnce() {
        device(true, true, true);
        // One splash is paused and resumed inside the delay, and the other is stopped inside it.
        SplashScreen twice = Robolectric.buildActivity(SplashScreen.class).setup().pause().resume().get();
        SplashScreen stopped = Robolectric.buildActivity(SplashScreen.class).setup().pause().stop().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ReqForMobileNo.class.getName(), shadowOf(twice).getNextStartedActivity().getComponent().getClassName());
        // A second null shows the resumed splash started its next screen only once, and the
        // stopped one started nothing.
        assertNull(shadowOf(twice).getNextStartedActivity());
        assertNull(shadowOf(stopped).getNextStartedActivity());
    }

    @Test
    public void theBatterySettingsButtonOpensTheBatteryOptimisationSettings() {
        device(true, true, true);
        ReqForMobileNo screen = Robolectric.buildActivity(ReqForMobileNo.class).setup().get();
        // The dialog is built here with SettingsClickListener, so the listener is tested apart
        // from where the app shows it.
        new AlertDialog.Builder(screen).setPositiveButton("Settings", new SettingsClickListener()).show();
        tapPositive();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void signedInTheExpiryCheckLeadsToEndOfSubscription() {
        device(true, true, true);
        // User 100 with role 2, whose stored expiry leads the start to EndOfSubscription.
        signIn("100", "2");
        assertEquals(EndOfSubscription.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void aDuplicateSessionClearsTheSignInAndStartsAgainAtSignIn() {
        device(true, true, true);
        // The last argument is the stored app session value, and this one makes the start report a
        // duplicate session.
        PreferenceUtils.addUserPreferences(context(), "9000000100", "manager@example.com", "Meera Nair", "100.png", "100", "0",
                "01/01/2030", "2", "Manager", "", "11", "NO_SIM", false, 10, "a session of another device");
        Intent next = startSplash();
        assertEquals("Duplicate session identified", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceUtils.checkUserisLogedin(context()));
        // The duplicate path restarts SplashScreen instead of going straight to sign-in, and
        // running that restart then leads to ReqForMobileNo.
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(ReqForMobileNo.class.getName(), startSplash().getComponent().getClassName());
    }

    private String getString(int id) {
        return context().getString(id);
    }
}
