/*
 * Checks the effects of StApplication.onCreate under Robolectric: stored articles pruned by age,
 * the topic subscription and analytics start logged, the notification channel created, and
 * Comscore left off without consent. Each test calls onCreate itself on the Robolectric
 * application. It reads the outcome back through the Backend helper's log checks and idle wait.
 */
package android.seattletimes.com.seattletimesmobile;

import android.app.NotificationManager;
import android.content.Context;
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private StApplication app;

    @Before
    public void setUp() {
        // Runs before each test. The application is the one Robolectric built for the test.
        Backend.reset();
        app = (StApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void startUpSubscribesTracksStartsComscoreClearsOldArticlesAndMakesTheChannel() {
        ArticleStore store = new ArticleStore(app);
        // Article 1 is saved, the clock moves 7 days, article 2 is saved, and the clock moves 1
        // more hour. At onCreate, article 1 is therefore 7 days 1 hour old and article 2 is 1 hour
        // old, and the asserts expect only article 1 to go.
        store.saveArticles(new ArrayList<>(Arrays.asList(Backend.parse(Backend.article(1, "Old")))));
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        store.saveArticles(new ArrayList<>(Arrays.asList(Backend.parse(Backend.article(2, "New")))));
        ShadowSystemClock.advanceBy(Duration.ofHours(1));

        // Robolectric already ran onCreate when it made the application. This second call is the
        // one checked, because it comes after the store was seeded.
        app.onCreate();

        // Both conditions are polled together, since the asserts below need both the removal and
        // the tracker registration to have happened.
        Backend.idleUntil(() -> !store.articleExists(1)
                && app.trackers.containsKey(StApplication.TrackerType.APP_TRACKER));
        assertTrue(store.articleExists(2));
        assertTrue(Backend.logged("FirebaseMessaging", "breaking_news"));
        assertTrue(Backend.logged("StApplication", "User subscribed to breaking_news topic"));
        assertTrue(Backend.logged("Comscore", "started"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("breaking_news"));
    }

    @Test
    public void comscoreStaysOffWithoutAnalyticsConsent() {
        // commit() writes synchronously, so the preference is in place before onCreate runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ccpa_allowed", false).commit();
        Backend.reset();

        app.onCreate();

        assertFalse(Backend.logged("Comscore", "started"));
    }
}
