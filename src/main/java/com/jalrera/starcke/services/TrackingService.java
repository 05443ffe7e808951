/*
 * Runs as a foreground service while the user is checked in for the current day. It collects
 * location fixes, reverse-geocodes them and posts each tracking point with battery, signal,
 * network, mock-location and detected-activity data. onStartCommand connects a GoogleApiClient,
 * whose onConnected starts high-accuracy updates. Each better fix then goes through
 * saveLocToServer and ReverseGeocodingTask into postAddressDataToServerForTracking, and the first
 * successful post starts activity recognition, whose broadcasts pause and resume location updates.
 * Points that cannot be posted go to the offline database with a sync adapter request. The service
 * also handles in-app broadcasts for geofences, GPS setting changes and meeting reminders, and
 * boolean flags record which receivers onDestroy must unregister.
 */
package com.jalrera.starcke.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.jalrera.starcke.R;
import com.jalrera.starcke.activities.AlaramShowAct;
import com.jalrera.starcke.basicactivities.NavigationActivity;
import com.jalrera.starcke.database.OfflineDatabase;
import com.jalrera.starcke.model.UserLocDataModel;
import com.jalrera.starcke.phonestate.CustomPhoneStateListener;
import com.jalrera.starcke.retrofitapi.APIService;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.CheckLocationAccuricy;
import com.jalrera.starcke.utils.CommonExceptionHandler;
import com.jalrera.starcke.utils.CommonFunc;
import com.jalrera.starcke.utils.ConstantUtils;
import com.jalrera.starcke.utils.NetworkUtils;
import com.jalrera.starcke.utils.PermissionUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackingService extends Service {

    /**
     * Created only after the first successful post, in initilizeActivityRecognization. It stays
     * null until then, which is why removeActivityUpdates checks it.
     */
    private ActivityRecognitionClient mActivityRecognitionClient;

    /**
     * Assigned in onStartCommand and used by almost every method and receiver below. Anything that
     * runs before the first start command sees null.
     */
    private Context context = null;
    /**
     * Latest geocoding task. saveLocToServer starts a new one only when this one is not running,
     * so at most one lookup is in flight at a time.
     */
    private ReverseGeocodingTask reverseGeocodingTask = null;
    /**
     * Created on each onStartCommand. It receives every point that is taken while offline or that
     * fails to post.
     */
    private  OfflineDatabase offlineDatabase = null;
    private PendingIntent geoFencePendingIntent;
    /**
     * Cached by performSync after a lookup succeeds. While it is null, each sync attempt repeats
     * the account lookup.
     */
    private Account account = null;

    /**
     * Mock flag of the latest accepted fix. It is read when a point is posted, after geocoding
     * finishes, so it reflects the newest accepted fix at that moment.
     */
    private boolean isMockLocEnabled = false;
    /**
     * Last non-final point that was posted. "NA" and 0.0 mean empty, and
     * postAddressDataToServerForTracking resets to those after a final point. activityReceiver
     * resends these values as the final point when tracking pauses.
     */
    private String templastAddress = "NA";
    private double templastlat = 0.0, templastLng = 0.0;
    /**
     * Holds only the most recently scheduled reminder alarm, so stopAlarmManager can cancel only
     * that one.
     */
    private PendingIntent pendingIntentAlaram;
    private CustomPhoneStateListener mPhoneStatelistener = null;
    /**
     * Last fix accepted by isBetterLocation and the baseline for the next comparison.
     * stopLocationUpdates clears it, so a restarted session compares against nothing.
     */
    private Location locationLastBest = null;
    /**
     * JSON text of the latest request built by either post method. It is handed to
     * CommonExceptionHandler as the request body in error reports.
     */
    private String Data = null;

    private GoogleApiClient googleApiClient = null;
    private LocationRequest locationRequest = null;
    private FusedLocationProviderClient mFusedLocationClient = null;
    /**
     * Set after the first successful post so that activity recognition is started once per service
     * run. onDestroy resets it.
     */
    private boolean firstLocRecivedToStartActivityRec = false;

    /**
     * Receives batches from the fused provider. Each location that beats the last accepted one is
     * geocoded and posted.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            // saveLocToServer updates locationLastBest, so a later location in the same batch is
            // compared with the one accepted just before it.
            for (Location location : locationResult.getLocations()) {
                if (CheckLocationAccuricy.isBetterLocation(location, locationLastBest)) {
                    saveLocToServer(location);
                    // This is set after the geocoding task starts, but the post happens later in
                    // onPostExecute, so the post uses this value.
                    isMockLocEnabled = location.isFromMockProvider();
                }
            }
        }
    };

    /**
     * Both are refreshed by batterylevel at the start of each point. They stay "NA" until the
     * first point.
     */
    private String tempBatteryStatus = "NA";
    private String tempBatteryTemp = "NA";
    /**
     * Holds "Yes" or "No" for the mock field of the point being sent.
     */
    public String mockLocationText = "";

    /**
     * Each flag is true while its receiver is registered. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so every unregister call is
     * guarded by its flag.
     */
    private boolean isBroadcastRegistredGeofence = false,
            isGpsStatusChangeBroadcastRegistred = false,
            isNotificationBroadcastRegistred = false,
            isMyProfileBroadcastRegistered = false,
            isAlaramReciverBroadcastRegistered = false,
            isActivityRecognizationBroadcastRegistered = false;

    /**
     * One broadcast both places and clears the fence. A true start flag adds a fence at LAT/LNG,
     * and anything else removes it.
     */
    public BroadcastReceiver geofenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Missing LAT or LNG extras fall back to 0.0, and the fence is still built from them.
            if (intent.getBooleanExtra("IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE", false)) {
                addGeofence(getGeofencingRequest(new LatLng(intent.getDoubleExtra("LAT", 0.0), intent.getDoubleExtra("LNG", 0.0))));
            } else {
                removeGeoFence();
            }
        }
    };

    /**
     * Any GPS-related broadcast triggers a full settings check rather than acting on the intent's
     * content.
     */
    public BroadcastReceiver gpsStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkGpsWhenGpsChangeEventOccured();
        }
    };

    /**
     * Handles a meeting broadcast that carries date, time and message extras, and turns it into a
     * reminder alarm.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("vvvvvvvvv----broadcastReceiverNotification------------");
            performAlaramTimeCalculation(context, intent);
        }
    };

    /**
     * Applies reminder changes from the profile screen: switching reminders on or off, or changing
     * the lead time in minutes.
     */
    public BroadcastReceiver myProfileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getStringExtra("FLAG_ACTION").equals("BROADCAST_FOR_MY_PROFILE_ALARAM_ON_OFF_ACTION")) {
                Boolean isUpdate = intent.getBooleanExtra("BROADCAST_BOOLEAN_VALUE_FOR_MY_PROFILE_REMINDER_OFF_ON", false);
                // The preference is written before the register calls because both of them read
                // the subscription preference. With the order reversed, turning reminders on would
                // register nothing.
                if (isUpdate) {
                    PreferenceUtils.changeTheUserReminderSubscription(context, true);
                    registerNotificationBroadcast();
                    registerAlaramReciver();
                } else {
                    PreferenceUtils.changeTheUserReminderSubscription(context, false);
                    if (isNotificationBroadcastRegistred) {
                        unregisterReceiver(notificationReceiver);
                        isNotificationBroadcastRegistred = false;
                    }
                    if (isAlaramReciverBroadcastRegistered) {
                        unregisterReceiver(alarmReceiver);
                        isAlaramReciverBroadcastRegistered = false;
                    }
                    // Turning reminders off also cancels the pending alarm, but only the latest
                    // one kept in pendingIntentAlaram.
                    stopAlarmManager();
                }
            }

            // Only the stored lead time changes. Alarms that are already scheduled keep their
            // time, and the new value applies from the next meeting broadcast.
            if (intent.getStringExtra("FLAG_ACTION").equals("BROADCAST_FOR_MY_PROFILE_ALARAM_TIME_CHANGE_ACTION")) {
                int value = intent.getIntExtra("BROADCAST_INT_VALUE_SET_REMINDER_IN_SERVICE", 0);
                PreferenceUtils.changeUserMeetReminderValue(context, value);
            }
        }
    };

    /**
     * Fires when a reminder alarm goes off and opens AlaramShowAct with the alarm's message.
     */
    public BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("vvvvvvvvv----broadcastReceiverAlaramReciver------------" + intent.getStringExtra("message"));
            Intent intentNew = new Intent(Intent.ACTION_MAIN);
            intentNew.putExtra("message", intent.getStringExtra("message"));
            intentNew.setClass(context, AlaramShowAct.class);
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
            // context such as this receiver.
            intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentNew);
        }
    };

    /**
     * Driven by activity recognition. A start flag resumes location updates, and anything else
     * sends the cached point as final and pauses updates.
     */
    public BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stored for the next point's UserActivity field, whichever branch runs below.
            tempDetectedActivity = intent.getStringExtra("ACTIVITY_DETECTION_BROADCAST_DETECTED_USER_ACTIVITY_KEY");

            if (intent.getBooleanExtra("ACTIVITY_DETECTION_BROADCAST_IS_START_LOC_REQ_BOOLEAN_KEY", false)) {
                // Reconnects only when no fused client exists, so a repeated start signal does not
                // request updates twice. The connection reaches setRequestTime through
                // onConnected.
                if (mFusedLocationClient == null) {
                    connectToGoogleApiClientAndGetTheAddress();
                }
                System.out.println("ccccccccccccccccccccccc----connect--------");
            } else {
                // A final point is sent only when updates were active and the cache holds
                // coordinates. The cache counts as filled only when both values are above zero,
                // the values it resets to.
                if (mFusedLocationClient != null && templastlat > 0 && templastLng > 0) {
                    postAddressDataToServerForTracking(templastlat, templastLng, templastAddress, true);
                }
                System.out.println("ccccccccccccccccccccccc---disconnect---------");
                // This also disconnects the API client and nulls mFusedLocationClient, which lets
                // the next start signal reconnect.
                stopLocationUpdates();
            }
        }
    };

    /**
     * Null until createGeoFence runs for the first time. addGeofence and removeGeoFence use that
     * null to tell whether a fence may exist.
     */
    private GeofencingClient geofencingClient = null;
    /**
     * Fixed request code so that every geofence PendingIntent built here matches the others.
     */
    private final int GEOFENCE_REQ_CODE = 0;
    /**
     * Sent as UserActivity until the first activity broadcast replaces it.
     */
    private String tempDetectedActivity = "Still";

    /**
     * Keeps at most one fence registered by this service. Once a client exists, the fences tied to
     * the PendingIntent are removed before the new one is added.
     */
    private void addGeofence(final GeofencingRequest request) {
        if (geofencingClient != null) {
            // If removal fails, the error is shown as a toast and the new fence is not added.
            geofencingClient.removeGeofences(createGeofencePendingIntent()).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    createGeoFence(request);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            createGeoFence(request);
        }
    }

    /**
     * Checks whether the device's location settings satisfy a request, warns the user through
     * notifications, and reports GPS On or Off to the server.
     */
    private void checkGpsWhenGpsChangeEventOccured() {
        // Clears any existing GPS warning first, so a fixed problem leaves no stale notification.
        // A problem that persists raises the warning again below.
        closeWarnningNotification();
        // A default request, used only to ask the settings client whether location is usable.
        LocationRequest locationRequest = new LocationRequest();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        SettingsClient client = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the settings are not satisfied, which
                    // moves control to the catch block.
                    LocationSettingsResponse response = task.getResult(ApiException.class);

                    // A missing permission raises its own notification, but GPS is still reported
                    // as On because the settings check passed.
                    if (!PermissionUtils.checkLoactionPermission(context)) {
                        CommonFunc.showTheServiceClassErrorNotification(
                                "Location permission not granted!",
                                "Please grant LOCATION permission.",
                                "NOTIFICATION_TYPE_GRANT_PERMISSION",
                                context,
                                false, true
                        );
                    }

                    postToUpdateTheGPSStatusToTheServer(true);
                } catch (ApiException e) {
                    // Only the two status codes below report Off. Any other code returns without
                    // telling the server anything.
                    switch (e.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED: {

                            try {
                                CommonFunc.showTheServiceClassErrorNotification(
                                        "GPS not enabled!",
                                        "Please enable your device GPS and keep gps mode accuracy high",
                                        "NOTIFICATION_TYPE_ON_GPS",
                                        context,
                                        false, true
                                );
                            } catch (ClassCastException ee) {
                                // Fallback text shown if the first notification attempt throws
                                // ClassCastException.
                                CommonFunc.showTheServiceClassErrorNotification(
                                        "GPS not working!",
                                        "Please enable your device GPS and keep gps mode accuracy high. Error code 88.",
                                        "NOTIFICATION_TYPE_ON_GPS",
                                        context,
                                        false, true
                                );
                            }

                            break;
                        }

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE: {

                            CommonFunc.showTheServiceClassErrorNotification(
                                    "GPS not working!",
                                    "GPS is not working properly in your device.. please refresh your mobile",
                                    "NOTIFICATION_TYPE_ON_GPS",
                                    context,
                                    false, true
                            );
                            break;
                        }

                        default:
                            return;
                    }
                    // Reached only after one of the two handled cases has broken out of the
                    // switch.
                    postToUpdateTheGPSStatusToTheServer(false);
                }
            }
        });
    }

    /**
     * Cancels only the GPS warning id. Any failure is printed and ignored so that callers such as
     * onDestroy carry on.
     */
    private void closeWarnningNotification() {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(ConstantUtils.NOTIFICATION_TYPE_ON_GPS_ID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call builds a new client and replaces the field. Location requests start only once the
     * connection reaches onConnected.
     */
    private void connectGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Connection success is the trigger that configures and starts location
                        // updates.
                        setRequestTime();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        CommonFunc.showTheServiceClassErrorNotification(
                                "Google api client not updated!",
                                "Please update Google Api Client.",
                                "NOTIFICATION_TYPE_NOTHING",
                                context,
                                true, false
                        );
                        // Nulling the client makes stopLocationUpdates skip the disconnect for a
                        // client that never connected.
                        googleApiClient = null;
                    }
                })
                .build();
        googleApiClient.connect();
    }

    /**
     * Entry point used by onStartCommand and activityReceiver, both of which start tracking by
     * connecting.
     */
    private void connectToGoogleApiClientAndGetTheAddress() {
        connectGoogleApiClient();
    }

    /**
     * Builds a new GeofencingClient for every add and stores it, so later removals go through this
     * latest client. Success needs no action, and failure shows a toast.
     */
    private void createGeoFence(GeofencingRequest request) {
        geofencingClient = new GeofencingClient(context);
        // The same PendingIntent is used here and in removeGeofences, so a later addGeofence can
        // clear this registration.
        geofencingClient.addGeofences(request, createGeofencePendingIntent()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(context, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A fixed request code and the same intent make every call match the same PendingIntent, which
     * removeGeofences in addGeofence relies on. From Android 12 (S) a PendingIntent must declare
     * its mutability; it is FLAG_MUTABLE so the location service can fill in the event.
     */
    private PendingIntent createGeofencePendingIntent() {

        if (geoFencePendingIntent != null)
            return geoFencePendingIntent;

        Intent intent = new Intent(this, GeofenceTrasitionService.class);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return PendingIntent.getService(this,
                    GEOFENCE_REQ_CODE,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getService(this,
                    GEOFENCE_REQ_CODE,
                    intent,
                    PendingIntent.FLAG_MUTABLE);
        }

    }

    /**
     * Wraps the single fence from toGeoFenceCoordinates into a request.
     */
    private GeofencingRequest getGeofencingRequest(LatLng latLng) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, a device that is already inside the circle gets an enter
        // event as soon as the fence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(toGeoFenceCoordinates(latLng));
        return builder.build();
    }

    /**
     * Called once after the first successful post. The client is created before requesting updates
     * because requestActivityUpdatesButtonHandler uses it directly.
     */
    private void initilizeActivityRecognization() {
        mActivityRecognitionClient = new ActivityRecognitionClient(context);
        requestActivityUpdatesButtonHandler();
    }

    /**
     * The same intent and request code 0 on every call make the request and removeActivityUpdates
     * match one PendingIntent. From Android 12 it is mutable so the system can add the detection
     * results.
     */
    private PendingIntent getActivityDetectionPendingIntent() {

        Intent intent = new Intent(this, DetectedActivitiesIntentService.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        }
    }

    /**
     * Requests an immediate sync of the app's provider for the account named Starcke. The bundle
     * tells the adapter why the sync is needed.
     */
    private void performSync(boolean forBelowLollipop) {

        if (account == null) {
            try {
                account = getAccountToSync(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (account != null) {

            // No new sync is requested while one is already active for this account and authority.
            if (!ContentResolver.isSyncActive(account, "com.jalrera.starcke.provider")) {
                Bundle settingsBundle = new Bundle();
                // MANUAL together with EXPEDITED asks the system to run the sync now instead of
                // waiting for its own schedule.
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                // true comes from onTaskRemoved on versions below Android 6, and false comes from
                // storing an offline point.
                settingsBundle.putString("SYNC_ADAPTER_PURPOSE_KEY", forBelowLollipop ? "SYNC_ADAPTER_FLAG_FOR_BELOW_LOLOIPO" : "SYNC_ADAPTER_FLAG_FOR_OFFLINE_DATA_SYNC");
                ContentResolver.requestSync(account,
                        "com.jalrera.starcke.provider", settingsBundle);
            }

        }
    }

    /**
     * Sends one tracking point. If the user is checked in and offline, it is stored in the offline
     * database and a sync is requested. If online, it is posted, and any failure stores it offline
     * as well. If not checked in, it only goes to the temporary preference cache. Callers pass
     * isFinalPoint true for a final point, which clears the cached last position afterwards.
     */
    private void postAddressDataToServerForTracking(double latitude, double longitude, String address, boolean isFinalPoint) {

        // Refreshes the battery fields first so that every branch below sends current values.
        batterylevel(context);
        mockLocationText = "";
        mockLocationText = isMockLocEnabled ? "Yes" : "No";

        // Checked-in users get real tracking points; all others only update the temporary cache in
        // the else branch.
        if (PreferenceUtils.getIsUserCheckedInManually(context, false, null, null, null, null)) {
            // Offline points are stored with raw String.valueOf coordinates and a millisecond
            // timestamp, and the sync adapter is asked to upload them.
            if (!NetworkUtils.isConnected(context)) {
                UserLocDataModel model = new UserLocDataModel(
                        PreferenceUtils.getUserIdFromThePreference(context),
                        String.valueOf(longitude),
                        String.valueOf(latitude),
                        tempBatteryStatus,
                        PreferenceUtils.getlatestSignalStatus(context),
                        address,
                        "NA",
                        "NA",
                        "NA",
                        mockLocationText,
                        tempDetectedActivity,
                        tempBatteryTemp,
                        NetworkUtils.getNetworkConnectionType(context),
                        String.valueOf(new GregorianCalendar().getTimeInMillis())
                );

                offlineDatabase.addUserLocToDbWhenUserisOffline(model);

                try {
                    performSync(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Ends the service once the point is stored. Tracking resumes only when a start
                // command arrives again.
                stopSelf();

                System.out.println("iiiiiiiiiiii-------Track offline---------");
            } else {

                APIService apiService = ApiUtils.getAPIService("https://api.tracking.example/app/api/user/PostUserGetCordinates/");

                // Data mirrors the request fields as JSON only for error reports, using the same
                // formatting and escaping as the actual call.
                Data = String.format("{\"UserId\":\"%s\",\"Longitude\":\"%s\",\"Latitude\":\"%s\",\"BatteryStrength\":\"%s\",\"MobileNetwork\":\"%s\",\"Location\":\"%s\",\"MeetingID\":\"%s\",\"StartPoint\":\"%s\",\"EndPoint\":\"%s\",\"MockLocation\":\"%s\",\"UserActivity\":\"%s\",\"BatteryTemp\":\"%s\",\"NetworkType\":\"%s\"}",
                        PreferenceUtils.getUserIdFromThePreference(context),
                        new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(longitude),
                        new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(latitude),
                        tempBatteryStatus,
                        PreferenceUtils.getlatestSignalStatus(context),
                        address.replace("\\", "\\\\").replace("\"", "\\\""),
                        "NA",
                        "NA",
                        "NA",
                        mockLocationText,
                        tempDetectedActivity,
                        tempBatteryTemp,
                        NetworkUtils.getNetworkConnectionType(context));

                apiService.postUserCoordinatesToServerInService
                        (
                                PreferenceUtils.getUserIdFromThePreference(context),
                                new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(longitude),
                                new DecimalFormat("#0.000000", DecimalFormatSymbols.getInstance(Locale.US)).format(latitude),
                                tempBatteryStatus,
                                PreferenceUtils.getlatestSignalStatus(context),
                                address.replace("\\", "\\\\").replace("\"", "\\\""),
                                "NA",
                                "NA",
                                "NA",
                                mockLocationText,
                                tempDetectedActivity,
                                tempBatteryTemp,
                                NetworkUtils.getNetworkConnectionType(context)
                        ).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject object = new JSONObject(response.body().string());
                                // Only Success equal to 1 counts as stored. Any other value is
                                // treated like a failure and the point is kept offline.
                                if (object.getInt("Success") == 1) {
                                    System.out.println("iiiiiiiiiiii-------Track success---------");
                                    // The first accepted point registers the activity receiver
                                    // before recognition starts, so no detection broadcast arrives
                                    // while no receiver is registered.
                                    if (!firstLocRecivedToStartActivityRec) {
                                        registerActivityBroadcastReciver();
                                        initilizeActivityRecognization();
                                        firstLocRecivedToStartActivityRec = true;
                                    }
                                    // This return skips the stopSelf below, so a successful post
                                    // is the only outcome that keeps the service running.
                                    return;
                                } else {
                                    // On a server rejection, the server's Msg is shown, the point
                                    // is stored offline, the error is reported, and the service
                                    // stops.
                                    Toast.makeText(context, object.getString("Msg"), Toast.LENGTH_SHORT).show();
                                    offlineDatabase.addUserLocToDbWhenUserisOffline(new UserLocDataModel(
                                            PreferenceUtils.getUserIdFromThePreference(context),
                                            String.valueOf(longitude),
                                            String.valueOf(latitude),
                                            tempBatteryStatus,
                                            PreferenceUtils.getlatestSignalStatus(context),
                                            address.replace("\\", "\\\\").replace("\"", "\\\""),
                                            "NA",
                                            "NA",
                                            "NA",
                                            mockLocationText,
                                            tempDetectedActivity,
                                            tempBatteryTemp,
                                            NetworkUtils.getNetworkConnectionType(context),
                                            String.valueOf(new GregorianCalendar().getTimeInMillis())
                                    ));

                                    new CommonExceptionHandler(
                                            context,
                                            PreferenceUtils.getUserIdFromThePreference(context),
                                            "PostUserGetCordinates/",
                                            object.getString("Msg"),
                                            Data
                                    ).saveExceptionToServer();

                                    stopSelf();
                                    return;
                                }
                            } catch (JSONException | IOException e) {
                                // A body that cannot be read or parsed is handled like a
                                // rejection, except that execution falls through to the stopSelf
                                // after the if block.
                                Toast.makeText(context, "Tracker error code 37", Toast.LENGTH_SHORT).show();
                                offlineDatabase.addUserLocToDbWhenUserisOffline(new UserLocDataModel(
                                        PreferenceUtils.getUserIdFromThePreference(context),
                                        String.valueOf(longitude),
                                        String.valueOf(latitude),
                                        tempBatteryStatus,
                                        PreferenceUtils.getlatestSignalStatus(context),
                                        address.replace("\\", "\\\\").replace("\"", "\\\""),
                                        "NA",
                                        "NA",
                                        "NA",
                                        mockLocationText,
                                        tempDetectedActivity,
                                        tempBatteryTemp,
                                        NetworkUtils.getNetworkConnectionType(context),
                                        String.valueOf(new GregorianCalendar().getTimeInMillis())
                                ));

                                new CommonExceptionHandler(
                                        context,
                                        PreferenceUtils.getUserIdFromThePreference(context),
                                        "PostUserGetCordinates/",
                                        e.getMessage(),
                                        Data
                                ).saveExceptionToServer();
                            }
                        } else {
                            // A non-2xx HTTP status also stores the point offline and reports the
                            // failure before stopping.
                            Toast.makeText(context, "Tracker error code 36", Toast.LENGTH_SHORT).show();
                            offlineDatabase.addUserLocToDbWhenUserisOffline(new UserLocDataModel(
                                    PreferenceUtils.getUserIdFromThePreference(context),
                                    String.valueOf(longitude),
                                    String.valueOf(latitude),
                                    tempBatteryStatus,
                                    PreferenceUtils.getlatestSignalStatus(context),
                                    address.replace("\\", "\\\\").replace("\"", "\\\""),
                                    "NA",
                                    "NA",
                                    "NA",
                                    mockLocationText,
                                    tempDetectedActivity,
                                    tempBatteryTemp,
                                    NetworkUtils.getNetworkConnectionType(context),
                                    String.valueOf(new GregorianCalendar().getTimeInMillis())
                            ));

                            new CommonExceptionHandler(
                                    context,
                                    PreferenceUtils.getUserIdFromThePreference(context),
                                    "PostUserGetCordinates/",
                                    "Response is unsucessfull",
                                    Data
                            ).saveExceptionToServer();
                        }

                        // Reached after a parse failure or an unsuccessful HTTP status. Successful
                        // and rejected responses return earlier.
                        stopSelf();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        // A network failure stores the point offline, reports the error and stops
                        // the service. No sync is requested from this callback.
                        offlineDatabase.addUserLocToDbWhenUserisOffline(new UserLocDataModel(
                                PreferenceUtils.getUserIdFromThePreference(context),
                                String.valueOf(longitude),
                                String.valueOf(latitude),
                                tempBatteryStatus,
                                PreferenceUtils.getlatestSignalStatus(context),
                                address.replace("\\", "\\\\").replace("\"", "\\\""),
                                "NA",
                                "NA",
                                "NA",
                                mockLocationText,
                                tempDetectedActivity,
                                tempBatteryTemp,
                                NetworkUtils.getNetworkConnectionType(context),
                                String.valueOf(new GregorianCalendar().getTimeInMillis())
                        ));

                        new CommonExceptionHandler(
                                context,
                                PreferenceUtils.getUserIdFromThePreference(context),
                                "PostUserGetCordinates/",
                                t.getMessage(),
                                Data
                        ).saveExceptionToServer();

                        stopSelf();
                    }
                });
            }
        } else {    // This is the else part of if checkin..
            System.out.println("uuuuuuuuu------------------StopSelf--2--------------");
            // Without a check-in, the point is only written to the temporary preference cache and
            // nothing is posted.
            PreferenceUtils.addTempLocCachePreference(context,
                    PreferenceUtils.getUserIdFromThePreference(context),
                    String.valueOf(longitude),
                    String.valueOf(latitude),
                    tempBatteryStatus,
                    PreferenceUtils.getlatestSignalStatus(context),
                    address,
                    "NA",
                    "NA",
                    "NA",
                    mockLocationText, tempDetectedActivity,
                    tempBatteryTemp,
                    NetworkUtils.getNetworkConnectionType(context)

            );
        }


        // Checked again after the branches, so a user who is not checked in always ends the
        // service here.
        if (!PreferenceUtils.getIsUserCheckedInManually(context, false, null, null, null, null)) {   //This is the stop self point of tracking service
            System.out.println("uuuuuuuuu------------------StopSelf----------------");
            stopSelf();
        }

        // Non-final points refresh the cache that activityReceiver may send later. A final point
        // empties the cache, so the same point is not sent as final twice.
        if (!isFinalPoint) {
            templastAddress = address;
            templastlat = latitude;
            templastLng = longitude;
        } else {
            templastAddress = "NA";
            templastlat = 0.0;
            templastLng = 0.0;
        }

    }

    /**
     * Reports the GPS state as "On" or "Off". Failures show a numbered toast and are sent to
     * CommonExceptionHandler, and nothing is retried.
     */
    private void postToUpdateTheGPSStatusToTheServer(final boolean isOn) {

        APIService apiService = ApiUtils.getAPIService("https://api.tracking.example/app/api/user/PostUpdateGPSStatus/");
        String mode = isOn ? "On" : "Off";

        Data = String.format("{\"UserId\":\"%s\",\"GPS\":\"%s\"}",
                PreferenceUtils.getUserIdFromThePreference(context),
                mode
        );
        apiService.postToUpdateTheGPSChangeStatus(
                PreferenceUtils.getUserIdFromThePreference(context),
                mode
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject object = new JSONObject(response.body().string());
                        // A readable body whose Success is not 1 shows code 62. A parse error
                        // shows 61, and a non-2xx status shows 60.
                        if (object.getInt("Success") != 1) {
                            Toast.makeText(context, context.getString(R.string.justErrorCode) + " 62", Toast.LENGTH_SHORT).show();
                            new CommonExceptionHandler(
                                    context,
                                    PreferenceUtils.getUserIdFromThePreference(context),
                                    "PostUpdateGPSStatus/",
                                    object.getString("Msg"),
                                    Data
                            ).saveExceptionToServer();
                        }
                    } catch (JSONException | IOException e) {
                        Toast.makeText(context, context.getString(R.string.justErrorCode) + " 61", Toast.LENGTH_SHORT).show();
                        new CommonExceptionHandler(
                                context,
                                PreferenceUtils.getUserIdFromThePreference(context),
                                "PostUpdateGPSStatus/",
                                e.getMessage(),
                                Data
                        ).saveExceptionToServer();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.justErrorCode) + " 60", Toast.LENGTH_SHORT).show();
                    new CommonExceptionHandler(
                            context,
                            PreferenceUtils.getUserIdFromThePreference(context),
                            "PostUpdateGPSStatus/",
                            "Response is unsuccessfull",
                            Data
                    ).saveExceptionToServer();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only reported and shows no toast.
                new CommonExceptionHandler(
                        context,
                        PreferenceUtils.getUserIdFromThePreference(context),
                        "PostUpdateGPSStatus/",
                        t.getMessage(),
                        Data
                ).saveExceptionToServer();
            }
        });
    }

    /**
     * Builds one circular fence of ConstantUtils.GEOFENCE_RADIUS around the point, never expiring,
     * that fires on both enter and exit.
     */
    private ArrayList<Geofence> toGeoFenceCoordinates(LatLng latLng) {

        ArrayList<Geofence> list = new ArrayList<Geofence>();
        list.add(new Geofence.Builder()
                .setRequestId("GEOFENCE_ID")
                .setCircularRegion(
                        latLng.latitude,
                        latLng.longitude,
                        ConstantUtils.GEOFENCE_RADIUS
                )

                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT)
                .build());

        return list;
    }

    /**
     * Combines the date and time extras and parses them as "dd/MM/yy h:mm:ss a". The alarm is set
     * the stored number of reminder minutes earlier.
     */
    private void performAlaramTimeCalculation(Context context, Intent intent) {
        String date = intent.getStringExtra("date") + " " + intent.getStringExtra("time");

        // The pattern has no explicit locale, so the AM/PM marker is parsed in the device's
        // default locale.
        SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MM/yy h:mm:ss a");
        try {
            // minutes × 60 × 1000 gives milliseconds. For example, a meeting at 2:30:00 PM with a
            // 15-minute reminder gives 900000 ms less, an alarm at 2:15:00 PM.
            long alarmTimeInMillis = formatter1.parse(date).getTime() - (PreferenceUtils.getMeetingReminderMin(this.context) * 60 * 1000);
            System.out.println("vvvvvvvvv----getMeetingReminderMin------------" + PreferenceUtils.getMeetingReminderMin(this.context));
            System.out.println("vvvvvvvvv----performAlaramTimeCalculation------------" + alarmTimeInMillis);
            setTheAlaram(alarmTimeInMillis, intent.getStringExtra("message"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the fence by its fixed id. If no client was ever created, no fence was added and
     * nothing is done.
     */
    private void removeGeoFence() {
        ArrayList<String> listId = new ArrayList<String>();
        listId.add("GEOFENCE_ID");

        if (geofencingClient != null) {
            geofencingClient.removeGeofences(listId).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(context, "" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Registered as not exported, so only broadcasts sent from inside the app reach it. The flag
     * lets onDestroy unregister it.
     */
    private void registerActivityBroadcastReciver() {
        IntentFilter intentFilter = new IntentFilter("ACTIVITY_DETECTION_BROADCAST_RECIVER_ACTION_NAME");
        ContextCompat.registerReceiver(this, activityReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isActivityRecognizationBroadcastRegistered = true;
    }

    /**
     * Registers only while the user is subscribed to reminders, according to the stored
     * preference. Otherwise the flag stays false.
     */
    private void registerAlaramReciver() {
        boolean isSubscribedReminder = PreferenceUtils.isUserSubScribedToReminder(this);
        if (isSubscribedReminder) {
            IntentFilter intentFilter = new IntentFilter("BROADCAST_FROM_ALARAM_ACTION");
            ContextCompat.registerReceiver(this, alarmReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            isAlaramReciverBroadcastRegistered = true;
        }
    }

    /**
     * Non-exported receiver for the in-app geofence start and stop broadcast.
     */
    private void registerGeofenceBroadCastStuff() {
        IntentFilter intentFilter = new IntentFilter("GEO_FENCE_BROADCAST_ACTION");
        ContextCompat.registerReceiver(this, geofenceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isBroadcastRegistredGeofence = true;
    }

    /**
     * Listens for two actions, the in-app one and ConstantUtils.GPS_BROADCAST_ACTION_NAME, and
     * both lead to the same settings check.
     */
    private void registerGpsBroadcast() {
        IntentFilter intentFilter = new IntentFilter("GPS_BROADCAST_PASSING_TO_SERVICE_CLASS_ACTION_NAME");
        intentFilter.addAction(ConstantUtils.GPS_BROADCAST_ACTION_NAME);
        ContextCompat.registerReceiver(this, gpsStatusReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isGpsStatusChangeBroadcastRegistred = true;
    }

    /**
     * Registered for every checked-in run, so reminder settings can be changed even while
     * reminders are off.
     */
    private void registerMyProfileBroadcast() {
        IntentFilter intentFilter = new IntentFilter("BROADCAST_FROM_MY_PROFILE");
        ContextCompat.registerReceiver(this, myProfileReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        isMyProfileBroadcastRegistered = true;
    }

    /**
     * Registers only while the user is subscribed to reminders, so meeting broadcasts are ignored
     * otherwise.
     */
    private void registerNotificationBroadcast() {

        boolean isSubscribedReminder = PreferenceUtils.isUserSubScribedToReminder(this);
        if (isSubscribedReminder) {
            IntentFilter intentFilter = new IntentFilter("BROADCAST_FROM_NOTIFICATION_TO_TRACK_SERVICE");
            ContextCompat.registerReceiver(this, notificationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            isNotificationBroadcastRegistred = true;
        }
    }

    /**
     * Schedules a one-shot alarm that broadcasts BROADCAST_FROM_ALARAM_ACTION with the message.
     * alarmReceiver picks it up and opens the alarm screen.
     */
    private void setTheAlaram(long timeInMilli, String message) {

        Intent intent = new Intent("BROADCAST_FROM_ALARAM_ACTION");
        intent.putExtra("message", message);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // A random request code per alarm keeps PendingIntents for different meetings
            // separate, so a new alarm does not replace an earlier one.
            pendingIntentAlaram = PendingIntent.getBroadcast(context, CommonFunc.generateRamdomNoForAlaram(), intent, 0);
        } else {
            pendingIntentAlaram = PendingIntent.getBroadcast(context, CommonFunc.generateRamdomNoForAlaram(), intent, PendingIntent.FLAG_IMMUTABLE);
        }

        // RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep.
        AlarmManager alaramManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alaramManager != null)
            alaramManager.set(AlarmManager.RTC_WAKEUP, timeInMilli, pendingIntentAlaram);
    }

    /**
     * Promotes the service to the foreground with a persistent "You are on Duty" notification.
     */
    private void showTheForegroundNotification() {

        // The channel is created before the builder uses its id. On Android 8 and above, a
        // notification on a missing channel is not shown.
        CommonFunc.CreateTrackingNotificationChannel(context);

        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo);


        int flag = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        } else {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }

        Intent intent = new Intent(this, NavigationActivity.class);

        PendingIntent.getActivity(this, 0, intent, flag);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_ID_OF_TRACKING_NOTIFICATION");
        builder.setSmallIcon(R.drawable.app_ticker_icon).setContentTitle(getString(R.string.app_name)).setLargeIcon(icon).setTicker("Duty started")
                .setContentText("You are on Duty")
                .setContentIntent(null)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // After startForeground, this notification stays until stopForeground in onDestroy removes
        // it.
        startForeground(ConstantUtils.IDENTIFIERS_FOR_TRACK_NOTIFICATION, builder.build());

    }

    /**
     * Stores the fused client, whose null or non-null state tells activityReceiver and
     * stopLocationUpdates whether updates are active.
     */
    private void startLocationReq() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        // A null looper delivers callbacks on the calling thread's looper.
        mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */);
    }

    /**
     * Runs from onConnected. It needs no earlier state because it builds a new request each time.
     */
    private void setRequestTime() {

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000); // 10 seconds, in milliseconds
        locationRequest.setFastestInterval(10000); // 10 seconds, in milliseconds
        // Fixes less than 10 metres from the previous delivered fix are not delivered, so a still
        // device sends few points even at a 10-second interval.
        locationRequest.setSmallestDisplacement(10);
        startLocationReq();

    }

    /**
     * Asks for activity detections every 10000 ms, delivered to DetectedActivitiesIntentService
     * through the matching PendingIntent. Success and failure need no action.
     */
    public void requestActivityUpdatesButtonHandler() {
        Task<Void> task = mActivityRecognitionClient.requestActivityUpdates(
                10000, //Execute the activity detection interval after every 10 sec
                getActivityDetectionPendingIntent()
        );
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    /**
     * Stops detections using an equal PendingIntent. It does nothing if recognition never started.
     */
    public void removeActivityUpdates() {
        if (mActivityRecognitionClient != null) {
            Task<Void> task = mActivityRecognitionClient.removeActivityUpdates(
                    getActivityDetectionPendingIntent());
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void result) {
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        }
    }

    /**
     * Resets the stored signal level to "NA" before listening, so a level from an earlier run is
     * not reported as current.
     */
    private void startSignalChangeReq(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("signal_level_pref", MODE_PRIVATE).edit();
        editor.putString("signal_level_key", "NA");
        editor.apply();
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // One listener per service: a repeated start listens with it again, and onDestroy ends it.
        if (mPhoneStatelistener == null) mPhoneStatelistener = new CustomPhoneStateListener(context);
        telephonyManager.listen(mPhoneStatelistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Unregisters each receiver whose flag is set and clears the flag, so a second call does
     * nothing.
     */
    private void unRegisterAllBroadcastRecivers() {
        if (isBroadcastRegistredGeofence) {
            unregisterReceiver(geofenceReceiver);
            isBroadcastRegistredGeofence = false;
        }
        if (isGpsStatusChangeBroadcastRegistred) {
            unregisterReceiver(gpsStatusReceiver);
            isGpsStatusChangeBroadcastRegistred = false;
        }
        if (isNotificationBroadcastRegistred) {
            unregisterReceiver(notificationReceiver);
            isNotificationBroadcastRegistred = false;
        }
        if (isMyProfileBroadcastRegistered) {
            unregisterReceiver(myProfileReceiver);
            isMyProfileBroadcastRegistered = false;
        }
        if (isAlaramReciverBroadcastRegistered) {
            unregisterReceiver(alarmReceiver);
            isAlaramReciverBroadcastRegistered = false;
        }
        if (isActivityRecognizationBroadcastRegistered) {
            unregisterReceiver(activityReceiver);
            isActivityRecognizationBroadcastRegistered = false;
        }

    }

    /**
     * Starts reverse geocoding when no lookup is running and drops the fix otherwise. Either way,
     * the fix becomes the new baseline for isBetterLocation.
     */
    private void saveLocToServer(Location location) {
        if (reverseGeocodingTask == null) {
            reverseGeocodingTask = new ReverseGeocodingTask();
            reverseGeocodingTask.execute(new LatLng(location.getLatitude(), location.getLongitude()));
        } else if (reverseGeocodingTask.getStatus() != AsyncTask.Status.RUNNING) {
            reverseGeocodingTask = new ReverseGeocodingTask();
            reverseGeocodingTask.execute(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        locationLastBest = location;
    }

    /**
     * Reverse-geocodes one LatLng off the main thread, then posts it as a normal (isFinalPoint
     * false) tracking point.
     */
    public class ReverseGeocodingTask extends AsyncTask {

        /**
         * Written in doInBackground and read in onPostExecute, so each post uses its own task's
         * coordinates.
         */
        public double latitude, longitude;

        /**
         * Private constructor; only TrackingService creates these tasks.
         */
        private ReverseGeocodingTask() {
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final Object doInBackground(Object[] param) {
            // Expects exactly one LatLng as the first execute argument.
            LatLng latLng = (LatLng) param[0];
            Geocoder geocoder = new Geocoder(context);
            List<Address> addresses = null;

            latitude = latLng.latitude;
            longitude = latLng.longitude;

            // An IOException leaves addresses null, which makes the address fall back to "NA".
            try {
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException e) {
            }

            String address = "NA";

            if (addresses != null && addresses.size() != 0) {
                Address addressObj = addresses.get(0);

                ArrayList<String> addressArrayList = new ArrayList<>();

                // getMaxAddressLineIndex returns -1 when there are no lines, so the loop does not
                // run and the joined result is empty. For example, two lines with indexes 0 and 1
                // give two joined lines.
                for (int i = 0; i <= addressObj.getMaxAddressLineIndex(); i++) {
                    addressArrayList.add(addressObj.getAddressLine(i));
                }
                address = TextUtils.join(System.getProperty("line.separator"), addressArrayList);
            }

            return address;
        }

        @Override
        public final void onPostExecute(Object o) {
            // Runs on the main thread, where the service's shared fields are also written.
            String address = (String) o;
            postAddressDataToServerForTracking(latitude, longitude, address, false);
        }
    }

    /**
     * Cancels only pendingIntentAlaram, the latest alarm, and does nothing if no alarm was set in
     * this run.
     */
    public void stopAlarmManager() {
        AlarmManager alaramManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (pendingIntentAlaram != null && alaramManager != null)
            alaramManager.cancel(pendingIntentAlaram);
    }

    /**
     * Stops fused updates, disconnects and discards the API client, and clears the baseline. Every
     * step checks for null, so repeated calls are harmless.
     */
    public final void stopLocationUpdates() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
            mFusedLocationClient = null;
        }
        if (googleApiClient != null) {
            if (googleApiClient.isConnected() || googleApiClient.isConnecting()) {
                googleApiClient.disconnect();
            }
            googleApiClient = null;
        }
        // Clearing the baseline means the first fix after tracking resumes is not compared with
        // one from before the pause.
        locationLastBest = null;
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED intent without registering a real receiver and
     * derives the battery percent and temperature.
     */
    public void batterylevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The percent is level divided by scale, times 100, truncated. For example, level 45 and
        // scale 100 give 45, stored as "45%".
        int batteryPercent = (int) (((float) level / (float) scale) * 100);
        tempBatteryStatus = batteryPercent==0 ? "0%" : batteryPercent+"%";

        int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division truncates. For
        // example, 312 becomes "31".
        tempBatteryTemp = String.valueOf(temperature / 10);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // context and the database are set up here rather than in onCreate, so every start command
        // re-creates the database helper.
        context = this;
        offlineDatabase = new OfflineDatabase(context);

        // START_STICKY restarts can deliver a null intent, which skips the check-in update and
        // relies on the stored check-in state.
        if (intent != null){
            if (intent.getStringExtra("ATTENDENCE_ID") != null){
                // An attendance id in the start intent records the check-in before the check below
                // reads it.
                PreferenceUtils.setUserHasCheckedIn(context, intent.getStringExtra("ATTENDENCE_ID"));
            }
        }

        // Tracking starts only for a check-in that is recorded for today. Otherwise the service
        // stops at once.
        if (PreferenceUtils.getIsUserCheckedInManually(context, false, null, null, null, null)
        && PreferenceUtils.isCheckInDataMatchTodayDate(this, null, false, null, null, null, null)) {
            // Signal listening and the foreground notification come first, then the location
            // connection and the broadcast receivers that control geofences, GPS checks and
            // reminders.
            startSignalChangeReq(this);
            showTheForegroundNotification();
            connectToGoogleApiClientAndGetTheAddress();
            registerGeofenceBroadCastStuff();
            registerGpsBroadcast();
            registerNotificationBroadcast();
            registerMyProfileBroadcast();
            registerAlaramReciver();
        } else {
            stopSelf();
        }
        // START_STICKY asks the system to restart the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        super.onTaskRemoved(intent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                performSync(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        unRegisterAllBroadcastRecivers();
        closeWarnningNotification();
        stopAlarmManager();
        try {
            // Wrapped in a try block so that a failure here still lets the remaining cleanup run.
            removeActivityUpdates();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // true removes the duty notification together with the foreground state.
        stopForeground(true);
        // Reset so that the next run starts activity recognition again after its first successful
        // post.
        firstLocRecivedToStartActivityRec = false;
        // LISTEN_NONE stops the signal callbacks that startSignalChangeReq set up.
        if (mPhoneStatelistener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStatelistener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Returns the first account of the app's type that is named Starcke, or null when none exists.
     */
    public static Account getAccountToSync(Context context) {

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        for (Account account : accountManager.getAccountsByType("com.jalrera.starcke")) {
            if (account.name.equals("Starcke")) {
                // Finding the account also enables automatic sync for the provider on it, so each
                // lookup has this side effect.
                ContentResolver.setSyncAutomatically(account, "com.jalrera.starcke.provider", true);
                return account;
            }
        }
        return null;
    }

}
