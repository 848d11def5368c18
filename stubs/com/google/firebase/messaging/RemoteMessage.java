// Stand-in for Firebase Cloud Messaging's message: the host (the tests) hands one in.
package com.google.firebase.messaging;

import java.util.Map;

/**
 * Firebase's RemoteMessage wraps a Bundle; this stub takes a map.
 */
public record RemoteMessage(Map<String, String> data, Notification notification) {
    public Map<String, String> getData() { return data; }

    public Notification getNotification() { return notification; }

    public record Notification(String title, String body) {
        public String getTitle() { return title; }

        public String getBody() { return body; }
    }
}
