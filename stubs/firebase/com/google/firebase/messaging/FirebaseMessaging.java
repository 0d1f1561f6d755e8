/*
 * Stand-in for Firebase Cloud Messaging's topic API, which is not served here: it remembers the
 * topics the app subscribes to.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Only adds the topic to an in-memory set; the real call subscribes this instance with the
        // messaging service.
        topics.add(topic);
    }
}
