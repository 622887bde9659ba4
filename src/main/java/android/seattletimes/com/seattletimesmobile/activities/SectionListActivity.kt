/*
 * Hosts a SectionFragment for one section, with an ad banner and a toolbar that has an up arrow.
 * onCreate reads the section title and three slugs from the intent extras, logs the slugs and puts
 * the fragment in the section container. Any options item closes the activity.
 */
package android.seattletimes.com.seattletimesmobile.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.seattletimes.com.seattletimesmobile.fragments.SectionFragment
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.seattletimes.android.SeattleTimesMobileNews.R
import android.seattletimes.com.seattletimesmobile.util.AdHelper

class SectionListActivity : AppCompatActivity() {
    private lateinit var adView: AdManagerAdView

    /**
     * Returns without a request when offline. adView must already be set by onCreate.
     */
    fun loadAd() {
        if (!AdHelper.isConnected(this)) return

        val adRequest = AdHelper.createAdRequest()
        adView.loadAd(adRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_section_list)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER


        // Found before the connectivity check because loadAd uses it.
        adView = findViewById(R.id.ad_banner)

        if (AdHelper.isConnected(this)) {
            loadAd()
        } else {
            adView.visibility = View.GONE
        }
        val toolbar = findViewById<Toolbar>(R.id.section_toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            // The extras!! calls throw if the activity was started without extras, both here and
            // for the slugs below.
            actionBar.title = intent.extras!!.getString("section_title")
        }

        val section_slug = intent.extras!!.getString("section_slug")
        val subsection_slug = intent.extras!!.getString("subsection_slug")
        val section_api_slug = intent.extras!!.getString("section_api_slug")

        Log.i("SectionListActivity", "Section Slug=$section_slug")
        Log.i("SectionListActivity", "Subsection Slug=$subsection_slug")
        Log.i("SectionListActivity", "API Path=$section_api_slug")

        val fragmentManager = supportFragmentManager
        // The fragment is only attached when newInstance returns non-null; otherwise the container
        // stays empty.
        val sectionFragment = SectionFragment.newInstance(section_slug, subsection_slug, section_api_slug)

        if (sectionFragment != null) {
            val fragmentTransition = fragmentManager.beginTransaction()
            fragmentTransition.replace(R.id.section_container, sectionFragment)
            fragmentTransition.commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishes for every item, not only home, and still passes the item on to the superclass.
        finish()
        return super.onOptionsItemSelected(item)
    }
}
