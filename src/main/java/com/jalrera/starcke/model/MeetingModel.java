/*
 * Carries one meeting's details read-only. There are no setters, so every field comes from
 * deserialization and its name must match the JSON key exactly.
 */
package com.jalrera.starcke.model;

import java.io.Serializable;

/**
 * A scheduled meeting; element of the PostMeetingCount reply (a JSON array whose first element
 * also carries Success and Msg). Serializable because it travels in intents.
 */
public class MeetingModel implements Serializable {

    /**
     * On elements whose JSON lacks Success or Msg, these stay at their defaults of 0 and null.
     */
    private int Success;
    private String Msg;
    private String MeetingID;
    private String FullName;
    private String Phone;
    private String Location;
    /**
     * Coordinates stay as the server's strings; nothing here parses or checks them.
     */
    private String Latitude;
    private String Longitude;
    /**
     * Date and time arrive as two separate strings in whatever format the server uses, with no
     * parsing here.
     */
    private String OnDate;
    private String OnTime;
    private String Purpose;
    private String Status;

    public int getSuccess() {
        return Success;
    }

    public String getMsg() {
        return Msg;
    }

    public String getMeetingID() {
        return MeetingID;
    }

    public String getFullName() {
        return FullName;
    }

    public String getPhone() {
        return Phone;
    }

    public String getLocation() {
        return Location;
    }

    public String getLatitude() {
        return Latitude;
    }

    public String getLongitude() {
        return Longitude;
    }

    public String getOnDate() {
        return OnDate;
    }

    public String getOnTime() {
        return OnTime;
    }

    public String getPurpose() {
        return Purpose;
    }

    public String getStatus() {
        return Status;
    }
}
