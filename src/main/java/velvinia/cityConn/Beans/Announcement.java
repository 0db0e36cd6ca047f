package velvinia.cityConn.Beans;

/**
 * One announcement as the admin module holds it, with its event and whether it is unread.
 */
public class Announcement extends velvinia.lordelorAdmin.lib.Beans.Announcement {
    String eventId;
    boolean isNew;

    public Announcement(String announcement, String timestamp) {
        super(null, announcement, timestamp);
    }

    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public boolean isNew() { return isNew; }
    public void setIsNew(boolean isNew) { this.isNew = isNew; }
}
