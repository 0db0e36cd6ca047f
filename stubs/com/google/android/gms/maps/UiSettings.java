// Stand-in for Google Maps' UiSettings: which map controls are shown.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
}
