/*
 * A stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API), because the
 * served play-services-maps versions need AndroidX, which the app's support-library
 * getSupportFragmentManager() can't hold; it has only the members the app calls. Nothing is
 * drawn: the map keeps its camera target and zoom and the my-location flag, and a camera move
 * happens at once.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2f;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    /**
     * No location-permission check; the real map throws SecurityException.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
