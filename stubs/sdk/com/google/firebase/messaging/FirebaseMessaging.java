// Stand-in for the Firebase push messaging SDK: topic subscriptions are only recorded.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public void subscribeToTopic(String topic) { topics.add(topic); }

    /** Topics subscribed so far (read-only view), so tests can observe them. */
    public Set<String> getSubscribedTopics() { return Collections.unmodifiableSet(topics); }
}
