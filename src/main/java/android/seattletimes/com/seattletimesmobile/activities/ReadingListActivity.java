/*
 * Shows the user's saved articles in a RecyclerView with a banner ad, an empty-state view and
 * swipe-left removal, and fetches the list again from the reading-list service on every resume.
 * articles and articleIds are parallel lists that must stay index-aligned. loadArticles clears and
 * refills both while skipping repeated IDs, the swipe handler removes the same index from both,
 * and openArticle passes the ID list and the tapped position to the article screen. After every
 * load or removal, updateEmptyState switches between the list and the empty layout.
 */
package android.seattletimes.com.seattletimesmobile.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.seattletimes.com.seattletimesmobile.adapter.TitleOnlyAdapter;
import android.seattletimes.com.seattletimesmobile.analytics.GoogleAnalyticsTracker;
import android.seattletimes.com.seattletimesmobile.api.ReadingListService;
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.seattletimes.com.seattletimesmobile.util.AdHelper;
import android.seattletimes.com.seattletimesmobile.util.ReadingListHelper;
import android.seattletimes.com.seattletimesmobile.widgets.RecyclerItemClickListener;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.seattletimes.android.SeattleTimesMobileNews.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReadingListActivity extends AppCompatActivity {
    LinearLayout emptyLayout;

    protected ArticleStore articleStore;
    protected ProgressBar progressBar;

    AdManagerAdView adBanner;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    TitleOnlyAdapter articleAdapter;

    private final String sectionKey = "reading_list";
    private final String tag = getClass().getSimpleName();

    /**
     * Parallel to articleIds: index i in each list describes the same article, and the adapter
     * displays this list directly.
     */
    protected final ArrayList<Article> articles = new ArrayList<>();
    protected final ArrayList<Integer> articleIds = new ArrayList<>();

    private void loadAd() {
        if(!AdHelper.Companion.isConnected(this)) {
            return;
        }

        AdManagerAdRequest adRequest = AdHelper.Companion.createAdRequest();
        this.adBanner.loadAd(adRequest);
    }

    /**
     * Assumes showProgress has already found the progress bar; loadArticles calls showProgress
     * before enqueuing, so both callbacks find it set.
     */
    protected void showList() {
        this.recyclerView.setAlpha(1.0f);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * External articles open their URL in a VIEW intent. Others open ArticleActivity with the full
     * ID list and the tapped index, which is valid because the two lists are aligned.
     */
    protected void openArticle(int position) {
        final Article article = articles.get(position);

        if (article.isExternal()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(article.getExternalUrl()));
            startActivity(intent);
        } else {
            Intent intent = new Intent(ReadingListActivity.this, ArticleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("current_position", position);
            bundle.putIntegerArrayList("article_id_list", articleIds);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Both lists are cleared and the adapter notified before the request, so old items disappear
     * while the progress bar shows. Either callback then hides the progress bar and refreshes the
     * empty state.
     */
    protected void loadArticles() {
        this.articles.clear();
        this.articleIds.clear();
        this.articleAdapter.notifyDataSetChanged();

        showProgress();
        ReadingListService.provider
                .getService()
                .getSavedArticles()
                .enqueue(new Callback<List<Article>>() {
                   @Override
                   public void onFailure(Call<List<Article>> call, Throwable t) {
                       ReadingListActivity.this.showList();
                       Log.e(ReadingListActivity.this.tag, t.toString());
                       Toast.makeText(ReadingListActivity.this, ReadingListActivity.this.getResources().getString(R.string.error_section_list_http), Toast.LENGTH_SHORT).show();
                       ReadingListActivity.this.updateEmptyState();
                   }

                   @Override
                   public void onResponse(Call<List<Article>> call, Response<List<Article>> response) {
                       ReadingListActivity.this.showList();
                       if (response.isSuccessful()) {
                           for (Article article : response.body()) {
                               int articleId = article.getId();
                               // Drops repeated IDs from the response, so [5, 7, 5] yields two
                               // rows, 5 and 7. The int is boxed, so contains compares Integer
                               // values.
                               if (!ReadingListActivity.this.articleIds.contains(articleId)) {
                                   ReadingListActivity.this.articles.add(article);
                                   ReadingListActivity.this.articleIds.add(article.getId());
                               }
                           }

                           // Notify the adapter that data has refreshed.
                           ReadingListActivity.this.articleAdapter.notifyDataSetChanged();

                           // Track the event.
                           GoogleAnalyticsTracker.trackHome("reading_list");
                       } else {
                           // Unsuccessful HTTP response.
                           Toast.makeText(ReadingListActivity.this, ReadingListActivity.this.getResources().getString(R.string.error_section_list_http), Toast.LENGTH_SHORT).show();
                       }

                       ReadingListActivity.this.updateEmptyState();
                   }
                });
    }

    /**
     * Finds the progress bar lazily on first use and reuses it afterwards.
     */
    protected void showProgress() {
        if (progressBar == null) {
            progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        }

        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The recycler and the empty layout are always set to opposite visibilities, based only on
     * whether articles is empty.
     */
    protected void updateEmptyState() {
        if (this.articles.isEmpty()) {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading_list);

        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER);
        this.articleStore = new ArticleStore(this);
        adBanner = (AdManagerAdView) findViewById(R.id.ad_banner);
        if (AdHelper.Companion.isConnected(this)) {
            loadAd();
        } else {
            adBanner.setVisibility(View.GONE);
        }

        Toolbar toolbar = findViewById(R.id.reading_list_toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(this.getResources().getString(R.string.reading_list_title));
        }

        this.recyclerView = (RecyclerView) findViewById(R.id.reading_list_list);

        if (this.recyclerView != null) {
            this.recyclerView.setHasFixedSize(true);

            this.layoutManager = new LinearLayoutManager(this);
            this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            this.recyclerView.setLayoutManager(layoutManager);

            this.articleAdapter = new TitleOnlyAdapter(this, this.articles);
            recyclerView.setAdapter(articleAdapter);

            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    ReadingListActivity.this.openArticle(position);
                }
            }));
        }

        this.emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

        // Swipe to delete
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // The article's ID is read before either list is changed, because removal would
                // shift a different article into this position. The same index is then removed
                // from both lists to keep them aligned.
                int position = viewHolder.getAdapterPosition();
                ReadingListHelper.removeFromReadingList(
                        Integer.toString(ReadingListActivity.this.articles.get(position).getId()));
                ReadingListActivity.this.articles.remove(position);
                ReadingListActivity.this.articleIds.remove(position);
                ReadingListActivity.this.articleAdapter.notifyDataSetChanged();
                ReadingListActivity.this.updateEmptyState();
            }
        };
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(this.recyclerView);
    }

    /**
     * Reloads on every resume, including the first one after onCreate, so the list reflects
     * changes made on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.loadArticles();
    }

    /**
     * Any menu item, including the up button, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }
}
