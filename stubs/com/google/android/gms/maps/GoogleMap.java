// Stand-in for Google Maps' GoogleMap: keeps the markers, camera, settings and listeners the app gives it (no rendering, no location).
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener { void onMapClick(LatLng latLng); }

    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }

    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public final List<Marker> markers = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public int mapType;
    public boolean myLocationEnabled;
    public CameraUpdate camera;
    /**
     * These listeners are only stored; this class never calls them.
     */
    public OnMapClickListener onMapClickListener;
    public OnInfoWindowClickListener onInfoWindowClickListener;
    public OnMarkerDragListener onMarkerDragListener;
    public OnMyLocationChangeListener onMyLocationChangeListener;
    public InfoWindowAdapter infoWindowAdapter;
    private int nextMarkerId;

    public void setMapType(int type) { mapType = type; }

    public UiSettings getUiSettings() { return uiSettings; }

    /**
     * Only records the flag; Google Maps throws SecurityException here without a location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setOnMapClickListener(OnMapClickListener listener) { onMapClickListener = listener; }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { onInfoWindowClickListener = listener; }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) { onMarkerDragListener = listener; }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) { onMyLocationChangeListener = listener; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    /**
     * Stores the update at once; nothing animates.
     */
    public void animateCamera(CameraUpdate update) { camera = update; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() { markers.clear(); }
}
