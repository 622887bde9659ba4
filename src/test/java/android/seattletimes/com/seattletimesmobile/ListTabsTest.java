/*
 * Tests the main screen's list tabs and the list adapters under Robolectric. Each test registers
 * its backend answers first and then builds MainTabbedActivity, whose tabs fetch their lists from
 * the Backend server; the helpers reach a tab's fragment through the ViewPager's
 * FragmentPagerAdapter and its RecyclerView by id. Assertions cover row texts, ad rows with their
 * unit and targeting, tracker screen hits, paging of the latest list, what tapping each row
 * starts, and reloading on resume. The last test checks the ad placement rule directly on the four
 * adapters, with no activity.
 */
package android.seattletimes.com.seattletimesmobile;

import android.content.Intent;
import android.os.Looper;
import android.seattletimes.com.seattletimesmobile.activities.ArticleActivity;
import android.seattletimes.com.seattletimesmobile.activities.MainTabbedActivity;
import android.seattletimes.com.seattletimesmobile.activities.WebViewActivity;
import android.seattletimes.com.seattletimesmobile.adapter.ArticleAdapter2;
import android.seattletimes.com.seattletimesmobile.adapter.ArticleAdapter3;
import android.seattletimes.com.seattletimesmobile.adapter.SectionArticleAdapter;
import android.seattletimes.com.seattletimesmobile.adapter.TopStoriesAdapter;
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore;
import android.seattletimes.com.seattletimesmobile.fragments.BaseArticleListFragment;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.tabs.TabLayout;
import com.seattletimes.android.SeattleTimesMobileNews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 3000dp height lets each RecyclerView lay out every row at once, so view holders exist for
 * all positions; the paging test overrides it with 600dp so that scrolling reaches the end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h3000dp")
public class ListTabsTest {

    /**
     * Kept so a test can pause and resume the same activity instance.
     */
    private ActivityController<MainTabbedActivity> main;
    private MainTabbedActivity activity;

    @Before
    public void setUp() {
        Backend.reset();
    }

