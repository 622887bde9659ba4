/*
 * Sends Google Analytics screen views, events and social hits for articles, home lists, sections
 * and related-link or social actions. Each method builds a screen name or event fields, logs them,
 * then sends through the tracker property, which fetches the application's app tracker and
 * reapplies the CcpaSettings anonymize-IP flag on every read. Article hits fill custom dimensions
 * through AnalyticsFormatter so empty values become "(not-set)". Each method catches Exception and
 * logs only non-empty messages, so such failures do not reach callers.
 */
package android.seattletimes.com.seattletimesmobile.analytics

import android.seattletimes.com.seattletimesmobile.StApplication
import android.seattletimes.com.seattletimesmobile.models.Article
import android.seattletimes.com.seattletimesmobile.util.CcpaSettings
import android.util.Log
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import java.net.MalformedURLException
import java.net.URL

object GoogleAnalyticsTracker {
  /**
   * A getter, not a stored value: each read asks StApplication for the APP_TRACKER and sets
   * anonymize-IP from CcpaSettings, so a changed setting applies to the next hit.
   */
  @JvmStatic
  val tracker: Tracker
    get() {
      val context = StApplication.getContext() as StApplication
      val tracker = context.getTracker(StApplication.TrackerType.APP_TRACKER)
      tracker.setAnonymizeIp(CcpaSettings.getAnonymizeIp())
      return tracker
    }

  @JvmStatic
  fun trackArticle(article: Article) {
    try {
      // The screen name is the path of shareUrl, and a malformed URL lands in the catch blocks
      // below; e.g. a share URL ending in "/news/story/" becomes "/news/story".
      var name: String = URL(article.shareUrl).path
      // drop a trailing slash from the screen name
      if (name.endsWith("/")) {
        name = name.substring(0, name.length - 1)
      }
      Log.d("GATracker", "trackscreen:article=$name")
      // Reads the property once, so the tracker lookup and anonymize-IP setup run once for both
      // the screen name and the hit.
      val tracker = tracker
      tracker.setScreenName(name)
      // Custom dimensions 1 to 8 carry id, title, created and modified times, authors, parent
      // section, section and remaining sections; dimension 9 is the constant "story".
      tracker.send(
        HitBuilders.ScreenViewBuilder()
          .setCustomDimension(1, AnalyticsFormatter.orNotSet(article.id.toString()))
          .setCustomDimension(2, AnalyticsFormatter.orNotSet(article.title))
          .setCustomDimension(3, AnalyticsFormatter.orNotSet(article.createdAt.toString()))
          .setCustomDimension(4, AnalyticsFormatter.orNotSet(article.modifiedAt.toString()))
          .setCustomDimension(
            5,
            AnalyticsFormatter.formatAuthors(article)
          )
          .setCustomDimension(6, AnalyticsFormatter.orNotSet(article.parentSectionSlug))
          .setCustomDimension(7, AnalyticsFormatter.orNotSet(article.sectionSlug))
          .setCustomDimension(8, AnalyticsFormatter.formatSections(article))
          .setCustomDimension(9, "story")
          .build()
      )
    } catch (e: MalformedURLException) {
      // Null or empty messages are not logged; the failure is dropped either way.
      e.message?.let {
        if (it.isNotEmpty()) {
          Log.e("GATracker", e.message.toString())
        }
      }
    } catch (e: Exception) {
      e.message?.let {
        if (it.isNotEmpty()) {
          Log.e("GATracker", e.message.toString())
        }
      }
    }
  }

  @JvmStatic
  fun trackArticlePushed(article: Article) {
    // Builds a fixed API URL from the article id alone, so no share URL is needed; with id 123 the
    // screen name becomes "/v3/article/123/html".
    val url =
      "https://mobileapi.newsroom.example/v3/article/%s/html".format(article.id)
    try {
      var name: String = URL(url).path
      // drop a trailing slash from the screen name
      if (name.endsWith("/")) {
        name = name.substring(0, name.length - 1)
      }
      Log.d("GATracker", "trackscreen:article:pushed=$name")
      val tracker = tracker
      tracker.setScreenName(name)
      val id = article.id.toString()

      // Only dimension 1 (the id) and dimension 9 are sent, unlike the full set in trackArticle.
      tracker.send(
        HitBuilders.ScreenViewBuilder()
          .setCustomDimension(1, AnalyticsFormatter.orNotSet(id))
          .setCustomDimension(9, "story")
          .build()
      )
    } catch (e: MalformedURLException) {
      e.message?.let {
        if (it.isNotEmpty()) {
          Log.e("GATracker", e.message.toString())
        }
      }
    } catch (e: Exception) {
      e.message?.let {
        if (it.isNotEmpty()) {
          Log.e("GATracker", e.message.toString())
        }
      }
    }
  }

