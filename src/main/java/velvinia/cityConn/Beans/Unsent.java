package velvinia.cityConn.Beans;

/**
 * One queued HTTP call of unsent_http; the same record as the admin module's.
 */
public class Unsent extends velvinia.lordelorAdmin.lib.Beans.Unsent {
    public Unsent(int id, String url, String params, int isGetOrPost, int type, String eventId) {
        super(id, url, params, isGetOrPost, type, eventId);
    }
}
