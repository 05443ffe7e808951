/*
 * Declares what an implementing leads screen handles: progress shown and dismissed around work,
 * then a success and a failure callback for each of four operations (product list download, status
 * list download, adding a lead and updating a lead). Every failure passes message, title and
 * isShowTryAgain, in that order.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.ProductsDataModel;
import com.jalrera.starcke.model.StatusDataModel;

import java.util.ArrayList;

public interface AddLeadsView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterProductsModelDownlodeSuccess(ArrayList<ProductsDataModel> productsList);

    void afterProductsModelDownlodeFail(String errorMessage,String errorTitle,boolean isShowTryAgain);

    void afterStatusModelDownlodeSuccess(ArrayList<StatusDataModel> statusList);

    void afterStatusModelDownloadFail(String errorMessage,String errorTitle,boolean isShowTryAgain);


    void afterLeadAddsuccess(String message);

    void afterLeadAddFail(String errorMessage,String errorTitle,boolean isShowTryAgain);


    void afterUpdateLeadSuccess(String message);

    void afterUpdateLeadFail(String errorMessage,String errorTitle,boolean isShowTryAgain);

}
