/*
 * Shows one or more articles from the local ArticleStore in a swipeable pager keyed by integer
 * article ids. The ids come either from a single article_id extra (push notification or deeplink)
 * or from an article_id_list extra plus a start position. currentArticleId and currentPosition are
 * kept in step by the page listener, and share, the reading-list toggle, the bookmark icon and the
 * share result all read the article through getCurrentArticle. Each page change reloads the banner
 * ad, marks the article read on the server and sends an analytics event. Sharing goes through a
 * chooser started with request code 100, and a RESULT_OK for that code records the share.
 */
package android.seattletimes.com.seattletimesmobile.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.seattletimes.com.seattletimesmobile.adapter.ArticleAdapter;
import android.seattletimes.com.seattletimesmobile.analytics.GoogleAnalyticsTracker;
import android.seattletimes.com.seattletimesmobile.api.MetadataService;
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.seattletimes.com.seattletimesmobile.util.AdHelper;
import android.seattletimes.com.seattletimesmobile.util.DeviceUtils;
import android.seattletimes.com.seattletimesmobile.util.HtmlUtils;
import android.seattletimes.com.seattletimesmobile.util.ReadingListHelper;
import android.seattletimes.com.seattletimesmobile.util.SnackbarHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.seattletimes.android.SeattleTimesMobileNews.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleActivity extends AppCompatActivity {

    private final String logTag = getClass().getSimpleName();

    /*
        ID of the current article.
     */
    protected int currentArticleId;

    /**
     * Index into passedArticles; taken from the current_position extra, 0 when absent.
     */
    protected int currentPosition;

    /**
     * Ordered ids backing the pager; the list from the intent replaces this one outside push and
     * deeplink mode.
     */
    protected ArrayList<Integer> passedArticles = new ArrayList<>();
    protected ArticleStore articleStore;


    /**
     * Set in onCreateOptionsMenu; updateBookmarkIcon dereferences it, so that method relies on the
     * menu having been created first.
     */
    private Menu menu;

    private ArticleAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Read from intent extras; these flags select single-article mode, the pushed-article
     * analytics event and the Up-button behaviour.
     */
    private boolean fromPushNotification = false;
    private boolean fromDeeplink = false;

    private AdManagerAdView adView;

    /*
        Adds read status to the article view
     */
    private void recordArticleView(int articleId) {
        // Sent asynchronously via Retrofit; failures are only logged, and the response, including
        // any HTTP error status, is ignored.
        Call<Void> call = MetadataService.Companion.getService().markArticleRead(articleId);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(logTag, t.toString());
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

        });
    }

    private void recordShare(int articleId) {
        Call<Void> call = MetadataService.Companion.getService().shareArticle(articleId);
        call.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.e(logTag, t.toString());
            }
        });
    }

    /**
     * Reading-list entries are keyed by the id as a string. Example: article 42 not in the list is
     * added under "42", a "save" social event is tracked and the saved snackbar shows; a second
     * toggle removes it without tracking. The icon is refreshed in both cases.
     */
    private void toggleReadingList() {
        Article article = getCurrentArticle();
        String articleId = Integer.toString(article.getId());
        if (ReadingListHelper.isInReadingList(articleId)) {
            ReadingListHelper.removeFromReadingList(articleId);
            SnackbarHelper.Companion.showArticleRemovedSnackbar(viewPager);
        } else {
            ReadingListHelper.addToReadingList(articleId);
            GoogleAnalyticsTracker.trackSocial(DeviceUtils.getPackageName(), "save", articleId);
            SnackbarHelper.Companion.showArticleSavedSnackbar(viewPager);
        }
        updateBookmarkIcon();
    }

    /**
     * Called at creation and on every page selection, so each swipe requests a new ad while
     * connected and does nothing while offline.
     */
    private void loadAd() {
        if (!AdHelper.Companion.isConnected(this)) {
            return;
        }

        // Create and load ad request
        AdManagerAdRequest adRequest = AdHelper.Companion.createAdRequest();

        adView.loadAd(adRequest);
    }

    private void shareArticle() {

        Article article = getCurrentArticle();

        // Create intent to show chooser
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        // Set the MIME type
        shareIntent.setType("text/plain");

        // Add data to the intent, the receiving app will decide
        // what to do with it.

        String title = HtmlUtils.fromHtml(article.getTitle()).toString();
        // Title and subject are the same HTML-stripped title; the text is the stripped summary, a
        // blank line, then the share URL, e.g. summary "A" and URL u give "A\n\nu".
        String subject = HtmlUtils.fromHtml(article.getTitle()).toString();
        String text = HtmlUtils.fromHtml(article.getSummary()).toString() + "\n\n" + article.getShareUrl();

        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        // Request code 100 must match the check in onActivityResult for the share to be recorded.
        startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_chooser)), 100);
        // Also sets this activity's own result, with code 100 and the share intent, for whatever
        // started it.
        this.setResult(100, shareIntent);

    }

    /**
     * Looks the article up in the store on every call rather than caching it; the bookmark code
     * handles a null result.
     */
    private Article getCurrentArticle() {
        return articleStore.getArticleById(currentArticleId);
    }

    /**
     * A null article or one not in the reading list shows the outline icon; only a listed article
     * gets the filled one.
     */
    private void updateBookmarkIcon() {
        Article article = getCurrentArticle();
        MenuItem readingListItem = menu.findItem(R.id.action_reading_list);
        if (article != null) {
            if (ReadingListHelper.isInReadingList(Integer.toString(article.getId()))) {
                readingListItem.setIcon(R.drawable.ic_bookmark);
            } else {
                readingListItem.setIcon(R.drawable.ic_bookmark_outline);
            }
        } else {
            readingListItem.setIcon(R.drawable.ic_bookmark_outline);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the share chooser counts: it tracks a social "share" event and
        // notifies the server for the article current at that moment.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                Article article = getCurrentArticle();
                GoogleAnalyticsTracker.trackSocial("(unknown)", "share", Integer.toString(article.getId()));
                recordShare(article.getId());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the layout
        setContentView(R.layout.activity_article);

        // Follow the user's preferred orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        // Get reference to article store
        articleStore = new ArticleStore(this);

        // Grab the push intent if there is one
        final Intent intent = getIntent();

        if (intent != null) {
            // Both flags default to false when the extras are missing, which selects list mode
            // below.
            this.fromPushNotification = intent.getBooleanExtra("from_push_notification", false);
            this.fromDeeplink = intent.getBooleanExtra("from_content_deeplink", false);
        }

        // Grab the extras
        if (getIntent().getExtras() != null) {
            currentPosition = getIntent().getExtras().getInt("current_position", 0);
        }

        // Set a toolbar which will replace the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.article_toolbar);
        setSupportActionBar(toolbar);

        // Ensure the back button is shown
        if (getSupportActionBar() != null) {
            // Shows the Up arrow instead of the app icon in the toolbar.
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        adView = findViewById(R.id.ad_banner);

        // Only load ads we are able to
        if (AdHelper.Companion.isConnected(this)) {
            loadAd();
        } else {
            adView.setVisibility(View.GONE);
        }

        // Opened from a push notification or deeplink: show only that article
        if (intent != null && (this.fromPushNotification || this.fromDeeplink)) {

            // Grab the article ID and add it to the ID list
            int articleId = intent.getIntExtra("article_id", 0);
            // Push or deeplink, on a fresh launch or a recreation: the pager holds just this one id,
            // which is 0 if the extra is missing, and the first page acts on it. Those intents
            // carry no id list for the else branch.
            currentArticleId = articleId;
            passedArticles.add(articleId);

            Log.d(logTag, "Pushed article ID=" + articleId);
        } else {
            // Otherwise, use the article list passed in the extras
            passedArticles = getIntent().getExtras().getIntegerArrayList("article_id_list");
            currentArticleId = passedArticles.get(currentPosition);
        }

        viewPager = (ViewPager) findViewById(R.id.article_viewpager);

        pagerAdapter = new ArticleAdapter(
                getSupportFragmentManager(),
                passedArticles);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

        // The listener is added after setCurrentItem, so the starting page does not trigger it;
        // the starting article is tracked by the block after this listener.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

                // The id must be updated before updateBookmarkIcon and getCurrentArticle, which
                // both read currentArticleId.
                currentArticleId = passedArticles.get(position);

                updateBookmarkIcon();

                loadAd();

                // Increment read status
                Article article = getCurrentArticle();
                recordArticleView(currentArticleId);
                GoogleAnalyticsTracker.trackArticle(article);
            }
        });

        // Sends the pushed-article event for push or deeplink launches and the normal article
        // event otherwise; nothing is sent when the store lacks the article.
        Article article = getCurrentArticle();
        if (article != null) {
            if (fromPushNotification || fromDeeplink) {
                GoogleAnalyticsTracker.trackArticlePushed(article);
            } else {
                GoogleAnalyticsTracker.trackArticle(article);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.article_view, menu);
        // Kept so later page changes and toggles can update the bookmark icon, which is set here
        // to its starting state.
        this.menu = menu;
        updateBookmarkIcon();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pagerAdapter.notifyDataSetChanged();
        Log.d(logTag, "Article finished. Resetting article list.");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:

                // This reduces to isTaskRoot() or fromPushNotification. Example: a push-opened
                // article sitting above other activities still launches MainTabbedActivity with
                // CLEAR_TOP, while a list-opened article that is not root just finishes back to
                // the screen below.
                if (isTaskRoot() || (!isTaskRoot() && fromPushNotification)) {
                    // Home button was hit. Due to different stack configurations
                    // there might not be a MainActivity below, so create one.
                    Intent i = new Intent(this, MainTabbedActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }

                finish();
                return true;

            case R.id.action_share:
                shareArticle();
                // Share and reading-list items are handled here and then still passed to the
                // superclass, whose result is returned.
                break;

            case R.id.action_reading_list:
                toggleReadingList();
                break;

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Whenever the system recreates this activity from saved state, it relaunches
        // MainTabbedActivity with CLEAR_TOP and finishes, so a recreated article screen is
        // replaced by the main tabs.
        super.onRestoreInstanceState(savedInstanceState);

        Log.i(logTag, "Article::onRestoreInstanceState");

        Intent i = new Intent(this, MainTabbedActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no ids to show, the main activity is started; this activity itself is not finished
        // and the adapter is still refreshed below.
        if (passedArticles == null || passedArticles.size() < 1) {

            // This view has nothing to show, so
            // show the main activity
            Intent i = new Intent(this, MainTabbedActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        // Refresh the pages in the adapter
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Log.i(logTag, "Article::onSaveInstanceState");
        // Saves the current id, position and id list under the keys declared below.
        savedInstanceState.putInt(articleIdKey, currentArticleId);
        savedInstanceState.putInt(positionKey, currentPosition);
        savedInstanceState.putIntegerArrayList(passedArticlesKey, passedArticles);
    }

    /**
     * Bundle keys for the state saved in onSaveInstanceState.
     */
    private final String articleIdKey = "current_article_id";
    private final String positionKey = "current_article_position";
    private final String passedArticlesKey = "current_passed_articles";

}
