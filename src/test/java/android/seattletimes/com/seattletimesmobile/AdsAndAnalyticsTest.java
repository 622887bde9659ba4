/*
 * Checks ad targeting and analytics output under Robolectric. The banner test builds the main
 * activity and inspects its bottom banner's ad request; the slot test calls AdHelper directly for
 * inline targeting and ad unit IDs. The analytics tests build one article with three sections and
 * two authors, then read the tracker's hits back from the log under the Tracker tag through
 * Backend.logs and compare them with that article. Backend.reset runs before each test, so lookups
 * by log index only see hits from the current test.
 */
package android.seattletimes.com.seattletimesmobile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.seattletimes.com.seattletimesmobile.activities.MainTabbedActivity;
import android.seattletimes.com.seattletimesmobile.analytics.AnalyticsFormatter;
import android.seattletimes.com.seattletimesmobile.analytics.GoogleAnalyticsTracker;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.seattletimes.com.seattletimesmobile.util.AdHelper;
import android.seattletimes.com.seattletimesmobile.util.CcpaSettings;
import android.view.View;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.seattletimes.android.SeattleTimesMobileNews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAnalyticsTest {

    /**
     * The Robolectric application, used to reach the shadowed connectivity service and as the
     * context for building ad unit IDs.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clearing the logs here is what lets the analytics test take index 0 as its own first
        // hit.
        Backend.reset();
    }

    private static AdManagerAdView banner() {
        // Builds a fresh activity on each call, so the second call in the banner test sees the
        // connectivity state changed just before it.
        return Robolectric.buildActivity(MainTabbedActivity.class).setup().get().findViewById(R.id.ad_banner);
    }

    @Test
    public void theBannerIsRequestedOnlyWhenConnected() {
        Bundle targeting = banner().getAdRequest().getCustomTargeting();
        assertEquals("bottom", targeting.getString("pos"));
        assertEquals("android", targeting.getString("app"));
        assertEquals("prod", targeting.getString("environment"));

        // Clearing the shadow's active network makes getActiveNetworkInfo return null, the offline
        // case; the banner built after that must be hidden and never get a request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AdManagerAdView offline = banner();
        assertEquals(View.GONE, offline.getVisibility());
        assertNull(offline.getAdRequest());
    }

    @Test
    public void inlineAdSlotsNamePremiumAndEliteOnlyForTheFirstOnes() {
        // Slot index mapped to the expected pos value: index 0 carries elite and premium, index 2
        // only premium, index 3 neither, and index 20 gives body14a rather than body21a.
        Map<Integer, String> positions = new HashMap<>();
        positions.put(0, "body1a,elite,premium");
        positions.put(2, "body3a,premium");
        positions.put(3, "body4a");
        positions.put(20, "body14a");
        for (Map.Entry<Integer, String> slot : positions.entrySet()) {
            Bundle targeting = AdHelper.Companion.createTargetedAdRequest(slot.getKey()).getCustomTargeting();
            assertEquals(slot.getValue(), targeting.getString("pos"));
            assertEquals("prod", targeting.getString("environment"));
        }
        // The two-argument form and the section form with an empty first argument both yield the
        // same path shape, ending in the given section.
        assertEquals("/0000/newsreader/android/sports", AdHelper.buildAdUnitId(app, "sports"));
        assertEquals("/0000/newsreader/android/x", AdHelper.Companion.buildAdUnitIdForSection(app, "", "x"));
    }

    private static Article article() {
        // Sections news, local and politics and authors Ann and Bob; the hit checks expect cd6 to
        // cd8 in that order and cd5 as the names joined by a comma.
        Map<String, Object> article = Backend.article(1, "Story 1");
        article.put("section_list", Arrays.asList("news", "local", "politics"));
        Map<String, Object> ann = new HashMap<>();
        ann.put("name", "Ann");
        Map<String, Object> bob = new HashMap<>();
        bob.put("name", "Bob");
        article.put("authors", Arrays.asList(ann, bob));
        return Backend.parse(article);
    }

    @Test
    public void screenViewsEventsAndSocialHitsReachTheTracker() {
        GoogleAnalyticsTracker.trackArticle(article());
        String hit = Backend.logs("Tracker").get(0);
        // anonymizeIp is false here because CcpaSettings has not yet been switched off in this
        // test.
        assertTrue(hit, hit.contains("screen=/local/story-1 anonymizeIp=false"));
        for (String field : new String[] {"cd1=1", "cd2=Story 1", "cd5=Ann,Bob", "cd6=news", "cd7=local", "cd8=politics", "cd9=story", "type=screenview"}) {
            assertTrue(field, hit.contains(field));
        }

        // Turning CcpaSettings off before the next two hits flips anonymizeIp to true on them;
        // they land at log indexes 1 and 2 in call order.
        CcpaSettings.Companion.setAllowed(false);
        GoogleAnalyticsTracker.trackEvent("interaction", "gallery open", "https://img.example/a", 3);
        GoogleAnalyticsTracker.trackSocial("app", "save", "1");
        String event = Backend.logs("Tracker").get(1), social = Backend.logs("Tracker").get(2);
        assertTrue(event, event.contains("anonymizeIp=true") && event.contains("category=interaction") && event.contains("value=3"));
        assertTrue(social, social.contains("network=app") && social.contains("target=1") && social.contains("type=social"));
    }

    @Test
    public void theFormatterSendsOnlyOtherSectionsAndNotSetForNothing() throws Exception {
        // Only politics comes back, so news and local, which equal the parent_section_slug and
        // section_slug that Backend.article sets, are left out.
        assertEquals("politics", AnalyticsFormatter.INSTANCE.formatSections(article()));
        assertEquals("Ann,Bob", AnalyticsFormatter.INSTANCE.formatAuthors(article()));
        Article bare = Backend.parse(Backend.article(2, "Story 2"));
        // An article with no section_list and no authors gives the literal (not-set) for both, not
        // an empty string.
        assertEquals("(not-set)", AnalyticsFormatter.INSTANCE.formatSections(bare));
        assertEquals("(not-set)", AnalyticsFormatter.INSTANCE.formatAuthors(bare));
    }
}
