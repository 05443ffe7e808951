/*
 * Holds one leave record set only by reflection; DaysOnLeave alone is an int and reads 0 when
 * unset, while FromDate and ToDate stay strings that nothing here checks against it.
 */
package com.jalrera.starcke.model;

/** One leave record of the leave list. */
public class LeaveDataModel {

    private String LeaveID;
    private String Type;
    private String FromDate;
    private String ToDate;
    private int DaysOnLeave;
    private String Remarks;
    private String Status;

    public String getLeaveID() {
        return LeaveID;
    }

    public String getType() {
        return Type;
    }

    public String getFromDate() {
        return FromDate;
    }

    public String getToDate() {
        return ToDate;
    }

    public int getDaysOnLeave() {
        return DaysOnLeave;
    }

    public String getRemarks() {
        return Remarks;
    }

    public String getStatus() {
        return Status;
    }
}
