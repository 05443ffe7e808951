/*
 * Wraps the per-day distance reply. The list sits under VisitDetails and the error text under
 * ErrorMessage, so both names must match those keys.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostKmsPerDay. */
public class VisitByDateModel {

    private int Success;
    private List<VisitByDateDataModel> VisitDetails;
    private String ErrorMessage;

    public int getSuccess() {
        return Success;
    }

    public List<VisitByDateDataModel> getVisitDetails() {
        return VisitDetails;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
