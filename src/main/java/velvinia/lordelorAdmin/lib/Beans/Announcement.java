package velvinia.lordelorAdmin.lib.Beans;

/**
 * One announcement of the current event; the timestamp is UTC in yyyyMMddHHmmss form.
 */
public class Announcement {
    String id;
    String announcement;
    String timestamp;

    public Announcement(String id, String announcement, String timestamp) {
        this.id = id;
        this.announcement = announcement;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
