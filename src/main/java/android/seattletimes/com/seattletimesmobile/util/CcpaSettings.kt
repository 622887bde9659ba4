/*
 * Keeps the user's analytics consent choice under three boolean keys: whether the feature is
 * enabled, whether tracking is allowed, and whether the prompt was answered. shouldShowConsent
 * decides whether to prompt. buildConsentDialog builds the prompt. Either button writes the choice
 * and the shown flag to the default shared preferences, which turns later shouldShowConsent calls
 * false. isAllowed and isEnabled read the flags through PreferenceUtils, and getAnonymizeIp
 * inverts isAllowed.
 */
package android.seattletimes.com.seattletimesmobile.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.seattletimes.com.seattletimesmobile.StApplication
import androidx.preference.PreferenceManager

class CcpaSettings {
    companion object {
        private val enabledKey = "ccpa_enabled"
        private val allowedKey = "ccpa_allowed"
        private val shownKey = "ccpa_shown"

        /**
         * Each listener stores the choice before marking the prompt shown. Dismissing the dialog
         * without pressing a button writes neither value, so the prompt is offered again.
         */
        private val AllowListener = DialogInterface.OnClickListener { _, _ ->
            setAllowed(true)
            markShown()
        }

        private val DisallowListener = DialogInterface.OnClickListener { _, _ ->
            setAllowed(false)
            markShown()
        }

        fun buildConsentDialog(ctx: Context): AlertDialog {
            val builder = AlertDialog.Builder(ctx)

            builder.setMessage("Allow this app to monitor analytics and performance behavior?")
                .setPositiveButton("Allow", AllowListener)
                .setNegativeButton("Disallow", DisallowListener)

            return builder.create()
        }

        fun getAllowedKey(): String {
            return allowedKey
        }

        fun getShownKey(): String {
            return shownKey
        }

        fun getEnabledKey(): String {
            return enabledKey
        }

        /**
         * Defaults to true, so until a choice is stored, tracking counts as allowed and
         * getAnonymizeIp returns false.
         */
        fun isAllowed(): Boolean {
            return PreferenceUtils.getBoolean(getAllowedKey(), true)
        }

        /**
         * Analytics hits are anonymized unless the user allowed analytics.
         */
        fun getAnonymizeIp(): Boolean {
            return !isAllowed()
        }

        fun isEnabled(): Boolean {
            // Defaults to false when nothing was stored under the enabled key.
            return PreferenceUtils.getBoolean(getEnabledKey(), false)
        }

        fun markShown() {
            val context = StApplication.getContext()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(getShownKey(), true)
            // apply writes to disk in the background, but the in-memory value changes at once, so
            // shouldShowConsent sees it immediately.
            editor.apply()
        }

        fun isCaliforniaUser(state: String, country: String): Boolean {
            // Exact, case-sensitive match. For example, "CA" with "US" is true, while "ca" with
            // "US" is false.
            return (state == "CA" && country == "US")
        }

        // The consent dialog is shown once, and only to users in California.
        fun shouldShowConsent(state: String, country: String): Boolean {
            val context = StApplication.getContext()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            // Defaults to false, so a California user who never pressed a button is prompted.
            val shown = prefs.getBoolean(getShownKey(), false)
            return (isCaliforniaUser(state, country) && !shown)
        }

        fun setAllowed(allowed: Boolean) {
            val context = StApplication.getContext()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(getAllowedKey(), allowed)
            editor.apply()
        }

        fun setEnabled(enabled: Boolean) {
            val context = StApplication.getContext()
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(getEnabledKey(), enabled)
            editor.apply()
        }
    }
}
