/*
 * Wraps the lead-list reply with an int Success; its error text is in ErrorMessage, not the
 * ErrorMsg of other replies here.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostLeadDetails. */
public class JaldiLeadsModel {

    private int Success;
    private List<JaldiLeadsDataModel> Data;
    private String ErrorMessage;

    public int getSuccess() {
        return Success;
    }

    public List<JaldiLeadsDataModel> getData() {
        return Data;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
