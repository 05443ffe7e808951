/*
 * Launch screen that gates app entry: onCreate registers a sync account and reads the installed
 * version name, then each onResume checks automatic date/time, usage access, and location plus
 * phone permissions before startTheApp waits three seconds and checks connectivity and login.
 * Online, logged-in users go through checkUserHasSubscription, whose server response is matched
 * against the stored session, enable status, version, days left and SIM data; most other paths,
 * failures included, end in afterConformAllSuccess, which starts tracking, applies the automatic
 * day-end check-out and opens NavigationActivity. One progress dialog, the pending Retrofit call
 * and the delayed-start handler are shared, and onPause and onStop release them.
 */
package com.jalrera.starcke;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.jalrera.starcke.basicactivities.NavigationActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.SubscriptionModel;
import com.jalrera.starcke.notifications.CommNotifications;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.services.TrackingService;
import com.jalrera.starcke.uservalidating.EndOfSubscription;
import com.jalrera.starcke.uservalidating.ReqForMobileNo;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.ConstantUtils;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreen extends AppCompatActivity {

    /**
     * Holds the in-flight subscription request so onStop can cancel it; it stays non-null after
     * the call completes.
     */
    private Call<List<SubscriptionModel>> callSubscription = null;
    /**
     * Installed version name, compared with the server's AppVersion; it stays null when the
     * package lookup in onCreate fails, and then the version check is skipped.
     */
    private String versonName = null;

    /**
     * Kept so onResume can tell whether the usage-access dialog is already on screen and not open
     * a second one.
     */
    private AlertDialog alertusageDialog = null;

    /**
     * Created in checkForLocationSettings and reused by getLastLocationFromGoogleApiClient, so the
     * settings check must run before updates are requested.
     */
    private com.google.android.gms.location.LocationRequest locationRequest = null;
    private FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * The first result stops further updates and hides the spinner before the subscription check
     * proceeds.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            StopGoogleLocationLisner();
            dismissProgressDialog();
            for (Location location : locationResult.getLocations()) {
                checkUserHasSubscription();
            }
        }
    };

    /**
     * The single loading dialog shared by showProgressDialog and dismissProgressDialog; null means
     * none has been built since the last dismissal.
     */
    private Dialog dialog = null;
    /** Runs startTheApp's delayed start; onPause drops what it has not run yet, and onResume posts it again. */
    private final Handler startHandler = new Handler();

    /**
     * Set when the receiver is registered so unregisterTheBroadCast only calls unregisterReceiver
     * after a registration.
     */
    private boolean isBroadcastRegistred = false;
    /**
     * Receives the app-defined network-change action registered in registerTheBroadcast and shows
     * a welcome snackbar on the top view each time it fires.
     */
    private BroadcastReceiver broadcastReceiverForNetwork = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_splashscreen_top_view_id), "Welcome to " + getString(R.string.app_name), Snackbar.LENGTH_SHORT);
            snackbar.show();
            onStop();
            onResume();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        try {
            // The account is added before sync is enabled so that an account exists for
            // CommonFunc.getAccountToSync to return; a failure here is shown as a toast and the
            // launch continues.
            SplashScreen.CreateSyncAccount(SplashScreen.this);
            ContentResolver.setSyncAutomatically(CommonFunc.getAccountToSync(this), "com.jalrera.starcke.provider", true);

        } catch (Exception ex) {
            Toast.makeText(SplashScreen.this, "SS -1: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }

        try {
            // Read once per activity instance; the subscription response later compares it with
            // the server's version to decide whether to demand an update.
            this.versonName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Toast.makeText(SplashScreen.this, "SS -2: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        try {
            // Registration happens on every resume and is undone in onStop, so the receiver is
            // only active while the screen is visible.
            registerTheBroadcast();
        } catch (Exception ex) {
            Toast.makeText(SplashScreen.this, "SS -3: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }

        try {
            // The checks run in a fixed order: automatic date/time first, then usage access, then
            // location and phone permissions inside checkTheUserActivity; a failing step shows its
            // dialog and stops the chain for this resume.
            if (CommonFunc.isAutomaticTimeAndZoneEnabelled(SplashScreen.this)) {
                if (PermissionUtils.hasAppDetailsPermission(SplashScreen.this)) {
                    checkTheUserActivity();
                } else {
                    // onResume runs again when the user returns from the usage-access settings, so
                    // the dialog is only rebuilt when none is currently showing.
                    if ((alertusageDialog == null || !alertusageDialog.isShowing())) {
                        reqForAppDetailsPermission();
                    }
                }
            } else {
                // With automatic time off, a non-cancelable alert offers the date/time settings;
                // coming back resumes the activity and repeats this check.
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);
                builder.setTitle("Alert!!");
                builder.setMessage(getString(R.string.app_name) + " " + getString(R.string.time_zone_alert));
                builder.setCancelable(false);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInte) {
                        dialogInte.dismiss();
                        SplashScreen.this.finish();
                    }
                });

                builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CommonFunc.OpenDateTimeSettingsScreen(SplashScreen.this);
                    }
                });
                builder.create().show();
            }

        } catch (Exception ex) {
            Toast.makeText(SplashScreen.this, "SS -4: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the result code, the screen finishes and relaunches itself so every startup
        // check runs again from the beginning.
        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE_APP_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                    startActivity(new Intent(SplashScreen.this, SplashScreen.class));
                } else {
                    finish();
                    startActivity(new Intent(SplashScreen.this, SplashScreen.class));

                }
                break;
            // Results for request code 2501 are handled the same way: finish and relaunch.
            case 2501:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                    startActivity(new Intent(SplashScreen.this, SplashScreen.class));


                } else {
                    finish();
                    startActivity(new Intent(SplashScreen.this, SplashScreen.class));

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        startHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancels the pending subscription request when the screen leaves view.
        if (callSubscription != null)
            callSubscription.cancel();

        dismissProgressDialog();

        // Location updates, the progress dialog and the network receiver are all released here, so
        // each resume starts them afresh.
        StopGoogleLocationLisner();
        unregisterTheBroadCast();
    }

    private void StopGoogleLocationLisner() {

        // Nothing to remove when location updates were never requested, because the client is only
        // created in getLastLocationFromGoogleApiClient.
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void reqForAppDetailsPermission() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreen.this);
        alertDialog.setMessage("Please provide "+getString(R.string.app_name)+" with Usage access to continue.");
        alertDialog.setCancelable(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInte) {
                dialogInte.dismiss();
                SplashScreen.this.finish();
            }
        });
        alertDialog.setPositiveButton("Go to usage access", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The usage-access settings action only exists from Lollipop onward; on older
                // versions the button just closes the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 10);
                }
            }
        });
        // Stored in the field so onResume can check isShowing before building another one.
        alertusageDialog = alertDialog.create();
        alertusageDialog.show();
    }

    private void updateNeededDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashScreen.this);
        alertDialog.setTitle("Alert!!");
        alertDialog.setMessage("New version of " + getString(R.string.app_name) + " available, Please update to continue");
        alertDialog.setCancelable(false);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInte) {
                dialogInte.dismiss();
                SplashScreen.this.finish();
            }
        });
        // Update opens the store listing for this package in a new task; the dialog is already
        // dismissed and this screen stays open behind it.
        alertDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String url = "https://play.google.com/store/apps/details?id=com.jalrera.starcke";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void checkTheUserActivity() {
        // Both branches act the same way whether or not the launching intent carries an action:
        // start the app when location and phone permissions are both granted, otherwise ask for
        // them.
        if (getIntent().getAction() == null) {
            if (PermissionUtils.checkLocAndPhonePermission(SplashScreen.this)) {
                startTheApp();
            } else {
                reqForTheLocationAndPhonePermission(SplashScreen.this);

            }
        } else {
            if (!PermissionUtils.checkLocAndPhonePermission(SplashScreen.this)) {
                reqForTheLocationAndPhonePermission(SplashScreen.this);
            } else {
                startTheApp();
            }
        }
    }

    private void checkForLocationSettings() {
        showProgressDialog();
        // A default request is enough to ask the settings client whether location is usable;
        // setAlwaysShow makes the system's enable-location dialog appear even when it would
        // otherwise be skipped.
        locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(this);
        @SuppressWarnings("unused")
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    @SuppressWarnings("unused")
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // Settings already satisfied: start location updates; the spinner stays up
                    // until locationCallback receives a result.
                    getLastLocationFromGoogleApiClient();
                } catch (ApiException exception) {
                    dismissProgressDialog();
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // Location is off but can be fixed by the user: the system dialog
                                // is launched, and if it cannot be started an error dialog is
                                // shown instead.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(SplashScreen.this, ConstantUtils.REQUEST_CHECK_SETTINGS_HOME_FRAGMENT_AT_THE_TIME_OF_MY_VISIT);
                            } catch (IntentSender.SendIntentException | ClassCastException ignored) {
                                CommonFunc.commonDialog(SplashScreen.this, getString(R.string.justErrorCode) + " 98", "GPS not working.. Please refresh your device", false, SplashScreen.this, findViewById(R.id.activity_splashscreen_top_view_id));
                            }
                            break;
                        // Location settings cannot be changed from here, so only an error dialog
                        // is shown.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            CommonFunc.commonDialog(SplashScreen.this, getString(R.string.justErrorCode) + " 87", "GPS not working.. Please refresh your device", false, SplashScreen.this, findViewById(R.id.activity_splashscreen_top_view_id));
                            break;
                    }
                }
            }
        });

    }

    private void reqForTheLocationAndPhonePermission(Activity activity) {
        if (PreferenceUtils.checkUserisLogedin(SplashScreen.this)) {
            PreferenceUtils.storeLocPermissionChangedToSharedPreference(this);
        }
        // If either permission was denied before and the system suggests a rationale, the user is
        // sent toward app settings through PermissionUtils' dialog instead of being asked again;
        // otherwise both permissions are requested together with request code 10.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
            PermissionUtils.openPermissionDialog(activity, "Please grant the Fieldly app all permissions from the app settings to run seamlessly (Location and Make,manage phone calls are mandatory)");
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 10);
        }
    }

    private void startTheApp() {
        showProgressDialog();
        // The 3000 ms delay keeps the splash visible with the spinner; onPause removes this
        // runnable, so leaving the screen during the wait cancels the start.
        startHandler.postDelayed(new Runnable() {
            @Override
            public void run() {


                // NetworkUtils.checkInternetAndOpenDialog decides online versus offline. Online
                // and logged in leads to the server subscription check, online but not logged in
                // goes to mobile-number entry.
                if (NetworkUtils.checkInternetAndOpenDialog(SplashScreen.this, SplashScreen.this, findViewById(R.id.activity_splashscreen_top_view_id))) {
                    if (PreferenceUtils.checkUserisLogedin(SplashScreen.this)) {

                        try {
                            checkUserHasSubscription();
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "SS -8: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }

                    } else {
                        startActivity(new Intent(SplashScreen.this, ReqForMobileNo.class));
                        finish();
                    }
                } else {
                    // Offline, a logged-in user still enters the app without a server check, while
                    // a user who is not logged in only gets the no-internet dialog.
                    dismissProgressDialog();
                    if (PreferenceUtils.checkUserisLogedin(SplashScreen.this)) {
                        afterConformAllSuccess();
                    } else {
                        CommonFunc.commonDialog(SplashScreen.this, getString(R.string.noInternetAlert), "No Internet Connection", true, SplashScreen.this, findViewById(R.id.activity_splashscreen_top_view_id));

                    }

                }
            }
        }, 3000);
    }

    /**
     * Builds the fixed sync account and asks AccountManager to add it with no password or extras;
     * the boolean result of addAccountExplicitly, false when the account already exists, is
     * ignored, so every launch returns an equal Account value.
     */
    public static Account CreateSyncAccount(Context context) {
        Account newAccount = new Account("Starcke", "com.jalrera.starcke");
        AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
        accountManager.addAccountExplicitly(newAccount, null, null);
        return newAccount;
    }

    private void getLastLocationFromGoogleApiClient() {
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(SplashScreen.this);
            // Updates are requested only with fine or coarse location granted; with neither,
            // nothing further runs from this method.
            if (ContextCompat.checkSelfPermission(SplashScreen.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(SplashScreen.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mFusedLocationClient.requestLocationUpdates(locationRequest,
                        locationCallback,
                        null);
            }
        } catch (Exception ex) {
            // Any failure still moves on to the subscription check, and the exception message is
            // shown in a dialog afterwards.
            dismissProgressDialog();
            checkUserHasSubscription();
            CommonFunc.commonDialog(SplashScreen.this, "", ex.getMessage(), false, SplashScreen.this, findViewById(R.id.activity_splashscreen_top_view_id));
            ex.printStackTrace();
        }
    }

    private void checkUserHasSubscription() {
        // The server check runs only on a fast connection whose type string is exactly "4G",
        // "Wi-Fi" or "3G"; for example a "2G" result or a slow link goes straight to
        // afterConformAllSuccess with no server validation.
        if (NetworkUtils.isConnectedFast(this) && (NetworkUtils.getNetworkConnectionType(this).equals("4G") || NetworkUtils.getNetworkConnectionType(this).equals("Wi-Fi") || NetworkUtils.getNetworkConnectionType(this).equals("3G"))) {
            showProgressDialog();

            // The stored user id is posted; the Call is kept in the field so onStop can cancel it.
            callSubscription = ApiUtils.getAPIService("https://accounts.example/app/api/user/PostExpiryCheck/").postToGetTheUserSubscription(PreferenceUtils.getUserIdFromThePreference(SplashScreen.this));
            callSubscription.enqueue(new Callback<List<SubscriptionModel>>() {
                @SuppressWarnings("ConstantConditions")
                @SuppressLint("WrongConstant")
                @Override
                public void onResponse(Call<List<SubscriptionModel>> call, Response<List<SubscriptionModel>> response) {
                    dismissProgressDialog();

                    // A failed HTTP status, an empty or null body, and the onFailure callback all
                    // fall through to afterConformAllSuccess, so server problems never block a
                    // logged-in user.
                    if (response.isSuccessful()) {
                        if (response.body() != null && !response.body().isEmpty()) {
                            // Only the first list element is used; the user proceeds only when its
                            // session matches the locally stored session and its enable status is
                            // the string "1".
                            if (response.body().get(0).getAppSession().equals(PreferenceUtils.getTheAppSessionPreference(SplashScreen.this)) && response.body().get(0).getEnableStatus().equals("1")) {
                                if (versonName == null) {
                                    afterConformAllSuccess();
                                } else if (!versonName.equals(response.body().get(0).getAppVersion())) {
                                    updateNeededDialog();
                                } else {
                                    // Zero days left sends the user to EndOfSubscription; any
                                    // other value, negative included, continues to the SIM check.
                                    if (response.body().get(0).getDaysLeft() == 0) {
                                        startActivity(new Intent(SplashScreen.this, EndOfSubscription.class));
                                        finish();
                                    } else {

                                        // CommonFunc.formTheSimInfoString returns "NO_SIM_CARD"
                                        // when there is no SIM; that case only shows a dialog and
                                        // neither navigates nor finishes.
                                        String simdatastring = CommonFunc.formTheSimInfoString(SplashScreen.this);

                                        if (simdatastring.equals("NO_SIM_CARD")) {
                                            CommonFunc.commonDialog(SplashScreen.this, getString(R.string.alert), "Without sim card you cant access fieldly", false, SplashScreen.this, findViewById(R.id.activity_splashscreen_top_view_id));
                                        } else {

                                            try {

                                                // A failure while storing the API key is only
                                                // logged, so it never stops the user from entering.
                                                PreferenceUtils.addGoogleAPIKey1(SplashScreen.this, response.body().get(0).getGoogleApiKey1());
                                            } catch (Exception ex) {

                                                ex.printStackTrace();
                                            }

                                            // The current SIM info must equal the value saved
                                            // earlier; a different SIM clears the user's
                                            // preferences and relaunches the splash, which then
                                            // treats the user as logged out.
                                            if (simdatastring.equals(PreferenceUtils.getSimDataFromPreference(SplashScreen.this))) {
                                                PreferenceUtils.addLeftDaysToSharedPreference(SplashScreen.this, "" + response.body().get(0).getDaysLeft());
                                                // With 5 days left, for example, "5" is saved and
                                                // the expiry date is the date
                                                // CommonFunc.getDateAfterDays derives from today
                                                // plus 5; checkofflinesubscription reads these two
                                                // values back.
                                                PreferenceUtils.addsubscriptionexpirydateToSharedPreference(SplashScreen.this, CommonFunc.getDateAfterDays(CommonFunc.getTodayDate(), response.body().get(0).getDaysLeft()));
                                                afterConformAllSuccess();
                                            } else {
                                                Toast.makeText(SplashScreen.this, "Sim change detected.. verify again..", Toast.LENGTH_LONG).show();
                                                PreferenceUtils.clearUserPreference(SplashScreen.this);
                                                startActivity(new Intent(SplashScreen.this, SplashScreen.class));
                                                finish();
                                            }

                                        }

                                    }
                                }
                            } else {
                                // The toast depends on which condition failed: session mismatch
                                // with the account disabled, session mismatch alone, or, when the
                                // session matches, the account disabled.
                                if ((!response.body().get(0).getAppSession().equals(PreferenceUtils.getTheAppSessionPreference(SplashScreen.this))) && (!response.body().get(0).getEnableStatus().equals("1"))) {
                                    Toast.makeText(SplashScreen.this, "Duplicate session identified and account disabled", Toast.LENGTH_SHORT).show();
                                } else if (!response.body().get(0).getAppSession().equals(PreferenceUtils.getTheAppSessionPreference(SplashScreen.this))) {
                                    Toast.makeText(SplashScreen.this, "Duplicate session identified", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(SplashScreen.this, "Account disabled", Toast.LENGTH_SHORT).show();
                                }
                                // Every rejection clears preferences, signs out of FirebaseAuth
                                // and relaunches the splash, so the next run starts as a
                                // logged-out user.
                                PreferenceUtils.clearUserPreference(SplashScreen.this);
                                startActivity(new Intent(SplashScreen.this, SplashScreen.class));
                                FirebaseAuth.getInstance().signOut();
                                finish();
                            }
                        } else {
                            afterConformAllSuccess();

                        }
                    } else {
                        afterConformAllSuccess();

                    }
                }

                @Override
                public void onFailure(Call<List<SubscriptionModel>> call, Throwable t) {
                    dismissProgressDialog();
                    Toast.makeText(getApplicationContext(), "SS -7: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    afterConformAllSuccess();
                }
            });
        } else {
            afterConformAllSuccess();

        }
    }

    /**
     * Offline check built only on stored values: it needs the saved days-left count and an expiry
     * date more than zero days away, plus a SIM matching the saved one.
     */
    private void checkofflinesubscription() {
        if (PreferenceUtils.getDaysLeftFromThePreference(this) != null) {
            CommonFunc.getDateAfterDays(CommonFunc.getTodayDate(), Integer.parseInt(PreferenceUtils.getDaysLeftFromThePreference(this)));
            // Only a day count above zero, after the cast to int, lets the user in; 0 or a
            // negative count goes to EndOfSubscription.
            if (((int) CommonFunc.getDaysBetweenDates(CommonFunc.getTodayDate(), PreferenceUtils.getsubscriptionexpirydateFromThePreference(this))) > 0) {

                String simdatastring = CommonFunc.formTheSimInfoString(this);

                if (simdatastring.equals("NO_SIM_CARD")) {

                    CommonFunc.commonDialog(SplashScreen.this, getString(R.string.alert), "Without sim card you cant access fieldly", false, SplashScreen.this, findViewById(R.id.activity_splashscreen_top_view_id));

                } else {

                    // With a matching SIM, the tracking service is started first if the user
                    // checked in manually and it is not running, then NavigationActivity opens.
                    if (simdatastring.equals(PreferenceUtils.getSimDataFromPreference(this))) {
                        if (PreferenceUtils.getIsUserCheckedInManually(SplashScreen.this, false, null, null, null, null)) {
                            if (!CommonFunc.isServiceRunning(SplashScreen.this)) {
                                CommonFunc.startTrackingService(SplashScreen.this);
                            }
                        }
                        startActivity(new Intent(this, NavigationActivity.class));

                    } else {
                        Toast.makeText(SplashScreen.this, "Sim change detected.. verify again..", Toast.LENGTH_LONG).show();
                        PreferenceUtils.clearUserPreference(this);
                        startActivity(new Intent(this, SplashScreen.class));
                    }


                }
            } else {

                startActivity(new Intent(this, EndOfSubscription.class));
            }

        } else {
            startActivity(new Intent(this, EndOfSubscription.class));
        }
        // Runs on every path, so even after the no-SIM dialog this screen finishes.
        finish();
    }

    /**
     * Common exit: starts TrackingService when the user is checked in manually and it is not
     * already running, applies the day-end check-out, then opens NavigationActivity and finishes.
     * An exception leaves the user on this screen with a toast.
     */
    private void afterConformAllSuccess() {
        try {
            if (PreferenceUtils.getIsUserCheckedInManually(SplashScreen.this, false, null, null, null, null)) {
                if (!CommonFunc.isServiceRunning(SplashScreen.this)) {
                    Intent serviceIntent = new Intent(SplashScreen.this, TrackingService.class);
                    serviceIntent.setFlags(1);
                    startService(serviceIntent);
                }
            }
            // Runs after the service start and before navigation, so the stored check-in state is
            // settled before NavigationActivity opens.
            checkAutoCheckOutAppSide();
            Intent myintent = new Intent(SplashScreen.this, NavigationActivity.class);
            startActivity(myintent);
            finish();
        } catch (Exception ex) {
            Toast.makeText(SplashScreen.this, "SS -5: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    @SuppressLint("WrongConstant")
    private void checkAutoCheckOutAppSide() {
        try {
            // A stored check-in timestamp of 0 means no active check-in, so nothing is checked
            // out.
            if (PreferenceUtils.getTodayCheckInTimeStamp(SplashScreen.this) != 0) {
                String currentDate = CommonFunc.getTodayDate();
                String LastCheckedInDate = CommonFunc.convertTimestampToDates("" + PreferenceUtils.getTodayCheckInTimeStamp(SplashScreen.this));

                // A check-in from an earlier day, for example a timestamp from yesterday compared
                // with today's date, triggers an automatic check-out.
                if (!LastCheckedInDate.equals(currentDate)) {
                    OfflineDatabase offlineDatabase = new OfflineDatabase(SplashScreen.this);
                    offlineDatabase.addLastCheckOutDetails(CommonFunc.getTodayDate() + "---A---" + CommonFunc.getCurrentTimeDate());
                    // Resetting the timestamp to 0 keeps later launches from checking the same day
                    // out again.
                    PreferenceUtils.addCheckInTimeToSharedPreference(SplashScreen.this, 0);
                    if (CommonFunc.isServiceRunning(SplashScreen.this)) {
                        Intent serviceIntent = new Intent(SplashScreen.this, TrackingService.class);
                        serviceIntent.setFlags(1);
                        stopService(serviceIntent);
                    }
                    // The notification is sent only when both clearing the route meeting id and
                    // recording the check-out report success.
                    if (PreferenceUtils.clearTheStartedRouteMeetingIdFromTheSharedPreference(SplashScreen.this)) {
                        if (PreferenceUtils.setUserHasCheckedOut(SplashScreen.this)) {
                            CommNotifications.notifyy(SplashScreen.this, getString(R.string.app_name),
                                    404,
                                    "Hi, You have checked out for the day automatically",
                                    getString(R.string.app_name));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Toast.makeText(SplashScreen.this, "SS -6: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    private void unregisterTheBroadCast() {
        // unregisterReceiver throws when the receiver is not registered, so that exception is
        // caught and only logged.
        if (isBroadcastRegistred) {
            try {
                unregisterReceiver(broadcastReceiverForNetwork);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void registerTheBroadcast() {
        // Listens for the app's own network-change action string.
        registerReceiver(broadcastReceiverForNetwork, new IntentFilter("BROADCAST_ACTION_NAME_OF_NETWORK_CHANGE"));
        isBroadcastRegistred = true;
    }

    /**
     * Safe to call repeatedly or when no dialog exists; the field is cleared so the next
     * showProgressDialog builds a new dialog.
     */
    public void dismissProgressDialog() {
        try {
            if (this.dialog != null) {
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                this.dialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void showProgressDialog() {
        try {
            // Built lazily once per cycle: non-cancelable so back cannot close it, with a
            // transparent window so only the loading layout is visible.
            if (this.dialog == null) {
                this.dialog = new Dialog(this);
                this.dialog.setCancelable(false);
                Window window = this.dialog.getWindow();
                Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                this.dialog.setContentView(R.layout.loaging_layout);
            }

            // Showing an already-visible dialog is skipped, so nested show calls along the startup
            // path leave one spinner on screen.
            if (!this.dialog.isShowing()) {
                this.dialog.show();
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
