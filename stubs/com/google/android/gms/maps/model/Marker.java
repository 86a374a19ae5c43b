// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK): a marker on a map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    final String title;
    final LatLng position;

    /** Adds a marker made from options to a map's marker list. */
    public Marker(List<Marker> map, MarkerOptions options) {
        this.map = map;
        this.title = options.title;
        this.position = options.position;
        map.add(this);
    }

    public void remove() {
        map.remove(this);
    }
}
