package android.seattletimes.com.seattletimesmobile.util;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * A util class wrapper around Otto's Bus so references to it can be obtained statically.
 */
public class BusProvider {

    private static Bus bus;

    /**
     * The bus is created lazily and then reused. The null check has no lock, so the first call
     * should come from a single thread.
     */
    public static Bus getBus() {
        if (bus == null) {
            bus = new Bus(ThreadEnforcer.MAIN);
        }
        return bus;
    }
}
