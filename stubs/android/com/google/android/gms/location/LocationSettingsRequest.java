// Stands in for Play services' LocationSettingsRequest (the check here looks only at the GPS provider).
package com.google.android.gms.location;

/**
 * The added requests and setAlwaysShow are discarded here, unlike in Play services.
 */
public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
