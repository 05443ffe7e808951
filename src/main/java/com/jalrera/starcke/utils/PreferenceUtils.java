/*
 * Keeps the signed-in user's session in one private SharedPreferences file: profile and
 * subscription data, reminder settings, check-in state, the last submitted point, the started
 * route and a cached location fix. Every accessor opens the file through getPref and writes with
 * commit, which writes to disk synchronously and returns whether it succeeded, so a value can be
 * read back as soon as the call returns. Related keys are written and removed together. Getters
 * fall back to "NA", null, false or 0 when a key is absent, so callers test for the sentinel their
 * getter uses. The signal level is the one value read from a different file.
 */
package com.jalrera.starcke.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.LastSubmitedModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session state of the signed-in user, kept in one SharedPreferences file. MyProfileIntractorImp
 * and ComplaintTicketActivity read the same file and some of the keys directly.
 */
public class PreferenceUtils {

    /**
     * Other classes open this file by the same name, so changing it makes stored sessions
     * unreadable for them and for this class.
     */
    private static final String PREF_NAME = "SESSION_PREFERENCE_NAME";

    // sign-in
    private static final String IS_LOGGED_IN = "SESSION_PREFERENCE_IS_LOGGED_IN";
    /**
     * The key texts, not the constant names, are what the file stores; changing one leaves values
     * saved under the old text unreachable.
     */
    private static final String MOBILE_NO = "SESSION_PREFERENCE_MOBILE_NO";
    private static final String EMAIL = "SESSION_PREFERENCE_EMAIL";
    private static final String FULLNAME = "SESSION_PREFERENCE_FULLNAME";
    private static final String PROFILE_PIC = "SESSION_PREFERENCE_PROFILE_PIC";
    private static final String USER_ID = "SESSION_PREFERENCE_USER_ID";
    private static final String DAYS_LEFT = "SESSION_PREFERENCE_DAYS_LEFT";
    private static final String EXPIRY_DATE = "SESSION_PREFERENCE_SUBSCRIPTION_EXPIRY_DATE";
    private static final String ROLE_ID = "SESSION_PREFERENCE_ROLE_ID";
    private static final String ROLE_NAME = "SESSION_PREFERENCE_ROLE_NAME";
    private static final String REGISTRATION_ID = "SESSION_PREFERENCE_REGISTRATION_ID";
    private static final String SUBSCRIPTION_ID = "SESSION_PREFERENCE_SUBSCRIPTION_ID";
    private static final String SIM_DATA = "SESSION_PREFERENCE_SIM_DATA";
    private static final String REMINDER_ON = "SESSION_PREFERENCE_IS_REMINDER_SET_BOOLEAN";
    /**
     * Stored with putInt, so it must be read with getInt; reading an int key with getString throws
     * ClassCastException.
     */
    private static final String REMINDER_MIN = "SESSION_PREFERENCE_IS_REMINDER_TIME_INT";
    private static final String APP_SESSION = "SESSION_PREFERENCE_APP_SESSION";
    /**
     * The API key and Firebase token are not part of addUserPreferences, yet clearUserPreference
     * removes them with everything else.
     */
    private static final String GOOGLE_API_KEY_1 = "SESSION_PREFERENCE_GOOGLE_API_KEY_1";
    private static final String FIREBASE_TOKEN = "SESSION_PREFERENCE_FIREBASE_TOKEN";
    private static final String LOC_PERMISSION_CHANGED = "SESSION_PREFERENCE_LOC_PERMISSION_CHANGED";

    // check-in / check-out
    private static final String IS_CHECKED_IN = "SESSION_PREFERENCE_IS_CHECKED_IN";
    private static final String ATTENDANCE_ID = "SESSION_PREFERENCE_ATTENDANCE_ID";
    private static final String CHECK_IN_TIME = "SESSION_PREFERENCE_CHECK_IN_TIME_STAMP";
    private static final String CHECK_IN_OUT_SERVICE_RUNNING = "SESSION_PREFERENCE_CHECK_IN_OUT_SERVICE_RUNNING";
    private static final String CHECK_IN_OUT_SERVICE_TYPE = "SESSION_PREFERENCE_CHECK_IN_OUT_SERVICE_TYPE";

