/*
 * Holds one lead status as an ID and label pair, read-only after deserialization.
 */
package com.jalrera.starcke.model;

/** A lead status from PostLeadStatus. */
public class StatusDataModel {

    private String StatusID;
    private String Status;

    public String getStatusID() {
        return StatusID;
    }

    public String getStatus() {
        return Status;
    }
}
