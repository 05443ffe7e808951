/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Every
 * public check goes through getNetworkInfo. Mobile links are ranked by getMobileGeneration, which
 * maps a telephony subtype to a generation label. isConnectedFast and getNetworkConnectionType
 * both rely on that label, so changing the mapping changes both. checkInternetAndOpenDialog is the
 * UI-facing variant that also warns the user.
 */
package com.jalrera.starcke.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrera.starcke.R;

/**
 * Connectivity checks on the active network.
 */
public class NetworkUtils {

    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, so every caller here
        // tests for null before use.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /** True when online; otherwise the no-internet dialog is shown and false returned. */
    public static boolean checkInternetAndOpenDialog(Context context, AppCompatActivity activity, View view) {
        if (isConnected(context)) {
            return true;
        }
        // An offline caller still gets false after the dialog is raised and has to abandon its own
        // action.
        CommonFunc.commonDialog(context, context.getString(R.string.noInternetAlert),
                context.getString(R.string.noInternetMessage), true, activity, view);
        return false;
    }

    /** Connected through Wi-Fi, Ethernet or a mobile network of 3G speed or better. */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Only mobile links are graded: a 2G subtype or an unrecognised one ("NA") counts as slow,
        // while Wi-Fi, Ethernet and any other connected type count as fast.
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String generation = getMobileGeneration(info.getSubtype());
            return !generation.equals("2G") && !generation.equals("NA");
        }
        return true;
    }

    /** "Wi-Fi", "Ethernet", "2G", "3G", "4G", "5G", or "NA" when offline or unknown. */
    public static String getNetworkConnectionType(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "NA";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "Wi-Fi";
        }
        if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return "Ethernet";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes not listed in getMobileGeneration come back as "NA" even though the
            // device is online, so "NA" does not always mean offline.
            return getMobileGeneration(info.getSubtype());
        }
        return "NA";
    }

    private static String getMobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is labelled 4G together with LTE, so isConnectedFast treats it as fast.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            // Unknown or newer subtype constants land here, and isConnectedFast then treats the
            // link as slow.
            default:
                return "NA";
        }
    }

    public static void openGpsSettings(Activity activity) {
        // No request code is used, so nothing reports back when the user returns; the caller
        // learns the new state only by checking again.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
