/*
 * Wraps the lead-status reply. The list sits under StatusList rather than Data, and the reply has
 * no message field.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostLeadStatus. */
public class StatusModel {

    private int Success;
    private List<StatusDataModel> StatusList;

    public int getSuccess() {
        return Success;
    }

    public List<StatusDataModel> getStatusList() {
        return StatusList;
    }
}
