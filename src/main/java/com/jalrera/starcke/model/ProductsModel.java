/*
 * Wraps the product-list reply. Its error text uses the ErrorMsg key, so the field name must match
 * exactly.
 */
package com.jalrera.starcke.model;

import java.util.List;

/** Reply of PostProductList. */
public class ProductsModel {

    private int Success;
    private List<ProductsDataModel> Data;
    private String ErrorMsg;

    public int getSuccess() {
        return Success;
    }

    public List<ProductsDataModel> getData() {
        return Data;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }
}
