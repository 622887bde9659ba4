// Stand-in for Firebase Performance Monitoring's Trace (not served here): times one piece of work
// and logs it with its attributes and metrics when stopped.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Trace {

    private final String name;
    private final Map<String, String> attributes = new HashMap<>();
    private final Map<String, Long> metrics = new HashMap<>();
    private long startedAt;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.v("Trace", name + " " + (SystemClock.elapsedRealtime() - startedAt) + " ms "
                + attributes + " " + metrics);
    }

    public void putAttribute(String attribute, String value) {
        // Stores any pair, while the library drops attributes beyond its count and length limits.
        attributes.put(attribute, value);
    }

    public void putMetric(String metric, long value) {
        metrics.put(metric, value);
    }
}