    // last submitted point
    private static final String LAST_ADDRESS = "SESSION_PREFERENCE_LAST_SUBMITED_ADDRESS";
    private static final String LAST_LAT = "SESSION_PREFERENCE_LAST_SUBMITED_LAT";
    private static final String LAST_LNG = "SESSION_PREFERENCE_LAST_SUBMITED_LNG";

    // started route
    private static final String ROUTE_MEETING_ID = "SESSION_PREFERENCE_ROUTE_MEETING_ID";
    private static final String ROUTE_MOT = "SESSION_PREFERENCE_ROUTE_MOT";
    private static final String ROUTE_MOT_ID = "SESSION_PREFERENCE_ROUTE_MOT_ID";
    private static final String ROUTE_CLIENT_NAME = "SESSION_PREFERENCE_ROUTE_CLIENT_NAME";
    private static final String ROUTE_ENDED = "SESSION_PREFERENCE_ROUTE_ENDED";

    /**
     * Holds a single JSON string that each addTempLocCachePreference call replaces.
     */
    private static final String TEMP_LOC_CACHE = "SESSION_PREFERENCE_TEMP_LOC_CACHE";
    private static final String DISTANCE_WARNING_BLOCKED = "SESSION_PREFERENCE_DISTANCE_WARNING_BLOCKED";

    // written by TrackingService / the phone-state listener in their own file
    private static final String SIGNAL_PREF_NAME = "signal_level_pref";
    private static final String SIGNAL_KEY = "signal_level_key";

    /**
     * MODE_PRIVATE limits the file to this app. The framework caches the instance per name, so
     * repeated calls share the same in-memory map.
     */
    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // ---------------- sign-in ----------------

    public static void addUserPreferences(Context context, String phone, String email, String fullName, String profileIcon,
                                          String userId, String daysLeft, String expiryDate, String roleId, String roleName,
                                          String registrationId, String subscriptionId, String simInfo,
                                          boolean isReminderOn, int reminderMin, String appSession) {
        // One editor and one commit write all the values together. Check-in, route and last-point
        // keys are not touched, so values from an earlier session remain unless
        // clearUserPreference ran first.
        getPref(context).edit()
                .putBoolean(IS_LOGGED_IN, true)
                .putString(MOBILE_NO, phone)
                .putString(EMAIL, email)
                .putString(FULLNAME, fullName)
                .putString(PROFILE_PIC, profileIcon)
                .putString(USER_ID, userId)
                .putString(DAYS_LEFT, daysLeft)
                .putString(EXPIRY_DATE, expiryDate)
                .putString(ROLE_ID, roleId)
                .putString(ROLE_NAME, roleName)
                .putString(REGISTRATION_ID, registrationId)
                .putString(SUBSCRIPTION_ID, subscriptionId)
                .putString(SIM_DATA, simInfo)
                .putBoolean(REMINDER_ON, isReminderOn)
                .putInt(REMINDER_MIN, reminderMin)
                .putString(APP_SESSION, appSession)
                .commit();
    }

    /** Signs the user out: every session value, check-in and route state included, is removed. */
    public static void clearUserPreference(Context context) {
        // clear() also drops the Google API key, Firebase token, reminder settings and the
        // temporary location cache.
        getPref(context).edit().clear().commit();
    }

    public static boolean checkUserisLogedin(Context context) {
        return getPref(context).getBoolean(IS_LOGGED_IN, false);
    }

    public static String getUserIdFromThePreference(Context context) {
        // These getters return "NA" when the key is absent, which is a real string, so a caller
        // compares against "NA" rather than null.
        return getPref(context).getString(USER_ID, "NA");
    }

    public static String getUserNameFromThePreference(Context context) {
        return getPref(context).getString(FULLNAME, "NA");
    }

    public static String getRoleFromThePreference(Context context) {
        return getPref(context).getString(ROLE_ID, "NA");
    }

