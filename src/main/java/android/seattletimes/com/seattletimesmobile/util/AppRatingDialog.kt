package android.seattletimes.com.seattletimesmobile.util

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Log
import com.seattletimes.android.SeattleTimesMobileNews.R

/**
 * Stores launch count, start date and an opt-out flag in the default SharedPreferences.
 */
class AppRatingDialog {
    val context: Context
    val prefs: SharedPreferences

    constructor(context: Context) {
        this.context = context
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context)
    }

    /**
     * Checks to see if the rating dialog should be shown
     *
     * - Returns true once at least 3 launches were counted and 7 days have passed since the launch date was recorded
     */
    fun shouldShowRatingDialog(): Boolean {
        // Check if we already rated
        if (this.isRatingDisabled) {
            Log.v("AppRatingDialog", "Ratings disabled")
            return false
        }

        // increment number of launches
        val launchCount = prefs.getInt(LAUNCH_COUNT_KEY, 0)
        prefs.edit().putInt(LAUNCH_COUNT_KEY, launchCount + 1).apply()

        // launchCount holds the value read before the increment, so the fourth call is the first
        // that reads 3.
        if (launchCount < LAUNCH_COUNT_BEFORE_RATING) {
            Log.v("AppRatingDialog", "Not enough launches")
        } else {
            var launchDate: Long = prefs.getLong(LAUNCH_MIN_DATE_KEY, 0)
            // A date of 0 means it has not been recorded yet. The seven-day wait starts at the
            // first call that passes the launch threshold, not at install.
            if (launchDate == 0L) {
                launchDate = System.currentTimeMillis()
                prefs.edit().putLong( LAUNCH_MIN_DATE_KEY, launchDate ).apply()
            }

            // Example: if the date was recorded on day 0, every call from day 7 returns true until
            // the prompt is disabled or reset.
            if (launchCount >= LAUNCH_COUNT_BEFORE_RATING && System.currentTimeMillis() >= launchDate + DAYS_UNTIL_PROMPT_IN_MS) {
                Log.v("AppRatingDialog", "Enough launches")
                return true
            }
        }//Check if enough time has passed

        return false
    }


    @SuppressWarnings("deprecation")
    fun showRatingDialog() {
        // Rate and Never both set the disable flag, which stays set. Later resets the count and
        // date to zero, so the prompt needs three more launches and then seven more days.
        val dlgAlert = AlertDialog.Builder(context)

        dlgAlert.setTitle(context.getString(R.string.rating_dialog_title))
                .setMessage(context.getString(R.string.rating_dialog_text))
                .setPositiveButton(context.getString(R.string.rating_action_rate)) { dialog, id ->
                    // Note that we've seen the dialog and don't need to check again
                    prefs.edit().putBoolean(APP_RATE_DISABLE_KEY, true).apply()

                    val uri = Uri.parse("market://details?id=" + context.resources.getString(R.string.rating_marked_id))
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)

                    context.startActivity(goToMarket)
                    dialog.dismiss()
                }
                .setNeutralButton(context.getString(R.string.rating_action_later)) { dialog, which ->
                    // Wait longer before asking again
                    prefs.edit().putInt(LAUNCH_COUNT_KEY, 0).putLong(LAUNCH_MIN_DATE_KEY, 0).apply()

                    dialog.dismiss()
                }
                .setNegativeButton(context.getString(R.string.rating_action_never)) { dialog, which ->
                    prefs.edit().putBoolean(APP_RATE_DISABLE_KEY, true).apply()

                    dialog.dismiss()
                }

        val dialog = dlgAlert.create()
        dialog.show()
    }

    /**
     * Determines whether the app rating prompt was turned off by the user
     *
     * @return `true` if the user chose to rate the app or to never be asked again
     */
    val isRatingDisabled: Boolean
        get() = prefs.getBoolean(APP_RATE_DISABLE_KEY, false)

    companion object {
        // 1000*60*60*24*7 = 604,800,000 ms. This is computed as an Int before widening to Long,
        // and a much longer interval would overflow.
        internal val LAUNCH_COUNT_BEFORE_RATING = 3
        // 7 days limit
        internal val DAYS_UNTIL_PROMPT_IN_MS: Long = 1000 * 60 * 60 * 24 * 7
        // Preferences keys
        internal val APP_RATE_DISABLE_KEY = "disable_app_rate_nagging"
        // These key names are persisted. Renaming them loses the stored counts and the opt-out
        // flag on existing installs.
        internal val LAUNCH_COUNT_KEY = "launch_count"
        internal val LAUNCH_MIN_DATE_KEY = "min_launch_date"
    }
}
