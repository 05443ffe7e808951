/*
 * Collects the app's shared constants in one class: a server base address with endpoint suffixes,
 * Android identifiers (notification channels and ids, broadcast actions and extra keys, request
 * codes, provider authorities, a sync account), tuning figures for location, geofencing and
 * activity detection, and remote-config keys paired with text defaults. Nothing here runs; every
 * member is a static field. Static final fields with constant initializers are inlined by the Java
 * compiler into each class that reads them, so changing a value means rebuilding every class that
 * uses it, not just this one.
 */
package com.jalrera.starcke.utils;

/**
 * All members are static fields, so no instance of this class is needed to read any value.
 */
public class ConstantUtils {
    /**
     * Ends in a slash, and the endpoint suffixes below end in one but do not start with one, so a
     * suffix such as "PostLogin/" can follow this address directly with no separator added.
     */
    public static final String BASE_URL = "https://accounts.service-host.example/starcke/api/user/";
    /**
     * Also ends in a slash, so an icon file name appended to it forms a full image address.
     */
    public static final String PROFILE_IMAGE_BASE_URL = "https://accounts.service-host.example/starcke/images/ProfileIcon/";

    public static String SMS_SENDER_USER_ID = "TRVLIZ";
    /**
     * From here on, each endpoint value starts with Post and ends in a slash, and carries no
     * scheme or host of its own.
     */
    public static final String POST_TO_LOGIN = "PostLogin/";
    public static final String POST_USER_COORDINATES_TO_SERVER = "PostUserGetCordinates/";
    public static final String POST_TO_CHECK_IN = "PostCheckIn/";
    public static final String POST_TO_CHECK_OUT = "PostCheckOut/";
    /**
     * Entering and leaving the geofenced region map, by their values, to the server's meeting
     * check-in and meeting check-out actions.
     */
    public static final String POST_TO_SERVER_AFTER_USER_ENTER_THE_GEOFENCED_REGION = "PostMeetingCheckIn/";
    public static final String POST_TO_SERVER_AFTER_USER_EXITS_THE_GEOFENCED_REGION = "PostMeetingCheckOut/";
    public static final String POST_TO_CHECK_USER = "PostCheckUser/";
    public static final String POST_TO_CHECK_USER_HAS_SUBSCRIPTION = "PostExpiryCheck/";
    public static final String POST_TO_GET_MEETING_LIST_OR_MEETING_DETAILS = "PostMeetingCount/";
    public static final String POST_TO_GET_MEETING_PURPOSE_LIST = "PostPurposeList/";
    public static final String POST_TO_ADD_NEW_CLIENT = "PostAddClients/";
    public static final String POST_TO_GET_CLIENT_LIST = "PostClientDetails/";
    /**
     * Direct-visit endpoint; another constant further down holds the same text.
     */
    public static final String POST_TO_DIRECT_VISIT = "PostDirectVisit/";
    public static final String POST_TO_GET_LEADS_LIST = "PostLeadDetails/";
    public static final String POST_TO_ADD_LEADS = "PostAddLeadDetails/";
    public static final String POST_TO_GET_THE_LEADS_STATUS = "PostLeadStatus/";
    public static final String POST_TO_GET_LEAD_HISTORY = "PostLeadHistoryDetails/";
    public static final String POST_TO_UPDATE_LEADS = "PostUpdateLeadStatus/";
    public static final String POST_TO_GET_THE_MOT_LIST = "PostTravelByList/";
    public static final String POST_TO_UPDATE_MOT = "PostUpdateMOT/";
    public static final String POST_VISIT_DETAILS_FOR_CLAIMS = "PostMeetingDetailsForClaims/";
    public static final String POST_TO_ADD_THE_CLAIMS = "PostAddClaims/";
    public static final String POST_TO_GET_CLAIM_BY_MONTH = "PostClaimDetails/";
    public static final String POST_TO_TAG_THE_CLIENT = "PostTagClient/";
    public static final String POST_TO_GET_THE_UPDATED_CLIENT_LIST = "PostUpdatedAddedClientList/";
    public static final String POST_TO_GET_ATTENDANCE_LIST = "PostAttendanceList/";
    public static final String POST_TO_PERFORM_LOGOUT = "PostLogout/";


