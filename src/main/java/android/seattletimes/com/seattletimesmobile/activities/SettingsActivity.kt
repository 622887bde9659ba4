/*
 * Shows a SettingsFragment under a toolbar titled Settings, with an up arrow.
 */
package android.seattletimes.com.seattletimesmobile.activities

import android.os.Bundle
import android.seattletimes.com.seattletimesmobile.fragments.SettingsFragment
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.seattletimes.android.SeattleTimesMobileNews.R

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(R.id.settings_toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // The title and buttons are set only if setSupportActionBar produced an action bar.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.title = "Settings"
        }
        // Each onCreate commits a new SettingsFragment into the settings container, replacing any
        // fragment already there.
        supportFragmentManager.beginTransaction().replace(R.id.settings_fragment, SettingsFragment()).commit()
    }
}
