/*
 * Wraps a client-list reply; Success is text, so a check has to compare strings, and Data holds
 * the CustomerDataModel rows.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostClientDetails and PostUpdatedAddedClientList; Success is a String ("1" = ok). */
public class CustomerModel {

    private String Success;
    private List<CustomerDataModel> Data;
    private String ErrorMsg;

    public String getSuccess() {
        return Success;
    }

    public List<CustomerDataModel> getData() {
        return Data;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }
}
