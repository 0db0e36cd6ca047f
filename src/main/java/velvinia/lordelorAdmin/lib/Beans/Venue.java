/*
 * Holds one venue row: ids, name, comments, and latitude and longitude as doubles. Every field is
 * set once in the constructor and then only read through getters. eventId has no getter.
 */
package velvinia.lordelorAdmin.lib.Beans;

/**
 * One venue of an event, with its position on the map.
 */
public class Venue {
    String venueId;
    String eventId;
    String name;
    String comments;
    double latVal;
    double lngVal;

    public Venue(String venueId, String eventId, String name, String comments, double latVal, double lngVal) {
        this.venueId = venueId;
        this.eventId = eventId;
        this.name = name;
        this.comments = comments;
        this.latVal = latVal;
        this.lngVal = lngVal;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getName() {
        return name;
    }

    public String getComments() {
        return comments;
    }

    public double getLatVal() {
        return latVal;
    }

    public double getLngVal() {
        return lngVal;
    }
}
