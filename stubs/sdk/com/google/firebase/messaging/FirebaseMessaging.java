// Stand-in for the Firebase push messaging SDK: topic subscriptions are only recorded.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final List<String> subscriptions = Collections.synchronizedList(new ArrayList<>());

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public void subscribeToTopic(String topic) { subscriptions.add(topic); }

    /** Each subscription so far, in order (read-only view), so tests can observe them. */
    public List<String> getSubscriptions() { return Collections.unmodifiableList(subscriptions); }
}
