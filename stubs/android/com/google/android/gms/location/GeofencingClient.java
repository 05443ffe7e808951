// Stands in for Play services' GeofencingClient: fences are recorded in memory (never monitored) and every call succeeds.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    /** Request id to the PendingIntent it was added with, shared like the system service. */
    private static final Map<String, PendingIntent> FENCES = new LinkedHashMap<>();

    public GeofencingClient(Context context) {
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        synchronized (FENCES) {
            for (Geofence g : request.geofences) FENCES.put(g.getRequestId(), intent);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        synchronized (FENCES) {
            for (Iterator<PendingIntent> it = FENCES.values().iterator(); it.hasNext(); )
                if (it.next().equals(intent)) it.remove();
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (FENCES) {
            FENCES.keySet().removeAll(requestIds);
        }
        return Tasks.forResult(null);
    }
}
