// Stand-in for Firebase JobDispatcher's Trigger (not served here): an execution window in seconds
// from now.
package com.firebase.jobdispatcher;

public class Trigger {

    final int windowStart, windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
