// Stand-in for Firebase Analytics; events are kept in this process, never sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Logs analytics events. */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;
    private static final List<Map.Entry<String, Bundle>> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Keeps the event with a copy of its params (an empty Bundle when params is null). */
    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? new Bundle() : new Bundle(params);
        synchronized (FirebaseAnalytics.class) {
            loggedEvents.add(Map.entry(name, copy));
        }
    }

    /** For tests: the logged events as (name, params), in log order. */
    public static synchronized List<Map.Entry<String, Bundle>> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
    }

    /** For tests: forgets the logged events. */
    public static synchronized void resetLoggedEvents() {
        loggedEvents.clear();
    }
}
