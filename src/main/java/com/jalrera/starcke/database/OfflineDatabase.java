/*
 * SQLite helper with three kinds of tables. Master data and tracked points are stored as one Gson
 * JSON document per row, written by putJson and read back in insertion order by jsonRows. The
 * visit, business and meeting-status queues hold a JSON field map, a stored timestamp used as the
 * row key and an attempt counter, which queue, dequeue and markAttempted read, remove by key and
 * raise. Check-in, check-out and last-location rows are flat columns that rows maps onto models by
 * column name, and the batch delete methods remove a given number of the oldest rows.
 */
package com.jalrera.starcke.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.ModeOfTravelDataModel;
import com.jalrera.starcke.model.UserLocDataModel;
import com.jalrera.starcke.model.dbModels.CheckInModels;
import com.jalrera.starcke.model.dbModels.CheckOutModels;
import com.jalrera.starcke.model.dbModels.DirectVisitModel;
import com.jalrera.starcke.model.dbModels.LastLocModels;
import com.jalrera.starcke.model.dbModels.OfflineDirectVisitModel;
import com.jalrera.starcke.model.dbModels.PurposeList;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Everything kept on the phone until it reaches the server (check-ins/outs, tracked points, queued
 * visits, statuses and business) plus the downloaded clients, purposes and modes of travel.
 */
public class OfflineDatabase extends SQLiteOpenHelper {

    // Master data and tracked points: one model per row as Gson JSON, keyed by its server id.
    private static final String CLIENTS = "Clients", MOT = "ModeOfTravel", PURPOSES = "Purposes", USER_LOC = "UserLoc";
    // Upload queues: the POST fields as a JSON map, identified by the time they were stored.
    private static final String DIRECT_VISIT = "DirectVisit", BUSINESS = "Business", MEETING_STATUS = "MeetingStatus";
    private static final String CHECK_IN = "CheckIn", CHECK_OUT = "CheckOut", LAST_LOC = "LastLoc", LAST_CHECK_OUT = "LastCheckOut";

    /**
     * Needed at insert time to read the user id and attendance id from preferences.
     */
    private final Context context;
    /**
     * One Gson instance serves every conversion in both directions.
     */
    private final Gson gson = new Gson();