    /**
     * Endpoints for the business screen: product list, adding business, meeting status and
     * distance updates.
     */
    public static final String POST_TO_GET_PRODUCT_LIST_IN_BUSINESS_SCREEN = "PostProductList/";
    public static final String POST_TO_ADD_THE_BUSINESS_SERVER = "PostAddBusiness/";
    public static final String POST_TO_UPDATE_THE_MEETING_STATUS = "PostUpdateExpenseNStatus/";
    public static final String POST_GET_THE_DISTANCE_TRAVELLED = "PostUpdateDistance/";
    public static final String POST_MANUAL_UPDATE_DISTANCE = "PostManualUpdateDistance/";


    /**
     * Holds the same text as POST_TO_DIRECT_VISIT, so both reach one endpoint; editing one of the
     * two does not change the other.
     */
    public static final String POST_TO_SAVE_THE_DIRECT_VISIT_TO_SERVER = "PostDirectVisit/";
    public static final String POST_SAVE_EXCEPTION_TO_SERVER = "PostAddMobileException/";
    public static final String POST_TO_GET_THE_CLIENT_LIST_COUNT = "PostActiveClientsCount/";
    public static final String POST_SCHEDULE_MEETING = "PostScheduleMeeting/";
    public static final String POST_APP_DATA_TO_SERVER = "PostAddAppInfo/";
    public static final String POST_TO_UPDATE_GPS_STATUS = "PostUpdateGPSStatus/";

    public static final String IMAGE_STORAGE_DIRECTORY_NAME = "STARCKE_CACHE";
    public static final String GEOFENCE_ID = "GEOFENCE_ID";
    public static final String NO_SIM_CARD = "NO_SIM_CARD";

    /**
     * Action strings are matched as exact text between the sending intent and the receiver's
     * filter, so a change to the value must be made through this constant on both sides.
     */
    public static final String BROADCAST_FROM_ALARAM_ACTION = "BROADCAST_FROM_ALARAM_ACTION";
    /**
     * Standard Android package names of the in-call screen and the dialer app.
     */
    public static final String IN_CALL_UI_PACKAGE_NAME_1 = "com.android.incallui";
    public static final String IN_CALL_UI_PACKAGE_NAME_2 = "com.android.dialer";
    /**
     * On Android 8.0 and later a channel id persists on the device once created; changing the id
     * text creates a separate channel and leaves the old one, with its user settings, in place.
     */
    public static final String NOTIFICATION_CHANNEL_ID_OF_TRACKING_NOTIFICATION = "NOTIFICATION_CHANNEL_ID_OF_TRACKING_NOTIFICATION";
    /**
     * The channel name is the label the user sees in system notification settings, so this text is
     * what appears there.
     */
    public static final String NOTIFICATION_CHANNEL_NAME_OF_TRACKING_NOTIFICATION = "NOTIFICATION_CHANNEL_NAME_OF_TRACKING_NOTIFICATION";
    public static final String NOTIFICATION_CHANNEL_ID_OF_COMM_NOTIFICATION = "NOTIFICATION_CHANNEL_ID_OF_COMM_NOTIFICATION";
    public static final String NOTIFICATION_CHANNEL_NAME_OF_COMM_NOTIFICATION = "NOTIFICATION_CHANNEL_NAME_OF_COMM_NOTIFICATION";
    /**
     * A notification posted with an id that is already showing replaces the earlier one, so 10, 11
     * and 12 keep the tracking, communication and check-in notifications in separate slots.
     */
    public static final int IDENTIFIERS_FOR_TRACK_NOTIFICATION = 10;
    public static final int IDENTIFIERS_FOR_TRACK_COMM_NOTIFICATION = 11;
    public static final int IDENTIFIERS_FOR_CHECK_IN_NOTIFICATION = 12;
    public static final String GOOGLE_API = "GOOGLE_API";
    public static final String ANDROID_API = "ANDROID_API";
    public static final String BELLOW_KITKAT = "BELLOW_KITKAT";
    /**
     * 500 meters; the remote-config key geo_fence_radius_in_meter further down names the unit and
     * has the same figure as its text default.
     */
    public static final float GEOFENCE_RADIUS = 500;
    public static final String GEOFENCE_NOTIFICATION_ID = "Geo fence detection id";
    public static final String GEOFENCE_NOTIFICATION_NAME = "Geo fence detection name";
    /**
     * Request codes let a screen tell which settings prompt a result belongs to; all ten codes in
     * this group (108 to 116 and 150) are distinct.
     */
    public static int REQUEST_CHECK_SETTINGS_HOME_FRAGMENT_AT_THE_TIME_OF_CHECK_IN_OUT = 108;
    public static int REQUEST_CHECK_SETTINGS_HOME_FRAGMENT_AT_THE_TIME_OF_MY_VISIT = 109;
    public static int REQUEST_CHECK_SETTINGS_ADDMEETING = 110;
    public static int REQUEST_CHECK_SETTINGS_NAVIGATION_ACTIVITY = 115;
    public static int REQUEST_CHECK_SETTINGS_IN_MEETING_STATUS_ACTIVITY = 116;
    public static int REQUEST_CHECK_SETTINGS_NEARBYCLIENTS = 150;

