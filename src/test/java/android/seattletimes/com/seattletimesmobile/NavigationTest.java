/*
 * Robolectric tests for how readers move between screens: the side drawer on the main screen, a
 * section's paged article list, and the reading list. Each test builds a real activity and drives
 * it through its views with clicks, scrolls and a synthetic swipe. It then checks the Intent the
 * activity started, the rows on screen, or what the Backend helper answered, recorded and logged.
 * Backend answers are registered before an activity is built, because loading begins during setup,
 * and idleUntil then waits for the rows to appear.
 */
package android.seattletimes.com.seattletimesmobile;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.seattletimes.com.seattletimesmobile.activities.ArticleActivity;
import android.seattletimes.com.seattletimesmobile.activities.MainTabbedActivity;
import android.seattletimes.com.seattletimesmobile.activities.ReadingListActivity;
import android.seattletimes.com.seattletimesmobile.activities.SectionListActivity;
import android.seattletimes.com.seattletimesmobile.util.PreferenceUtils;
import android.seattletimes.com.seattletimesmobile.util.ReadingListHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.seattletimes.android.SeattleTimesMobileNews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Runs before every test, so each test registers its own Backend answers on top of a reset.
     */
    @Before
    public void setUp() {
        Backend.reset();
    }

    /**
     * Removes a row the way a finger would. It sends a DOWN near the row's right edge, two MOVEs
     * and an UP near its left edge, all at the row's vertical middle. The precondition is that the
     * row at position is laid out, because findViewHolderForAdapterPosition returns null for an
     * off-screen row and the next line would throw.
     */
    private static void swipeLeft(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        long now = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        // For a row spanning x 0 to 400, the touch goes 390, 340, 40, 10, a leftward travel of 380
        // pixels.
        float[] xs = {row.getRight() - 10, row.getRight() - 60, row.getLeft() + 40, row.getLeft() + 10};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < xs.length; i++) {
            // Each event is 20 ms after the last, so the four events cover 60 ms of gesture time.
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, actions[i], xs[i], y, 0));
        }
        // Two seconds of main-looper time let the swipe settle and the removal it triggers run
        // before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * getNextStartedActivity takes the intent off the activity's queue and returns null when none
     * is left, so repeated calls see each started intent once.
     */
    private static Intent nextStarted(AppCompatActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerListsTheSectionsAndOpensTheReadingListOrASection() {
        MainTabbedActivity activity = Robolectric.buildActivity(MainTabbedActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        ExpandableListView drawer = activity.findViewById(R.id.left_drawer);
        // Ten drawer groups. Group 3 (Sports) has three children, and group 5 (Opinion) hides its
        // indicator because it has no children to expand.
        assertEquals(10, drawer.getExpandableListAdapter().getGroupCount());
        assertEquals(3, drawer.getExpandableListAdapter().getChildrenCount(3));
        View sports = drawer.getExpandableListAdapter().getGroupView(3, false, null, drawer);
        assertEquals("Sports", ((TextView) sports.findViewById(R.id.group_heading)).getText().toString());
        assertEquals(R.drawable.sports_grey_48dp, shadowOf(((ImageView) sports.findViewById(R.id.group_icon)).getDrawable()).getCreatedFromResId());
        View opinion = drawer.getExpandableListAdapter().getGroupView(5, false, null, drawer);
        assertEquals(View.GONE, opinion.findViewById(R.id.group_indicator).getVisibility());
        // Drains anything started during setup, so the checks below see only what the clicks
        // start.
        nextStarted(activity);

        // Positions are flat list positions. With every group collapsed, position 0 is the first
        // group, which opens the reading list.
        drawer.performItemClick(opinion, 0, 0);
        assertEquals(ReadingListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // Position 5 is the Opinion group. Having no children, it opens its section straight away,
        // with no subsection extra.
        drawer.performItemClick(opinion, 5, 5);
        Intent section = nextStarted(activity);
        assertEquals(SectionListActivity.class.getName(), section.getComponent().getClassName());
        assertEquals("opinion", section.getStringExtra("section_api_slug"));
        assertNull(section.getStringExtra("subsection_slug"));

        // A group with children only expands on click and starts nothing.
        drawer.performItemClick(sports, 3, 3);
        assertTrue(drawer.isGroupExpanded(3));
        assertNull(nextStarted(activity));
        // With Sports expanded, groups 0–3 hold positions 0–3 and its children follow at 4, 5 and
        // 6. So 3 + 1 + 2 is the third child, Baseball.
        drawer.performItemClick(sports, 3 + 1 + 2, 2);
        Intent child = nextStarted(activity);
        assertEquals("Baseball", child.getStringExtra("section_title"));
        assertEquals("sports", child.getStringExtra("section_slug"));
        assertEquals("sports/baseball", child.getStringExtra("section_api_slug"));
        assertEquals("sports/baseball", child.getStringExtra("subsection_slug"));
    }

    /**
     * The fixed screen size keeps the number of rows a scroll brings into view independent of the
     * default device.
     */
    @Test
    @Config(qualifiers = "w411dp-h600dp")
    public void sectionListPagesItsSectionWithItsAdUnitAndAnalytics() {
        // The slash in the API slug is URL-encoded, so the subsection travels as one path segment,
        // followed by the page number.
        Backend.answer("GET /v3/section/sports%2Fbaseball/1", ListTabsTest.articles(1, 7));
        Backend.answer("GET /v3/section/sports%2Fbaseball/2", ListTabsTest.articles(8, 2));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionListActivity.class)
                .putExtra("section_title", "Baseball").putExtra("section_slug", "sports")
                .putExtra("subsection_slug", "sports/baseball").putExtra("section_api_slug", "sports/baseball");
        SectionListActivity activity = Robolectric.buildActivity(SectionListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        Backend.idleUntil(() -> list.getChildCount() > 0);
        assertEquals("Baseball", activity.getSupportActionBar().getTitle());
        // The screen name joins section slug, subsection slug and page number: sports +
        // sports/baseball + 1.
        assertTrue(Backend.logged("Tracker", "screen=sports/sports/baseball/1"));

        // Scrolling far past the end lays out row 6 and reaches the bottom, which asks for page 2.
        list.scrollBy(0, 10000);
        AdManagerAdView ad = (AdManagerAdView) ((ViewGroup) list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.ad_view)).getChildAt(0);
        assertEquals("/0000/newsreader/android/sports/sports/baseball", ad.getAdUnitId());
        // The count reaching ten shows the second page has been appended.
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(Backend.logged("Tracker", "screen=sports/sports/baseball/2"));
        list.scrollBy(0, -10000);
        // After the append and a scroll back, position 6 still holds exactly one ad.
        assertEquals(1, ListTabsTest.adsIn(list, 6));
    }

    private static ReadingListActivity openReadingList() {
        return Robolectric.buildActivity(ReadingListActivity.class).setup().get();
    }

    @Test
    public void readingListShowsTheSavedArticlesOpensThemAndRemovesOnASwipe() throws InterruptedException {
        List<Map<String, Object>> saved = ListTabsTest.articles(1, 2);
        saved.get(1).put("is_external", true);
        saved.get(1).put("external_url", "https://partner.example/2");
        Backend.answer("GET /v3/saved", saved);
        Backend.answer("DELETE /v3/saved/1", new Object());
        // The stored set of saved ids is what ReadingListHelper reads back in the final checks.
        PreferenceUtils.putStringSet("reading_list", new HashSet<>(Arrays.asList("1", "2")));
        ActivityController<ReadingListActivity> screen = Robolectric.buildActivity(ReadingListActivity.class).setup();
        ReadingListActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.reading_list_list);
        Backend.idleUntil(() -> list.getChildCount() == 2);
        assertEquals("Story 1", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_layout).getVisibility());

        // Back on the screen, the old rows leave until the reload answers.
        Backend.answer("GET /v3/saved", saved).setHeadersDelay(2, TimeUnit.SECONDS);
        // Pausing and resuming makes the screen reload. The two-second header delay keeps the
        // reload pending long enough to see the list emptied 100 ms later.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, list.getChildCount());
        Backend.idleUntil(() -> list.getChildCount() == 2);

        // An internal article opens ArticleActivity with every saved id in list order. The
        // external one (row 1) instead starts an intent carrying its external URL as data.
        Backend.tap(list, 0);
        Intent article = nextStarted(activity);
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(Arrays.asList(1, 2), article.getIntegerArrayListExtra("article_id_list"));
        Backend.tap(list, 1);
        assertEquals("https://partner.example/2", nextStarted(activity).getDataString());

        Backend.requests();
        // Swiping row 0 removes article 1 from the adapter, sends its DELETE, and drops only id 1
        // from the stored set.
        swipeLeft(list, 0);
        Backend.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        RecordedRequest delete = Backend.takeRequest();
        assertEquals("DELETE /v3/saved/1", delete.getMethod() + " " + delete.getPath());
        assertEquals(Arrays.asList(), Backend.requests());
        assertFalse(ReadingListHelper.isInReadingList("1"));
        assertTrue(ReadingListHelper.isInReadingList("2"));
    }

    @Test
    public void readingListShowsTheEmptyViewOrAnErrorToast() {
        // An empty saved list shows the empty layout in place of the list.
        Backend.answer("GET /v3/saved", Arrays.asList());
        ReadingListActivity empty = openReadingList();
        Backend.idleUntil(() -> empty.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.reading_list_list).getVisibility());

        // A server error leaves the screen without rows and shows an error toast instead.
        Backend.failWith("GET /v3/saved", 500);
        openReadingList();
        Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not load the articles. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
