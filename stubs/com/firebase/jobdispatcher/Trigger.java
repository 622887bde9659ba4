// Stand-in for Firebase JobDispatcher's Trigger (not served here): an execution window in seconds
// from now; the job runs when the window opens.
package com.firebase.jobdispatcher;

public class Trigger {

    final int windowStart;

    private Trigger(int windowStart) {
        this.windowStart = windowStart;
    }

    /**
     * Drops windowEnd, which the library keeps.
     */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart);
    }
}
