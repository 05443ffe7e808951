// Stands in for Play services' Marker: one marker kept by a GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> owner;
    private boolean visible = true;
    private boolean infoWindowShown;

    /** owner is the map's marker list; remove() takes the marker out of it. */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.options = options;
        this.owner = owner;
    }

    public boolean isVisible() {
        return visible;
    }

    public void remove() {
        owner.remove(this);
        visible = false;
        infoWindowShown = false;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
