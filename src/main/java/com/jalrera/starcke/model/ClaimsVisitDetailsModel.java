/*
 * Wraps the visit-details reply; Success is a primitive int, so a missing value reads as 0, and
 * the rows arrive in MeetingDetails, not Data.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostMeetingDetailsForClaims. */
public class ClaimsVisitDetailsModel {

    private int Success;
    private List<ClaimsVisitDetailsDataModel> MeetingDetails;
    private String ErrorMsg;

    public int getSuccess() {
        return Success;
    }

    public List<ClaimsVisitDetailsDataModel> getMeetingDetails() {
        return MeetingDetails;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }
}
