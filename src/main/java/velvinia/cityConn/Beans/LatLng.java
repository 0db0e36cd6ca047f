/*
 * Plain coordinate holder with an optional time stamp and accuracy, separate from the Maps LatLng
 * used by CustomMarker; it is filled from an Android Location, from three numeric strings, or
 * through setters.
 */
package velvinia.cityConn.Beans;

import android.location.Location;

public class LatLng {
    double latVal;
    double lngVal;
    String timeStamp;
    float accuracy;

    public LatLng() {
    }

    public LatLng(Location location){
        this.latVal=location.getLatitude();
        this.lngVal=location.getLongitude();
        this.accuracy=location.getAccuracy();
    }

    /**
     * Non-numeric text throws NumberFormatException and null throws NullPointerException. Neither
     * this constructor nor the Location one sets timeStamp.
     */
    public LatLng(String latVal, String lngVal, String accuracyStr) {
        this.latVal=Double.parseDouble(latVal);
        this.lngVal=Double.parseDouble(lngVal);
        this.accuracy=Float.parseFloat(accuracyStr);
    }

    public double getLatVal() { return latVal; }
    public void setLatVal(double latVal) { this.latVal = latVal; }
    public double getLngVal() { return lngVal; }
    public void setLngVal(double lngVal) { this.lngVal = lngVal; }
    public String getTimeStamp() { return timeStamp; }
    public void setTimeStamp(String timeStamp) { this.timeStamp = timeStamp; }
    public float getAccuracy() { return accuracy; }
}
