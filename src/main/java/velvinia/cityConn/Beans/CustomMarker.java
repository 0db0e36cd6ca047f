/*
 * Wraps a title, snippet, Maps position and bitmap icon as a ClusterItem so the maps-utils
 * clustering library can group and draw these markers; the constructor builds the position once
 * from the two doubles.
 */
package velvinia.cityConn.Beans;

import android.graphics.Bitmap;

import com.google.maps.android.clustering.ClusterItem;

public class CustomMarker implements ClusterItem{
    String title;
    String snippet;
    com.google.android.gms.maps.model.LatLng position;
    Bitmap icon;

    public CustomMarker(String title, String snippet, double latVal, double lngVal, Bitmap bmImg){
        this.title=title;
        this.snippet=snippet;
        this.position=new com.google.android.gms.maps.model.LatLng(latVal, lngVal);
        this.icon=bmImg;
    }

    public String getTitle(){ return title;}
    public String getSnippet(){ return snippet;}
    public Bitmap getIcon(){return icon;}

    @Override
    public com.google.android.gms.maps.model.LatLng getPosition() {
        return position;
    }
}
