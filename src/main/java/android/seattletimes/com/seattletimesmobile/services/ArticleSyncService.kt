/*
 * Job run by the dispatcher for a pushed article: it reads the article id from the job extras and
 * enqueues a getArticle request, whose result ArticleSyncCallback stores.
 */
package android.seattletimes.com.seattletimesmobile.services

import android.seattletimes.com.seattletimesmobile.api.ArticleService
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

class ArticleSyncService : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        val data = params?.extras
        val articleId = data?.getInt(ARTICLE_KEY)
        val articleService = ArticleService.create()

        val callback = ArticleSyncCallback()

        val breakingNews = articleService.getArticle(articleId!!)
        breakingNews.enqueue(callback)

        // Returning false reports the job as finished at once; the enqueued request completes
        // independently of the job.
        return false
    }

    override fun onStopJob(job: JobParameters): Boolean {
        return true
    }

    companion object {
        private val ARTICLE_KEY = "article_id"
    }
}
