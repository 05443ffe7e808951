/*
 * Declares the two writes of the visit screen: saving a finished direct visit as one model object,
 * and adding a new client from separate fields. Each has its own listener.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.dbModels.OfflineDirectVisitModel;

public interface DirectVisitIntractor {

    /**
     * The whole visit goes as one OfflineDirectVisitModel, so a new request field belongs in that
     * model rather than in this signature.
     */
    void reqToSaveDirectVisitToServer(OfflineDirectVisitModel offlineDirectVisitModel, Context context,
                                      OnDirectVisitSaveLisner lisner);

    /** mobile is sent as Phone and landline as Landline. */
    void reqToAddNewClientTOServer(String fullName, String mobile, String landline, String location, String status,
                                   String userId, String contactPerson, String latitude, String longitude,
                                   Context context, OnAddingNewClientLisner lisner);

    interface OnDirectVisitSaveLisner {
        void OnDirectVisitSaveSuccess(String message);

        void OnDirectVisitSaveFail(String message, String alert, boolean isToast);
    }

    /**
     * Success reports only a message; no new client id comes back through this listener.
     */
    interface OnAddingNewClientLisner {
        void OnAddingNewClientSuccess(String message);

        void OnAddingNewCLientFail(String message, String alert, boolean isToast);
    }
}
