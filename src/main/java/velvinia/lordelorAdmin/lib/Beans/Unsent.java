package velvinia.lordelorAdmin.lib.Beans;

/**
 * One queued HTTP request that could not be sent; isGetOrPost is stored as 1 for GET, 0 for POST.
 */
public class Unsent {
    int id;
    String url;
    String params;
    boolean isGetOrPost;
    int type;
    String eventId;

    public Unsent(int id, String url, String params, int isGetOrPost, int type, String eventId) {
        this.id = id;
        this.url = url;
        this.params = params;
        this.isGetOrPost = (isGetOrPost != 0);
        this.type = type;
        this.eventId = eventId;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }

    public boolean isGetOrPost() {
        return isGetOrPost;
    }

    public int getType() {
        return type;
    }

    public String getEventId() {
        return eventId;
    }
}