    /**
     * 111 to 114 fill the gap between 110 and 115 above without repeating any code.
     */
    public static int REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_DIRECT_VISIT = 111;
    public static int REQUEST_CHECK_SETTINGS_DIRECTVISIT_FRAGMENT_AT_THE_TIME_OF_ADD_NEW_CLIENT = 112;
    public static int REQUEST_CHECK_SETTINGS_BUSINESS_FRAGMENT_AT_THE_TIME_OF_ADDING_BUSINESS = 113;
    public static int REQUEST_CHECK_SETTINGS_BUSINESS_FRAGMENT_AT_THE_TIME_OF_ADD_NEW_CLIENT = 114;

    /**
     * The value leaves out the _BOOLEAN suffix the name carries; only the value travels inside an
     * intent, so sender and receiver agree as long as both use this constant.
     */
    public static final String IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE_BOOLEAN = "IS_GEO_FENCE_EVENT_FOR_START_GEOFENCE";
    public static final String CHECK_IN_OUT_LISNER_BROADCAST_NAME = "CHECK_IN_OUT_LISNER";
    /**
     * Each notification type string pairs with the _ID constant of the same name below, 100 to
     * 104.
     */
    public static final String NOTIFICATION_TYPE_RELOG_USER = "NOTIFICATION_TYPE_RELOG_USER";
    public static final String NOTIFICATION_TYPE_ON_GPS = "NOTIFICATION_TYPE_ON_GPS";
    public static final String NOTIFICATION_TYPE_GRANT_PERMISSION = "NOTIFICATION_TYPE_GRANT_PERMISSION";
    public static final String NOTIFICATION_TYPE_NOTHING = "NOTIFICATION_TYPE_NOTHING";
    public static final String NOTIFICATION_TYPE_CHECK_IN_NOT_SYNCED = "NOTIFICATION_TYPE_CHECK_IN_NOT_SYNCED";


    public static final int NOTIFICATION_TYPE_RELOG_USER_ID = 100;
    public static final int NOTIFICATION_TYPE_ON_GPS_ID = 101;
    public static final int NOTIFICATION_TYPE_GRANT_PERMISSION_ID = 102;
    public static final int NOTIFICATION_TYPE_NOTHING_ID = 103;
    public static final int NOTIFICATION_TYPE_CHECK_IN_NOT_SYNCED_ID = 104;

    /**
     * Separate channels for check-in and check-out alerts let the user mute one without the other
     * in system settings.
     */
    public static final String NOTIFICATION_ALERT_CHANNEL_FOR_CHECK_IN = "NOTIFICATION_ALERT_CHANNEL_FOR_CHECK_IN";
    public static final String NOTIFICATION_ALERT_CHANNEL_FOR_CHECK_OUT = "NOTIFICATION_ALERT_CHANNEL_FOR_CHECK_OUT";
    public static final int NOTIFICATION_ALERT_ID_FOR_CHECK_IN = 104;
    public static final int NOTIFICATION_ALERT_ID_FOR_CHECK_OUT = 105;

    /**
     * Android requires a content-provider authority to be unique on the device and to equal the
     * authorities value declared for that provider in the manifest.
     */
    public static final String AUTHORITY = "com.jalrera.starcke.provider";

    public static final String WORKMANAGER_TAG_FOR_AUTOCHECKOUT = "WORKMANAGER_TAG_FOR_AUTOCHECKOUT";
    /**
     * Hour 18 and minute 5 read as 18:05 on a 24-hour clock; hour must stay within 0 to 23 and
     * minute within 0 to 59 for such a reading to hold.
     */
    public static final int WORKMANAGER_FOR_AUTO_CHECKOUT_TIME_IN_HOUR = 18;
    public static final int WORKMANAGER_FOR_AUTO_CHECKOUT_TIME_IN_MIN = 5;

