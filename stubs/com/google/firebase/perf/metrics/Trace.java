package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase Performance trace: keeps its attributes and logs them, and its start and
 * stop, under the tag "FirebasePerformance"; nothing is uploaded.
 */
public final class Trace {
    private static final String TAG = "FirebasePerformance";

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        Log.i(TAG, "trace " + name + " started");
    }

    public void stop() {
        Log.i(TAG, "trace " + name + " stopped " + attributes);
    }

    /**
     * No limit on attribute count or length here, unlike Firebase's caps.
     */
    public synchronized void putAttribute(String attribute, String value) {
        attributes.put(attribute, value);
        Log.i(TAG, "trace " + name + " " + attributes);
    }
}
