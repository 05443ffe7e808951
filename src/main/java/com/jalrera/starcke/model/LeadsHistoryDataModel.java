/*
 * Holds one history step as four strings; FollowUpDate and JCOnDate are kept as text, so comparing
 * them needs parsing, and fields are set only by reflection.
 */
package com.jalrera.starcke.model;

/** One history entry of a lead (PostLeadHistoryDetails). */
public class LeadsHistoryDataModel {

    private String StatusName;
    private String FollowUpDate;
    private String Remarks;
    private String JCOnDate;

    public String getStatusName() {
        return StatusName;
    }

    public String getFollowUpDate() {
        return FollowUpDate;
    }

    public String getRemarks() {
        return Remarks;
    }

    public String getJCOnDate() {
        return JCOnDate;
    }
}