    /**
     * Custom broadcast actions; their value repeats the name, and delivery depends on exact text,
     * so a single changed character means no receiver matches.
     */
    public final static String BROADCAST_ACTION_NAME_OF_NETWORK_CHANGE = "BROADCAST_ACTION_NAME_OF_NETWORK_CHANGE";
    public final static String BROADCAST_FOR_MY_PROFILE_ALARAM_ON_OFF_ACTION = "BROADCAST_FOR_MY_PROFILE_ALARAM_ON_OFF_ACTION";
    public final static String BROADCAST_FOR_MY_PROFILE_ALARAM_TIME_CHANGE_ACTION = "BROADCAST_FOR_MY_PROFILE_ALARAM_TIME_CHANGE_ACTION";


    /**
     * Broadcast action and extra keys for the profile reminder: its on or off state and its
     * reminder time.
     */
    public static final String BROADCAST_FROM_MY_PROFILE = "BROADCAST_FROM_MY_PROFILE";
    public static final String BROADCAST_FROM_MY_PROFILE_ACTION_NAME = "BROADCAST_FROM_MY_PROFILE_ACTION_NAME";
    public static final String BROADCAST_INT_VALUE_SET_REMINDER_IN_SERVICE = "BROADCAST_INT_VALUE_SET_REMINDER_IN_SERVICE";
    public static final String BROADCAST_BOOLEAN_VALUE_FOR_MY_PROFILE_REMINDER_OFF_ON = "BROADCAST_BOOLEAN_VALUE_FOR_MY_PROFILE_REMINDER_OFF_ON";
    /**
     * Ten minutes, the unit named by the remote key default_alaram_time_in_min, whose text default
     * is also "10".
     */
    public static final int DEFAULT_ALARAM_TIME = 10;


    /**
     * Action and extra keys for broadcasting activity-detection results.
     */
    public static final String ACTIVITY_DETECTION_BROADCAST_RECIVER_ACTION_NAME = "ACTIVITY_DETECTION_BROADCAST_RECIVER_ACTION_NAME";
    public static final String ACTIVITY_DETECTION_BROADCAST_IS_START_LOC_REQ_BOOLEAN_KEY = "ACTIVITY_DETECTION_BROADCAST_IS_START_LOC_REQ_BOOLEAN_KEY";
    public static final String ACTIVITY_DETECTION_BROADCAST_DETECTED_USER_ACTIVITY_KEY = "ACTIVITY_DETECTION_BROADCAST_DETECTED_USER_ACTIVITY_KEY";
    public static final String BROADCAST_FROM_NOTIFICATION_TO_TRACK_SERVICE = "BROADCAST_FROM_NOTIFICATION_TO_TRACK_SERVICE";


    /**
     * 10000 milliseconds, the unit named by the remote key loc_req_interval_in_mili_sec, is 10
     * seconds; the fast interval holds the same figure, so a location request built from both
     * accepts updates no more often than it asks for them.
     */
    public static final long LOCATION_REQ_INTERVAL = 10000;
    public static final long LOCATION_REQ_FAST_INTERVAL = 10000;
    /**
     * 10 meters, per the matching remote key; set as a request's smallest displacement, a move
     * shorter than this produces no update.
     */
    public static final long LOCATION_REQ_SMALLEST_DISPLACEMENT = 10;


    /**
     * 10000 milliseconds is 10 seconds between activity reports.
     */
    public static final long ACTIVITY_DETECTION_INTERVAL_TIME = 10000;
    /**
     * A percentage on a 0 to 100 scale, as the remote key
     * activity_detection_confidence_in_percentage names it; as a minimum, a detection scored 80
     * passes and one scored 70 does not.
     */
    public static final int ACTIVITY_DETECTION_CONFIDENCE = 75;

    /**
     * User-visible labels: two resting states and two in-progress forms, one for each direction.
     */
    public static final String CHECK_IN_BUTTON_NAME = "Check-In";
    public static final String CHECK_OUT_BUTTON_NAME = "Check-Out";
    public static final String CHECKING_IN_BUTTON_NAME = "Checking-In...";
    public static final String CHECKING_OUT_BUTTON_NAME = "Checking-Out...";


