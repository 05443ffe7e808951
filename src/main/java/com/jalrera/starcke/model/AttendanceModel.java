/*
 * Holds one day's attendance as five strings read through getters; no setter or constructor
 * assigns them, so they are filled by reflection, and each field name must match its key in the
 * reply.
 */
package com.jalrera.starcke.model;

/** One attendance day of PostAttendanceList: check-in and check-out time and place. */
public class AttendanceModel {

    private String OnDate;
    private String CheckInTime;
    private String CheckInLocation;
    private String CheckOutTime;
    private String CheckOutLocation;

    public String getOnDate() {
        return OnDate;
    }

    public String getCheckInTime() {
        return CheckInTime;
    }

    public String getCheckInLocation() {
        return CheckInLocation;
    }

    public String getCheckOutTime() {
        return CheckOutTime;
    }

    public String getCheckOutLocation() {
        return CheckOutLocation;
    }
}
