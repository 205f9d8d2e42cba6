/*
 * A stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps Android API),
 * because the served play-services-maps versions need AndroidX, which the app's support-library
 * getSupportFragmentManager() can't hold; it has only the member the app calls (getMapAsync).
 * Layouts place it with <fragment android:name="com.google.android.gms.maps.SupportMapFragment"/>;
 * it shows an empty map (a plain view of the map's background colour), and every getMapAsync
 * caller gets the same GoogleMap, so the camera the app sets is kept.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFE8E4DC);
        return view;
    }

    /**
     * Like the real one, answers later on the main thread, never inside this call.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
