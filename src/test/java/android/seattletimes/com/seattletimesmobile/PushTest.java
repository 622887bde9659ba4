/*
 * Robolectric tests for push notifications and the screens they lead to. push feeds a message into
 * BreakingNewsService. route asks BreakingNewsNotifier for the intent a notification would carry
 * for given data, without posting anything. Other tests start activities the way a notification
 * tap or a deep link would. They check the activity chosen, its extras, what it loads, what the
 * Backend helper recorded and logged, and where back leads. Both helpers take alternating key,
 * value strings. An odd count throws ArrayIndexOutOfBoundsException on the last key.
 */
package android.seattletimes.com.seattletimesmobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.seattletimes.com.seattletimesmobile.activities.ArticleActivity;
import android.seattletimes.com.seattletimesmobile.activities.MainTabbedActivity;
import android.seattletimes.com.seattletimesmobile.activities.PushedArticleActivity;
import android.seattletimes.com.seattletimesmobile.activities.WebViewActivity;
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore;
import android.seattletimes.com.seattletimesmobile.fragments.ArticleFragment;
import android.seattletimes.com.seattletimesmobile.services.BreakingNewsService;
import android.seattletimes.com.seattletimesmobile.util.BreakingNewsNotifier;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.seattletimes.android.SeattleTimesMobileNews.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The test application context, used for system services, intents and ArticleStore.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Backend.reset();
    }

    /**
     * Collects the pairs into a map, builds and creates the service, and hands it a message titled
     * Breaking with body Something happened.
     */
    private static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(BreakingNewsService.class).create().get()
                .onMessageReceived(new RemoteMessage(data, "Breaking", "Something happened"));
    }

    /**
     * Collects the pairs into a Bundle and returns the notifier's intent for it. For example, type
     * link plus an external_link gives a view intent.
     */
    private Intent route(String... keysAndValues) {
        Bundle data = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new BreakingNewsNotifier().createNotificationIntent(app, data);
    }

    @Test
    public void aPushPostsANotificationThatOpensThePushedArticle() {
        // The article id is sent as the string "42". The tap intent carries it as an int, with the
        // notification title alongside.
        push("type", "article", "article_id", "42");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Breaking", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Something happened", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reveals the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushedArticleActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(42, tap.getIntExtra("article_id", 0));
        assertEquals("Breaking", tap.getStringExtra("notification_title"));
    }

    @Test
    public void thePushedArticlesSyncJobFetchesAndStoresIt() {
        Backend.answer("GET /v3/article/42", Backend.article(42, "Pushed story"));
        push("type", "article", "article_id", "42");
        // The fetch does not start when the message arrives. It starts after main-looper time
        // passes.
        assertFalse(Backend.requests().contains("GET /v3/article/42"));

        // Thirty seconds of looper time let the pushed article's sync job run and save the
        // article.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        ArticleStore store = new ArticleStore(app);
        Backend.idleUntil(() -> store.articleExists(42));
        assertEquals("Pushed story", store.getArticleById(42).getTitle());
        assertEquals(Arrays.asList("GET /v3/article/42"), Backend.requests());

        // A failed fetch is logged with its status and stores nothing.
        Backend.failWith("GET /v3/article/43", 500);
        push("type", "article", "article_id", "43");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Backend.idleUntil(() -> Backend.logged("ArticleSyncService", "500"));
        assertFalse(store.articleExists(43));
    }

    @Test
    public void notificationsRouteToTheWebViewAValidLinkOrTheMainScreen() {
        // With open_in_webview and a permalink, the article opens as a web page flagged as coming
        // from a push.
        Intent page = route("type", "article", "article_id", "7", "open_in_webview", "true", "permalink", "https://www.newsdesk.example/a/");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.newsdesk.example/a/", page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("isFromPushNotification", false));

        // An https link on the site's own host opens as a plain view intent.
        Intent link = route("type", "link", "external_link", "https://www.newsdesk.example/live");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.newsdesk.example/live", link.getDataString());

        // Another host, a non-https scheme, a link type with no link, or an unknown type all fall
        // back to the main screen.
        for (String[] other : new String[][] {
                {"type", "link", "external_link", "https://elsewhere.example/live"},
                {"type", "link", "external_link", "ftp://www.newsdesk.example/live"},
                {"type", "link"},
                {"type", "promo"}}) {
            assertEquals(MainTabbedActivity.class.getName(), route(other).getComponent().getClassName());
        }
    }

    @Test
    public void thePushedArticleIsShownMarkedReadTrackedAndBackGoesHome() {
        // The main screen given article push extras hands over to PushedArticleActivity and
        // finishes itself.
        Intent main = new Intent(app, MainTabbedActivity.class).putExtra("type", "article").putExtra("article_id", "42");
        MainTabbedActivity launcher = Robolectric.buildActivity(MainTabbedActivity.class, main).setup().get();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PushedArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        ActivityController<PushedArticleActivity> controller = Robolectric.buildActivity(PushedArticleActivity.class, intent).setup();
        PushedArticleActivity activity = controller.get();
        // The pager holds just the pushed article. Opening it marks the article read and tracks
        // its page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.article_viewpager)).getAdapter().getCount());
        Backend.idleUntil(() -> Backend.requests().contains("GET /v3/read/42"));
        assertTrue(Backend.logged("Tracker", "screen=/v3/article/42/html"));

        // Rotated, the page the framework brings back loads the same article.
        activity = controller.recreate().get();
        ArticleFragment page = (ArticleFragment) activity.getSupportFragmentManager().getFragments().get(0);
        assertEquals("https://mobileapi.news.example/v3/article/42/html", shadowOf(page.webView).getLastLoadedUrl());

        // Back from a pushed article starts the main screen, since there is no earlier screen to
        // return to, then finishes.
        activity.onBackPressed();
        assertEquals(MainTabbedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinksOpenTheArticleAndTrackRelatedLinks() {
        ArrayList<android.seattletimes.com.seattletimesmobile.models.Article> stored = new ArrayList<>();
        // Article 123 is stored first, so the deep link finds it locally.
        stored.add(Backend.parse(Backend.article(123, "Linked story")));
        new ArticleStore(app).saveArticles(stored);
        // An st link whose path is a number opens ArticleActivity with that id.
        MainTabbedActivity st = Robolectric.buildActivity(MainTabbedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("st://x/123"))).setup().get();
        Intent article = shadowOf(st).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(123, article.getIntExtra("article_id", 0));

        ActivityController<ArticleActivity> opened = Robolectric.buildActivity(ArticleActivity.class, article).setup();
        assertTrue(Backend.logged("Tracker", "screen=/v3/article/123/html"));
        Backend.idleUntil(() -> true);
        ((Toolbar) opened.get().findViewById(R.id.article_toolbar)).getMenu().performIdentifierAction(R.id.action_reading_list, 0);
        // The reading-list menu action saves the article on the server.
        Backend.idleUntil(() -> Backend.requests().contains("POST /v3/saved/123"));
        // Rotated, the article hands over to the main screen as any restored article does.
        opened.recreate();
        assertEquals(MainTabbedActivity.class.getName(), shadowOf(opened.get()).getNextStartedActivity().getComponent().getClassName());

        // A web link with a story path opens the article with the id from the path. Its
        // source=related and type=single query values become a tracked related-links click
        // labelled with that id.
        MainTabbedActivity web = Robolectric.buildActivity(MainTabbedActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.newsdesk.example/local/story/456?source=related&type=single"))).setup().get();
        assertEquals(456, shadowOf(web).getNextStartedActivity().getIntExtra("article_id", 0));
        assertTrue(Backend.logged("Tracker", "action=single - relatedLinks - Android - click"));
        assertTrue(Backend.logged("Tracker", "label=456"));

        // A path without a story segment, or an st link whose path is not a number, leaves the
        // main screen open.
        MainTabbedActivity section = Robolectric.buildActivity(MainTabbedActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.newsdesk.example/local/456"))).setup().get();
        assertFalse(section.isFinishing());
        MainTabbedActivity word = Robolectric.buildActivity(MainTabbedActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("st://x/latest"))).setup().get();
        assertFalse(word.isFinishing());
    }

    @Test
    public void theWebPageLoadsItsUrlAndBackWalksHistoryThenGoesHome() {
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("url", "https://www.newsdesk.example/page").putExtra("isFromPushNotification", true);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        assertEquals("https://www.newsdesk.example/page", shadowOf(web).getLastLoadedUrl());
        // JavaScript is on for the loaded page.
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // With two history entries, back steps the web view back once and keeps the activity open.
        shadowOf(web).pushEntryToHistory("https://www.newsdesk.example/page");
        shadowOf(web).pushEntryToHistory("https://www.newsdesk.example/next");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Once history is used up, back leaves for the main screen and finishes.
        while (web.canGoBack()) {
            web.goBack();
        }
        activity.onBackPressed();
        assertEquals(MainTabbedActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
