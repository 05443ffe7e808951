/*
 * Holds one leave type from the server as an ID and a display name, both read-only.
 */
package com.jalrera.starcke.model;

/** A leave type of PostLeaveTypeList; TypeID is what PostAddLeaves takes as TypeID. */
public class LeaveTypeDataModel {

    private String TypeID;
    private String Type;

    public String getTypeID() {
        return TypeID;
    }

    public String getType() {
        return Type;
    }
}
