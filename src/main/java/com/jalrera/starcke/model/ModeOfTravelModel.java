/*
 * Wraps the travel-mode reply. The error text sits under the ErrorMessage key, so the field name
 * must stay exactly as it is.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostTravelByList. */
public class ModeOfTravelModel {

    private int Success;
    private List<ModeOfTravelDataModel> Data;
    private String ErrorMessage;

    public int getSuccess() {
        return Success;
    }

    public List<ModeOfTravelDataModel> getData() {
        return Data;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }
}
