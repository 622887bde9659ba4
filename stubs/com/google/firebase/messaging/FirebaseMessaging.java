// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the served library subscribes through
// Google Play services and Google's servers, which this host lacks, so a topic subscription is
// logged and answered with a completed task.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Any topic passes here, while the library rejects invalid topic names.
     */
    public Task<Void> subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribed to " + topic);
        return Tasks.forResult(null);
    }
}
