/*
 * Declares the Retrofit endpoints for article lists and single articles. Each create() call builds
 * a new OkHttpClient with HeaderInterceptor and a Gson-backed Retrofit, whose base URL is the
 * api.base.url system property when that property is set. Provider keeps the first such service.
 * Methods return unexecuted Calls, so callers choose execute() or enqueue().
 */
package android.seattletimes.com.seattletimesmobile.api

import android.seattletimes.com.seattletimesmobile.models.Article
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface ArticleService {
    @GET("/v3/trending")
    @Headers("x-platform: android")
    fun getTrendingArticles(): Call<MutableList<Article>>;

    @GET("/v3/top")
    @Headers("x-platform: android")
    fun getTopArticles(): Call<MutableList<Article>>;

    /**
     * The page fills the last path segment: getLatestArticles(2) requests /v3/latest/2, and the
     * leading slash makes Retrofit resolve the path against the base URL's host root.
     */
    @GET("/v3/latest/{page}")
    @Headers("x-platform: android")
    fun getLatestArticles(@Path("page") page: Int): Call<MutableList<Article>>;

    @GET("/v3/section/{slug}/{page}")
    @Headers("x-platform: android")
    fun getSectionArticles(
        @Path("slug") slug: String,
        @Path("page") page: Int
    ): Call<MutableList<Article>>;

    @GET("/v3/article/{id}")
    @Headers("x-platform: android")
    fun getArticle(
        @Path("id") id: Int
    ): Call<Article>;

    /**
     * Hands out the one service that create() makes, on first use.
     */
    object Provider {
        /**
         * Kotlin's lazy is synchronized by default, so threads racing on the first get() still
         * share one instance.
         */
        private val service by lazy { create() }

        @JvmStatic
        fun get(): ArticleService = service
    }

    companion object {
        fun create(): ArticleService {
            val httpClient = OkHttpClient.Builder()
                .addInterceptor(HeaderInterceptor())
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.newsdesk.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()

            return retrofit.create(ArticleService::class.java);
        }
    }
}
