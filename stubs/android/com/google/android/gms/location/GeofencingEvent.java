// Stands in for Play services' GeofencingEvent. Intent extras: "geofence_error_code" (int, absent = none), "geofence_transition" (int), "geofence_request_ids" (String[]).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * A null intent throws NullPointerException here, while Play services' fromIntent returns null for
 * it.
 */
public class GeofencingEvent {
    public static final String EXTRA_ERROR_CODE = "geofence_error_code";
    public static final String EXTRA_TRANSITION = "geofence_transition";
    public static final String EXTRA_REQUEST_IDS = "geofence_request_ids";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggering = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) for (String id : ids) triggering.add(new Geofence.Region(id, 0, 0, 0, 0));
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggering;
    }
}
