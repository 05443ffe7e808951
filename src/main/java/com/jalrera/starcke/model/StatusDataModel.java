package com.jalrera.starcke.model;

/** A lead status from PostLeadStatus. */
public class StatusDataModel {

    private String Status;

    public String getStatus() {
        return Status;
    }
}
