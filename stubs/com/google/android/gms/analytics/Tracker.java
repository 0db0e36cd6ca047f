// Stand-in for Google Analytics' Tracker: a named tracker (the app sends nothing through it).
package com.google.android.gms.analytics;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
