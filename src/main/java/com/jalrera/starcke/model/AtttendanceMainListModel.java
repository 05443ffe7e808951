/*
 * Wraps the attendance reply in three fields set only by reflection, with Success as text, so any
 * check on it compares strings.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostAttendanceList; Success is a String here ("1" = ok). */
public class AtttendanceMainListModel {

    private String Success;
    private List<AttendanceModel> Data;
    private String ErrorMsg;

    public String getSuccess() {
        return Success;
    }

    public List<AttendanceModel> getData() {
        return Data;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }
}
