/*
 * Reset button handler: it closes the DirectvisitMvp dialog first, then calls resetAllTheView on
 * the same DirectvisitMvp, reached through the distance object.
 */
package com.jalrera.starcke.fragments;

import android.view.View;

class DirectvisitMvpResetClickListener implements View.OnClickListener{
    public final DirectvisitMvp.CalculateTheDistance distance;

    public DirectvisitMvpResetClickListener(DirectvisitMvp.CalculateTheDistance distance){
        this.distance=distance;
    }

    @Override
    public void onClick(View v) {
        distance.directVisitMvp.dialog.dismiss();
        distance.directVisitMvp.resetAllTheView ();
    }
}
