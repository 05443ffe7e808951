/*
 * Success and failure callbacks for three downloads: a client count as an int, the
 * CustomerDataModel client list and the PurposeList meeting purpose list. Its progress methods
 * have Clients in their names, so they are separate from the showProgressDialog pair that the
 * other views declare.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.CustomerDataModel;
import com.jalrera.starcke.model.dbModels.PurposeList;

import java.util.ArrayList;

public interface ClientListDownloadView {
    void showClientsProgressDialog();

    void dismissClientsProgressDialog();

    void afterGettingClientCountSuccess(int count);

    void afterGettingClientCountFail(String errorMessage,String errorTitle,boolean isShowTryAgain);

    void afterClientListDownloadSuccess(ArrayList<CustomerDataModel> customerDataModels);

    void afterClientListDownloadFail(String errorMessage,String errorTitle,boolean isShowTryAgain);


    void downloadMeetingPurposeListSuccess(ArrayList<PurposeList> purposeList);

    void downloadMeetingPurposeListFailed(String errorMessage,String errorTitle,boolean isShowTryAgain);

}
