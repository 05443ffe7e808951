/*
 * Wraps the leave-list reply with an int Success and ErrorMsg. A List of DataBean is not a List of
 * LeaveDataModel in Java generics, so handing the whole list on as the parent type needs a cast or
 * a copy, while single elements pass as they are.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostLeaveList. */
public class LeaveModel {

    private int Success;
    private List<DataBean> Data;
    private String ErrorMsg;

    public int getSuccess() {
        return Success;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    /** The list element; it is a LeaveDataModel so the list can go to the views as is. */
    public static class DataBean extends LeaveDataModel {
    }
}
