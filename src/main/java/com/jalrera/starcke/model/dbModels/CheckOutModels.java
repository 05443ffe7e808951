/*
 * Holds one pending check-out read back from the offline table, read-only. It has the same
 * position and mock-flag shape as a check-in, plus AttendanceID and its own reference.
 */
package com.jalrera.starcke.model.dbModels;

/**
 * A check-out row of OfflineDatabase waiting for the sync. AttendanceID is the check-in ref it
 * closes.
 */
public class CheckOutModels {
    private String UserId;
    private String AttendanceID;
    private String Location;
    private String Latitude;
    private String Longitude;
    /**
     * This is the check-out's own reference, kept separate from AttendanceID.
     */
    private String CheckOutRefNo;
    /**
     * The spelling must match the column exactly, as in CheckInModels, or this value stays null.
     */
    private String Mockloocationenabled;

    public String getUserId() { return UserId; }

    public String getAttendanceID() { return AttendanceID; }

    public String getLocation() { return Location; }

    public String getLatitude() { return Latitude; }

    public String getLongitude() { return Longitude; }

    public String getCheckOutRefNo() { return CheckOutRefNo; }

    public String getMockloocationenabled() { return Mockloocationenabled; }
}
