// Stands in for Play services' UiSettings: map control flags.
package com.google.android.gms.maps;

/**
 * The flags are only stored and no map control changes, unlike Maps.
 */
public final class UiSettings {
    private boolean myLocationButton, compass, rotateGestures, tiltGestures;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }
}
