/*
 * Keeps the latest phone signal reading in shared preferences each time the telephony service
 * reports a change. Every new reading replaces the previous one, so only the latest value is
 * stored.
 */
package com.jalrera.starcke.phonestate;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

/**
 * Stores the latest signal level, which PreferenceUtils.getlatestSignalStatus reads for the
 * location posts.
 */
public class CustomPhoneStateListener extends PhoneStateListener {

    /**
     * Used only to open the shared preferences when a reading arrives.
     */
    private final Context context;

    public CustomPhoneStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // The result is stored as text under a single key. On API 23 and above, a reading of level
        // 3 is stored as "3", while older devices store the GSM value (ASU), such as "17". Readers
        // therefore see different ranges depending on the OS version.
        super.onSignalStrengthsChanged(signalStrength);
        // Level 0-4 from API 23; older versions only give the GSM strength (ASU).
        String level = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? String.valueOf(signalStrength.getLevel())
                : String.valueOf(signalStrength.getGsmSignalStrength());
        // apply updates the stored value in memory at once and writes it to disk in the
        // background, so this callback does not wait on storage.
        context.getSharedPreferences("signal_level_pref", Context.MODE_PRIVATE).edit()
                .putString("signal_level_key", level)
                .apply();
    }
}
