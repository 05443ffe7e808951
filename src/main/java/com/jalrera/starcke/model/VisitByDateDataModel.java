/*
 * Holds one visited date and the distance for that date, both as strings exactly as the server
 * sends them.
 */
package com.jalrera.starcke.model;

/** One date with visits in a month, from PostKmsPerDay. */
public class VisitByDateDataModel {

    private String OnDate;
    private String DistanceTravelled;

    public String getOnDate() {
        return OnDate;
    }

    public String getDistanceTravelled() {
        return DistanceTravelled;
    }
}