    /**
     * Values differ from the names, spelled LISNER; only the value is matched at run time.
     */
    public static final String CHECKIN_BROADCAST_LISTNER = "CHECKIN_LISNER_BROADCAST_NAME";
    public static final String CHECKIN_BROADCAST_LISTNER_VALUE = "CHECKIN_LISNER_BROADCAST_VALUE";


    /**
     * Action and extra keys for the direct-visit submit broadcast: a timer, its time and its unit.
     */
    public static final String DIRECTVISIT_SUBMIT_LISNER_BROADCAST_NAME = "DIRECTVISIT_SUBMIT_LISNER_BROADCAST_NAME";
    public static final String DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER = "DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER";
    public static final String DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER_TIME = "DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER_TIME";
    public static final String DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER_UNIT = "DIRECTVISIT_SUBMIT_LISNER_BROADCAST_TIMER_UNIT";

    /**
     * A tag groups scheduled work so it can be found or cancelled by this text; work already
     * queued keeps the old tag if the value changes.
     */
    public static final String WORK_MANAGER_TAG = "DAILY_PERIODIC_CHECK_20_MINS_starcke";
    public static final String SYNC_ADAPTER_PURPOSE_KEY = "SYNC_ADAPTER_PURPOSE_KEY";

    /**
     * One flag per kind of record held for later sync: check-in, check-out, business, direct
     * visit, location and meeting status.
     */
    public static final String SYNC_CHECK_IN_FLAG = "SYNC_CHECK_IN_FLAG";
    public static final String SYNC_CHECK_OUT_FLAG = "SYNC_CHECK_OUT_FLAG";
    public static final String SYNC_BUSINESS_FLAG = "SYNC_BUSINESS_FLAG";
    public static final String SYNC_DIRECT_VISIT_FLAG = "SYNC_DIRECT_VISIT_FLAG";
    public static final String SYNC_LOC_FLAG = "SYNC_LOC_FLAG";
    public static final String SYNC_MEETING_STATUS_FLAG = "SYNC_MEETING_STATUS_FLAG";


    /**
     * Android reports accuracy as a radius in meters, so a smaller figure is a better fix; 100
     * marks the limit.
     */
    public static final int MIN_ACCURACY_OF_LOCATION = 100; // in meter
    /**
     * 1000 times 15 evaluates to 15000.
     */
    public static final int MIN_GPS_WAIT_TIME = 1000 * 15;


    /**
     * Flags naming the purpose of a sync run: usage data, offline data and older Android versions.
     */
    public static final String SYNC_ADAPTER_FLAG_FOR_USAGE_DATA_SYNC = "SYNC_ADAPTER_FLAG_FOR_USAGE_DATA_SYNC";
    public static final String SYNC_ADAPTER_FLAG_FOR_OFFLINE_DATA_SYNC = "SYNC_ADAPTER_FLAG_FOR_OFFLINE_DATA_SYNC";
    public static final String SYNC_ADAPTER_FLAG_FOR_BELOW_LOLOIPO = "SYNC_ADAPTER_FLAG_FOR_BELOW_LOLOIPO";
    /**
     * Endpoint for uploading coordinates recorded while offline.
     */
    public static final String POST_OFFLINE_COORDINATES_TO_THE_SERVER = "PostSaveOfflineCords/";

    /**
     * Same text as Android's LocationManager.PROVIDERS_CHANGED_ACTION, which the system broadcasts
     * when location providers such as GPS are switched on or off, so this value must keep its
     * exact spelling.
     */
    public static final String GPS_BROADCAST_ACTION_NAME = "android.location.PROVIDERS_CHANGED";

    /**
     * Sync purpose flags for check-out and check-in records.
     */
    public static final String SYNC_ADAPTER_FLAG_FOR_CHECK_OUT_SYNC = "SYNC_ADAPTER_FLAG_FOR_CHECK_OUT_SYNC";
    public static final String SYNC_ADAPTER_FLAG_FOR_CHECK_IN_SYNC = "SYNC_ADAPTER_FLAG_FOR_CHECK_IN_SYNC";


    /**
     * Read as hour, minute and second, 0, 20 and 0 give a time of 00:20:00.
     */
    public static final int APP_USAGE_SYNC_HOUR = 0;
    public static final int APP_USAGE_SYNC_MIN = 20;
    public static final int APP_USAGE_SYNC_SEC = 0;
    public static final String GEO_FENCE_BROADCAST_ACTION = "GEO_FENCE_BROADCAST_ACTION";

