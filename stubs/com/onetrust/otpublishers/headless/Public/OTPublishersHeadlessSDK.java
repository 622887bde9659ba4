// Stand-in for the OneTrust consent SDK (not served here). It stands in for the consent service's
// location lookup: the device's location comes from the system properties onetrust.country and
// onetrust.region; without them the lookup fails, as an unreachable service would. The answer
// arrives on the main looper.
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPublishersHeadlessSDK {

    public OTPublishersHeadlessSDK(Context context) {
    }

    /**
     * Ignores domainUrl, domainId, languageCode and params, which the OneTrust SDK uses to
     * download the domain's consent data.
     */
    public void startSDK(String domainUrl, String domainId, String languageCode, Object params,
                         final OTCallback callback) {
        final String country = System.getProperty("onetrust.country");
        final String region = System.getProperty("onetrust.region");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (country == null || region == null) {
                    callback.onFailure(new OTResponse(503, "Location not available", null));
                    return;
                }
                try {
                    JSONObject domain = new JSONObject().put("countryCode", country).put("regionCode", region);
                    callback.onSuccess(new OTResponse(200, "OK", new JSONObject().put("domain", domain).toString()));
                } catch (JSONException e) {
                    callback.onFailure(new OTResponse(500, e.getMessage(), null));
                }
            }
        });
    }
}
