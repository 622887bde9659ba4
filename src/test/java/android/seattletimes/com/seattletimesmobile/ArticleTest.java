/*
 * Tests the article pager, the gallery, the toolbar actions and the local article store under
 * Robolectric. Articles are parsed from Backend's maps and saved into ArticleStore before
 * ArticleActivity opens, so pages can render stored content, while ids missing from the store make
 * the page load its HTML from the network. Menu actions are driven through the toolbar menu, and
 * their effects are awaited with Backend.idleUntil by checking the server's recorded requests,
 * tracker log lines, the reading list and the preferences file on disk. The gallery test replays
 * the intent the article page starts into a new GalleryActivity.
 */
package android.seattletimes.com.seattletimesmobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.seattletimes.com.seattletimesmobile.activities.ArticleActivity;
import android.seattletimes.com.seattletimesmobile.activities.GalleryActivity;
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore;
import android.seattletimes.com.seattletimesmobile.fragments.ArticleFragment;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.seattletimes.com.seattletimesmobile.util.ReadingListHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.seattletimes.android.SeattleTimesMobileNews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    /**
     * Built anew in setUp after Backend.reset; tests read it back directly to check what
     * saveArticles kept.
     */
    private ArticleStore store;

    @Before
    public void setUp() {
        Backend.reset();
        store = new ArticleStore(RuntimeEnvironment.getApplication());
    }

    /**
     * Parses every map with Gson and saves all of them in a single saveArticles call; the last
     * test depends on one call being one batch.
     */
    private void store(Map<String, Object>... articles) {
        ArrayList<Article> list = new ArrayList<>();
        for (Map<String, Object> article : articles) {
            list.add(Backend.parse(article));
        }
        store.saveArticles(list);
    }

    /** Article 1 has two images, a video and a sponsor. */
    private static Map<String, Object> featured() {
        // Two images plus a non-empty featured video; the reading test expects the video icon for
        // this article, not the gallery icon that two images alone give article 2.
        Map<String, Object> article = Backend.article(1, "Story 1");
        article.put("images", Arrays.asList(Backend.image("https://img.example/a"), Backend.image("https://img.example/b")));
        Map<String, Object> video = new HashMap<>();
        video.put("video_url", "https://video.example/1.mp4");
        video.put("thumbnail", "https://video.example/1.jpg");
        video.put("description", "The video");
        article.put("featured_video", video);
        article.put("is_sponsored", true);
        article.put("advertiser", "Acme");
        return article;
    }

    private static ArticleActivity openArticles(int position, Integer... ids) {
        // The activity reads the starting index and the full id list from these extras; the ids do
        // not have to be in the store.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class)
                .putExtra("current_position", position)
                .putIntegerArrayListExtra("article_id_list", new ArrayList<>(Arrays.asList(ids)));
        ArticleActivity activity = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        // The condition is true at once, so this runs the main looper exactly once and lets posted
        // page setup finish before the test looks.
        Backend.idleUntil(() -> true);
        return activity;
    }

    private static ArticleFragment page(FragmentActivity activity, int articleId) {
        // Finds a page among the fragment manager's fragments by articleId, so a page the pager
        // has not created yet gives null, which the reading test waits on.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ArticleFragment && ((ArticleFragment) fragment).articleId == articleId) {
                return (ArticleFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given string;
     * the first match in child order wins, and null means none.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void chooseMenuItem(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.article_toolbar)).getMenu().performIdentifierAction(id, 0);
        // Menu handlers may post work or start requests, so the looper is run once before the test
        // checks.
        Backend.idleUntil(() -> true);
    }

    private static int mediaIcon(ArticleFragment page) {
        Drawable icon = ((ImageView) page.getView().findViewById(R.id.media_icon)).getDrawable();
        // A missing drawable maps to 0, so a page without a media icon fails the resource-id
        // comparison instead of throwing.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    private static int iconOf(Activity activity, int id) {
        return shadowOf(((Toolbar) activity.findViewById(R.id.article_toolbar)).getMenu().findItem(id).getIcon()).getCreatedFromResId();
    }

    @Test
    public void readingShowsStoredContentOrLoadsTheArticleAndMarksPagesRead() throws Exception {
        // Article 2 has two images and no video, and article 3 has one image; article 4 is never
        // stored, so its page has to load from the network.
        Map<String, Object> second = Backend.article(2, "Story 2");
        second.put("images", Arrays.asList(Backend.image("https://img.example/c"), Backend.image("https://img.example/d")));
        Map<String, Object> third = Backend.article(3, "Story 3");
        third.put("images", Arrays.asList(Backend.image("https://img.example/e")));
        store(featured(), second, third);
        // Position 0 opens on article 1, with ids 1 to 4 in pager order.
        ArticleActivity activity = openArticles(0, 1, 2, 3, 4);

        ArticleFragment first = page(activity, 1);
        ShadowWebView web = shadowOf(first.webView);
        // Stored content is loaded as data with a base URL, not fetched.
        assertEquals("<p>Story 1</p>", web.getLastLoadDataWithBaseURL().data);
        View view = first.getView();
        assertEquals(R.drawable.ic_video, mediaIcon(first));
        assertEquals("Sponsored by Acme", ((TextView) view.findViewById(R.id.sponsored)).getText().toString());
        // Showing the first page also sends its screen hit.
        assertTrue(Backend.logged("Tracker", "screen=/local/story-1"));

        // A received title of Webpage not available makes the page load the bundled offline HTML
        // and hide the featured media block.
        web.getWebChromeClient().onReceivedTitle(first.webView, "Webpage not available");
        assertEquals("file:///android_asset/html/network_unavailable.html", web.getLastLoadedUrl());
        assertEquals(View.GONE, view.findViewById(R.id.featured_media).getVisibility());

        ((ViewPager) activity.findViewById(R.id.article_viewpager)).setCurrentItem(1);
        // Moving to position 1 must track story 2 and let the pager create the neighbouring page
        // for article 3; the second wait is for the read call sent for article 2.
        Backend.idleUntil(() -> Backend.logged("Tracker", "screen=/local/story-2") && page(activity, 3) != null);
        Backend.idleUntil(() -> Backend.requests().contains("GET /v3/read/2"));
        assertEquals(R.drawable.ic_gallery, mediaIcon(page(activity, 2)));
        // One image and no video gives the expand icon, in contrast to the gallery icon for two
        // images.
        assertEquals(R.drawable.ic_expand, mediaIcon(page(activity, 3)));
        ((ViewPager) activity.findViewById(R.id.article_viewpager)).setCurrentItem(2);
        Backend.idleUntil(() -> page(activity, 4) != null);
        ShadowWebView unstored = shadowOf(page(activity, 4).webView);
        // The unstored page loads its HTML by URL; x-user-uuid carries the ANDROID_ID that
        // Backend.reset sets, and x-version is expected to be 1.0.
        assertEquals("https://mobileapi.news.example/v3/article/4/html", unstored.getLastLoadedUrl());
        assertEquals("test-device", unstored.getLastAdditionalHttpHeaders().get("x-user-uuid"));
        assertEquals("1.0", unstored.getLastAdditionalHttpHeaders().get("x-version"));
    }

    /** The default preferences as they stand on disk. */
    private static String preferencesOnDisk() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            // Reads the default SharedPreferences XML from the app's data directory.
            return new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml").toPath()));
        } catch (IOException e) {
            // A missing or unreadable file gives an empty string, so a contains check on it stays
            // false until the first write lands.
            return "";
        }
    }

    @Test
    public void bookmarkSavesThenUnsavesTheArticle() {
        store(Backend.article(1, "Story 1"));
        ArticleActivity activity = openArticles(0, 1);
        // The outline icon means the article is not saved yet.
        assertEquals(R.drawable.ic_bookmark_outline, iconOf(activity, R.id.action_reading_list));

        // The first tap saves: the server gets POST /v3/saved/1, the helper lists id 1, a
        // confirmation text appears and the icon becomes filled.
        chooseMenuItem(activity, R.id.action_reading_list);
        Backend.idleUntil(() -> Backend.requests().contains("POST /v3/saved/1"));
        assertTrue(ReadingListHelper.isInReadingList("1"));
        assertNotNull(findText(activity.getWindow().getDecorView(), "Saved to your reading list"));
        assertEquals(R.drawable.ic_bookmark, iconOf(activity, R.id.action_reading_list));
        assertTrue(Backend.logged("Tracker", "action=save"));
        // The id shows up in the file later than in the in-memory list, so the file is polled
        // rather than checked once.
        Backend.idleUntil(() -> preferencesOnDisk().contains("<string>1</string>"));

        // A second tap on the same item reverses each step, sending DELETE where the first sent
        // POST.
        chooseMenuItem(activity, R.id.action_reading_list);
        Backend.idleUntil(() -> Backend.requests().contains("DELETE /v3/saved/1"));
        assertFalse(ReadingListHelper.isInReadingList("1"));
        assertNotNull(findText(activity.getWindow().getDecorView(), "Removed from your reading list"));
        assertEquals(R.drawable.ic_bookmark_outline, iconOf(activity, R.id.action_reading_list));
        Backend.idleUntil(() -> !preferencesOnDisk().contains("<string>1</string>"));
    }

    @Test
    public void shareOffersTitleSummaryAndUrlAndCountsACompletedShare() {
        store(Backend.article(1, "Story 1"));
        ArticleActivity activity = openArticles(0, 1);

        chooseMenuItem(activity, R.id.action_share);
        // The share runs through a chooser started for a result; the actual share intent is the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Story 1", share.getStringExtra(Intent.EXTRA_TITLE));
        // The text is the abstract, a blank line, then the permalink, as Backend.article builds
        // them for Story 1.
        assertEquals("About Story 1\n\nhttps://www.newsdesk.example/local/story-1/", share.getStringExtra(Intent.EXTRA_TEXT));

        // Only a RESULT_OK coming back from the chooser counts as a completed share, which
        // triggers the share call and the share event.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        Backend.idleUntil(() -> Backend.requests().contains("GET /v3/share/1"));
        assertTrue(Backend.logged("Tracker", "action=share"));
    }

    @Test
    public void galleryShowsTheVideoThenEachImageAndTracksSwipes() {
        store(featured());
        ArticleActivity article = openArticles(0, 1);
        // Tapping the featured thumbnail starts GalleryActivity; the started intent is replayed
        // into a real activity below.
        page(article, 1).getView().findViewById(R.id.thumbnail).performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        GalleryActivity gallery = controller.get();
        ViewPager pager = gallery.findViewById(R.id.gallery_viewpager);
        // Three pages: the video first, then the two images.
        assertEquals(3, pager.getAdapter().getCount());
        EMVideoView video = gallery.findViewById(R.id.video_player);
        assertEquals("https://video.example/1.mp4", shadowOf(video).getVideoURIString());
        assertTrue(Backend.logged("Tracker", "action=gallery open"));

        pager.setCurrentItem(1);
        // Page 1 is the first image; its caption appears once the page is laid out, and the
        // tracked label is that image's auto_medium size address.
        Backend.idleUntil(() -> findText(pager, "Caption of https://img.example/a") != null);
        assertTrue(Backend.logged("Tracker", "label=https://img.example/a/auto_medium.jpg"));
        assertTrue(Backend.logged("Tracker", "action=gallery next click"));

        // Rotated, the pages the framework brings back still show their items.
        controller.recreate();
        // After recreation the pager is read from the new activity, and its restored pages must
        // still show the same caption.
        ViewPager restored = controller.get().findViewById(R.id.gallery_viewpager);
        Backend.idleUntil(() -> findText(restored, "Caption of https://img.example/a") != null);

        // An id with no stored article gives an empty gallery instead of an error.
        GalleryActivity unknown = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("article_id", 99)).setup().get();
        assertEquals(0, ((ViewPager) unknown.findViewById(R.id.gallery_viewpager)).getAdapter().getCount());
    }

    @Test
    public void storeKeepsOneRowPerArticleAndDropsABatchWithoutContent() {
        // Saving the same id twice keeps one row, holding the later title and content.
        store(Backend.article(1, "First"));
        store(Backend.article(1, "Replaced"));
        assertEquals("Replaced", store.getArticleById(1).getTitle());
        assertEquals("<p>Replaced</p>", store.readArticleContent(1));
        // A missing id returns an Article with id 0 rather than null, while content for it is
        // null.
        assertEquals(0, store.getArticleById(9).getId());
        assertNull(store.readArticleContent(9));

        Map<String, Object> empty = Backend.article(3, "No content");
        empty.remove("content");
        // Article 3 has no content, and the whole batch is dropped, so article 2 from the same
        // call is not stored either.
        store(Backend.article(2, "Second"), empty);
        assertFalse(store.articleExists(2));

        // With only article 1 left in the store, a cutoff of 0 removes it and reports one row
        // deleted.
        assertEquals(1, store.deleteArticlesOlderThan(0));
        assertFalse(store.articleExists(1));
    }
}
