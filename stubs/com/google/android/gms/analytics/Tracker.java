// Stand-in for Google Analytics v4's Tracker (not served here): each hit is logged under the tag
// "Tracker" with the screen name and anonymization in force, and sent nowhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String name;
    private String screenName;
    private boolean anonymizeIp;

    Tracker(String name) {
        this.name = name;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setAnonymizeIp(boolean anonymizeIp) {
        this.anonymizeIp = anonymizeIp;
    }

    public void send(Map<String, String> hit) {
        Log.i("Tracker", name + " screen=" + screenName + " anonymizeIp=" + anonymizeIp
                + " hit=" + new TreeMap<>(hit));
    }
}
