/*
 * Turns a push-message Bundle of strings into a system notification whose tap action depends on
 * the message. showNotification builds and posts the notification, registers the breaking-news
 * channel on Android O and later, and takes its PendingIntent from createNotificationIntent. That
 * method sends article types to the web view or the in-app article screen, valid link types to an
 * outside viewer, and anything else to the main tabbed screen. The type and link checks below
 * decide which branch is taken.
 */
package android.seattletimes.com.seattletimesmobile.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.seattletimes.com.seattletimesmobile.activities.MainTabbedActivity
import android.seattletimes.com.seattletimesmobile.activities.PushedArticleActivity
import android.seattletimes.com.seattletimesmobile.activities.WebViewActivity
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.seattletimes.android.SeattleTimesMobileNews.R
import org.apache.commons.validator.routines.DomainValidator
import org.apache.commons.validator.routines.UrlValidator
import java.net.URI
import java.net.URISyntaxException

class BreakingNewsNotifier {

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    fun showNotification(context: Context, data: Bundle) {
        val articleId = data.getString("article_id")
        val externalLink = data.getString("external_link")
        val text = data.getString("text")
        val type = data.getString("type")
        // A null or empty title falls back to the app's full name, so the notification always has
        // a heading.
        val title = if(data.getString("title").isNullOrEmpty()) context.getString(R.string.app_full_name) else data.getString("title")

        val channelId = context.getString(R.string.default_notification_channel_id)

        val notificationBuilder = NotificationCompat.Builder(context, channelId)
        notificationBuilder.setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setTicker(text)
            .setSmallIcon(R.drawable.ic_notification_invert)
            .setAutoCancel(true)
            .setColor(ContextCompat.getColor(context, R.color.black))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel uses the same id as the builder; registering it again on each
            // notification leaves an existing channel's importance unchanged.
            val channel = NotificationChannel(channelId,
                    "Breaking News",
                    NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = "Breaking news"
            notificationManager.createNotificationChannel(channel)
            notificationBuilder.setChannelId(channelId)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot for matching
        // intents and overwrites its extras with those of the newest message.
        val pendingIntent = PendingIntent.getActivity(context, 0, createNotificationIntent(context, data),
                PendingIntent.FLAG_UPDATE_CURRENT)

        notificationBuilder.setContentIntent(pendingIntent)

        // Every notification uses the same id, so a new breaking-news notification replaces the
        // one still showing.
        notificationManager.notify(DEFAULT_NOTIFICATION_ID, notificationBuilder.build())
    }

    /**
     * For example, type "article" with open_in_webview "null" goes to PushedArticleActivity with
     * the parsed id, while type "link" with an invalid link falls through to MainTabbedActivity.
     */
    fun createNotificationIntent(context: Context, data: Bundle): Intent {
        val articleId = data.getString("article_id")
        val externalLink = data.getString("external_link")
        val text = data.getString("text")
        val type = data.getString("type")
        val title = if(data.getString("title").isNullOrEmpty()) context.getString(R.string.app_full_name) else data.getString("title")
        val openInWebview = data.getString("open_in_webview")
        val permalink = data.getString("permalink")
        val intent = Intent(context, MainTabbedActivity::class.java)

        //  if this is an article notification, open the article in the app
        if (isArticleType(type)) {

            // Only the exact text "true" opens the permalink in WebViewActivity.
            if (openInWebview == "true") {
                Log.i("BreakingNewsNotif", "open in webview")
                val webViewIntent = Intent(context, WebViewActivity::class.java)
                webViewIntent.putExtra("url", permalink)
                webViewIntent.putExtra("isFromPushNotification", true)
                return webViewIntent
            }

            val articleIntent = Intent(context, PushedArticleActivity::class.java)
            val extras = Bundle()
            extras.putBoolean("from_push_notification", true)
            extras.putInt("current_position", 0)
            // The id arrives as text in the Bundle and is parsed to an Int here.
            extras.putInt("article_id", Integer.parseInt(articleId.toString()))
            extras.putString("notification_title", title)
            extras.putString("notification_text", text)
            articleIntent.putExtras(extras)
            // SINGLE_TOP hands the intent to a PushedArticleActivity already on top of the stack
            // instead of starting another one.
            articleIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            return articleIntent
        } else {

            //  otherwise send them to the web URL provided
            if (isLinkType(type)) {
                if (isValidLink(externalLink)) {
                    return Intent(Intent.ACTION_VIEW, Uri.parse(externalLink))
                } else {
                    Log.w("BreakingNewsNotif", "Invalid notification link of " + externalLink)
                }
            } else {
                Log.w("BreakingNewsNotif", "Invalid notification type of " + type)
            }
            return intent
        }
    }

    /**
     * Prefix match: any type beginning with "article" counts.
     */
    internal fun isArticleType(type: String?): Boolean {
        return type!!.startsWith("article")
    }

    internal fun isLinkType(type: String?): Boolean {
        return type!!.startsWith("link")
    }

    /**
     * A link passes only if it is non-empty, uses http or https, passes the URL validator, and has
     * a host ending in the site's own domain; an https link to another site, for example, fails
     * the host check.
     */
    internal fun isValidLink(link: String?): Boolean {
        if (link.isNullOrEmpty()) return false

        try {
            // The site's domain is under .example, a reserved TLD the validator's list lacks.
            val urlValidator = UrlValidator(arrayOf("http", "https"), null, 0L,
                DomainValidator.getInstance(false, listOf(DomainValidator.Item(DomainValidator.ArrayType.GENERIC_PLUS, "example"))))

            if (!urlValidator.isValid(link))
                return false

            val uri = URI(link)

            val domain = uri.host

            return domain.endsWith("newsdesk.example")
        } catch (err: URISyntaxException) {
            // Malformed URIs are logged and rejected instead of being thrown to the caller.
            Log.w("BreakingNewsNotif", "Invalid URL: " + link!!)
            return false
        }
    }

    companion object {
        private val DEFAULT_NOTIFICATION_ID = 100
    }
}
