/*
 * Holds one pending check-in read back from the offline table. It has getters only, so every value
 * comes from whatever maps the row.
 */
package com.jalrera.starcke.model.dbModels;

/**
 * A check-in row of OfflineDatabase waiting for the sync; the field names are the column names.
 */
public class CheckInModels {
    private String UserId;
    private String Location;
    private String Latitude;
    private String Longitude;
    private String CheckInRefNo;
    /**
     * The spelling must match the column exactly; any rename leaves this value null when rows are
     * mapped.
     */
    private String Mockloocationenabled;

    public String getUserId() { return UserId; }

    public String getLocation() { return Location; }

    public String getLatitude() { return Latitude; }

    public String getLongitude() { return Longitude; }

    public String getCheckInRefNo() { return CheckInRefNo; }

    public String getMockloocationenabled() { return Mockloocationenabled; }
}
