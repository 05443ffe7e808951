// Stands in for Play services' LocationServices: clients backed by android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    /** The providers the clients listen to, GPS first. */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    /** Registers the listener with each of the providers that the device has. */
    static void requestUpdates(LocationManager manager, long minTimeMs, float minDistanceM, LocationListener listener, Looper looper) {
        for (String provider : PROVIDERS)
            if (manager.getAllProviders().contains(provider))
                manager.requestLocationUpdates(provider, minTimeMs, minDistanceM, listener, looper);
    }

    /** The last known fix, GPS before network, or null. */
    static Location lastKnown(LocationManager manager) {
        for (String provider : PROVIDERS)
            if (manager.getAllProviders().contains(provider) && manager.getLastKnownLocation(provider) != null)
                return manager.getLastKnownLocation(provider);
        return null;
    }
}
