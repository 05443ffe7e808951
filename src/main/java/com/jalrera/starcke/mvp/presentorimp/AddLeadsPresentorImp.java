/*
 * Bridges the add leads screen to two intractors for four requests: the product download, the lead
 * status download, adding a lead and updating a lead. Each request shows the view's progress
 * dialog and calls the intractor with an anonymous listener. Whichever callback fires dismisses
 * the dialog, then forwards the result, or the failure's message, alert and toast flag, to the
 * matching view method. The presenter keeps no state beyond the view and its two intractors, so
 * the requests share nothing, and reqTOStopMvp stops both intractors together.
 */
package com.jalrera.starcke.mvp.presentorimp;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.jalrera.starcke.model.ProductsDataModel;
import com.jalrera.starcke.model.StatusDataModel;
import com.jalrera.starcke.mvp.intractor.AddLeadsIntractor;
import com.jalrera.starcke.mvp.intractor.BusinessAddProductsIntractor;
import com.jalrera.starcke.mvp.intractorimp.AddLeadsIntractorImp;
import com.jalrera.starcke.mvp.intractorimp.BusinessAddProductsIntractorImp;
import com.jalrera.starcke.mvp.presentor.AddLeadsPresentor;
import com.jalrera.starcke.mvp.views.AddLeadsView;

import java.util.ArrayList;

/**
 * Products come from the business products intractor; statuses, adding and updating leads from
 * the add leads intractor.
 */
public class AddLeadsPresentorImp implements AddLeadsPresentor {

    /**
     * Set once in the constructor; every callback below reports through it.
     */
    private final AddLeadsView addLeadsView;
    /**
     * Created here rather than passed in, so this presenter always uses these concrete intractor
     * classes.
     */
    private final AddLeadsIntractor addLeadsIntractor = new AddLeadsIntractorImp();
    /**
     * The same products intractor class backs BusinessAddproductsPresentorImp, so both screens get
     * their products by one call.
     */
    private final BusinessAddProductsIntractor productsIntractor = new BusinessAddProductsIntractorImp();

    public AddLeadsPresentorImp(AddLeadsView addLeadsView) {
        this.addLeadsView = addLeadsView;
    }

    @Override
    public void reqODownloadBusinessProductsFromServer(Context context, AppCompatActivity activity, View view) {
        // Shown before the call so the dialog covers the whole request; each of the two callbacks
        // dismisses it, so one show is matched by one dismiss.
        addLeadsView.showProgressDialog();
        productsIntractor.reqToDownlodeProductsFromTheServer(context, new BusinessAddProductsIntractor.ProductsDownlodeLisner() {
            @Override
            public void OnProductsDownlodeSuccess(ArrayList<ProductsDataModel> productsList) {
                addLeadsView.dismissProgressDialog();
                // Dismisses before handing over the list, so the view acts on the result with the
                // dialog already closed.
                addLeadsView.afterProductsModelDownlodeSuccess(productsList);
            }

            @Override
            public void OnProductsDownlodeFail(String message, String alert, boolean isToast) {
                addLeadsView.dismissProgressDialog();
                // A failure carries a message, an alert and an isToast flag; all three pass
                // through unchanged, and the view chooses between a toast and an alert.
                addLeadsView.afterProductsModelDownlodeFail(message, alert, isToast);
            }
        });
    }

    @Override
    public void reqToGetTheLeadStatus(Context context, AppCompatActivity activity, View view) {
        addLeadsView.showProgressDialog();
        // Statuses come from the add leads intractor, not the products one, though the progress
        // handling is the same.
        addLeadsIntractor.ReqToGetTheStatusFromTheServer(context, new AddLeadsIntractor.OnStatusDownloadLisner() {
            @Override
            public void OnStatusDownloadSuccess(ArrayList<StatusDataModel> statusList) {
                addLeadsView.dismissProgressDialog();
                addLeadsView.afterStatusModelDownlodeSuccess(statusList);
            }

            @Override
            public void OnStatusDownloadFail(String message, String alert, boolean isToast) {
                addLeadsView.dismissProgressDialog();
                addLeadsView.afterStatusModelDownloadFail(message, alert, isToast);
            }
        });
    }

    @Override
    public void reqToAddLeadsToTheServer(Context context, String statusId, String leadName, String leadMobile,
                                         String leadAddress, LatLng leadAddressLatLng, String leadComm,
                                         String productList, AppCompatActivity activity, View view) {
        addLeadsView.showProgressDialog();
        // Every lead field, including the LatLng and the productList already joined into one
        // string, goes to the intractor untouched; nothing is validated here, so any checking has
        // to happen in the caller first.
        addLeadsIntractor.reqToAddLeads(context, statusId, leadName, leadMobile, leadAddress, leadAddressLatLng,
                leadComm, productList, new AddLeadsIntractor.OnLeadAddLisner() {
                    @Override
                    public void OnLeadAddSuccess(String message) {
                        addLeadsView.dismissProgressDialog();
                        // On success only the server's message reaches the view; no lead object
                        // comes back.
                        addLeadsView.afterLeadAddsuccess(message);
                    }

                    @Override
                    public void OnLeadAddFail(String message, String alert, boolean isToast) {
                        addLeadsView.dismissProgressDialog();
                        addLeadsView.afterLeadAddFail(message, alert, isToast);
                    }
                });
    }

    @Override
    public void reqToUpdateLeads(Context context, String leadId, String leadStatus, String followDate,
                                 String attachment, String remark, AppCompatActivity activity, View view) {
        addLeadsView.showProgressDialog();
        // The update sends a lead id, status, follow date, attachment and remark as strings, and
        // reports through a listener separate from the one used for adding.
        addLeadsIntractor.reqToUpdateLeads(context, leadId, leadStatus, followDate, attachment, remark,
                new AddLeadsIntractor.OnLeadupdateLisner() {
                    @Override
                    public void OnLeadUpdateSuccess(String message) {
                        addLeadsView.dismissProgressDialog();
                        addLeadsView.afterUpdateLeadSuccess(message);
                    }

                    @Override
                    public void OnLeadupdateFail(String message, String alert, boolean isToast) {
                        addLeadsView.dismissProgressDialog();
                        addLeadsView.afterUpdateLeadFail(message, alert, isToast);
                    }
                });
    }

    @Override
    public void reqTOStopMvp() {
        // Stops both intractors, because a request may be pending on either one.
        addLeadsIntractor.OnStopMvp();
        productsIntractor.onStopMvp();
    }
}
