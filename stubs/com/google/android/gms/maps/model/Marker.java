// Stand-in for Google Maps' Marker: a marker on a stand-in GoogleMap, removable, with an info-window flag.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final String id;
    private final MarkerOptions options;
    private final List<Marker> map;
    public boolean infoWindowShown;

    public Marker(String id, MarkerOptions options, List<Marker> map) {
        this.id = id;
        this.options = options;
        this.map = map;
    }

    public String getId() { return id; }

    public String getTitle() { return options.title; }

    public String getSnippet() { return options.snippet; }

    public LatLng getPosition() { return options.position; }

    public void remove() { map.remove(this); }

    public void showInfoWindow() { infoWindowShown = true; }
}
