/*
 * Holds one address with its latitude and longitude as strings, set once through the constructor;
 * with no setters, a new address means a new object.
 */
package com.jalrera.starcke.model;

/** The last address (and its coordinates) that was submitted to the server, kept in preferences. */
public class LastSubmitedModel {

    private String lastSubmitedAddress;
    private String lastSubmitedAddressLat;
    private String lastSubmitedAddressLng;

    /**
     * The order is address, latitude, longitude; all three are Strings, so a swapped pair compiles
     * unnoticed.
     */
    public LastSubmitedModel(String lastSubmitedAddress, String lastSubmitedAddressLat, String lastSubmitedAddressLng) {
        this.lastSubmitedAddress = lastSubmitedAddress;
        this.lastSubmitedAddressLat = lastSubmitedAddressLat;
        this.lastSubmitedAddressLng = lastSubmitedAddressLng;
    }

    public String getLastSubmitedAddress() {
        return lastSubmitedAddress;
    }

    public String getLastSubmitedAddressLat() {
        return lastSubmitedAddressLat;
    }

    public String getLastSubmitedAddressLng() {
        return lastSubmitedAddressLng;
    }
}
