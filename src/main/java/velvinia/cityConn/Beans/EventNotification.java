package velvinia.cityConn.Beans;

/**
 * One row of the notifications list: an event (id = eventId), or one of its sections
 * (id = "<eventId>_AN|IT|MU|PO").
 */
public class EventNotification {
    String id;
    String name;
    boolean isExpandable;

    public EventNotification(String id, String name, boolean isExpandable) {
        this.id = id;
        this.name = name;
        this.isExpandable = isExpandable;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public boolean isExpandable() { return isExpandable; }
}
