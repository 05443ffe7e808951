// Stands in for Play services' CameraUpdate: a camera move to fit bounds with padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;
    final int paddingPx;

    CameraUpdate(LatLngBounds bounds, int paddingPx) {
        this.bounds = bounds;
        this.paddingPx = paddingPx;
    }
}
