/*
 * Describes one product: its server fields are read-only, while the selection flag is local state
 * that callers toggle.
 */
package com.jalrera.starcke.model;

/** A product of PostProductList; isProductsSelected is the local selection state. */
public class ProductsDataModel {

    private String ProductID;
    private String ProductName;
    private String Price;
    private String UOM;
    /**
     * Starts false on every download unless the JSON carries a key with this exact name; only
     * setProductsSelected changes it.
     */
    private boolean isProductsSelected;

    public String getProductID() {
        return ProductID;
    }

    public String getProductName() {
        return ProductName;
    }

    /**
     * Price stays a string as received; nothing here checks that it is numeric.
     */
    public String getPrice() {
        return Price;
    }

    public String getUOM() {
        return UOM;
    }

    public boolean isProductsSelected() {
        return isProductsSelected;
    }

    public void setProductsSelected(boolean productsSelected) {
        isProductsSelected = productsSelected;
    }
}
