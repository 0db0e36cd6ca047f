/*
 * Fills map marker info windows from a single inflated layout that is reused for every marker. A
 * title containing dataSeparator carries extra data after it: only the part before the first
 * separator is shown, together with the snippet. A plain title is shown with an empty snippet.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import velvinia.lordelorAdmin.R;

public class InfoWindowAdapter_custom implements GoogleMap.InfoWindowAdapter {

    public final static String dataSeparator = " :::: ";

    Context context;

    private View infoWindow = null;

    public InfoWindowAdapter_custom(Context context) {
        this.context = context;

        // Getting a reference to the view of the window
        infoWindow = LayoutInflater.from(this.context).inflate(R.layout.admin_infowindow, null);
    }

    /**
     * Returning null keeps the map's default window frame, so the map then asks getInfoContents
     * for the inner view.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        //standard info window
        return (null);
    }

    @Override
    public View getInfoContents(Marker marker) {
        if (marker != null && marker.getTitle() != null && marker.getTitle().contains(dataSeparator)) {
            // split takes a regex, but the separator contains only spaces and colons, so "Hall
            // :::: 42" yields "Hall".
            String title = marker.getTitle().split(dataSeparator)[0];
            ((TextView) infoWindow.findViewById(R.id.title)).setText(title);
            ((TextView) infoWindow.findViewById(R.id.snippet)).setText(marker.getSnippet());
        } else if (marker != null && marker.getTitle() != null) {
            ((TextView) infoWindow.findViewById(R.id.title)).setText(marker.getTitle());
            ((TextView) infoWindow.findViewById(R.id.snippet)).setText("");
        }
        return infoWindow;
    }
}
