package velvinia.cityConn.Beans;

import android.content.Context;

/**
 * One pending feedback: an event or an itinerary session, with the event's custom feedback format
 * ({"fields":[...]}) or null.
 */
public class Feedback {
    String id;
    String name;
    String customFeedback;

    public Feedback(String id, String name, String customFeedback, Context context) {
        this.id = id;
        this.name = name;
        this.customFeedback = customFeedback;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getCustomFeedback() { return customFeedback; }
}
