/*
 * Static helpers used across the app, with no instances. The only shared state is lastDialog,
 * which links commonDialog to closeUpdateDialogConfig. Date helpers all read and write dd/MM/yyyy
 * in the device's default time zone and make a new SimpleDateFormat on each call. Service checks
 * scan the system's running services by class name, and sync requests go through one account that
 * getAccountToSync creates the first time it is needed.
 */
package com.jalrera.starcke.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalrera.starcke.R;
import com.jalrera.starcke.services.TaskWorker;
import com.jalrera.starcke.services.TrackingService;
import com.jalrera.starcke.services.apipostservices.DirectVisitSaveService;
import com.jalrera.starcke.services.apipostservices.DownloadDataService;
import com.jalrera.starcke.services.apipostservices.PostCheckInServices;
import com.jalrera.starcke.services.apipostservices.PostCheckOutServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Shared helpers: dialogs, dates, device facts, service and sync control.
 * Dates are "dd/MM/yyyy" text, the same form the date pickers write.
 */
public class CommonFunc {

    /**
     * Each helper builds its own SimpleDateFormat from this pattern, as that class is not
     * thread-safe and must not be shared.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    /**
     * The local database file that resetTheAppData deletes and sendEmailToDeveloper attaches.
     */
    private static final String DATABASE_NAME = "starckedb.db";

    /** The dialog last shown by commonDialog; closeUpdateDialogConfig closes it. */
    private static AlertDialog lastDialog;

    // ---------------- dialogs and screens ----------------

