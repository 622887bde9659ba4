/*
 * Adds device, version and platform headers to every request of any client it is installed in, and
 * gives each call one-minute connect and read timeouts.
 */
package android.seattletimes.com.seattletimesmobile.api

import android.seattletimes.com.seattletimesmobile.util.DeviceUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class HeaderInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // header() replaces any header of the same name, so the x-platform value set by the
        // service annotations is sent only once.
        request = request.newBuilder()
            .header("x-user-uuid", DeviceUtils.getAndroidId())
            .header("x-version", DeviceUtils.getAppVersionName())
            .header("x-platform", "android")
            .build()

        return chain.withReadTimeout(1, TimeUnit.MINUTES)
            .withConnectTimeout(1, TimeUnit.MINUTES)
            .proceed(request)
    }
}
