// Stands in for Play services' ActivityRecognitionClient: requests are recorded in memory (nothing is detected) and succeed.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class ActivityRecognitionClient {
    /** PendingIntent to its detection interval in ms. */
    private static final Map<PendingIntent, Long> REQUESTS = new HashMap<>();

    public ActivityRecognitionClient(Context context) {
    }

    public Task<Void> requestActivityUpdates(long intervalMillis, PendingIntent intent) {
        synchronized (REQUESTS) {
            REQUESTS.put(intent, intervalMillis);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent intent) {
        synchronized (REQUESTS) {
            REQUESTS.remove(intent);
        }
        return Tasks.forResult(null);
    }
}
