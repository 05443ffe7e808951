package com.jalrera.starcke;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class SettingsClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Neither path has an activity to launch the settings screen from, so both end in a NullPointerException
        try {
            new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            throw null;
        } catch (Exception e) {
            new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            throw null;
        }
    }


}
