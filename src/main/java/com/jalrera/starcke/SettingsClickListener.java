/*
 * Dialog button listener that closes the dialog it belongs to and opens the system
 * battery-optimization settings list for the user to change.
 */
package com.jalrera.starcke;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class SettingsClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The settings screen is launched from the dialog's own context; the app's details screen is the fallback
        Context context = ((Dialog) dialog).getContext();
        try {
            context.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
        } catch (Exception e) {
            context.startActivity(new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", context.getPackageName(), null)));
        }
    }


}
