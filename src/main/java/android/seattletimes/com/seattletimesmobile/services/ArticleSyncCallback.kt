/*
 * Receives the single-article response for a sync job and stores the article in ArticleStore. The
 * article is wrapped in a one-element list because saveArticles takes a list. Transport failures
 * are only logged.
 */
package android.seattletimes.com.seattletimesmobile.services

import android.seattletimes.com.seattletimesmobile.StApplication
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore
import android.seattletimes.com.seattletimesmobile.models.Article
import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ArticleSyncCallback : Callback<Article> {

    override fun onResponse(call: Call<Article>, response: Response<Article>?) {
        // The store is built from the application context on every response, including responses
        // that save nothing.
        val articleStore = ArticleStore(StApplication.getContext())
        val articles = ArrayList<Article>()

        // Non-2xx responses also arrive here, with a null body(); they are logged and nothing is
        // saved.
        val article = response?.body()
        if (article == null) {
            Log.e("ArticleSyncService", "No article in the response: " + response?.code())
            return
        }
        articles.add(article)

        articleStore.saveArticles(articles)
    }

    override fun onFailure(call: Call<Article>, t: Throwable?) {
        Log.e("ArticleSyncService", t.toString())
    }
}
