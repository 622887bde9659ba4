/*
 * Declares two fire-and-forget endpoints that record an article read or share by id, with
 * Call<Void> discarding any response body. getService() returns one lazily built instance, while
 * create() builds a fresh client and Retrofit on every call.
 */
package android.seattletimes.com.seattletimesmobile.api

import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface MetadataService {
    @GET("/v3/read/{id}")
    fun markArticleRead(
        @Path("id") id: Int
    ): Call<Void>;

    @GET("/v3/share/{id}")
    fun shareArticle(
        @Path("id") id: Int
    ): Call<Void>;

    companion object {
        private val instance by lazy { create() }

        /**
         * The one service that create() makes, on first use.
         */
        fun getService(): MetadataService = instance

        fun create(): MetadataService {
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.newsdesk.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()

            return retrofit.create(MetadataService::class.java);
        }
    }
}
