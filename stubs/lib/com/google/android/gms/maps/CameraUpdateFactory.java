/*
 * A stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps Android API),
 * because the served play-services-maps versions need AndroidX, which the app's support-library
 * getSupportFragmentManager() can't hold; it has only the member the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