    /**
     * Action for passing GPS broadcasts on to a service.
     */
    public static final String GPS_BROADCAST_PASSING_TO_SERVICE_CLASS_ACTION_NAME = "GPS_BROADCAST_PASSING_TO_SERVICE_CLASS_ACTION_NAME";

    /**
     * Action and extra keys that report which of the client, purpose and MOT lists have been
     * downloaded.
     */
    public static final String DATA_DOWNLOAD_LISNER_BROADCAST_NAME = "DATA_DOWNLOAD_LISNER_BROADCAST_NAME";
    public static final String DATA_DOWNLOAD_LISNER_BROADCAST_isClientListDownloaded = "DATA_DOWNLOAD_LISNER_BROADCAST_isClientListDownloaded";
    public static final String DATA_DOWNLOAD_LISNER_BROADCAST_isPurposeListDownloaded = "DATA_DOWNLOAD_LISNER_BROADCAST_isPurposeListDownloaded";
    public static final String DATA_DOWNLOAD_LISNER_BROADCAST_isMotListDownloaded = "DATA_DOWNLOAD_LISNER_BROADCAST_isMotListDownloaded";


    // POST to get the kilometres travelled per day
    public static final String POST_TO_GET_KM_PER_DAY = "PostKmsPerDay/";


    /**
     * Leave endpoints, named in camel case but shaped like the rest: Post prefix and trailing
     * slash.
     */
    public static final String postToGetThelistOfLeaveList = "PostLeaveList/";
    public static final String postingToCancelTheLeave = "PostCancelLeave/";
    public static final String postToGetTheLeaveTypeList = "PostLeaveTypeList/";
    public static final String postToApplyForLeaves = "PostAddLeaves/";


    public static final String REMOTE_CONFIG_APP_VERSION_CODE_REMOTE_CONFIG_KEY = "current_app_version_code";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    /**
     * The default is text, so it has to be parsed to an integer before it can be compared with a
     * numeric version code.
     */
    public static final String REMOTE_CONFIG_APP_VERSION_CODE_REMOTE_CONFIG_VALUE = "3";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG

    public static final String REMOTE_CONFIG_APP_DOWNLODE_URL_LINK__CONFIG_KEY = "APP_PLAYSTORE_URL_LINK__CONFIG_KEY";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    /**
     * Default is the app's own store page; its id query holds the same package id as ACCOUNT_TYPE.
     */
    public static final String REMOTE_CONFIG_APP_DOWNLODE_URL_LINK__CONFIG_VALUE = "https://play.google.com/store/apps/details?id=com.jalrera.starcke";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG

    /**
     * Store pages of two remote-support apps, kept as fixed addresses with no remote-config key of
     * their own.
     */
    public static final String REMOTE_CONFIG_APP_TEAM_VIEWER_QC_DOWNLODE_URL_LINK__CONFIG_VALUE = "https://play.google.com/store/apps/details?id=com.teamviewer.quicksupport.market&hl=en_IN";
    public static final String ANYDESK_DOWNLODE_URL_LINK__CONFIG_VALUE = "https://play.google.com/store/apps/details?id=com.anydesk.anydeskandroid";

    /**
     * The long 300 and the text "300" below carry the same figure; the key names milliseconds as
     * its unit.
     */
    public static final long REMOTE_CONFIG_CACHE_TIME=300;
    public static final String REMOTE_CONFIG_CACHE_TIME_IN_MILISEC_KEY=  "remote_config_cache_time_in_mili_sec";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    public static final String REMOTE_CONFIG_CACHE_TIME_IN_MILISEC_VALUE= "300";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG


    /**
     * The default "10" matches DEFAULT_ALARAM_TIME.
     */
    public static final String REMOTE_CONFIG_APP_ALARAM_TIME_IN_MIN_KEY=  "default_alaram_time_in_min";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    public static final String REMOTE_CONFIG_APP_ALARAM_TIME_IN_MIN_VALUE= "10";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG



    /**
     * Hour, minute and second keys for the usage sync time; their text defaults "0", "30" and "0"
     * read as 00:30:00.
     */
    public static final String REMOTE_CONFIG_APP_USAGE_SYNC_HOUR_KEY=  "app_usage_sync_hour";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    public static final String REMOTE_CONFIG_APP_USAGE_SYNC_HOUR_VALUE= "0";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG

