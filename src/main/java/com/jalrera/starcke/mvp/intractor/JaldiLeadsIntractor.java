/*
 * Declares downloading the JaldiLeads list, reported as JaldiLeadsDataModel items or as a message,
 * an alert and a toast flag, plus a stop hook.
 */
package com.jalrera.starcke.mvp.intractor;

import android.content.Context;

import com.jalrera.starcke.model.JaldiLeadsDataModel;

import java.util.ArrayList;

public interface JaldiLeadsIntractor {

    void OnStopMvp();

    void reqToGetTheJaldiLeadsFromTheServer(Context context, OnJaldiLeadsLisner lisner);

    interface OnJaldiLeadsLisner {
        void OnJaldiLeadsDownlodeSuccess(ArrayList<JaldiLeadsDataModel> leadsList);

        void OnJaldiLeadsDownlodeFail(String message, String alert, boolean isToast);
    }
}
