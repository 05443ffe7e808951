// Stands in for Play services' ActivityRecognitionClient: the activity is told from the speed of LocationManager's GPS and network
// fixes (still below 0.5 m/s, walking below 3 m/s, else in a vehicle) and sent at the requested interval to the request's
// PendingIntent, as the extras ActivityRecognitionResult reads.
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

import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionClient {
    /** PendingIntent to the listener detecting for it. */
    private final Map<PendingIntent, LocationListener> requests = new HashMap<>();

    private final Context context;
    private final LocationManager manager;

    public ActivityRecognitionClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestActivityUpdates(long intervalMillis, final PendingIntent intent) {
        removeActivityUpdates(intent);
        LocationListener listener = new LocationListener() {
            private Location previous;

            @Override
            public void onLocationChanged(Location fix) {
                // Without a measured speed, the distance from the previous fix over the time between them.
                float speed = fix.hasSpeed() ? fix.getSpeed() : previous == null ? -1
                        : previous.distanceTo(fix) * 1e9f / Math.max(1, fix.getElapsedRealtimeNanos() - previous.getElapsedRealtimeNanos());
                previous = fix;
                // Play services reads motion sensors; here a first fix without a speed reports
                // nothing, and e.g. one 111 m and 11 s after the previous gives about 10 m/s, so
                // IN_VEHICLE.
                if (speed < 0) return;
                int type = speed < 0.5f ? DetectedActivity.STILL : speed < 3f ? DetectedActivity.WALKING : DetectedActivity.IN_VEHICLE;
                // Always one activity at confidence 100, unlike Play services' several ranked
                // guesses.
                Intent result = new Intent().putExtra(ActivityRecognitionResult.EXTRA_TYPES, new int[]{type})
                        .putExtra(ActivityRecognitionResult.EXTRA_CONFIDENCES, new int[]{100});
                try {
                    intent.send(context, 0, result);
                } catch (PendingIntent.CanceledException e) {
                    removeActivityUpdates(intent);
                }
            }
        };
        requests.put(intent, listener);
        LocationServices.requestUpdates(manager, intervalMillis, 0, listener, Looper.getMainLooper());
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent intent) {
        LocationListener listener = requests.remove(intent);
        if (listener != null) manager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
