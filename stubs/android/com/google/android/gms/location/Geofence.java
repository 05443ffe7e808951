// Stands in for Play services' Geofence: a circular region with a request id.
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;

        public Builder setRequestId(String id) {
            requestId = id;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            return this; // regions are recorded, never monitored, here
        }

        public Builder setExpirationDuration(long millis) {
            return this;
        }

        public Builder setTransitionTypes(int types) {
            return this;
        }

        public Geofence build() {
            return new Region(requestId);
        }
    }

    /** What GeofencingClient records and GeofencingEvent hands back. */
    final class Region implements Geofence {
        private final String requestId;

        Region(String requestId) {
            this.requestId = requestId;
        }

        @Override
        public String getRequestId() {
            return requestId;
        }
    }
}
