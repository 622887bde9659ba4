// Stand-in for the Comscore analytics SDK (its served build runs on a native library that needs a
// real device): keeps the configuration and logs the start.
package com.comscore;

import android.content.Context;
import android.util.Log;

public class Analytics {

    private static final Configuration configuration = new Configuration();

    public static Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Only logs the clients, while the Comscore SDK starts measuring here.
     */
    public static void start(Context context) {
        Log.i("Comscore", "started for " + configuration.getClients());
    }
}
