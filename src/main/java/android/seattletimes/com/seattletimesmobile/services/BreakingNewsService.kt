/*
 * Handles incoming Firebase push messages. It copies the notification title and body, plus
 * selected data fields, into a Bundle of strings and shows it through BreakingNewsNotifier. For
 * article-type messages that carry an id, it also schedules a one-off ArticleSyncService job that
 * fetches and stores that article.
 */
package android.seattletimes.com.seattletimesmobile.services

import android.os.Bundle
import android.seattletimes.com.seattletimesmobile.util.BreakingNewsNotifier
import android.util.Log
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Job
import com.firebase.jobdispatcher.Trigger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class BreakingNewsService : FirebaseMessagingService() {

    /**
     * The tag carries the article id, so pushes for the same article share one job tag; the extras
     * key matches the one ArticleSyncService reads.
     */
    private fun showArticleNotification(articleId: Int) {
        // Create an article tag
        val tag = "pushed-article-$articleId"

        // Set up a bundle to pass to our job
        val data = Bundle()
        data.putInt("article_id", articleId)

        // Set up a debounced job to fetch the article with an execution window
        val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(this))
        // The job runs once, between 30 and 120 seconds after scheduling, with the id bundle as
        // its extras.
        val job: Job = dispatcher.newJobBuilder()
                .setService(ArticleSyncService::class.java)
                .setTag(tag)
                .setRecurring(false)
                .setTrigger(Trigger.executionWindow(30, 120))
                .setExtras(data)
                .build()

        dispatcher.mustSchedule(job)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {

        }

        Log.i("NotificationReceiver", "Received notification: " + remoteMessage.data)

        val data = Bundle()

        // Title and text come from the notification payload, so a data-only message leaves them
        // null and the notifier falls back to the app name for the title.
        data.putString("title", remoteMessage.notification?.title)
        data.putString("text", remoteMessage.notification?.body)
        data.putString("type", remoteMessage.data["type"])
        data.putString("article_id", remoteMessage.data["article_id"])
        data.putString("external_link", remoteMessage.data["external_link"])
        data.putString("permalink", remoteMessage.data["permalink"])
        // toString() turns a missing value into the text "null", which the notifier treats like
        // any value other than "true".
        data.putString("open_in_webview", remoteMessage.data["open_in_webview"].toString())

        val breakingNewsNotifier = BreakingNewsNotifier()
        breakingNewsNotifier.showNotification(applicationContext, data)

        val type = remoteMessage.data["type"]

        if (type != null && type.startsWith("article")) {
            val articleId = remoteMessage.data["article_id"]

            if (!articleId.isNullOrEmpty()) {
                showArticleNotification(articleId.toInt())
            }
        }
    }
}