    public static String getsubscriptionIdFromThePreference(Context context) {
        return getPref(context).getString(SUBSCRIPTION_ID, "NA");
    }

    public static String getSimDataFromPreference(Context context) {
        return getPref(context).getString(SIM_DATA, "NA");
    }

    public static String getTheAppSessionPreference(Context context) {
        return getPref(context).getString(APP_SESSION, "NA");
    }

    public static String getFirebaseTokenFromTheSharedPreference(Context context) {
        return getPref(context).getString(FIREBASE_TOKEN, "NA");
    }

    public static void addGoogleAPIKey1(Context context, String key) {
        getPref(context).edit().putString(GOOGLE_API_KEY_1, key).commit();
    }

    public static String getGoogleAPIKey1(Context context) {
        return getPref(context).getString(GOOGLE_API_KEY_1, "NA");
    }

    public static void addLeftDaysToSharedPreference(Context context, String daysLeft) {
        getPref(context).edit().putString(DAYS_LEFT, daysLeft).commit();
    }

    /** Null when no days-left value is stored. */
    public static String getDaysLeftFromThePreference(Context context) {
        // Unlike most getters here this one defaults to null, so callers check for null rather
        // than "NA".
        return getPref(context).getString(DAYS_LEFT, null);
    }

    /** The date is in CommonFunc.getTodayDate() form (dd/MM/yyyy). */
    public static void addsubscriptionexpirydateToSharedPreference(Context context, String date) {
        getPref(context).edit().putString(EXPIRY_DATE, date).commit();
    }

    public static String getsubscriptionexpirydateFromThePreference(Context context) {
        // Returns null, not "NA", when no expiry date is stored.
        return getPref(context).getString(EXPIRY_DATE, null);
    }

    /** Marks that location permission had to be asked again while signed in. */
    public static void storeLocPermissionChangedToSharedPreference(Context context) {
        // Only ever set to true here; it stays set until clearUserPreference removes it.
        getPref(context).edit().putBoolean(LOC_PERMISSION_CHANGED, true).commit();
    }

    // ---------------- meeting reminder ----------------

    public static void changeTheUserReminderSubscription(Context context, boolean isOn) {
        getPref(context).edit().putBoolean(REMINDER_ON, isOn).commit();
    }

    public static boolean isUserSubScribedToReminder(Context context) {
        return getPref(context).getBoolean(REMINDER_ON, false);
    }

    public static void changeUserMeetReminderValue(Context context, int minutes) {
        getPref(context).edit().putInt(REMINDER_MIN, minutes).commit();
    }

    public static int getMeetingReminderMin(Context context) {
        // Falls back to ConstantUtils.DEFAULT_ALARAM_TIME when no value was saved.
        return getPref(context).getInt(REMINDER_MIN, ConstantUtils.DEFAULT_ALARAM_TIME);
    }

    // ---------------- check-in / check-out ----------------

    public static boolean setUserHasCheckedIn(Context context, String attendanceId) {
        // The flag and attendance id share one commit; the return value is commit's disk-write
        // result.
        return getPref(context).edit().putBoolean(IS_CHECKED_IN, true).putString(ATTENDANCE_ID, attendanceId).commit();
    }

    public static boolean setUserHasCheckedOut(Context context) {
        // Removing the id makes getCheckedInUserAttenceId return null after check-out.
        // CHECK_IN_TIME is left as it was, so isCheckInDataMatchTodayDate still sees the last
        // check-in.
        return getPref(context).edit().putBoolean(IS_CHECKED_IN, false).remove(ATTENDANCE_ID).commit();
    }

    /** Null when not checked in. */
    public static String getCheckedInUserAttenceId(Context context) {
        return getPref(context).getString(ATTENDANCE_ID, null);
    }

