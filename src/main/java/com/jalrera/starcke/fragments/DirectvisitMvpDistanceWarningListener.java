/*
 * Saves a checkbox's state as a preference that blocks or allows a distance warning. The
 * preference is stored through the activity of the DirectvisitMvp reached from the distance
 * object.
 */
package com.jalrera.starcke.fragments;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalrera.starcke.utils.PreferenceUtils;

class DirectvisitMvpDistanceWarningListener implements CompoundButton.OnCheckedChangeListener{
    public final DirectvisitMvp.CalculateTheDistance distance;
    public final CheckBox checkBox;

    public DirectvisitMvpDistanceWarningListener(DirectvisitMvp.CalculateTheDistance distance, CheckBox checkBox) {
        this.distance=distance;
        this.checkBox=checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the stored checkbox rather than the isChecked argument, so the saved value
        // reflects that box whichever button fired.
        boolean blocked=checkBox.isChecked();
        if(blocked){
            PreferenceUtils.setDistanceWarningBlocked(distance.directVisitMvp.getActivity(), true);
        }else {
            PreferenceUtils.setDistanceWarningBlocked(distance.directVisitMvp.getActivity(), false);
        }
    }
}
