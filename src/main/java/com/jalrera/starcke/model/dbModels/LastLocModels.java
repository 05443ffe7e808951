/*
 * Holds the last submitted place name and coordinates as strings, read-only once read from its
 * table.
 */
package com.jalrera.starcke.model.dbModels;

/**
 * The last submitted point, kept as the single row of OfflineDatabase's last-location table.
 */
public class LastLocModels {
    private String Location;
    private String Latitude;
    private String Longitude;

    public String getLocation() { return Location; }

    public String getLatitude() { return Latitude; }

    public String getLongitude() { return Longitude; }
}
