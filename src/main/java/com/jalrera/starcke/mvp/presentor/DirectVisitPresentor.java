/*
 * Declares saving a direct visit from an OfflineDirectVisitModel and adding a new client whose
 * coordinates travel as latitude and longitude strings.
 */
package com.jalrera.starcke.mvp.presentor;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.dbModels.OfflineDirectVisitModel;

public interface DirectVisitPresentor {

    void reqToSaveDirectVisit(OfflineDirectVisitModel offlineDirectVisitModel, Context context,
                              AppCompatActivity activity, View view);

    /**
     * DirectVisitPresentorImp passes these fields to its intractor in this same order.
     */
    void reqToAddTheNewClientToServer(String fullName, String mobile, String landline, String location, String status,
                                      String userId, String contactPerson, String latitude, String longitude,
                                      Context context, AppCompatActivity activity, View view);
}
