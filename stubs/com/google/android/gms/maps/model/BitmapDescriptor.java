// Stand-in for Google Maps' BitmapDescriptor: a marker icon, here the hue of a default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
