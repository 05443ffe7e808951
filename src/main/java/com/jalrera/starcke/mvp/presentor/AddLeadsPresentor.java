/*
 * Declares what the add-lead screen asks of its presenter: loading products and lead statuses,
 * adding a lead, updating one, and stopping.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

public interface AddLeadsPresentor {

    /**
     * Each call passes the activity and a view alongside the context, unlike the interactor calls,
     * which take only the context.
     */
    void reqODownloadBusinessProductsFromServer(Context context, AppCompatActivity activity, View view);

    void reqToGetTheLeadStatus(Context context, AppCompatActivity activity, View view);

    /**
     * Keeps the interactor's add-call arguments in the same order, then appends the activity and
     * the view.
     */
    void reqToAddLeadsToTheServer(Context context, String statusId, String leadName, String leadMobile,
                                  String leadAddress, LatLng leadAddressLatLng, String leadComm, String productList,
                                  AppCompatActivity activity, View view);

    void reqToUpdateLeads(Context context, String leadId, String leadStatus, String followDate, String attachment,
                          String remark, AppCompatActivity activity, View view);

    void reqTOStopMvp();
}
