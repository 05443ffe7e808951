/*
 * Holds the session, enable status, version, remaining days and key from the expiry check, all
 * read-only after deserialization.
 */
package com.jalrera.starcke.model;

/** Element of the PostExpiryCheck reply (a JSON array; only the first element is read). */
public class SubscriptionModel {

    private String AppSession;
    private String EnableStatus;
    private String AppVersion;
    /**
     * DaysLeft is an int, so a missing key reads as 0, which is indistinguishable from zero days
     * left.
     */
    private int DaysLeft;
    private String GoogleApiKey1;

    public String getAppSession() {
        return AppSession;
    }

    public String getEnableStatus() {
        return EnableStatus;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public int getDaysLeft() {
        return DaysLeft;
    }

    public String getGoogleApiKey1() {
        return GoogleApiKey1;
    }
}