    /**
     * Whether the user is checked in. When not, and showDialog is true, the given text is shown
     * with the given title (e.g. the check-in button name).
     */
    public static boolean getIsUserCheckedInManually(Context context, boolean showDialog, AppCompatActivity activity,
                                                     View view, String message, String title) {
        // With no stored flag the user counts as not checked in.
        boolean isCheckedIn = getPref(context).getBoolean(IS_CHECKED_IN, false);
        if (!isCheckedIn && showDialog) {
            CommonFunc.commonDialog(context, title, message, false, activity, view);
        }
        return isCheckedIn;
    }

    /** Time of the current check-in in epoch milliseconds; 0 when none. */
    public static boolean addCheckInTimeToSharedPreference(Context context, long timeStamp) {
        return getPref(context).edit().putLong(CHECK_IN_TIME, timeStamp).commit();
    }

    public static long getTodayCheckInTimeStamp(Context context) {
        return getPref(context).getLong(CHECK_IN_TIME, 0);
    }

    /**
     * Whether the stored check-in is dated dateToCompare (dd/MM/yyyy), or today when it is null.
     * When not, and showDialog is true, the given text is shown with the given title.
     */
    public static boolean isCheckInDataMatchTodayDate(Context context, String dateToCompare, boolean showDialog,
                                                      AppCompatActivity activity, View view, String message, String title) {
        // The match is an exact string comparison, so CommonFunc.convertTimestampToDates and
        // getTodayDate must produce the same format. For example, a check-in stored yesterday
        // compared with a null dateToCompare gives false.
        String date = dateToCompare != null ? dateToCompare : CommonFunc.getTodayDate();
        // The long is turned into text by string concatenation; when nothing is stored this is
        // "0".
        boolean isMatch = CommonFunc.convertTimestampToDates("" + getTodayCheckInTimeStamp(context)).equals(date);
        if (!isMatch && showDialog) {
            CommonFunc.commonDialog(context, title, message, false, activity, view);
        }
        return isMatch;
    }

    /** type is "cin" or "cout" while PostCheckInServices / PostCheckOutServices runs, else null. */
    public static void setCheckInOutServiceRunning(Context context, boolean isRunning, String type) {
        // A null type removes that key, because SharedPreferences treats putString with null as
        // remove.
        getPref(context).edit().putBoolean(CHECK_IN_OUT_SERVICE_RUNNING, isRunning).putString(CHECK_IN_OUT_SERVICE_TYPE, type).commit();
    }

    public static boolean isCheckInOutServiceRunning(Context context) {
        return getPref(context).getBoolean(CHECK_IN_OUT_SERVICE_RUNNING, false);
    }

    // ---------------- last submitted point ----------------

    public static boolean addLastSubmitedAddress(String lat, String lng, String address, Context context) {
        // getThelastSubmitedAddress tests only the address key, so a null address (which removes
        // that key) makes the point read back as absent even though lat and lng are stored.
        return getPref(context).edit().putString(LAST_LAT, lat).putString(LAST_LNG, lng).putString(LAST_ADDRESS, address).commit();
    }

    public static boolean clearLastSubmitedAddress(Context context) {
        return getPref(context).edit().remove(LAST_LAT).remove(LAST_LNG).remove(LAST_ADDRESS).commit();
    }

    /** Null when no point is stored. */
    public static LastSubmitedModel getThelastSubmitedAddress(Context context) {
        SharedPreferences pref = getPref(context);
        // Presence is judged by the address alone; lat or lng may still come back null.
        if (!pref.contains(LAST_ADDRESS)) {
            return null;
        }
        return new LastSubmitedModel(pref.getString(LAST_ADDRESS, null), pref.getString(LAST_LAT, null), pref.getString(LAST_LNG, null));
    }

    // ---------------- started route ----------------

    public static boolean addMeetingIdToTheStaredRoute(Context context, String meetingId, String mot, String clientName, int motId) {
        // Starting a route always resets ROUTE_ENDED to false, so a flag left from the previous
        // route does not carry over. A null meetingId removes that key, and
        // isMeetingIdPresentInTheStartRoutePreference then reports no route.
        return getPref(context).edit()
                .putString(ROUTE_MEETING_ID, meetingId)
                .putString(ROUTE_MOT, mot)
                .putString(ROUTE_CLIENT_NAME, clientName)
                .putInt(ROUTE_MOT_ID, motId)
                .putBoolean(ROUTE_ENDED, false)
                .commit();
    }

