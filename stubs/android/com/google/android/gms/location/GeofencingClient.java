// Stands in for Play services' GeofencingClient: fences are watched against LocationManager's GPS and network fixes, and a fix
// that crosses a fence's radius sends its PendingIntent with the transition and the fence's id (the extras GeofencingEvent reads).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    /** Request id to its fence, as this client added it. */
    private final Map<String, Watched> fences = new LinkedHashMap<>();
    private LocationListener watcher;

    private final Context context;
    private final LocationManager manager;

    public GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class Watched {
        final Geofence.Region fence;
        final PendingIntent intent;
        Boolean inside; // null until a fix tells

        Watched(Geofence.Region fence, PendingIntent intent) {
            this.fence = fence;
            this.intent = intent;
        }
    }

    /** The last known fix, if any, gives each fence its first state; inside it, INITIAL_TRIGGER_ENTER reports an entry. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        Location last = LocationServices.lastKnown(manager);
        for (Geofence g : request.geofences) {
            Watched watched = new Watched((Geofence.Region) g, intent);
            // A fence with the same request id replaces the earlier one, as in Play services.
            fences.put(g.getRequestId(), watched);
            if (last != null) {
                watched.inside = inside(watched.fence, last);
                // Only the entry trigger is acted on here; Play services can also report an
                // initial exit or dwell.
                if (watched.inside && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0)
                    send(watched, Geofence.GEOFENCE_TRANSITION_ENTER);
            }
        }
        watch();
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        for (Iterator<Watched> it = fences.values().iterator(); it.hasNext(); )
            if (it.next().intent.equals(intent)) it.remove();
        watch();
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        fences.keySet().removeAll(requestIds);
        watch();
        return Tasks.forResult(null);
    }

    /** Listens for fixes while any fence is left. */
    private void watch() {
        if (fences.isEmpty() && watcher != null) {
            manager.removeUpdates(watcher);
            watcher = null;
        } else if (!fences.isEmpty() && watcher == null) {
            watcher = this::onFix;
            LocationServices.requestUpdates(manager, 0, 0, watcher, Looper.getMainLooper());
        }
    }

    private void onFix(Location fix) {
        for (Watched watched : new ArrayList<>(fences.values())) {
            boolean inside = inside(watched.fence, fix);
            if (watched.inside == null ? inside : watched.inside != inside) // a first fix outside reports nothing
                send(watched, inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT);
            watched.inside = inside;
        }
    }

    private static boolean inside(Geofence.Region fence, Location fix) {
        float[] meters = new float[1];
        Location.distanceBetween(fence.latitude, fence.longitude, fix.getLatitude(), fix.getLongitude(), meters);
        // Judged on raw distance with no dwell or delay, the radius counting as inside: a fix
        // exactly 100 m from a 100 m fence is inside.
        return meters[0] <= fence.radius;
    }

    /** Only the transitions the fence asked for; a cancelled PendingIntent drops the fence. */
    private void send(Watched watched, int transition) {
        if ((watched.fence.transitionTypes & transition) == 0) return;
        Intent event = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[]{watched.fence.getRequestId()});
        try {
            watched.intent.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            removeGeofences(watched.intent);
        }
    }
}
