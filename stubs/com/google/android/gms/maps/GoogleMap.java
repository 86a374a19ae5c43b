// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, a Play services service):
// keeps the markers and the camera centre; there is no renderer (the map view is a plain view).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget;
    private OnMapClickListener clickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(markers, options);
    }

    public void moveCamera(CameraUpdate update) {
        // Only the new centre is kept here, with no zoom, tilt or bearing; the real map keeps
        // those on a newLatLng move.
        cameraTarget = update.target;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Stand-in only (test hook): a tap on the map at point. */
    public void performMapClick(LatLng point) {
        if (clickListener != null) clickListener.onMapClick(point);
    }
}
