/*
 * Drives three client downloads through ClientListDownloadIntractorImp: the client count, the full
 * client list and the meeting purpose list. Each method hands the intractor an anonymous listener.
 * Its success and failure callbacks go straight to the matching ClientListDownloadView methods,
 * and failures pass on their message, alert and toast flag. The three requests share no state in
 * this class, so the presenter imposes no order on them.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;

import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.dbModels.PurposeList;
import com.jalrera.starcke.mvp.intractor.ClientListDownloadIntractor;
import com.jalrera.starcke.mvp.intractorimp.ClientListDownloadIntractorImp;
import com.jalrera.starcke.mvp.presentor.ClientListDownloadPresentor;
import com.jalrera.starcke.mvp.views.ClientListDownloadView;

import java.util.ArrayList;

/**
 * Only the full client download uses the view's clients progress pair, shown before and dismissed
 * in both callbacks. The count and purpose requests leave progress to the caller.
 */
public class ClientListDownloadPresentorImp implements ClientListDownloadPresentor {

    private final ClientListDownloadView clientListDownloadView;
    private final ClientListDownloadIntractor clientListDownloadIntractor = new ClientListDownloadIntractorImp();

    public ClientListDownloadPresentorImp(ClientListDownloadView clientListDownloadView) {
        this.clientListDownloadView = clientListDownloadView;
    }

    @Override
    public void reqToGetTheClientListCount(Context context) {
        // No dialog here; the count comes back as a plain int and goes to the view unchanged.
        clientListDownloadIntractor.reqToDownloadClientCountFromServer(context,
                new ClientListDownloadIntractor.OnClientListCountDownloadLisner() {
                    @Override
                    public void OnClientListCountDownloadSuccess(int count) {
                        // The count reaches the view as is; a count of zero, for example, is
                        // reported as a success, not a failure.
                        clientListDownloadView.afterGettingClientCountSuccess(count);
                    }

                    @Override
                    public void OnClientListCountDownloadFail(String message, String alert, boolean isToast) {
                        clientListDownloadView.afterGettingClientCountFail(message, alert, isToast);
                    }
                });
    }

    @Override
    public void reqToGetTheCompleteClientList(Context context) {
        // Uses the clients-specific dialog pair, not the generic showProgressDialog the other
        // presenters call.
        clientListDownloadView.showClientsProgressDialog();
        clientListDownloadIntractor.reqToDownloadClientListFromServer(context,
                new ClientListDownloadIntractor.OnClientListDownloadLisner() {
                    @Override
                    public void OnClientListDownloadSuccess(ArrayList<CustomerDataModel> clientList) {
                        // Dismissed before the list is handed over, in both outcomes, so the
                        // dialog closes even when the download fails.
                        clientListDownloadView.dismissClientsProgressDialog();
                        clientListDownloadView.afterClientListDownloadSuccess(clientList);
                    }

                    @Override
                    public void OnClientListDownloadFail(String message, String alert, boolean isToast) {
                        clientListDownloadView.dismissClientsProgressDialog();
                        clientListDownloadView.afterClientListDownloadFail(message, alert, isToast);
                    }
                });
    }

    @Override
    public void reqTOGetPurposeListFromPresenter(Context context) {
        // The purpose list arrives as PurposeList items from the database models and, like the
        // count, is reported without any dialog.
        clientListDownloadIntractor.reqToDownloadPurposeFromServer(context,
                new ClientListDownloadIntractor.OnPurposeListDownloadLisner() {
                    @Override
                    public void OnPurposeListDownloadSuccess(ArrayList<PurposeList> purposeList) {
                        clientListDownloadView.downloadMeetingPurposeListSuccess(purposeList);
                    }

                    @Override
                    public void OnPurposeListDownloadFail(String message, String alert, boolean isToast) {
                        // A failure forwards the same three values as the other two requests.
                        clientListDownloadView.downloadMeetingPurposeListFailed(message, alert, isToast);
                    }
                });
    }
}
