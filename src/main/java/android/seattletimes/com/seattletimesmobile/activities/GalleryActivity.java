/*
 * Shows the media of one stored article in a swipeable full-screen pager. onCreate looks the
 * article up by its article_id extra and flattens its featured video and its images into items,
 * keeping only entries with a non-empty URL. It sends an analytics event on opening, then gives
 * the same items list to GalleryAdapter. The page listener compares each new position with
 * lastPosition to send a previous or next event.
 */
package android.seattletimes.com.seattletimesmobile.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.seattletimes.com.seattletimesmobile.adapter.GalleryAdapter;
import android.seattletimes.com.seattletimesmobile.analytics.GoogleAnalyticsTracker;
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.seattletimes.com.seattletimesmobile.models.CaptionedImage;
import android.seattletimes.com.seattletimesmobile.models.Image;
import android.seattletimes.com.seattletimesmobile.models.MediaItem;
import android.seattletimes.com.seattletimesmobile.models.Video;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.seattletimes.android.SeattleTimesMobileNews.R;

import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    public ViewPager viewPager;
    protected Article article;
    protected ArticleStore articleStore;
    private final String interactionCategory = "interaction";
    /**
     * Filled once in onCreate before the adapter is created, and the adapter receives this same
     * list.
     */
    protected final ArrayList<MediaItem> items = new ArrayList<>();

    /**
     * Last selected page; starting at 0 matches the pager's initial page.
     */
    protected int lastPosition = 0;

    /**
     * Order is the featured video first, then images in article order. Example: a video with a URL
     * plus three images, one with an empty URL, yields three items with the video at index 0. The
     * video item passes its thumbnail and its URL, while image items pass the same URL in both
     * places.
     */
    protected void populateItems(Article a) {

        if (a.getFeaturedVideo() != null) {
            Video v = a.getFeaturedVideo();

            if (!TextUtils.isEmpty(v.getUrl())) {
                MediaItem videoItem = new MediaItem(
                        MediaItem.VIDEO,
                        v.getThumbnailUrl(),
                        v.getUrl(),
                        v.getDescription());

                items.add(videoItem);
            }
        }

        for (Image i : a.getImages()) {
            CaptionedImage c = i.toCaptionedImage("auto_medium");
            if (!TextUtils.isEmpty(c.getUrl())) {
                MediaItem mediaItem = new MediaItem(
                        MediaItem.IMAGE,
                        c.getUrl(),
                        c.getUrl(),
                        c.getCaption()
                );

                items.add(mediaItem);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the layout
        setContentView(R.layout.activity_gallery);

        // Follow the user's preferred orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);

        // Get reference to article store
        articleStore = new ArticleStore(this);

        // Set a toolbar which will replace the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.gallery_toolbar);
        setSupportActionBar(toolbar);

        // Ensure the back button is shown
        if (getSupportActionBar() != null && toolbar != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.ic_close_white_18dp);
        }

        // Grab the article id from the intent
        int articleId = getIntent().getExtras().getInt("article_id");

        // Fetch the article from the store
        article = articleStore.getArticleById(articleId);

        // If the id is not in the store, the store hands back a blank article: items stays empty
        // and the share URL tracked below is null.
        if (article != null) {
            populateItems(article);
        }

        // Track the gallery being opened
        GoogleAnalyticsTracker.trackEvent("interaction", getResources().getString(R.string.ga_gallery_open), article.getShareUrl(), items.size());

        viewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: moving from page 2 to page 1 sends the previous event with item 1's
                // source; an equal position sends nothing, and lastPosition is updated either way.
                if (lastPosition > position) {
                    GoogleAnalyticsTracker.trackEvent("interaction", getResources().getString(R.string.ga_gallery_previous_click), items.get(position).getSource(), items.size());
                } else if (lastPosition < position) {
                    GoogleAnalyticsTracker.trackEvent("interaction", getResources().getString(R.string.ga_gallery_next_click), items.get(position).getSource(), items.size());
                }
                lastPosition = position;
            }
        });

        GalleryAdapter pagerAdapter = new GalleryAdapter(
                getSupportFragmentManager(),
                items
        );

        viewPager.setAdapter(pagerAdapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            // The Up or close button just finishes, returning to whatever screen lies below.
            case android.R.id.home:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
