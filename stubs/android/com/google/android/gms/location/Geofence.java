// Stands in for Play services' Geofence: a circular region with a request id and the transitions it reports.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private double latitude, longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String id) {
            requestId = id;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            this.latitude = latitude;
            this.longitude = longitude;
            radius = radiusMeters;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            return this; // fences here last until removed
        }

        public Builder setTransitionTypes(int types) {
            transitionTypes = types;
            return this;
        }

        public Geofence build() {
            // No checks here; Play services' build throws when the request id, region or
            // transition types are not set.
            return new Region(requestId, latitude, longitude, radius, transitionTypes);
        }
    }

    /** What GeofencingClient watches and GeofencingEvent hands back (that one by id only). */
    final class Region implements Geofence {
        private final String requestId;
        final double latitude, longitude;
        final float radius;
        final int transitionTypes;

        Region(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
            this.requestId = requestId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.transitionTypes = transitionTypes;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }
    }
}
