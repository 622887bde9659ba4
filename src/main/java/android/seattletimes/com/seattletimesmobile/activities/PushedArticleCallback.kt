/*
 * Handles a Retrofit call with no response body: success is ignored, and a failure is logged under
 * the GATracker tag only when its message is non-empty.
 */
package android.seattletimes.com.seattletimesmobile.activities

import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PushedArticleCallback : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {}
    override fun onFailure(call: Call<Void>, t: Throwable) {
        if (t.message != null && t.message!!.isNotEmpty()) {
            Log.e("GATracker", t.message.toString())
        }
    }
}