    public static final String REMOTE_CONFIG_APP_USAGE_SYNC_MIN_KEY=  "app_usage_sync_min";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    public static final String REMOTE_CONFIG_APP_USAGE_SYNC_MIN_VALUE= "30";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG

    public static final String REMOTE_CONFIG_APP_USAGE_SYNC_SEC_KEY=  "app_usage_sync_sec";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    public static final String REMOTE_CONFIG_APP_USAGE_SYNC_SEC_VALUE= "0";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG

    /**
     * Text "true" becomes a boolean once parsed; any other text parses as false with
     * Boolean.parseBoolean.
     */
    public static final String REMOTE_CONFIG_APP_ACTIVITY_DETECTION_ENABLED_BOOLEAN_KEY=  "add_activity_detection_boolean";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    public static final String REMOTE_CONFIG_APP_ACTIVITY_DETECTION_ENABLED_BOOLEAN_VALUE= "true";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG


    public static final String REMOTE_CONFIG_APP_ACTIVITY_DETECTION_INTERVAL_KEY=  "activity_detection_in_mili_sec";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    public static final String REMOTE_CONFIG_APP_ACTIVITY_DETECTION_INTERVAL_VALUE= "0";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG

    /**
     * "100" is the top of the 0 to 100 percentage range.
     */
    public static final String REMOTE_CONFIG_APP_ACTIVITY_DETECTION_CONFIDENCE_KEY=  "activity_detection_confidence_in_percentage";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    public static final String REMOTE_CONFIG_APP_ACTIVITY_DETECTION_CONFIDENCE_VALUE= "100";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG


    /**
     * Defaults "10000", "10000" and "10" are the same figures as LOCATION_REQ_INTERVAL,
     * LOCATION_REQ_FAST_INTERVAL and LOCATION_REQ_SMALLEST_DISPLACEMENT, written as text.
     */
    public static final String REMOTE_CONFIG_APP_LOC_REQ_INTERVAL_IN_MILISEC_KEY=  "loc_req_interval_in_mili_sec";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    public static final String REMOTE_CONFIG_APP_LOC_REQ_INTERVAL_IN_MILISEC_VALUE= "10000";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG


    public static final String REMOTE_CONFIG_APP_LOC_REQ_FAST_INTERVAL_IN_MILISEC_KEY=  "loc_req_fast_interval_in_mili_sec";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    public static final String REMOTE_CONFIG_APP_LOC_REQ_FAST_INTERVAL_IN_MILISEC_VALUE= "10000";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG


    public static final String REMOTE_CONFIG_APP_LOC_REQ_SMALLEST_DISPLACEMENT_KEY=  "loc_req_smallest_displacement_in_meter";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    public static final String REMOTE_CONFIG_APP_LOC_REQ_SMALLEST_DISPLACEMENT_VALUE= "10";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG

    public static final String REMOTE_CONFIG_APP_GEO_FENCE_RADIUS_IN_METER_KEY=  "geo_fence_radius_in_meter";  //WE USE THIS KEY TO GET VALUE FROM REMOTE CONFIG
    /**
     * "500" is the same figure as GEOFENCE_RADIUS.
     */
    public static final String REMOTE_CONFIG_APP_GEO_FENCE_RADIUS_IN_METER_VALUE= "500";  // WE USE THIS KEY TO PASS VALUE TO REMOTE CONFIG



//    to download the app from google playstore Url
    public static final String REMOTE_CONFIG_PLAYSTORE_UPDATE_LINK= "https://play.google.com/store/apps/details?id=com.jalrera.starcke&hl=en";

//    Added for syncAdapter
public static final String ACCOUNT_TYPE = "com.jalrera.starcke";
    /**
     * Together with ACCOUNT_TYPE this names one Android account; the type must equal the
     * accountType declared for the authenticator and sync adapter, and the name is what the
     * account list shows.
     */
    public static final String ACCOUNT = "Starcke";

//    Added for fileprovider
    public static final String FILE_PROVIDER_AUTHORITY = "com.jalrera.starcke.fileprovider";




//    intent filter name for the auto check-out notification broadcast
    public static final String AUTO_CHECKOUT_NOTIFICATION_INTENT_FILTER_NAME="AUTO_CHECKOUT_NOTIFICATION_INTENT_FILTER_NAME";


}
