/*
 * Show and dismiss progress methods plus the outcome of a product list download: a
 * ProductsDataModel list, or message, title and isShowTryAgain.
 */
package com.jalrera.starcke.mvp.views;

import com.jalrera.starcke.model.ProductsDataModel;

import java.util.ArrayList;

public interface BusinessAddProductsView {
    void showProgressDialog();

    void dismissProgressDialog();

    void afterProductsModelDownlodeSuccess(ArrayList<ProductsDataModel> productsList);

    void afterProductsModelDownlodeFail(String errorMessage,String errorTitle,boolean isShowTryAgain);
}
