/*
 * Reports connectivity by asking the system ConnectivityManager for its active network.
 */
package android.seattletimes.com.seattletimesmobile.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Whether the device has an active network connection.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // No active network gives false rather than a null dereference, and a network that exists
        // but is not yet connected also counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
