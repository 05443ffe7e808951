/*
 * Downloads business products for a screen through BusinessAddProductsIntractorImp. The view's
 * progress dialog is shown for the request and dismissed in either callback, before the product
 * list or the failure details are forwarded. onStopMvp only forwards to the intractor's own stop
 * method.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.model.ProductsDataModel;
import com.jalrera.starcke.mvp.intractor.BusinessAddProductsIntractor;
import com.jalrera.starcke.mvp.intractorimp.BusinessAddProductsIntractorImp;
import com.jalrera.starcke.mvp.presentor.BusinessAddProductsPresentor;
import com.jalrera.starcke.mvp.views.BusinessAddProductsView;

import java.util.ArrayList;

public class BusinessAddproductsPresentorImp implements BusinessAddProductsPresentor {

    private final BusinessAddProductsView productsView;
    private final BusinessAddProductsIntractor productsIntractor = new BusinessAddProductsIntractorImp();

    public BusinessAddproductsPresentorImp(BusinessAddProductsView productsView) {
        this.productsView = productsView;
    }

    @Override
    public void reqToDownlodeBusinessProducts(Context context, AppCompatActivity activity, View view) {
        productsView.showProgressDialog();
        // The same intractor call that AddLeadsPresentorImp makes for products; only the view that
        // receives the result differs.
        productsIntractor.reqToDownlodeProductsFromTheServer(context, new BusinessAddProductsIntractor.ProductsDownlodeLisner() {
            @Override
            public void OnProductsDownlodeSuccess(ArrayList<ProductsDataModel> productsList) {
                productsView.dismissProgressDialog();
                productsView.afterProductsModelDownlodeSuccess(productsList);
            }

            @Override
            public void OnProductsDownlodeFail(String message, String alert, boolean isToast) {
                productsView.dismissProgressDialog();
                // message, alert and isToast pass through unchanged, leaving the choice between a
                // toast and an alert to the view.
                productsView.afterProductsModelDownlodeFail(message, alert, isToast);
            }
        });
    }

    @Override
    public void onStopMvp() {
        // The presenter holds no state of its own, so stopping is left entirely to the intractor.
        productsIntractor.onStopMvp();
    }
}
