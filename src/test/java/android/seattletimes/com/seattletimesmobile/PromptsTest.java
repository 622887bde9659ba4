/*
 * Robolectric tests for the prompts the main screen may show on launch: the CCPA analytics consent
 * dialog and the app rating dialog, plus the settings screen reached from the toolbar menu. The
 * user's location is passed through the onetrust.country and onetrust.region system properties.
 * Because those are JVM-wide, tearDown clears them after every test. Outcomes are checked through
 * CcpaSettings, AppRatingDialog and the default SharedPreferences, which hold the consent choice
 * and the launch counters across the several launches a test makes.
 */
package android.seattletimes.com.seattletimesmobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.seattletimes.com.seattletimesmobile.activities.MainTabbedActivity;
import android.seattletimes.com.seattletimesmobile.activities.SettingsActivity;
import android.seattletimes.com.seattletimesmobile.util.AppRatingDialog;
import android.seattletimes.com.seattletimesmobile.util.CcpaSettings;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seattletimes.android.SeattleTimesMobileNews.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    /**
     * Default preferences of the app, read to see what the dialogs stored.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Backend.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // System properties outlive a test, so a location left set would change the next test's
        // launches.
        System.clearProperty("onetrust.country");
        System.clearProperty("onetrust.region");
    }

    /**
     * Builds the main screen as seen from the given location. A null country sets no properties at
     * all, and the region is then ignored. The idle afterwards, with a condition already true,
     * gives work posted during setup a chance to run before the caller looks for dialogs.
     */
    private static MainTabbedActivity launch(String country, String region) {
        if (country != null) {
            System.setProperty("onetrust.country", country);
            System.setProperty("onetrust.region", region);
        }
        MainTabbedActivity activity = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
        Backend.idleUntil(() -> true);
        return activity;
    }

    /**
     * Presses a dialog button, then idles so the button's handlers have run before the caller
     * asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Backend.idleUntil(() -> true);
    }

    private static Menu menu(MainTabbedActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.tabanim_toolbar)).getMenu();
    }

    @Test
    public void aCaliforniaUserGetsCcpaTheConsentDialogOnceAndThePrivacyMenu() {
        // A user in California gets the consent dialog and a privacy menu item next to settings.
        MainTabbedActivity activity = launch("US", "CA");
        assertTrue(CcpaSettings.Companion.isEnabled());
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Allow this app to monitor analytics and performance behavior?", shadowOf(consent).getMessage().toString());
        assertNotNull(menu(activity).findItem(R.id.action_privacy));
        assertNotNull(menu(activity).findItem(R.id.action_settings));

        // Declining stores the refusal and marks consent as asked. shouldShowConsent takes region
        // first, then country, the reverse of launch.
        click(consent, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(CcpaSettings.Companion.isAllowed());
        assertFalse(CcpaSettings.Companion.shouldShowConsent("CA", "US"));

        // The shadow's record of the last dialog is cleared, so a null below shows this launch
        // opened none.
        ShadowAlertDialog.reset();
        launch("US", "CA");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A Washington user gets neither the dialog nor the privacy item. Settings remains.
        MainTabbedActivity elsewhere = launch("US", "WA");
        assertFalse(CcpaSettings.Companion.isEnabled());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(menu(elsewhere).findItem(R.id.action_privacy));
    }

    @Test
    public void settingsOpenFromTheMenuAndStoreAChangedPreference() {
        MainTabbedActivity main = launch("US", "CA");
        // The consent dialog shown on a California launch is dismissed, so it does not get in the
        // way.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        menu(main).performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        RecyclerView list = fragment.getListView();
        // The settings list holds a single row. Clicking it flips the consent preference.
        Backend.idleUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The default true passed to getBoolean means false can only come from a stored value. A
        // withdrawn consent turns IP anonymizing on.
        assertFalse(prefs.getBoolean("ccpa_allowed", true));
        assertTrue(CcpaSettings.Companion.getAnonymizeIp());
    }

    @Test
    public void theRatingDialogShowsAfterThreeLaunchesAndSevenDays() {
        // Four launches at the same moment count enough launches but not enough elapsed time, so
        // no dialog appears.
        for (int i = 0; i < 4; i++) {
            launch(null, null);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Once seven days pass, the next launch meets both conditions.
        ShadowSystemClock.advanceBy(Duration.ofDays(7));

        MainTabbedActivity activity = launch(null, null);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(rating).getTitle().toString());
        // The positive button opens the app's store listing and ends the prompt for good.
        click(rating, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.seattletimes.android.SeattleTimesMobileNews",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(new AppRatingDialog(activity).shouldShowRatingDialog());
    }

    @Test
    public void laterStartsTheCountAgainAndNeverStopsThePrompt() {
        // Later resets launch_count and min_launch_date to zero, so the prompt waits for a fresh
        // run of launches and days.
        AppRatingDialog dialog = new AppRatingDialog(launch(null, null));
        // Launch count 5 and a start time of 1 make the counters due, so the dialog can be shown
        // directly.
        prefs.edit().putInt("launch_count", 5).putLong("min_launch_date", 1).commit();
        dialog.showRatingDialog();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, prefs.getInt("launch_count", -1));
        assertEquals(0L, prefs.getLong("min_launch_date", -1));
        assertFalse(dialog.shouldShowRatingDialog());

        // The negative button disables rating. Counters reset to due values, plus eight days,
        // still do not bring the prompt back.
        dialog.showRatingDialog();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        prefs.edit().putInt("launch_count", 5).putLong("min_launch_date", 1).commit();
        ShadowSystemClock.advanceBy(Duration.ofDays(8));
        assertTrue(dialog.isRatingDisabled());
        assertFalse(dialog.shouldShowRatingDialog());
    }

    @Test
    public void onlyAnExactCaliforniaMatchCountsAndConsentIsAskedOnce() {
        // The match is exact and case-sensitive. Lowercase ca or country USA does not count.
        assertTrue(CcpaSettings.Companion.isCaliforniaUser("CA", "US"));
        assertFalse(CcpaSettings.Companion.isCaliforniaUser("ca", "US"));
        assertFalse(CcpaSettings.Companion.isCaliforniaUser("CA", "USA"));
        assertFalse(CcpaSettings.Companion.shouldShowConsent("WA", "US"));
        assertTrue(CcpaSettings.Companion.shouldShowConsent("CA", "US"));
        // Before any answer, IP anonymizing is off.
        assertFalse(CcpaSettings.Companion.getAnonymizeIp());

        // Accepting records consent and stops the dialog from being asked again.
        CcpaSettings.Companion.buildConsentDialog(launch(null, null)).show();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(CcpaSettings.Companion.isAllowed());
        assertFalse(CcpaSettings.Companion.shouldShowConsent("CA", "US"));
    }
}
