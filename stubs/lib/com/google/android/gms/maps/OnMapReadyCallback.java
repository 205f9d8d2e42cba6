/*
 * A stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps Android API),
 * because the served play-services-maps versions need AndroidX, which the app's support-library
 * getSupportFragmentManager() can't hold.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
