/*
 * Declares the product-catalogue download. A listener answers with the product list or with a
 * message, an alert and a toast flag, and a stop hook is provided.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.ProductsDataModel;

import java.util.ArrayList;

public interface BusinessAddProductsIntractor {

    void onStopMvp();

    void reqToDownlodeProductsFromTheServer(Context context, ProductsDownlodeLisner lisner);

    interface ProductsDownlodeLisner {
        void OnProductsDownlodeSuccess(ArrayList<ProductsDataModel> productsList);

        void OnProductsDownlodeFail(String message, String alert, boolean isToast);
    }
}
