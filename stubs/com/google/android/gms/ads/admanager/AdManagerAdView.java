// Stand-in for the Google Mobile Ads SDK's AdManagerAdView (not served here): a plain view that
// keeps the last request it was asked to load, and reaches no ad network.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdSize;

import java.util.Arrays;

/**
 * A plain View here, while the SDK's ad view is a ViewGroup that holds the loaded ad.
 */
public class AdManagerAdView extends View {

    private AdManagerAdRequest request;
    private String adUnitId;
    private AdSize[] adSizes;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    /**
     * An ad view made in code takes the size of its first ad size, in dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSizes == null || adSizes.length == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSizes[0].getWidth() * density), (int) (adSizes[0].getHeight() * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void loadAd(AdManagerAdRequest request) {
        this.request = request;
        // Paints a gray box and logs, while the SDK requests an ad from the network and shows it.
        setBackgroundColor(Color.LTGRAY);
        Log.i("AdManagerAdView", "loadAd unit=" + adUnitId + " sizes=" + Arrays.toString(adSizes)
                + " targeting=" + request.getCustomTargeting());
    }

    public AdManagerAdRequest getAdRequest() {
        return request;
    }
}
