/*
 * Declares the lead work a presenter can hand off: fetching lead statuses, adding a lead and
 * updating one. Each call answers through its own listener with either a success or a failure
 * callback.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.starcke.model.StatusDataModel;

import java.util.ArrayList;

public interface AddLeadsIntractor {

    void OnStopMvp();

    void ReqToGetTheStatusFromTheServer(Context context, OnStatusDownloadLisner listener);

    /**
     * The lead's place arrives both as address text and as a LatLng, and the chosen products
     * travel as a single string rather than a list.
     */
    void reqToAddLeads(Context context, String statusId, String leadName, String leadMobile, String leadAddress,
                       LatLng leadAddressLatLng, String leadComm, String productList, OnLeadAddLisner listener);

    void reqToUpdateLeads(Context context, String leadId, String leadStatus, String followDate, String attachment,
                          String remark, OnLeadupdateLisner listener);

    interface OnStatusDownloadLisner {
        void OnStatusDownloadSuccess(ArrayList<StatusDataModel> statusList);

        /**
         * Every failure callback here carries a message, an alert and an isToast flag, leaving the
         * receiver to choose how to show it.
         */
        void OnStatusDownloadFail(String message, String alert, boolean isToast);
    }

    interface OnLeadAddLisner {
        void OnLeadAddSuccess(String message);

        void OnLeadAddFail(String message, String alert, boolean isToast);
    }

    interface OnLeadupdateLisner {
        void OnLeadUpdateSuccess(String message);

        void OnLeadupdateFail(String message, String alert, boolean isToast);
    }
}
