/*
 * Downloads the product list for the stored subscription id and reports the result to a listener.
 * The request runs only when PreferenceUtils reports a logged-in user; otherwise the listener gets
 * the session-lost message at once. The enqueued call is kept in a field so onStopMvp can cancel
 * it.
 */
package com.jalrera.starcke.mvp.intractorimp;

import android.content.Context;

import com.jalrera.starcke.R;
import com.jalrera.starcke.model.ProductsModel;
import com.jalrera.starcke.mvp.intractor.BusinessAddProductsIntractor;
import com.jalrera.starcke.retrofitapi.ApiUtils;
import com.jalrera.starcke.utils.PreferenceUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessAddProductsIntractorImp implements BusinessAddProductsIntractor {
    /**
     * Holds the latest enqueued call; each download replaces it, so onStopMvp cancels only the
     * most recent one.
     */
    private Call<ProductsModel> productsModelCall = null;

    @Override
    public void onStopMvp() {
        if (productsModelCall != null) {
            productsModelCall.cancel();
        }
    }

    @Override
    public void reqToDownlodeProductsFromTheServer(Context context, ProductsDownlodeLisner lisner) {
        if (PreferenceUtils.checkUserisLogedin(context)) {
            downlodeProducts(context, lisner);
        } else {
            lisner.OnProductsDownlodeFail(context.getString(R.string.SessionLost), context.getString(R.string.alert), false);
        }
    }

    private void downlodeProducts(final Context context, final ProductsDownlodeLisner lisner) {
        productsModelCall = ApiUtils.getAPIService("https://api.example/app/api/user/PostProductList/")
                .postToGetTheProductslist(PreferenceUtils.getsubscriptionIdFromThePreference(context));
        productsModelCall.enqueue(new Callback<ProductsModel>() {
            @Override
            public void onResponse(Call<ProductsModel> call, Response<ProductsModel> response) {
                // Failures carry a code: 102 for a non-2xx status and 103 for a missing body; a
                // success flag other than 1 passes the server's own error message under the alert
                // title.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getSuccess() == 1) {
                            lisner.OnProductsDownlodeSuccess((ArrayList) response.body().getData());
                        } else {
                            lisner.OnProductsDownlodeFail(response.body().getErrorMsg(), context.getString(R.string.alert), false);
                        }
                    } else {
                        lisner.OnProductsDownlodeFail(context.getString(R.string.justErrorCode) + " 103", context.getString(R.string.internalError), false);
                    }
                } else {
                    lisner.OnProductsDownlodeFail(context.getString(R.string.justErrorCode) + " 102", context.getString(R.string.internalError), false);
                }
            }

            @Override
            public void onFailure(Call<ProductsModel> call, Throwable t) {
                // A network or transport failure is the only case with the last argument true,
                // using code 101 and the no-internet texts.
                lisner.OnProductsDownlodeFail(context.getString(R.string.noInternetMessage) + " 101", context.getString(R.string.noInternetAlert), true);
            }
        });
    }


}
