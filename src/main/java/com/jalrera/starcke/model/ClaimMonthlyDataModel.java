/*
 * Carries one claim row for display. All eleven values, amounts and distance included, are kept as
 * strings exactly as received, so any sum or comparison has to parse them first. With only getters
 * and no constructor, the fields are filled by reflection, matching each capitalised name to a
 * reply key.
 */
package com.jalrera.starcke.model;

/** One claim row of a month. */
public class ClaimMonthlyDataModel {

    private String Status;
    private String StartLocation;
    private String EndLocation;
    private String DistanceTravelled;
    private String ModeOfTravel;
    /**
     * BaseFare is text here, while ClaimsVisitDetailsDataModel holds its BaseFare as a double.
     */
    private String BaseFare;
    private String Amount;
    private String OtherExpenses;
    private String OnDate;
    private String ClaimAmount;
    private String Remarks;

    public String getStatus() {
        return Status;
    }

    public String getStartLocation() {
        return StartLocation;
    }

    public String getEndLocation() {
        return EndLocation;
    }

    public String getDistanceTravelled() {
        return DistanceTravelled;
    }

    public String getModeOfTravel() {
        return ModeOfTravel;
    }

    public String getBaseFare() {
        return BaseFare;
    }

    public String getAmount() {
        return Amount;
    }

    public String getOtherExpenses() {
        return OtherExpenses;
    }

    public String getOnDate() {
        return OnDate;
    }

    public String getClaimAmount() {
        return ClaimAmount;
    }

    public String getRemarks() {
        return Remarks;
    }
}
