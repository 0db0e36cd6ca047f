package velvinia.cityConn.Beans;

/**
 * One itinerary session the user can check in to, with its venue, date, time and whether it was
 * put off for later.
 */
public class Checkin {
    int id;
    String name;
    String checkinVenueId;
    boolean isCheckin;
    String eventId;
    int date;
    int time;
    boolean isLater;

    public Checkin(int id, String name, String checkinVenueId, boolean isCheckin, String eventId) {
        this.id = id;
        this.name = name;
        this.checkinVenueId = checkinVenueId;
        this.isCheckin = isCheckin;
        this.eventId = eventId;
    }

    /**
     * The text to share; it ends with eventURL, which callers split off again.
     */
    public static String getTweet(String checkinName, String eventName, String eventURL) {
        return "Checked in to " + checkinName + " at " + eventName + "! " + eventURL;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getCheckinVenueId() { return checkinVenueId; }
    public String getEventId() { return eventId; }
    public boolean isLater() { return isLater; }
    public void setDate(int date) { this.date = date; }
    public void setTime(int time) { this.time = time; }
    public void setIsLater(boolean isLater) { this.isLater = isLater; }
}