    public OfflineDatabase(Context context) {
        // Schema changes reach existing installs only through onUpgrade, which runs when this
        // number rises; onCreate runs only when the file does not exist yet.
        super(context, "starckedb.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Id has no unique constraint, so adding an existing id makes a second row; the
        // is…AlreadyPresent methods let callers choose between add and update.
        for (String table : new String[]{CLIENTS, MOT, PURPOSES, USER_LOC})
            db.execSQL("CREATE TABLE " + table + " (Id INTEGER, Json TEXT)");
        // Attempts counts failed sends; 0 means never tried.
        for (String table : new String[]{DIRECT_VISIT, BUSINESS, MEETING_STATUS})
            db.execSQL("CREATE TABLE " + table + " (StoredTimeStamp TEXT, Hashmap TEXT, Attempts INTEGER)");
        // All columns are TEXT, so rows reads every value as a string.
        db.execSQL("CREATE TABLE " + CHECK_IN + " (UserId TEXT, Location TEXT, Latitude TEXT, Longitude TEXT, CheckInRefNo TEXT, Mockloocationenabled TEXT)");
        db.execSQL("CREATE TABLE " + CHECK_OUT + " (UserId TEXT, AttendanceID TEXT, Location TEXT, Latitude TEXT, Longitude TEXT, CheckOutRefNo TEXT, Mockloocationenabled TEXT)");
        db.execSQL("CREATE TABLE " + LAST_LOC + " (Location TEXT, Latitude TEXT, Longitude TEXT)");
        db.execSQL("CREATE TABLE " + LAST_CHECK_OUT + " (Details TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only one schema version so far
    }

    // ---- check-in / check-out ----

    public long insertCheckInValue(String location, String latitude, String longitude, String checkInRefNo, String mockLocation) {
        // The user id is read from preferences at insert time, so the row records who was logged
        // in when it was stored.
        ContentValues values = pointValues(location, latitude, longitude, mockLocation);
        values.put("CheckInRefNo", checkInRefNo);
        // Returns the new rowid, or -1 if the insert failed.
        return getWritableDatabase().insert(CHECK_IN, null, values);
    }

    /** Runs before the user is marked checked out, so the stored attendance id is the check-in it closes. */
    public long insertCheckOutValue(String location, String latitude, String longitude, String checkOutRefNo, String mockLocation) {
        ContentValues values = pointValues(location, latitude, longitude, mockLocation);
        values.put("CheckOutRefNo", checkOutRefNo);
        values.put("AttendanceID", PreferenceUtils.getCheckedInUserAttenceId(context));
        return getWritableDatabase().insert(CHECK_OUT, null, values);
    }

    private ContentValues pointValues(String location, String latitude, String longitude, String mockLocation) {
        ContentValues values = new ContentValues();
        values.put("UserId", PreferenceUtils.getUserIdFromThePreference(context));
        values.put("Location", location);
        values.put("Latitude", latitude);
        values.put("Longitude", longitude);
        values.put("Mockloocationenabled", mockLocation);
        return values;
    }

    /**
     * Columns map to model fields of the same name; a column with no matching field is ignored and
     * a field with no column keeps its default.
     */
    public List<CheckInModels> getUserCheckIn() { return rows(CHECK_IN, CheckInModels.class); }

    public List<CheckOutModels> getUserCheckOut() { return rows(CHECK_OUT, CheckOutModels.class); }

    /**
     * A null where counts every row.
     */
    public int getCheckInCountFromDb() { return count(CHECK_IN, null); }

    public int getCheckOutCountFromDb() { return count(CHECK_OUT, null); }

    /** The deleteAll… methods take how many rows the upload read: rows stored since it was sent stay. */
    public void deleteAllCheckIn(int sent) { deleteOldest(CHECK_IN, sent); }

    public void deleteAllCheckOut(int sent) { deleteOldest(CHECK_OUT, sent); }

    /** Record of an automatic check-out ("date---A---time"). */
    public long addLastCheckOutDetails(String details) {
        ContentValues values = new ContentValues();
        values.put("Details", details);
        return getWritableDatabase().insert(LAST_CHECK_OUT, null, values);
    }

    // ---- last submitted location (callers clear it before each insert) ----

    public long insertLastLocValue(String location, String latitude, String longitude) {
        ContentValues values = new ContentValues();
        values.put("Location", location);
        values.put("Latitude", latitude);
        values.put("Longitude", longitude);
        return getWritableDatabase().insert(LAST_LOC, null, values);
    }

    public void deleteAllLastLoc() { getWritableDatabase().delete(LAST_LOC, null, null); }

    public List<LastLocModels> getLastLocation() { return rows(LAST_LOC, LastLocModels.class); }

    // ---- clients ----

    public long addClientToDatabase(CustomerDataModel model) { return putJson(CLIENTS, model.getCustomerID(), model); }

    /**
     * Rows come back in rowid order, which is insertion order.
     */
    public ArrayList<CustomerDataModel> getClientsFromDB() { return jsonRows(CLIENTS, CustomerDataModel.class, null); }

    public int getClientsFromDBCount() { return count(CLIENTS, null); }

    /** Tests the client id, whatever the name says. */
    public boolean isClientNameAlreadyPresent(int customerID) { return count(CLIENTS, "Id = ?", String.valueOf(customerID)) > 0; }

    /**
     * Removes every row with that id, including any duplicates.
     */
    public void deleteSingleClient(int customerID) { getWritableDatabase().delete(CLIENTS, "Id = ?", new String[]{String.valueOf(customerID)}); }

    public void deleteAllClients() { getWritableDatabase().delete(CLIENTS, null, null); }

    /** Copies the tag (coordinates and location) of the given client onto the stored one. */
    public void updateClientsLatLngAndLoc(CustomerDataModel model) {
        // Loops over every stored row with the id, so a missing id updates nothing; only the three
        // tag fields change and the rest of the stored JSON is kept.
        for (CustomerDataModel stored : jsonRows(CLIENTS, CustomerDataModel.class, "Id = ?", String.valueOf(model.getCustomerID()))) {
            stored.setLatitude(model.getLatitude());
            stored.setLongitude(model.getLongitude());
            stored.setLocation(model.getLocation());
            updateJson(CLIENTS, model.getCustomerID(), stored);
        }
    }

    // ---- modes of travel ----

    public long addMotToDatabase(ModeOfTravelDataModel model) { return putJson(MOT, model.getMotId(), model); }

    /**
     * Replaces the whole JSON of every row with this id; a missing id changes nothing and adds no
     * row.
     */
    public void updateMotDetails(ModeOfTravelDataModel model) { updateJson(MOT, model.getMotId(), model); }

    public boolean isMotAlreadyPresent(int motId) { return count(MOT, "Id = ?", String.valueOf(motId)) > 0; }

    public ArrayList<ModeOfTravelDataModel> getMotsListFromDB() { return jsonRows(MOT, ModeOfTravelDataModel.class, null); }

    public int getMotFromDBCount() { return count(MOT, null); }

    // ---- meeting purposes ----

    public long addPurposeToDatabase(PurposeList model) { return putJson(PURPOSES, model.getPurposeID(), model); }

    public void updatePurposeDetails(PurposeList model) { updateJson(PURPOSES, model.getPurposeID(), model); }

    public boolean isPurposeAlreadyPresent(int purposeID) { return count(PURPOSES, "Id = ?", String.valueOf(purposeID)) > 0; }

    public int getPurposesFromDBCount() { return count(PURPOSES, null); }

    public ArrayList<PurposeList> getPurposesListFromDB() { return jsonRows(PURPOSES, PurposeList.class, null); }

    // ---- points tracked while offline ----

    public long addUserLocToDbWhenUserisOffline(UserLocDataModel model) { return putJson(USER_LOC, null, model); }

    /** Gson turns this list into the OfflineCords array. */
    public List<UserLocDataModel> getUserLocFromDb() { return jsonRows(USER_LOC, UserLocDataModel.class, null); }

    public int getUserLocCount() { return count(USER_LOC, null); }

    /**
     * Same rule as deleteAllCheckIn: only the first sent rows by rowid are removed.
     */
    public void deleteAllLocFromDb(int sent) { deleteOldest(USER_LOC, sent); }

    // ---- direct visits: one queue, sent one by one by DirectVisitSaveService or all at once by the sync screen ----

    public long insertOfflineDirectVisitValue(OfflineDirectVisitModel model) {
        // The current time in milliseconds is the row key used by dequeue and markAttempted; rows
        // sharing a key are deleted or updated together. A new visit starts with Attempts 0.
        return enqueue(DIRECT_VISIT, new DirectVisitModel(gson.toJson(model), false, String.valueOf(System.currentTimeMillis())));
    }

    public List<OfflineDirectVisitModel> getUserDirectVisit() {
        ArrayList<OfflineDirectVisitModel> visits = new ArrayList<>();
        // Only never-tried rows, in rowid order; each stored map is parsed back into the model it
        // was built from.
        for (DirectVisitModel row : queue(DIRECT_VISIT, true))
            visits.add(gson.fromJson(row.getHashmap(), OfflineDirectVisitModel.class));
        return visits;
    }

    /**
     * Counts untried rows only, matching what getUserDirectVisit returns.
     */
    public int getVisitCountNo() { return queueCount(DIRECT_VISIT, true); }

    public void deleteAllVisits(int sent) { deleteOldest(DIRECT_VISIT, sent); }

    /**
     * fromSync true lists every row, tried or not.
     */
    public List<DirectVisitModel> getDirectVisitsFromDB(boolean fromSync) { return queue(DIRECT_VISIT, fromSync); }

    public int getDirectVisitCount(boolean fromSync) { return queueCount(DIRECT_VISIT, fromSync); }

    public void deleteDirectVisitBasedOnTimeStamp(String storedTimeStamp) { dequeue(DIRECT_VISIT, storedTimeStamp); }

    public void updateDirectVisitIsAttemptedOnce(String storedTimeStamp) { markAttempted(DIRECT_VISIT, storedTimeStamp); }

    // ---- business: written by BusinessFragment, sent by BUsinessSaveService ----

    public long addBusinessToDatabase(DirectVisitModel model) { return enqueue(BUSINESS, model); }

    public List<DirectVisitModel> getBusinessFromDB(boolean fromSync) { return queue(BUSINESS, fromSync); }

    public int getBusinessCount(boolean fromSync) { return queueCount(BUSINESS, fromSync); }

    public void deleteBusinessBasedOnTimeStamp(String storedTimeStamp) { dequeue(BUSINESS, storedTimeStamp); }

    public void updateBusinessIsAttemptedOnce(String storedTimeStamp) { markAttempted(BUSINESS, storedTimeStamp); }

    // ---- meeting statuses ----

    public long addMeetingStatusToDatabase(DirectVisitModel model) { return enqueue(MEETING_STATUS, model); }

    public List<DirectVisitModel> getMeetingStatusFromDB(boolean fromSync) { return queue(MEETING_STATUS, fromSync); }

    public int getMeetingStatusCount(boolean fromSync) { return queueCount(MEETING_STATUS, fromSync); }

    public void deleteMeetingStatusBasedOnTimeStamp(String storedTimeStamp) { dequeue(MEETING_STATUS, storedTimeStamp); }

    public void updateMeetingIsAttemptedOnce(String storedTimeStamp) { markAttempted(MEETING_STATUS, storedTimeStamp); }

    // ---- helpers ----

    private int count(String table, String where, String... args) {
        // queryNumEntries counts the rows matching the optional where; its long result is narrowed
        // to int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, args);
    }

    /** Each row becomes a JSON object keyed by column name, read into the model's same-named fields. */
    private <T> ArrayList<T> rows(String table, Class<T> type) {
        ArrayList<T> list = new ArrayList<>();
        // try-with-resources closes the cursor even if Gson throws.
        try (Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < cursor.getColumnCount(); i++)
                    row.addProperty(cursor.getColumnName(i), cursor.getString(i));
                list.add(gson.fromJson(row, type));
            }
        }
        return list;
    }