    /**
     * Consecutive ids starting at from, each titled Story and its id; articles(100, 10) gives ids
     * 100 to 109.
     */
    static List<Map<String, Object>> articles(int from, int count) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id = from; id < from + count; id++) {
            list.add(Backend.article(id, "Story " + id));
        }
        return list;
    }

    /** Top stories: an image, a live, a sponsored, an explore, an external and an in-app page. */
    static List<Map<String, Object>> topStories() {
        // Indexes 0 to 7 hold ids 1 to 8; index 5 stays plain, and index 6, id 7, is the one that
        // opens an in-app web page.
        List<Map<String, Object>> top = articles(1, 8);
        top.get(0).put("images", Arrays.asList(Backend.image("https://img.example/1")));
        top.get(1).put("is_live", true);
        top.get(2).put("is_sponsored", true);
        top.get(2).put("advertiser", "Acme");
        top.get(3).put("is_explore", true);
        top.get(4).put("is_external", true);
        top.get(4).put("external_url", "https://partner.example/5");
        top.get(6).put("open_webview_in_app", true);
        return top;
    }

    private BaseArticleListFragment tab(int tab) {
        ViewPager pager = activity.findViewById(R.id.tabanim_viewpager);
        return (BaseArticleListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    private RecyclerView list(int tab) {
        return tab(tab).getView().findViewById(R.id.list);
    }

    /** How many ad views the ad row holds; a rebound row must not keep the old one. */
    static int adsIn(RecyclerView list, int position) {
        // One second of looper time lets ad views added after binding arrive before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((ViewGroup) row(list, position).findViewById(R.id.ad_view)).getChildCount();
    }

    private void startMain() {
        main = Robolectric.buildActivity(MainTabbedActivity.class).setup();
        activity = main.get();
    }

    /** Back in the app, the tab loads again and binds its ad row anew. */
    private void assertAResumeBindsTheAdRowWithOnlyItsNewAd(int tab) {
        // Keeps the container and its current first ad, then waits after pause and resume until
        // its last child is another view; exactly one child must remain, so the old ad was removed
        // rather than kept beside the new one.
        ViewGroup ads = row(list(tab), 6).findViewById(R.id.ad_view);
        View before = ads.getChildAt(0);
        main.pause().resume();
        Backend.idleUntil(() -> ads.getChildAt(ads.getChildCount() - 1) != before);
        assertEquals(1, ads.getChildCount());
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void topStoriesShowTheirRowsSaveTheArticlesAndRefresh() {
        Backend.answer("GET /v3/top", topStories());
        startMain();
        // Eight articles plus one ad row make nine children.
        Backend.idleUntil(() -> list(0).getChildCount() == 9);
        RecyclerView list = list(0);

        // The first row, the article with an image, has view type 0.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals("Story 1", title(row(list, 0)));
        // The live marker comes first, padded with spaces, followed by the headline.
        assertTrue(title(row(list, 1)).startsWith(" LIVE  Story 2"));
        assertEquals("Sponsored by Acme", ((TextView) row(list, 2).findViewById(R.id.sponsored)).getText().toString());
        assertEquals("Explore", ((TextView) row(list, 3).findViewById(R.id.sponsored)).getText().toString());
        // The external row's title starts with an icon character, after which the headline font
        // must still run to the end of the text.
        assertEquals('\ue60f', title(row(list, 4)).charAt(0));
        Backend.assertTheFontCoversTheHeadline(row(list, 4).findViewById(R.id.title));
        // Row 6 holds the ad, so the article at index 6, id 7, is shown at row 7.
        AdManagerAdView ad = (AdManagerAdView) ((ViewGroup) row(list, 6).findViewById(R.id.ad_view)).getChildAt(0);
        assertEquals("/0000/newsreader/android/top-stories", ad.getAdUnitId());
        // As the first inline ad it carries the same pos string AdHelper gives for slot 0.
        assertEquals("body1a,elite,premium", ad.getAdRequest().getCustomTargeting().getString("pos"));
        assertEquals("Story 7", title(row(list, 7)));
        ArticleStore store = new ArticleStore(activity);
        // Loading the list also saves its articles to the store, first and last included.
        assertTrue(store.articleExists(1) && store.articleExists(8));
        assertTrue(Backend.logged("Tracker", "screen=top_stories"));

        // Drains earlier requests so the check below sees only what the refresh sent.
        Backend.requests();
        tab(0).onRefresh();
        Backend.idleUntil(() -> list(0).getAdapter().getItemCount() == 9);
        // The refresh sends exactly one request, to the same endpoint.
        assertEquals(Arrays.asList("GET /v3/top"), Backend.requests());
        assertAResumeBindsTheAdRowWithOnlyItsNewAd(0);
    }

    @Test
    @Config(qualifiers = "w411dp-h600dp")
    public void latestLoadsTheNextPageAtTheEndAndDropsRepeats() {
        // Page 1 has ids 100 to 109 with an external row at index 2; page 2 brings 110 to 112 and
        // a repeat of 105.
        List<Map<String, Object>> page1 = articles(100, 10);
        page1.get(2).put("is_external", true);
        Backend.answer("GET /v3/latest/1", page1);
        List<Map<String, Object>> page2 = articles(110, 3);
        page2.add(Backend.article(105, "Story 105 again"));
        Backend.answer("GET /v3/latest/2", page2);
        startMain();
        // Ten articles plus one ad make 11 items.
        Backend.idleUntil(() -> list(1).getAdapter().getItemCount() == 11);
        assertTrue(Backend.logged("Tracker", "screen=latest/1"));
        Backend.assertTheFontCoversTheHeadline(row(list(1), 2).findViewById(R.id.title));

        list(1).scrollBy(0, 10000);
        // Scrolling past the end loads page 2: thirteen distinct articles plus two ads make 15, so
        // the repeat of 105 was not added, since it would have made 16.
        Backend.idleUntil(() -> list(1).getAdapter().getItemCount() == 15);
        assertTrue(Backend.requests().contains("GET /v3/latest/2"));
        assertTrue(Backend.logged("Tracker", "screen=latest/2"));
        list(1).scrollBy(0, -10000);
        // Scrolled back, the rebound ad row at position 6 must hold a single ad, not one for each
        // binding.
        assertEquals(1, adsIn(list(1), 6));
    }

    @Test
    public void localNewsTabLoadsTheLocalSection() {
        // The third tab requests page 1 of its section, under exactly this key.
        Backend.answer("GET /v3/section/seattle-news/1", articles(200, 2));
        startMain();
        ((TabLayout) activity.findViewById(R.id.tabanim_tabs)).getTabAt(2).select();
        // Two articles, fewer than seven, so no ad row is added.
        Backend.idleUntil(() -> list(2).getChildCount() == 2);
        assertEquals("Story 200", title(row(list(2), 0)));
        assertTrue(Backend.logged("Tracker", "screen=seattle-news/1"));
    }

    @Test
    public void trendingTabShowsTheTrendingList() {
        Backend.answer("GET /v3/trending", articles(300, 7));
        startMain();
        ((TabLayout) activity.findViewById(R.id.tabanim_tabs)).getTabAt(3).select();
        // Seven articles plus the ad row at position 6 make eight children.
        Backend.idleUntil(() -> list(3).getChildCount() == 8);
        assertEquals("Story 302", title(row(list(3), 2)));
        assertTrue(Backend.logged("Tracker", "screen=trending"));
        assertAResumeBindsTheAdRowWithOnlyItsNewAd(3);
    }

    @Test
    public void tappingARowOpensTheArticleTheExternalLinkOrTheWebPage() {
        Backend.answer("GET /v3/top", topStories());
        startMain();
        Backend.idleUntil(() -> list(0).getChildCount() == 9);
        RecyclerView list = list(0);

        // Row 1 opens ArticleActivity at position 1 with all eight ids, including those of the
        // external and in-app page articles.
        Backend.tap(list, 1);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(1, article.getIntExtra("current_position", -1));
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), article.getIntegerArrayListExtra("article_id_list"));

        // The external row opens its external_url in a VIEW intent instead of ArticleActivity.
        Backend.tap(list, 4);
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://partner.example/5", external.getDataString());

        // Row 6 is the ad, so tapping it starts nothing.
        Backend.tap(list, 6);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Row 7 is the article with open_webview_in_app, which opens WebViewActivity on its
        // permalink.
        Backend.tap(list, 7);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.newsdesk.example/local/story-7/", page.getStringExtra("url"));
    }

    @Test
    public void everyListPutsAnAdInEverySixthRowPastSixArticlesAndShowsEveryArticle() {
        // Counts around the rule: six articles give no ad, seven give the first, and thirteen and
        // seventeen give more.
        for (int count : new int[] {6, 7, 13, 17}) {
            ArrayList<Article> list = new ArrayList<>();
            for (Map<String, Object> article : articles(1, count)) {
                list.add(Backend.parse(article));
            }
            // Built with null for the other arguments; only getItemCount and getItemViewType are
            // called.
            List<RecyclerView.Adapter<?>> adapters = Arrays.asList(new TopStoriesAdapter(null, list),
                    new ArticleAdapter2(null, list), new ArticleAdapter3(null, list),
                    new SectionArticleAdapter(null, list, "sports", null));
            // The ad view type differs by adapter: 4 for TopStoriesAdapter and ArticleAdapter3, 2
            // for the other two.
            int[] adTypes = {4, 2, 4, 2};
            for (int i = 0; i < adapters.size(); i++) {
                int rows = adapters.get(i).getItemCount(), ads = 0;
                for (int row = 0; row < rows; row++) {
                    ads += adapters.get(i).getItemViewType(row) == adTypes[i] ? 1 : 0;
                }
                // Rows minus ad rows must equal the article count, so no article is replaced by an
                // ad.
                assertEquals(count, rows - ads);
                if (count > 6) {
                    // With seven or more articles position 6 is always an ad and the last row
                    // never is; seven articles give eight rows, with the ad between the sixth and
                    // seventh article.
                    assertEquals(adTypes[i], adapters.get(i).getItemViewType(6));
                    assertTrue(adapters.get(i).getItemViewType(rows - 1) != adTypes[i]);
                }
            }
        }
    }
}
