// Stands in for Play services' FusedLocationProviderClient: updates come from LocationManager's GPS and network providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /** One registration per callback, as with the real service. */
    private static final Map<LocationCallback, LocationListener> ACTIVE = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Delivers on the given looper, else the calling thread's, else the main one. The last known
     * fix (GPS, then network), if any, is delivered first.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Looper target = looper != null ? looper : Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Each fix goes alone in its own LocationResult; nothing is batched.
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        synchronized (ACTIVE) {
            ACTIVE.put(callback, listener);
        }
        LocationServices.requestUpdates(manager, request.interval, request.smallestDisplacement, listener, target);
        Location last = LocationServices.lastKnown(manager);
        if (last != null) {
            final Location first = last;
            new Handler(target).post(() -> {
                synchronized (ACTIVE) {
                    // The queued last fix is dropped if the callback was removed or registered
                    // again before it runs.
                    if (ACTIVE.get(callback) != listener) return;
                }
                listener.onLocationChanged(first);
            });
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (ACTIVE) {
            listener = ACTIVE.remove(callback);
        }
        if (listener != null) manager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
