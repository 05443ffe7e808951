/*
 * Wraps a lead's history reply; Success is a primitive int, and errors come in ErrorMessage, spelt
 * as in JaldiLeadsModel.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostLeadHistoryDetails. */
public class LeadHistoryModel {

    private int Success;
    private List<LeadsHistoryDataModel> Data;
    private String ErrorMessage;

    public int getSuccess() {
        return Success;
    }

    public List<LeadsHistoryDataModel> getData() {
        return Data;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