  @JvmStatic
  fun trackEvent(category: String, action: String, label: String?, value: Int) {
    try {
      Log.d(
        "GATracker",
        "trackscreen:event (category=$category) (action=$action) (label=$label (value=$value)"
      )
      val tracker = tracker
      // The value is widened to Long as EventBuilder takes it; label may be null.
      tracker.send(
        HitBuilders.EventBuilder()
          .setCategory(category)
          .setAction(action)
          .setLabel(label)
          .setValue(value.toLong())
          .build()
      )
    } catch (e: Exception) {
      e.message?.let {
        if (it.isNotEmpty()) {
          Log.e("GATracker", e.message.toString())
        }
      }
    }
  }

  @JvmStatic
  fun trackHome(screen: String) {
    try {
      Log.d("GATracker", "trackscreen:home=$screen")
      val tracker = tracker
      // The screen name is the given string unchanged; dimension 9 is "homepageList", the same as
      // in trackHomeIndexed.
      tracker.setScreenName(screen)
      tracker.send(
        HitBuilders.ScreenViewBuilder()
          .setCustomDimension(9, "homepageList")
          .build()
      )
    } catch (e: Exception) {
      e.message?.let {
        if (it.isNotEmpty()) {
          Log.e("GATracker", e.message.toString())
        }
      }
    }
  }

  @JvmStatic
  fun trackHomeIndexed(screen: String, index: Int) {
    try {
      // Appends the index as a path segment, e.g. screen "home" with index 3 gives "home/3".
      val indexedScreen = "$screen/$index"
      Log.d("GATracker", "trackscreen:home=$indexedScreen")
      val tracker = tracker
      tracker.setScreenName(indexedScreen)
      tracker.send(
        HitBuilders.ScreenViewBuilder()
          .setCustomDimension(9, "homepageList")
          .build()
      )
    } catch (e: Exception) {
      e.message?.let {
        if (it.isNotEmpty()) {
          Log.e("GATracker", e.message.toString())
        }
      }
    }
  }

  @JvmStatic
  fun trackRelatedLinks(articleID: String, single: Boolean) {
    val category = "Recirculation"
    // The action text differs only by the single flag, and the article id becomes the label.
    val action = if (single) "single - relatedLinks - Android - click" else "multi - relatedLinks - Android - click"
    val label = articleID
    try {
      Log.d(
        "GATracker",
        "track deeplink: (category=$category) (action=$action) (label=$label)"
      )
      // Uses the tracker property directly and sets no screen name here.
      tracker.send(
        HitBuilders.EventBuilder()
          .setCategory(category)
          .setAction(action)
          .setLabel(label)
          .build()
      )
    } catch (e: Exception) {
      e.message?.let {
        if (it.isNotEmpty()) {
          Log.e("GATracker", e.message.toString())
        }
      }
    }
  }

  @JvmStatic
  fun trackSection(section: String, childSlug: String?, pageNumber: Int) {
    try {
      // A null or empty childSlug drops that segment: section "news" with page 2 gives "news/2",
      // and with childSlug "local" it gives "news/local/2".
      val screenName = if (childSlug == null || childSlug.isEmpty()) {
        "$section/$pageNumber"
      } else {
        "$section/$childSlug/$pageNumber"
      }
      Log.d("GATracker", "trackscreen:section=$screenName")
      val tracker = tracker
      tracker.setScreenName(screenName)
      tracker.send(
        HitBuilders.ScreenViewBuilder()
          .setCustomDimension(9, "sectionList")
          .build()
      )
    } catch (e: Exception) {
      e.message?.let {
        if (it.isNotEmpty()) {
          Log.e("GATracker", e.message.toString())
        }
      }
    }
  }

  @JvmStatic
  fun trackSocial(network: String, action: String, label: String) {
    try {
      Log.d(
        "GATracker",
        "trackscreen:social (network=$network) (action=$action) (label=$label"
      )
      // Social hit, with label passed as the target.
      tracker.send(
        HitBuilders.SocialBuilder()
          .setNetwork(network)
          .setAction(action)
          .setTarget(label)
          .build()
      )
    } catch (e: Exception) {
      e.message?.let {
        if (it.isNotEmpty()) {
          Log.e("GATracker", e.message.toString())
        }
      }
    }
  }
}
