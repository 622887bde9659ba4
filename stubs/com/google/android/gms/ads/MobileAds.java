// Stand-in for the Google Mobile Ads SDK's MobileAds (not served here): no ad network is reached.
package com.google.android.gms.ads;

import android.util.Log;
import android.webkit.WebView;

public class MobileAds {

    public static void registerWebView(WebView webView) {
        // Only logs the view, while the SDK registers it.
        Log.d("MobileAds", "registered web view " + webView);
    }
}