    /**
     * Shows an alert with the title and message. With isInternetError it also offers the network
     * settings. Nothing is shown for an activity that is finishing.
     */
    public static void commonDialog(Context context, String title, String message, boolean isInternetError,
                                    AppCompatActivity activity, View view) {
        // A finishing activity can no longer show a window, so nothing is built.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        // An AlertDialog needs an activity window, so the activity is used whenever one is given
        // and context only otherwise.
        final Context dialogContext = activity != null ? activity : context;
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (isInternetError) {
            builder.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The settings screen is opened from the same context the dialog was built
                    // with.
                    dialogContext.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            });
        }
        // Each call overwrites lastDialog, so only the most recent dialog can be closed by
        // closeUpdateDialogConfig.
        lastDialog = builder.create();
        lastDialog.show();
    }

    /** Closes the dialog last shown by commonDialog, if it is still showing. */
    public static void closeUpdateDialogConfig() {
        if (lastDialog != null && lastDialog.isShowing()) {
            lastDialog.dismiss();
        }
        // Cleared even when the dialog is no longer showing, so the static field stops holding the
        // dialog and its activity.
        lastDialog = null;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View gives the call something to take a window token from.
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** False once the activity is finishing or destroyed. */
    public static boolean isActivityPresent(Activity activity) {
        // A null activity counts as not present.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void OpenDateTimeSettingsScreen(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    public static void gotoLocationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** True when Play services is usable on the device. */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Any result other than SUCCESS, including one that only needs an update, counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    // ---------------- dates ----------------

    public static long getCurrentSystemTimeStamp() {
        return System.currentTimeMillis();
    }

    public static String getTodayDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date());
    }

    /** Epoch milliseconds (as text) to a dd/MM/yyyy date. */
    public static String convertTimestampToDates(String timeStamp) {
        // The text must be a whole number of milliseconds, since Long.parseLong throws on anything
        // else; in UTC, "86400000" gives "02/01/1970".
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date(Long.parseLong(timeStamp)));
    }

    /** Current time of day, e.g. "06:05:09 PM". */
    public static String getCurrentTimeDate() {
        // hh is the 12-hour clock and a adds AM or PM, in English.
        return new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH).format(new Date());
    }

    /** The dd/MM/yyyy date that lies days after date. */
    public static String getDateAfterDays(String date, int days) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        try {
            // If date does not parse, the calendar keeps the current time and the days are added
            // to today.
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar rolls over months and years; "28/02/2020" plus 1 gives "29/02/2020", and plus 2
        // gives "01/03/2020".
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format.format(calendar.getTime());
    }

    /** Whole days from fromDate to toDate (both dd/MM/yyyy); negative when toDate is earlier. */
    public static long getDaysBetweenDates(String fromDate, String toDate) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        try {
            // Both dates parse to midnight, and toDays truncates the millisecond gap toward zero;
            // "01/03/2020" to "05/03/2020" gives 4.
            long diff = format.parse(toDate).getTime() - format.parse(fromDate).getTime();
            return TimeUnit.MILLISECONDS.toDays(diff);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure gives 0, the same answer as two equal dates.
            return 0;
        }
    }

    /** A dd/MM/yyyy date to the epoch milliseconds of its start, as text. */
    public static String getDataToTimeStamp(String date) {
        try {
            // The date parses to midnight in the default time zone; on failure the result is the
            // empty text, which callers must check for.
            return String.valueOf(new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Zero-based, like Calendar.MONTH. */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Zero-based month to its short name, 0 gives "Jan". */
    public static String decodeMonth(int month) {
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // A month outside 0 to 11 throws ArrayIndexOutOfBoundsException.
        return months[month];
    }

    /** e.g. "Mar 2020", the same form decodeMonth + " " + year gives. */
    public static String getTodayMonthAndYear() {
        // Built from the zero-based month, so March reads as decodeMonth(2).
        return decodeMonth(getCurrentMonth()) + " " + getCurrentYear();
    }

    // ---------------- device facts ----------------

    public static boolean isAutomaticTimeAndZoneEnabelled(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // A setting missing from the store reads as 1, so it counts as enabled; both automatic
        // time and automatic zone must be on.
        return Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME, 1) == 1
                && Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME_ZONE, 1) == 1;
    }

    public static boolean isGpsOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-only location reads as off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** One of the Settings.Secure.LOCATION_MODE_* values. */
    public static int getLocationMode(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A missing setting reads as location off.
            return Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * "NO_SIM_CARD" when no SIM is ready, otherwise a text that stays the same for the same SIM:
     * operator code, country and provider name.
     */
    public static String formTheSimInfoString(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than READY, such as absent or locked, gives NO_SIM_CARD.
        if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return ConstantUtils.NO_SIM_CARD;
        }
        return telephonyManager.getSimOperator() + "_" + telephonyManager.getSimCountryIso() + "_" + telephonyManager.getSimOperatorName();
    }

    /** Country dialling code with its "+", from the SIM country, else the network, else the locale. */
    public static String GetCountryZipCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager.getSimCountryIso();
        if (iso == null || iso.isEmpty()) {
            iso = telephonyManager.getNetworkCountryIso();
        }
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        // TelephonyManager reports lower-case codes, while the table keys are upper case.
        iso = iso.toUpperCase(Locale.ENGLISH);
        // A linear scan of the table on every call; an empty iso gives the prefix ":" alone, which
        // matches no entry.
        for (String entry : COUNTRY_CODES.split(",")) {
            if (entry.startsWith(iso + ":")) {
                // Entries are two letters and a colon, so substring(3) keeps just the digits:
                // "IN:91" becomes "+91". Several countries share a code, such as 1.
                return "+" + entry.substring(3);
            }
        }
        // No match gives the empty text rather than null.
        return "";
    }

    /** ISO country : dialling code. */
    private static final String COUNTRY_CODES = "AF:93,AL:355,DZ:213,AD:376,AO:244,AR:54,AM:374,AU:61,AT:43,AZ:994,"
            + "BH:973,BD:880,BY:375,BE:32,BZ:501,BJ:229,BT:975,BO:591,BA:387,BW:267,BR:55,BN:673,BG:359,BF:226,BI:257,"
            + "KH:855,CM:237,CA:1,CV:238,CF:236,TD:235,CL:56,CN:86,CO:57,KM:269,CG:242,CD:243,CR:506,CI:225,HR:385,CU:53,"
            + "CY:357,CZ:420,DK:45,DJ:253,DO:1,EC:593,EG:20,SV:503,GQ:240,ER:291,EE:372,ET:251,FJ:679,FI:358,FR:33,GA:241,"
            + "GM:220,GE:995,DE:49,GH:233,GR:30,GT:502,GN:224,GW:245,GY:592,HT:509,HN:504,HK:852,HU:36,IS:354,IN:91,ID:62,"
            + "IR:98,IQ:964,IE:353,IL:972,IT:39,JM:1,JP:81,JO:962,KZ:7,KE:254,KW:965,KG:996,LA:856,LV:371,LB:961,LS:266,"
            + "LR:231,LY:218,LI:423,LT:370,LU:352,MO:853,MK:389,MG:261,MW:265,MY:60,MV:960,ML:223,MT:356,MR:222,MU:230,"
            + "MX:52,MD:373,MC:377,MN:976,ME:382,MA:212,MZ:258,MM:95,NA:264,NP:977,NL:31,NZ:64,NI:505,NE:227,NG:234,KP:850,"
            + "NO:47,OM:968,PK:92,PA:507,PG:675,PY:595,PE:51,PH:63,PL:48,PT:351,PR:1,QA:974,RO:40,RU:7,RW:250,SA:966,SN:221,"
            + "RS:381,SC:248,SL:232,SG:65,SK:421,SI:386,SO:252,ZA:27,KR:82,SS:211,ES:34,LK:94,SD:249,SR:597,SZ:268,SE:46,"
            + "CH:41,SY:963,TW:886,TJ:992,TZ:255,TH:66,TG:228,TT:1,TN:216,TR:90,TM:993,UG:256,UA:380,AE:971,GB:44,US:1,"
            + "UY:598,UZ:998,VE:58,VN:84,YE:967,ZM:260,ZW:263";

    public static String getTheCUrrentAppVersionOfTheDevice(Context context) {
        try {
            // A NameNotFoundException for its own package is only caught here; the result is then
            // "NA".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "NA";
        }
    }

    /** Total RAM in megabytes. */
    public static long totalRamMemorySize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // totalMem is in bytes, and integer division rounds down, so 3,221,225,472 bytes give
        // 3072.
        return memoryInfo.totalMem / (1024 * 1024);
    }

    /** Full battery capacity, e.g. "4000 mAh", or "NA" when the device does not report it. */
    public static String getTotalBatteryCapacity(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        int chargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER); // µAh
        int capacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY); // %
        // Some devices report 0 or a negative value for these properties, so either one leads to
        // "NA".
        if (chargeCounter <= 0 || capacity <= 0) {
            return "NA";
        }
        // Full charge is the current charge scaled by 100 over the percentage, then µAh to mAh:
        // 2,000,000 at 50% gives 4000 mAh. The long cast stops the product from overflowing int
        // for counters above about 21 million µAh.
        return ((long) chargeCounter * 100 / capacity / 1000) + " mAh";
    }

    public static String generateSixDigitOtp(Context context) {
        // nextInt(900000) gives 0 to 899,999, so the result is always 100000 to 999999, six digits
        // with no leading zero.
        return String.valueOf(100000 + new Random().nextInt(900000));
    }

    public static int generateRamdomNoForAlaram() {
        // Gives 0 to Integer.MAX_VALUE - 1, never negative.
        return new Random().nextInt(Integer.MAX_VALUE);
    }

    // ---------------- services, work and sync ----------------

    private static boolean isServiceClassRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions getRunningServices lists only the caller's own services, which
        // is all these checks need.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The service's fully qualified class name is matched, so classes with the same simple
            // name in other packages do not match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Whether TrackingService runs. */
    public static boolean isServiceRunning(Context context) {
        return isServiceClassRunning(context, TrackingService.class);
    }

    public static boolean isServiceRunningOfDataDownload(Context context) {
        return isServiceClassRunning(context, DownloadDataService.class);
    }

    /** isCheckIn true: PostCheckInServices runs; false: PostCheckOutServices runs. */
    public static boolean isServiceRunningForCheckInAndOut(Context context, boolean isCheckIn) {
        return isServiceClassRunning(context, isCheckIn ? PostCheckInServices.class : PostCheckOutServices.class);
    }

    public static void startTrackingService(Context context) {
        context.startService(new Intent(context, TrackingService.class));
    }

    /** Starts the upload of the direct visits stored offline. */
    public static void startService(Context context) {
        context.startService(new Intent(context, DirectVisitSaveService.class));
    }

    /** Keeps TaskWorker queued every 20 minutes; an existing queue is kept as it is. */
    public static void startWorkManager(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(TaskWorker.class, 20, TimeUnit.MINUTES)
                .addTag(ConstantUtils.WORK_MANAGER_TAG)
                .build();
        // The unique work name is the same as the tag; KEEP leaves a work item already queued
        // under that name untouched, and 20 minutes is above WorkManager's 15-minute minimum
        // period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(ConstantUtils.WORK_MANAGER_TAG,
                ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /** The sync account (ConstantUtils.ACCOUNT / ACCOUNT_TYPE), added when missing. */
    public static Account getAccountToSync(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // An account of the right type counts only when its name matches too.
        for (Account account : accountManager.getAccountsByType(ConstantUtils.ACCOUNT_TYPE)) {
            if (account.name.equals(ConstantUtils.ACCOUNT)) {
                return account;
            }
        }
        Account account = new Account(ConstantUtils.ACCOUNT, ConstantUtils.ACCOUNT_TYPE);
        // The result of addAccountExplicitly is not checked; the new Account is returned either
        // way.
        accountManager.addAccountExplicitly(account, null, null);
        return account;
    }

    /** Asks the sync adapter for an immediate sync for the given purpose flag. */
    public static void performSync(Context context, String purposeFlag) {
        Bundle bundle = new Bundle();
        // MANUAL makes the sync run despite the user's sync settings, and EXPEDITED puts it ahead
        // of other pending syncs.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // The purpose travels in the sync extras under SYNC_ADAPTER_PURPOSE_KEY.
        bundle.putString(ConstantUtils.SYNC_ADAPTER_PURPOSE_KEY, purposeFlag);
        ContentResolver.requestSync(getAccountToSync(context), ConstantUtils.AUTHORITY, bundle);
    }

    /** Removes the signed-in state and the local database; true when both succeeded. */
    public static boolean resetTheAppData(Context context) {
        // commit writes synchronously and reports success; only this one preference file is
        // cleared.
        boolean isPrefCleared = context.getSharedPreferences("SESSION_PREFERENCE_NAME", Context.MODE_PRIVATE).edit().clear().commit();
        // A database that does not exist counts as deleted, and deleteDatabase is only called when
        // the file is there.
        boolean isDbDeleted = !context.getDatabasePath(DATABASE_NAME).exists() || context.deleteDatabase(DATABASE_NAME);
        return isPrefCleared && isDbDeleted;
    }

    /** Lets the user mail the local database to the developers. */
    public static void sendEmailToDeveloper(Activity activity) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " - App data (User id "
                + PreferenceUtils.getUserIdFromThePreference(activity) + ")");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "App version: " + getTheCUrrentAppVersionOfTheDevice(activity)
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + "\nAndroid: " + Build.VERSION.SDK_INT);
        ArrayList<Uri> uris = new ArrayList<>();
        // The database is attached only when it exists; with no file the mail has no attachment.
        File dbFile = activity.getDatabasePath(DATABASE_NAME);
        if (dbFile.exists()) {
            // FileProvider turns the private database file into a content URI that another app can
            // open.
            uris.add(FileProvider.getUriForFile(activity, ConstantUtils.FILE_PROVIDER_AUTHORITY, dbFile));
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the chosen mail app read the attached content URI.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(emailIntent, "Email: "));
    }

    // ---------------- notifications ----------------

    public static void CreateTrackingNotificationChannel(Context context) {
        // Notification channels exist only from Android O; creating one that already exists does
        // not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ConstantUtils.NOTIFICATION_CHANNEL_ID_OF_TRACKING_NOTIFICATION,
                    ConstantUtils.NOTIFICATION_CHANNEL_NAME_OF_TRACKING_NOTIFICATION, NotificationManager.IMPORTANCE_HIGH);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Posts a warning from a background service. type is one of the ConstantUtils
     * NOTIFICATION_TYPE_* names and picks the id and the screen a tap opens (GPS or app
     * settings); a later warning of the same type replaces the earlier one.
     */
    public static void showTheServiceClassErrorNotification(String title, String text, String type, Context context,
                                                            boolean isAutoCancel, boolean isOngoing) {
        CreateTrackingNotificationChannel(context);
        // NOTHING and any unknown type keep NOTHING_ID and get no tap action; RELOG_USER and
        // CHECK_IN_NOT_SYNCED get their own ids but no tap action either.
        int id = ConstantUtils.NOTIFICATION_TYPE_NOTHING_ID;
        Intent intent = null;
        if (ConstantUtils.NOTIFICATION_TYPE_ON_GPS.equals(type)) {
            id = ConstantUtils.NOTIFICATION_TYPE_ON_GPS_ID;
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        } else if (ConstantUtils.NOTIFICATION_TYPE_GRANT_PERMISSION.equals(type)) {
            id = ConstantUtils.NOTIFICATION_TYPE_GRANT_PERMISSION_ID;
            // The package URI opens this app's own details page, where permissions can be granted.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        } else if (ConstantUtils.NOTIFICATION_TYPE_RELOG_USER.equals(type)) {
            id = ConstantUtils.NOTIFICATION_TYPE_RELOG_USER_ID;
        } else if (ConstantUtils.NOTIFICATION_TYPE_CHECK_IN_NOT_SYNCED.equals(type)) {
            id = ConstantUtils.NOTIFICATION_TYPE_CHECK_IN_NOT_SYNCED_ID;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ConstantUtils.NOTIFICATION_CHANNEL_ID_OF_TRACKING_NOTIFICATION)
                .setSmallIcon(R.drawable.app_ticker_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(isAutoCancel)
                .setOngoing(isOngoing);
        if (intent != null) {
            // NEW_TASK is set because the activity is started from outside an activity, through
            // the notification.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The notification id is also the request code, so each type keeps its own
            // PendingIntent; FLAG_IMMUTABLE stops other apps from changing the intent.
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    // ---------------- web ----------------

    /** Blocking GET; the body on HTTP 200, otherwise null. */
    public static String makeserverConnectionComm(String urlString) {
        try {
            // The call blocks for up to a minute to connect and another to read, so it must not
            // run on the main thread.
            HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("GET");
            // Only 200 counts; any other status, including other 2xx codes, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            StringBuilder response = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            // readLine drops line breaks, so a body of several lines comes back joined into one
            // line.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            connection.disconnect();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception also gives null, so callers cannot tell a failed call from a non-200
            // answer.
            return null;
        }
    }
}
