/*
 * Shows one article opened from a push notification in a one-page view pager, building that
 * article from the notification intent's id and title. onCreate sets up the toolbar, then the ad
 * banner, then the pager, whose adapter gets a list holding only that id. The articleId and
 * article fields set in onCreate are reused later by the page listener. Back and the toolbar home
 * button both go to MainTabbedActivity rather than the previous screen.
 */
package android.seattletimes.com.seattletimesmobile.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.seattletimes.com.seattletimesmobile.adapter.ArticleAdapter
import android.seattletimes.com.seattletimesmobile.analytics.GoogleAnalyticsTracker
import android.seattletimes.com.seattletimesmobile.api.MetadataService
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore
import android.seattletimes.com.seattletimesmobile.models.Article
import android.seattletimes.com.seattletimesmobile.util.AdHelper
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.seattletimes.android.SeattleTimesMobileNews.R

/**
 * Article Activity
 * Shows the article opened from a push notification in a view pager
 */
class PushedArticleActivity : AppCompatActivity() {
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: ArticleAdapter
    private lateinit var adView: AdManagerAdView
    /**
     * Read by both the one-time markArticleRead call and the per-page one.
     */
    private var articleId = 0
    private var articleStore: ArticleStore? = null
    private var article: Article = Article()

    /**
     * Sends the request asynchronously to MetadataService. Its result only reaches
     * PushedArticleCallback, so nothing on screen changes and failures are just logged.
     */
    private fun loadArticle(articleId: Int) {
         /*
        Create a new callback to handle http response
         */
        MetadataService.getService().markArticleRead(articleId).enqueue(PushedArticleCallback())
   }

    /**
     * Checks connectivity itself, so the call from onPageSelected is also skipped when offline.
     * adView must already be assigned, or the lateinit access throws.
     */
    private fun loadAd() {
        if (!AdHelper.isConnected(this)) return
        val adRequest = AdHelper.createAdRequest()
        adView.loadAd(adRequest)
    }

    override fun onBackPressed() {
        val i = Intent(this, MainTabbedActivity::class.java)
        // CLEAR_TOP finishes any activities above an existing MainTabbedActivity in the task, or
        // starts a new one, so back from a notification lands on the main tabs.
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(i)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        articleStore = ArticleStore(this)

        /*
        Read the article details from the intent
         */
        // Defaults to 0 when the intent has no article_id, so the article then has id 0.
        articleId = intent.getIntExtra("article_id", 0)
        val title = intent.getStringExtra("notification_title")
        intent.getStringExtra("notification_text")
        // Only the id and title are filled in, and the other Article fields keep their defaults.
        // This same instance is later passed to analytics.
        article = Article()
        article.id = articleId
        article.title = title
        val articles = ArrayList<Article>()
        articles.add(article)
        // The adapter works from ids, so this one-element list gives the pager exactly one page,
        // at position 0.
        val articleIds = ArrayList<Int>()
        articleIds.add(article.id)
        val toolbar = findViewById<Toolbar>(R.id.article_toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
       adView = findViewById<AdManagerAdView>(R.id.ad_banner)

       if (AdHelper.isConnected(this)) {
           loadAd()
       } else {
           // Offline, the banner is hidden, and a later loadAd call does not make it visible
           // again.
           adView.visibility = View.GONE
       }

        viewPager = findViewById(R.id.article_viewpager)
        pagerAdapter = ArticleAdapter(supportFragmentManager, articleIds)
        viewPager.adapter = pagerAdapter
        viewPager.currentItem = 0
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Repeats the ad load, mark-read and tracking for the stored article. The position is
            // not used.
            override fun onPageSelected(position: Int) {
                loadAd()
                loadArticle(articleId)
                GoogleAnalyticsTracker.trackArticle(article)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Runs once per onCreate, separate from the per-page calls: the one page never fires
        // onPageSelected, so the pushed article is marked read here.
        loadArticle(articleId)
        // Pushed-article tracking fires once here, apart from the per-page trackArticle call.
        GoogleAnalyticsTracker.trackArticlePushed(article)
   }

    override fun onDestroy() {
        super.onDestroy()
        pagerAdapter.notifyDataSetChanged()
        Log.d("PushedArticleActivity", "Article finished. Resetting article list.")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val i = Intent(this, MainTabbedActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(i)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
