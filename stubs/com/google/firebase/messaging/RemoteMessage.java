// Stand-in for Firebase's RemoteMessage: a push message's sender and data map; public so a test can deliver one.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = new HashMap<>(data);
    }

    public String getFrom() { return from; }

    public Map<String, String> getData() { return data; }
}
