/*
 * Static helpers that read device and app facts through StApplication's context: package name,
 * version name, Android ID, orientation, the tablet flag and a per-install random sample. The
 * sample is the only stateful one: the first call draws a random value and stores it through
 * PreferenceUtils, and later calls read that stored value back, so it stays fixed across launches
 * until preferences are cleared.
 */
package android.seattletimes.com.seattletimesmobile.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.seattletimes.com.seattletimesmobile.StApplication;
import android.util.Log;

import com.seattletimes.android.SeattleTimesMobileNews.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Random;

/**
 * Class with static methods for accessing information
 * about the device running the app.
 */
public class DeviceUtils {

    private static final String LOG_TAG = "DeviceUtils";

    public static String getAppVersionName() {
        // Returned as is when the package lookup throws, so a failure yields "" instead of
        // propagating.
        String appVersionName = "";
        PackageManager packageManager = StApplication.getContext().
                getPackageManager();
        try {
            PackageInfo packageInfo = packageManager
                    .getPackageInfo(StApplication.getContext().getPackageName(), 0);
            appVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.w(LOG_TAG, nameNotFoundException.getMessage());
        }
        return appVersionName;
    }


    public static double getDeviceSample() {
        double deviceSample;
        if (PreferenceUtils.contains("device_sample")) {
            // The default 0 is never used here, because contains was checked first.
            deviceSample = Double.longBitsToDouble(PreferenceUtils.getLong("device_sample", 0));
        } else {
            // nextDouble lies in [0, 1); preferences have no double type, so the value is stored
            // as its raw bits in a long, which round-trips exactly.
            deviceSample = new Random().nextDouble();
            PreferenceUtils.putLong("device_sample", Double.doubleToLongBits(deviceSample));
        }
        // Only the returned copy is rounded; the stored value keeps full precision. BigDecimal
        // takes the exact binary value and HALF_UP keeps three places, e.g. 0.4567 gives 0.457,
        // and any sample of 0.9995 or more gives 1.0.
        return new BigDecimal(deviceSample).setScale(3, RoundingMode.HALF_UP).doubleValue();
    }


    public static String getAndroidId() {
        return Settings.Secure.getString(StApplication.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static int getOrientation(Context context) {
        // Returns a Configuration orientation constant, not an angle.
        return context.getResources().getConfiguration().orientation;
    }

    public static String getPackageName() {
        return StApplication.getContext().getPackageName();
    }


    /**
     * Determine whether the current device has the {@code isTablet} resource flag set.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }
}
