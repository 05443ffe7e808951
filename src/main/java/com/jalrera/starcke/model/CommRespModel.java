/*
 * Holds the common two-field reply; Success is a primitive int, so a missing value reads as 0.
 */
package com.jalrera.starcke.model;

/** Common server reply: Success 1 means ok; Msg is the message (or a returned id/count). */
public class CommRespModel {

    private int Success;
    private String Msg;

    public int getSuccess() {
        return Success;
    }

    public String getMsg() {
        return Msg;
    }
}