    /**
     * A null id, as for tracked points, stores SQL NULL, so those rows never match "Id = ?" and
     * are read or deleted only in bulk.
     */
    private long putJson(String table, Integer id, Object model) {
        ContentValues values = new ContentValues();
        values.put("Id", id);
        values.put("Json", gson.toJson(model));
        return getWritableDatabase().insert(table, null, values);
    }

    private void updateJson(String table, int id, Object model) {
        ContentValues values = new ContentValues();
        values.put("Json", gson.toJson(model));
        // Writes only the Json column; a missing id changes no rows.
        getWritableDatabase().update(table, values, "Id = ?", new String[]{String.valueOf(id)});
    }

    private <T> ArrayList<T> jsonRows(String table, Class<T> type, String where, String... args) {
        ArrayList<T> list = new ArrayList<>();
        // Ordered by rowid so reads follow insertion order.
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"Json"}, where, args, null, null, "rowid")) {
            while (cursor.moveToNext())
                list.add(gson.fromJson(cursor.getString(0), type));
        }
        return list;
    }

    private long enqueue(String table, DirectVisitModel model) {
        ContentValues values = new ContentValues();
        values.put("StoredTimeStamp", model.getStoredTimeStamp());
        values.put("Hashmap", model.getHashmap());
        // The flag is stored as 0 or 1; later failures raise it through markAttempted, so it can
        // go above 1.
        values.put("Attempts", model.isAttemptedOnce() ? 1 : 0);
        return getWritableDatabase().insert(table, null, values);
    }

    /**
     * fromSync: every queued row; otherwise only rows never tried. Least-tried rows come first, so
     * a failed row moves behind the others and the order stays stable between two reads.
     */
    private ArrayList<DirectVisitModel> queue(String table, boolean fromSync) {
        ArrayList<DirectVisitModel> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(table, new String[]{"Hashmap", "Attempts", "StoredTimeStamp"},
                fromSync ? null : "Attempts = 0", null, null, null, "Attempts, rowid")) {
            while (cursor.moveToNext())
                list.add(new DirectVisitModel(cursor.getString(0), cursor.getInt(1) > 0, cursor.getString(2)));
        }
        return list;
    }

    private int queueCount(String table, boolean fromSync) { return count(table, fromSync ? null : "Attempts = 0"); }

    private void dequeue(String table, String storedTimeStamp) {
        // Removes every row carrying that timestamp.
        getWritableDatabase().delete(table, "StoredTimeStamp = ?", new String[]{storedTimeStamp});
    }

    /** A new row gets a rowid above the existing ones, so the oldest `count` rows are those an earlier read saw (if none were deleted since). */
    private void deleteOldest(String table, int count) {
        // With count 3 and five rows, the three lowest rowids are deleted and the two newer rows
        // stay; a count of 0 deletes nothing.
        getWritableDatabase().execSQL("DELETE FROM " + table + " WHERE rowid IN (SELECT rowid FROM " + table + " ORDER BY rowid LIMIT ?)", new Object[]{count});
    }

    private void markAttempted(String table, String storedTimeStamp) {
        // The counter is raised in SQL, so no read is needed first; an unknown timestamp updates
        // nothing.
        getWritableDatabase().execSQL("UPDATE " + table + " SET Attempts = Attempts + 1 WHERE StoredTimeStamp = ?", new Object[]{storedTimeStamp});
    }
}
