package velvinia.cityConn.Beans;

/**
 * One venue of an event; the same record as the admin module's.
 */
public class Venue extends velvinia.lordelorAdmin.lib.Beans.Venue {
    public Venue(String venueId, String eventId, String name, String comments, double latVal, double lngVal) {
        super(venueId, eventId, name, comments, latVal, lngVal);
    }
}
