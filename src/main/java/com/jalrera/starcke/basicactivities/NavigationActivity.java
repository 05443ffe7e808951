/*
 * Hosts the app's main screen. A bottom navigation bar drives a non-swipeable pager of five
 * fragments (home, meetings, direct visit, business, claims), and an options menu opens other
 * activities or logs the user out. Selecting a bar item sets the toolbar title, moves the pager to
 * the matching index and swaps each item's icon between its plain and selected drawable, so the
 * page order built in setupViewPager must match the indices used everywhere else. On create it
 * checks location settings through Google Play services, and onActivityResult routes each
 * settings-dialog result, including those started by the fragments, to the fragment at the
 * matching pager index. Two app-local broadcast receivers forward check-in and check-out events to
 * the home and direct-visit fragments; they are registered on create and resume and removed on
 * stop, and onStop also cancels in-flight calls and drops the progress dialog.
 */
package com.jalrera.starcke.basicactivities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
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
import com.jalrera.starcke.adapters.ViewpagerAdapter;
import com.jalrera.starcke.customwidgits.NoSwipePager;
import com.jalrera.starcke.fragments.BusinessFragment;
import com.jalrera.starcke.fragments.ClaimsFragment;
import com.jalrera.starcke.fragments.DirectvisitMvp;
import com.jalrera.starcke.fragments.HomeFragment;
import com.jalrera.starcke.fragments.MeetingsFragment;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.ConstantUtils;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the pager, adapter and navigation bar as fields because the listener, the receivers and
 * onActivityResult all reach the fragments through adapter.getItem with fixed indices.
 */
public class NavigationActivity extends AppCompatActivity {

    /**
     * Its selected item id decides what the back button does and whether the auto-checkout
     * broadcast reaches the home fragment.
     */
    public BottomNavigationView navigation = null;
    /**
     * Reached through the static getViewPager accessor; swiping is turned off in findviewbyid, so
     * only the bottom bar changes pages.
     */
    private NoSwipePager viewPager = null;
    public ViewpagerAdapter adapter = null;
    public Toolbar toolbar = null;
    /**
     * Single lazily built loading dialog; it is null whenever no dialog is in use, because
     * dismissProgressDialog clears it.
     */
    private Dialog dialog = null;

    /**
     * Held in a field so onStop can cancel a logout request that is still in flight.
     */
    private Call<ResponseBody> callpostToPerformLogout = null;
    private Call<ResponseBody> callToSyncDataToTheServer = null;

