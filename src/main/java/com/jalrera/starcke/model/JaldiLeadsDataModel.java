/*
 * Carries one lead for display; every value, LeadID and AddedOn included, is a string kept as
 * received, so any date or number use must parse it first. Fields are set only by reflection.
 */
package com.jalrera.starcke.model;

/** One lead of PostLeadDetails. */
public class JaldiLeadsDataModel {

    private String LeadID;
    private String LeadName;
    private String LeadMobile;
    private String Address;
    private String AddedOn;
    private String AddedBy;
    private String Status;

    public String getLeadID() {
        return LeadID;
    }

    public String getLeadName() {
        return LeadName;
    }

    public String getLeadMobile() {
        return LeadMobile;
    }

    public String getAddress() {
        return Address;
    }

    public String getAddedOn() {
        return AddedOn;
    }

    public String getAddedBy() {
        return AddedBy;
    }

    public String getStatus() {
        return Status;
    }
}
