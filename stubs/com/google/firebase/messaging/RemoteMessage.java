// Stand-in for Firebase Cloud Messaging's RemoteMessage: a data map and an optional notification.
package com.google.firebase.messaging;

import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, Notification notification) {
        this.data = data;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null when the message carries only data. */
    public Notification getNotification() {
        return notification;
    }

    /**
     * This stub keeps only the body, while Firebase's Notification also carries a title, an icon
     * and more.
     */
    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
