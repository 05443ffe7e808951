/*
 * Wraps the leave-type reply as a Success flag, the list of leave types and a message. There are
 * no setters, so deserialization sets every field.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostLeaveTypeList. */
public class LeaveTypeModel {

    private int Success;
    private List<LeaveTypeDataModel> Data;
    private String Msg;

    public int getSuccess() {
        return Success;
    }

    public List<LeaveTypeDataModel> getData() {
        return Data;
    }

    public String getMsg() {
        return Msg;
    }
}
