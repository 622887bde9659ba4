/*
 * Declares the saved-articles endpoints: list them, save one by id with POST, and remove one by id
 * with DELETE on the same path. The shared instance is reached through the companion's provider
 * field, which @JvmField exposes to Java as a static field. Its lazy service is built by create()
 * on first access.
 */
package android.seattletimes.com.seattletimesmobile.api

import android.seattletimes.com.seattletimesmobile.models.Article
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ReadingListService {

    @GET("/v3/saved")
    fun getSavedArticles(): Call<List<Article>>

    @POST("/v3/saved/{id}")
    fun saveArticle(@Path("id") id: Int): Call<Void>

    @DELETE("/v3/saved/{id}")
    fun removeSavedArticle(@Path("id") id: Int): Call<Void>


    /**
     * Holds the one service that create() makes, on first use.
     */
    class Provider {
        // The lazy value belongs to each Provider object, so a separately constructed Provider
        // builds its own service.
        val service: ReadingListService by lazy { create() }
    }

    companion object {
        @JvmField
        val provider = Provider()

        fun create(): ReadingListService {
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.newsdesk.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()


            return retrofit.create(ReadingListService::class.java)
        }
    }
}