    @Override
    public void onBackPressed() {
        // On the home tab, back asks before finishing the activity; on any other tab it only
        // returns to home.
        if (navigation.getSelectedItemId() == R.id.navigation_home) {
            new AlertDialog.Builder(this)
                    .setTitle("Alert!!")
                    .setMessage("Do you want to close " + getString(R.string.app_name) + " ?")
                    .setCancelable(true)
                    .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            NavigationActivity.this.finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else {
            // Selecting the item from code runs bottomNavigationListener, which moves the pager to
            // page 0, sets the title and icons, and pops any attached fragments.
            navigation.setSelectedItemId(R.id.navigation_home);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        // Looked up before setSupportActionBar, so the same toolbar becomes the action bar and
        // also holds the version label.
        toolbar = findViewById(R.id.toolbar);

        // If the package lookup fails, appVersionName keeps its null default and the label is left
        // blank.
        try {
            appVersionName = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView versionName = toolbar.findViewById(R.id.version_name);
        versionName.setText(appVersionName);

        setSupportActionBar(toolbar);

        // The title is set here because the listener is not yet installed when setupViewPager
        // selects the home item, so that first selection sets no title.
        getSupportActionBar().setTitle("Home");

        // findviewbyid must run before setupViewPager, which uses both viewPager and navigation.
        findviewbyid();
        setupViewPager();

        // Installed after setupViewPager, so the initial setSelectedItemId there does not run the
        // listener; findviewbyid has already given the home item its selected icon.
        navigation.setOnNavigationItemSelectedListener(bottomNavigationListener);
        // Starts an asynchronous location settings check; its outcome may show a permission,
        // network or settings dialog after onCreate has returned.
        checkGPSisOn();
        // Receivers are registered here and again in onResume; isBroadcastRegistred lets onStop
        // unregister them only while the flag is set.
        registerTheBroadcast();
    }

    /**
     * Installed version name, read in onCreate and shown in the toolbar label.
     */
    public String appVersionName;

    /**
     * Static accessor for the private pager; the navigation listener uses it to change pages.
     */
    public static NoSwipePager getViewPager(NavigationActivity mainActivity) {
        return mainActivity.viewPager;
    }

    /**
     * Builds the non-cancelable dialog with a transparent window background only when none exists,
     * then shows it if it is not already showing, so repeated calls reuse one dialog instead of
     * stacking them.
     */
    public void showProgressDialog() {
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.loaging_layout);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Asks Google Play services whether current location settings satisfy a default
     * LocationRequest; the answer arrives later in the task's completion listener.
     */
    private void checkGPSisOn() {
        LocationRequest locationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Marks location as required for the settings dialog that a resolution may show.
        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult rethrows a failed check as ApiException, which sends control to
                    // the catch below; reaching the next line means the settings are satisfied.
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // With settings satisfied, a missing location permission is reported first;
                    // the network dialog is shown only when permission is granted but the device
                    // is offline, so at most one dialog appears.
                    if (!PermissionUtils.checkLoactionPermission(NavigationActivity.this) || !NetworkUtils.isConnected(NavigationActivity.this)) {
                        if (!PermissionUtils.checkLoactionPermission(NavigationActivity.this)) {
                            PermissionUtils.openPermissionDialog(NavigationActivity.this, "Please grant location permission.");
                        } else {
                            NetworkUtils.checkInternetAndOpenDialog(NavigationActivity.this, NavigationActivity.this, NavigationActivity.this.findViewById(R.id.content_base_id));
                        }
                    }

                } catch (ApiException exception) {
                    // Only two status codes are handled; any other status code produces no visible
                    // result.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {

                                // The cast throws ClassCastException if the exception is not
                                // resolvable; that case is caught below and shows the same error
                                // dialog as a failed send.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;

                                // When GPS is already on, the user is sent to system location
                                // settings only if the mode is not high accuracy; if it is high
                                // accuracy, nothing happens.
                                if (CommonFunc.isGpsOn(NavigationActivity.this)) {

                                    if (CommonFunc.getLocationMode(NavigationActivity.this) != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                                        CommonFunc.gotoLocationSettings(NavigationActivity.this);
                                    }

                                } else {
                                    // Shows the system settings dialog; its answer comes back
                                    // through onActivityResult under
                                    // REQUEST_CHECK_SETTINGS_NAVIGATION_ACTIVITY.
                                    resolvable.startResolutionForResult(NavigationActivity.this, ConstantUtils.REQUEST_CHECK_SETTINGS_NAVIGATION_ACTIVITY);
                                }

                            } catch (IntentSender.SendIntentException anError) {
                                // The shown code is the justErrorCode string followed by a space
                                // and 97, and false is passed in the same position where the
                                // check-in receiver passes its isInternetError flag.
                                String errorCode = NavigationActivity.this.getString(R.string.justErrorCode) + " 97";
                                CommonFunc.commonDialog(NavigationActivity.this, "GPS not working.. please refresh your device..", errorCode, false, NavigationActivity.this, NavigationActivity.this.findViewById(R.id.content_base_id));
                            } catch (ClassCastException cce) {
                                String errorCode = NavigationActivity.this.getString(R.string.justErrorCode) + " 97";
                                CommonFunc.commonDialog(NavigationActivity.this, "GPS not working.. please refresh your device..", errorCode, false, NavigationActivity.this, NavigationActivity.this.findViewById(R.id.content_base_id));
                            }
                            break;
                        // The settings cannot be fixed from a dialog in this case, so only an
                        // error dialog with code 94 is shown.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            String errorCode = NavigationActivity.this.getString(R.string.justErrorCode) + " 94";
                            CommonFunc.commonDialog(NavigationActivity.this, "GPS not working.. please refresh your device..", errorCode, false, NavigationActivity.this, NavigationActivity.this.findViewById(R.id.content_base_id));
                            break;
                    }
                }
            }
        });
    }

    /**
     * Binds the pager and the navigation bar and gives both their starting state before
     * setupViewPager fills the pager.
     */
    private void findviewbyid() {

        viewPager = findViewById(R.id.content_base_viewpager_id);

        navigation = findViewById(R.id.navigation);
        // A null tint list lets each icon drawable show its own colours; selection is shown by
        // swapping between plain and _sel drawables, not by tint.
        navigation.setItemIconTintList(null);


        // Guarded against a missing view. With the five pages added in setupViewPager, no page is
        // more than four away from the current one, so a limit of 5 covers all of them, and
        // disabling paging leaves the bottom bar as the only way to change page.
        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(5);
            viewPager.setPagingEnabled(false);
        }

        // The starting icons match the home case of bottomNavigationListener; the direct-visit
        // item takes the ic_business drawables and the business item the ic_nav_directvisit ones,
        // the same pairing the listener uses.
        navigation.getMenu().findItem(R.id.navigation_home).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_nav_home_sel));
        navigation.getMenu().findItem(R.id.navigation_meeting).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_nav_meeting));
        navigation.getMenu().findItem(R.id.navigation_directvisit).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_business));
        navigation.getMenu().findItem(R.id.navigation_business).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_nav_directvisit));
        navigation.getMenu().findItem(R.id.navigation_claims).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_clame));

    }


    /**
     * Shows the loading dialog and posts the stored user id to the logout endpoint; on a success
     * flag it clears local data and returns to the splash screen.
     */
    private void performLogout() {
        showProgressDialog();

        // The call is kept in a field so that onStop can cancel it.
        callpostToPerformLogout = ApiUtils.getAPIService("https://accounts.example/app/api/user/PostLogout/").postToPerformLogout(PreferenceUtils.getUserIdFromThePreference(this));

        callpostToPerformLogout.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Dismissed first, so no branch below leaves the loading dialog on screen.
                dismissProgressDialog();

                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        // getInt throws JSONException when the key is missing or not numeric,
                        // which lands in the catch with error code 79.
                        int status = jsonObject.getInt("Success");

                        // A value of 1 means the server accepted the logout; any other value shows
                        // the server's Msg text in a dialog.
                        if (status == 1) {

                            // Navigation and sign-out happen only if resetTheAppData reports
                            // success; otherwise the user stays on this screen and no message is
                            // shown.
                            if (CommonFunc.resetTheAppData(NavigationActivity.this)) {
                                NavigationActivity.this.startActivity(new Intent(NavigationActivity.this, SplashScreen.class));
                                FirebaseAuth.getInstance().signOut();
                                // Finishing removes this activity, so going back from the splash
                                // screen does not return here.
                                NavigationActivity.this.finish();
                            }

                        } else {
                            CommonFunc.commonDialog(NavigationActivity.this, getString(R.string.alert), jsonObject.getString("Msg"), false, NavigationActivity.this, NavigationActivity.this.findViewById(R.id.content_base_id));
                        }
                    } catch (JSONException | IOException e) {
                        // An unparsable body or an unreadable response stream gives error code 79.
                        String errorCode = NavigationActivity.this.getString(R.string.justErrorCode) + " 79";
                        CommonFunc.commonDialog(NavigationActivity.this, NavigationActivity.this.getString(R.string.internalError), errorCode, false, NavigationActivity.this, NavigationActivity.this.findViewById(R.id.content_base_id));
                    }
                } else {
                    // A response whose HTTP status is outside the 2xx range gives error code 78.
                    String errorCode = NavigationActivity.this.getString(R.string.justErrorCode) + " 78";
                    CommonFunc.commonDialog(NavigationActivity.this, NavigationActivity.this.getString(R.string.internalError), errorCode, false, NavigationActivity.this, NavigationActivity.this.findViewById(R.id.content_base_id));
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure or a cancellation, such as the one onStop performs, ends
                // here; the message carries code 77 and true is passed in the internet-error
                // position.
                dismissProgressDialog();
                String message = NavigationActivity.this.getString(R.string.noInternetMessage) + " 77";
                CommonFunc.commonDialog(NavigationActivity.this, NavigationActivity.this.getString(R.string.noInternetAlert), message, true, NavigationActivity.this, NavigationActivity.this.findViewById(R.id.content_base_id));
            }
        });

    }

    /**
     * Each selection clears the title and the up arrow and pops every fragment that attachFragment
     * put on the back stack. It then maps the item to a pager index that matches the order in
     * setupViewPager: home 0, meetings 1, direct visit 2, business 3, claims 4.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener bottomNavigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so a fragment placed
                // over the pager container does not stay on screen after a tab switch.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            // Each case sets the title, scrolls the pager smoothly and gives only the chosen item
            // its _sel icon. For example, choosing business scrolls to page 3 and sets
            // ic_nav_directvisit_sel on that item, while the other four get plain icons.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    getSupportActionBar().setTitle("Home");
                    getViewPager(NavigationActivity.this).setCurrentItem(0, true);
                    navigation.getMenu().findItem(R.id.navigation_home).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_home_sel));
                    navigation.getMenu().findItem(R.id.navigation_meeting).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_meeting));
                    navigation.getMenu().findItem(R.id.navigation_directvisit).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business));
                    navigation.getMenu().findItem(R.id.navigation_business).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_directvisit));
                    navigation.getMenu().findItem(R.id.navigation_claims).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_clame));
                    return true;
                case R.id.navigation_meeting:
                    getSupportActionBar().setTitle("Meetings");
                    getViewPager(NavigationActivity.this).setCurrentItem(1, true);
                    navigation.getMenu().findItem(R.id.navigation_home).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_home));
                    navigation.getMenu().findItem(R.id.navigation_meeting).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_meetings_sel));
                    navigation.getMenu().findItem(R.id.navigation_directvisit).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business));
                    navigation.getMenu().findItem(R.id.navigation_business).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_directvisit));
                    navigation.getMenu().findItem(R.id.navigation_claims).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_clame));
                    return true;
                case R.id.navigation_directvisit:
                    getSupportActionBar().setTitle("Direct visit");
                    getViewPager(NavigationActivity.this).setCurrentItem(2, true);
                    navigation.getMenu().findItem(R.id.navigation_home).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_home));
                    navigation.getMenu().findItem(R.id.navigation_meeting).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_meeting));
                    navigation.getMenu().findItem(R.id.navigation_directvisit).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business_sel));
                    navigation.getMenu().findItem(R.id.navigation_business).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_directvisit));
                    navigation.getMenu().findItem(R.id.navigation_claims).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_clame));
                    return true;
                case R.id.navigation_business:
                    getSupportActionBar().setTitle("Business");
                    getViewPager(NavigationActivity.this).setCurrentItem(3, true);
                    navigation.getMenu().findItem(R.id.navigation_home).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_home));
                    navigation.getMenu().findItem(R.id.navigation_meeting).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_meeting));
                    navigation.getMenu().findItem(R.id.navigation_directvisit).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business));
                    navigation.getMenu().findItem(R.id.navigation_business).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_directvisit_sel));
                    navigation.getMenu().findItem(R.id.navigation_claims).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_clame));
                    return true;
                case R.id.navigation_claims:
                    getSupportActionBar().setTitle("Claims");
                    getViewPager(NavigationActivity.this).setCurrentItem(4, true);
                    navigation.getMenu().findItem(R.id.navigation_home).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_home));
                    navigation.getMenu().findItem(R.id.navigation_meeting).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_meeting));
                    navigation.getMenu().findItem(R.id.navigation_directvisit).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_business));
                    navigation.getMenu().findItem(R.id.navigation_business).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_nav_directvisit));
                    navigation.getMenu().findItem(R.id.navigation_claims).setIcon(ContextCompat.getDrawable(NavigationActivity.this, R.drawable.ic_clame_sel));
                    return true;
            }
            // Unknown ids also return true, so the bar marks them selected without changing the
            // page or icons.
            return true;
        }
    };


    /**
     * Guards unregisterTheBroadCast, because unregisterReceiver throws for a receiver that is not
     * currently registered.
     */
    private boolean isBroadcastRegistred = false;


    /**
     * Both receivers use RECEIVER_NOT_EXPORTED, so only broadcasts sent from within this app reach
     * them.
     */
    private void registerTheBroadcast() {
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("AUTO_CHECKOUT_NOTIFICATION_INTENT_FILTER_NAME"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, broadcastReceiverForBackgroundCheckin, new IntentFilter("CHECK_IN_OUT_LISNER"), ContextCompat.RECEIVER_NOT_EXPORTED);
        isBroadcastRegistred = true;
    }

    /**
     * Called from onStop; the flag skips the work when nothing is registered, and the catch keeps
     * an unregister exception from propagating.
     */
    private void unregisterTheBroadCast() {
        if (isBroadcastRegistred) {
            try {
                unregisterReceiver(broadcastReceiver);
                unregisterReceiver(broadcastReceiverForBackgroundCheckin);
                isBroadcastRegistred = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Auto-checkout broadcast: it acts only while the home tab is selected, by asking the home
     * fragment at pager index 0 to check out; on other tabs the broadcast is dropped.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (navigation.getSelectedItemId() == R.id.navigation_home) {
                ((HomeFragment) adapter.getItem(0)).performCheckOut();
            }
        }
    };

    private BroadcastReceiver broadcastReceiverForBackgroundCheckin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared again, even though this receiver's filter admits only this
            // action.
            if (intent.getAction().equals("CHECK_IN_OUT_LISNER")) {
                // The background check-in or check-out work has ended either way, so its running
                // flag is cleared before the result is read.
                PreferenceUtils.setCheckInOutServiceRunning(NavigationActivity.this, false, null);
                // No message extra means success. IS_CHECK_IN then chooses check-in, which stores
                // the attendance id and notifies the direct-visit fragment at index 2, or
                // check-out.
                if (intent.getStringExtra("message") == null) {
                    if (intent.getBooleanExtra("IS_CHECK_IN", false)) {
                        PreferenceUtils.setUserHasCheckedIn(NavigationActivity.this, intent.getStringExtra("ATTENDENCE_ID"));
                        ((DirectvisitMvp) adapter.getItem(2)).DirectVisitSubmitCheck();
                    } else {
                        PreferenceUtils.setUserHasCheckedOut(NavigationActivity.this);
                    }
                } else {
                    // A message extra means failure; the dialog's title, message and
                    // internet-error flag all come from the intent.
                    CommonFunc.commonDialog(NavigationActivity.this, intent.getStringExtra("dialogTitle"), intent.getStringExtra("message"), intent.getBooleanExtra("isInternetError", false), NavigationActivity.this, NavigationActivity.this.findViewById(R.id.content_base_id));
                }

                // The home fragment's button text is reset after both outcomes and receives the
                // message, which is null on success; any exception is caught so the receiver does
                // not throw.
                try {

                    ((HomeFragment) adapter.getItem(0)).setTheButtonTextDefaultText(true, intent.getStringExtra("message"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };


    private BroadcastReceiver broadcastReceiverForNetwork = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar.make(NavigationActivity.this.findViewById(R.id.content_base_id), "Internet restored", Snackbar.LENGTH_SHORT).show();
            NavigationActivity.this.onStop();
            NavigationActivity.this.onResume();
        }
    };

    /**
     * Replaces whatever occupies content_base_id with the given fragment; when backStack is true
     * the transaction is added under the tag, so a later bottom-bar selection pops it.
     */
    public void attachFragment(Fragment fragment, boolean backStack, String tag, Bundle data) {
        // Arguments are set only when data is non-null, which leaves any arguments the fragment
        // already has untouched.
        if (data != null) {
            fragment.setArguments(data);
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_base_id, fragment, tag);
        if (backStack)
            transaction.addToBackStack(tag);
        // commit is asynchronous; the replace takes effect on a later pass of the main thread.
        transaction.commit();
    }

    /**
     * Dismisses the dialog if it is showing and then drops the reference, so the next
     * showProgressDialog builds a new one; it does nothing when no dialog exists.
     */
    public void dismissProgressDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Routes settings-dialog results by request code. Home-fragment codes go to page 0, the
     * activity's own code is handled here, direct-visit codes go to page 2 and the business code
     * to page 3; the checks are separate ifs, so a code matching none is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_HOME_FRAGMENT_AT_THE_TIME_OF_CHECK_IN_OUT || requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_HOME_FRAGMENT_AT_THE_TIME_OF_MY_VISIT) {
            ((HomeFragment) adapter.getItem(0)).OnGpsRequestResponseForHomeFragment(resultCode, requestCode);
        }
        if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_NAVIGATION_ACTIVITY) {
            // RESULT_OK needs no action. A cancel re-runs checkGPSisOn, which asks again while
            // location stays unsatisfied, and shows a toast; any other result shows only the error
            // toast.
            if (resultCode != Activity.RESULT_OK) {
                String toastText;
                if (resultCode == Activity.RESULT_CANCELED) {
                    checkGPSisOn();
                    toastText = "Please grant Gps access by clicking OK in the shown dialog";
                } else {
                    toastText = "Device gps is not responding.. Please refresh your device.. Error code 93";
                }

                Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_DIRECT_VISIT || requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_ADD_NEW_CLIENT) {
            ((DirectvisitMvp) adapter.getItem(2)).OnGpsStatusChangeForDirectVisit(resultCode, requestCode);
        }

        if (requestCode == ConstantUtils.REQUEST_CHECK_SETTINGS_BUSINESS_FRAGMENT_AT_THE_TIME_OF_ADD_NEW_CLIENT) {
            ((BusinessFragment) adapter.getItem(3)).OnGpsStatusChangeForBusiness(resultCode, requestCode);
        }
    }

    /**
     * Inflates base_menu and sets each item's icon from code rather than from the menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu, menu);

        menu.findItem(R.id.base_menu_leads).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_leads));
        menu.findItem(R.id.base_menu_settings).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_more_vert_white));
        menu.findItem(R.id.base_menu_myprofile).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_profile_icon_logo_clr));
        menu.findItem(R.id.base_menu_leave).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_nav_leave));
        menu.findItem(R.id.base_menu_sync).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_refresh));
        menu.findItem(R.id.base_menu_support).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_support));
        menu.findItem(R.id.base_menu_appdetails).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_details));
        menu.findItem(R.id.base_menu_attendance).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_attendance));
        menu.findItem(R.id.base_menu_complaint).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_complaint));
        menu.findItem(R.id.base_menu_logout).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_logout));

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Most items start their activity; settings does nothing here, and every case then returns
        // the superclass result.
        switch (item.getItemId()) {
            case R.id.base_menu_settings:
                break;
            case R.id.base_menu_myprofile:
                intent = new Intent(NavigationActivity.this, MyProfile.class);
                startActivity(intent);
                break;

            case R.id.base_menu_leave:
                intent = new Intent(NavigationActivity.this, LeaveInfo.class);
                startActivity(intent);
                break;

            case R.id.base_menu_sync:
                intent = new Intent(NavigationActivity.this, SyncActivity.class);
                startActivity(intent);
                break;

            case R.id.base_menu_support:
                intent = new Intent(NavigationActivity.this, HelpActivity.class);
                startActivity(intent);
                break;

            case R.id.base_menu_appdetails:
                intent = new Intent(NavigationActivity.this, AppDetailsActivity.class);
                startActivity(intent);
                break;

            case R.id.base_menu_attendance:
                intent = new Intent(NavigationActivity.this, AttendanceActivity.class);
                startActivity(intent);
                break;

            case R.id.base_menu_complaint:
                intent = new Intent(NavigationActivity.this, ComplaintTicketActivity.class);
                startActivity(intent);
                break;

            case R.id.base_menu_logout:
                // Logout is refused while the user is checked in manually; otherwise it runs only
                // when the internet check returns true.
                if (!PreferenceUtils.getIsUserCheckedInManually(this, false, null, null, null, null)) {
                    if (NetworkUtils.checkInternetAndOpenDialog(NavigationActivity.this, NavigationActivity.this, NavigationActivity.this.findViewById(R.id.content_base_id))) {
                        performLogout();
                    }
                } else {
                    CommonFunc.commonDialog(NavigationActivity.this, this.getString(R.string.alert), "Please check-out and perform logout", false, NavigationActivity.this, NavigationActivity.this.findViewById(R.id.content_base_id));
                }
                break;

            case R.id.base_menu_leads:
                intent = new Intent(NavigationActivity.this, LeadsAct.class);
                startActivity(intent);
                break;
        }

        // Returns the superclass result rather than true, even for items handled above.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Registers the receivers each time the activity returns to the foreground and starts
     * background work through CommonFunc.startWorkManager.
     */
    @Override
    public final void onResume() {
        super.onResume();
        registerTheBroadcast();
        CommonFunc.startWorkManager(this);
    }


    /**
     * Mirrors onResume: it cancels pending calls, unregisters the receivers and dismisses the
     * loading dialog, so none of them outlives the visible screen.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (callpostToPerformLogout != null) callpostToPerformLogout.cancel();
        if (callToSyncDataToTheServer != null) callToSyncDataToTheServer.cancel();
        unregisterTheBroadCast();
        dismissProgressDialog();
    }


    /**
     * Creates the adapter with five fragments whose add order fixes the indices used by the
     * navigation listener, the receivers and onActivityResult, then attaches it to the pager and
     * selects home.
     */
    public void setupViewPager() {

        adapter = new ViewpagerAdapter(getSupportFragmentManager());

        HomeFragment homeFragment = new HomeFragment();
        adapter.addFrag(homeFragment, "Home");

        MeetingsFragment meetingsFragment = new MeetingsFragment();
        adapter.addFrag(meetingsFragment, "Meeting");

        DirectvisitMvp directvisitMvp = new DirectvisitMvp();
        adapter.addFrag(directvisitMvp, "Direct visit");

        BusinessFragment businessFragment = new BusinessFragment();
        adapter.addFrag(businessFragment, "Business");

        ClaimsFragment claimsFragment = new ClaimsFragment();
        adapter.addFrag(claimsFragment, "Claims");

        viewPager.setAdapter(adapter);

        // This runs before onCreate installs the listener, so it only marks the item; the title
        // and icons were set earlier.
        navigation.setSelectedItemId(R.id.navigation_home);
    }
}
