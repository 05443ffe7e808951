/*
 * Save button handler: it closes the DirectvisitMvp dialog, then saves the direct visit through
 * the same DirectvisitMvp.
 */
package com.jalrera.starcke.fragments;

import android.view.View;

import org.json.JSONException;

class DirectvisitMvpSaveClickListener implements View.OnClickListener{
    public final DirectvisitMvp.CalculateTheDistance distance;

    public DirectvisitMvpSaveClickListener(DirectvisitMvp.CalculateTheDistance distance) {
        this.distance=distance;
    }

    @Override
    public void onClick(View v) {
        distance.directVisitMvp.dialog.dismiss();
        // The dialog is already closed if saving fails, and a JSONException is only printed, so
        // the user sees no message.
        try {
            distance.directVisitMvp.saveDirectVisit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