    public static boolean isMeetingIdPresentInTheStartRoutePreference(Context context) {
        // Tests key presence, not value, so any stored id counts, including an empty string.
        return getPref(context).contains(ROUTE_MEETING_ID);
    }

    /** Null when no route is started. */
    public static String getMeetingIdFromStartRoutePreference(Context context) {
        return getPref(context).getString(ROUTE_MEETING_ID, null);
    }

    public static String getMOTFromStartRoutePreference(Context context) {
        return getPref(context).getString(ROUTE_MOT, "NA");
    }

    public static int getMOT_ID_FromStartRoutePreference(Context context) {
        // 0 is returned when no route is stored, so it cannot be told apart from a stored id of 0.
        return getPref(context).getInt(ROUTE_MOT_ID, 0);
    }

    public static String getClientNameFromStartRoutePreference(Context context) {
        return getPref(context).getString(ROUTE_CLIENT_NAME, "NA");
    }

    public static boolean setStartedRouteEnded(Context context) {
        // Marks the end without removing the route, so the meeting id and client name stay
        // readable until clearTheStartedRouteMeetingIdFromTheSharedPreference runs.
        return getPref(context).edit().putBoolean(ROUTE_ENDED, true).commit();
    }

    public static boolean isStartedRouteEnded(Context context) {
        return getPref(context).getBoolean(ROUTE_ENDED, false);
    }

    public static boolean clearTheStartedRouteMeetingIdFromTheSharedPreference(Context context) {
        // Removes exactly the keys addMeetingIdToTheStaredRoute writes; a key added there has to
        // be removed here too.
        return getPref(context).edit()
                .remove(ROUTE_MEETING_ID).remove(ROUTE_MOT).remove(ROUTE_MOT_ID).remove(ROUTE_CLIENT_NAME).remove(ROUTE_ENDED)
                .commit();
    }

    // ---------------- other ----------------

    /** Latest signal level written by the phone-state listener; "NA" when unknown. */
    public static String getlatestSignalStatus(Context context) {
        return context.getSharedPreferences(SIGNAL_PREF_NAME, Context.MODE_PRIVATE).getString(SIGNAL_KEY, "NA");
    }

    /** Keeps the last fix taken while not checked in, as one JSON text. */
    public static void addTempLocCachePreference(Context context, String userId, String longitude, String latitude,
                                                 String batteryStrength, String mobileNetwork, String location, String meetingId,
                                                 String startPoint, String endPoint, String mockLocation, String detectedActivity,
                                                 String batteryTemp, String networkType) {
        // Each call builds a fresh object and overwrites the previous cache, so only the latest
        // fix is kept. A null argument makes JSONObject.put drop that key instead of storing null.
        JSONObject json = new JSONObject();
        try {
            json.put("UserId", userId);
            json.put("Longitude", longitude);
            json.put("Latitude", latitude);
            json.put("BatteryStrength", batteryStrength);
            json.put("MobileNetwork", mobileNetwork);
            json.put("Location", location);
            json.put("MeetingId", meetingId);
            json.put("StartPoint", startPoint);
            json.put("EndPoint", endPoint);
            json.put("MockLocation", mockLocation);
            json.put("DetectedActivity", detectedActivity);
            json.put("BatteryTemp", batteryTemp);
            json.put("NetworkType", networkType);
            // The time of writing, not of the fix, stored as a string of epoch milliseconds.
            json.put("TimeStamp", String.valueOf(System.currentTimeMillis()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getPref(context).edit().putString(TEMP_LOC_CACHE, json.toString()).commit();
    }

    public static void setDistanceWarningBlocked(Context context, boolean isBlocked) {
        // Cleared with all other session values by clearUserPreference, so a block does not carry
        // over to the next sign-in.
        getPref(context).edit().putBoolean(DISTANCE_WARNING_BLOCKED, isBlocked).commit();
    }
}
