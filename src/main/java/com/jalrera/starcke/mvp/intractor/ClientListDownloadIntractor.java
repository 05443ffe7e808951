/*
 * Declares three downloads: the client count, the full client list and the meeting purposes. Each
 * has its own listener with success and failure callbacks.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.dbModels.PurposeList;

import java.util.ArrayList;

public interface ClientListDownloadIntractor {

    /**
     * Returns only a number, so callers can learn the size without fetching the list.
     */
    void reqToDownloadClientCountFromServer(Context context, OnClientListCountDownloadLisner lisner);

    void reqToDownloadClientListFromServer(Context context, OnClientListDownloadLisner lisner);

    /**
     * Purposes come back as PurposeList items, the same type that is stored offline and parceled
     * between screens.
     */
    void reqToDownloadPurposeFromServer(Context context, OnPurposeListDownloadLisner lisner);

    interface OnClientListCountDownloadLisner {
        void OnClientListCountDownloadSuccess(int count);

        void OnClientListCountDownloadFail(String message, String alert, boolean isToast);
    }

    interface OnClientListDownloadLisner {
        void OnClientListDownloadSuccess(ArrayList<CustomerDataModel> clientList);

        void OnClientListDownloadFail(String message, String alert, boolean isToast);
    }

    interface OnPurposeListDownloadLisner {
        void OnPurposeListDownloadSuccess(ArrayList<PurposeList> purposeList);

        void OnPurposeListDownloadFail(String message, String alert, boolean isToast);
    }
}
