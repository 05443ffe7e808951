/*
 * Wraps the monthly claims reply; Success is a boxed Integer, so a reply without it leaves null
 * rather than 0, and unboxing that null throws.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostClaimDetails. */
public class ClaimMonthlyModel {

    private Integer Success;
    private String Message;
    private List<ClaimMonthlyDataModel> Data;

    public Integer getSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public List<ClaimMonthlyDataModel> getData() {
        return Data;
    }
}
