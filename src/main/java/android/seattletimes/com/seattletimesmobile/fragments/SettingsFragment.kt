/*
 * Shows the settings screen inflated from the settings XML resource; a non-null rootKey opens that
 * nested preference screen instead.
 */
package android.seattletimes.com.seattletimesmobile.fragments

import android.os.Bundle
import com.seattletimes.android.SeattleTimesMobileNews.R

class SettingsFragment : androidx.preference.PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings, rootKey)
    }
}
