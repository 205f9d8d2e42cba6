/*
 * A stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API), because the
 * served play-services-maps versions need AndroidX, which the app's support-library
 * getSupportFragmentManager() can't hold; made only by CameraUpdateFactory.newLatLngZoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
