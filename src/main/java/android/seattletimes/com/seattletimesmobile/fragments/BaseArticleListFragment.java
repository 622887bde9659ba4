/*
 * Shared base for list screens that show articles in a RecyclerView with pull-to-refresh. It
 * inflates a common layout and finds the refresh layout and list in onActivityCreated. Subclasses
 * own the adapter, fill the articles and articleIds lists and the page counter, and implement
 * loadArticles, which runs on each resume and on refresh. openArticle maps a tapped position to an
 * article and opens it externally, in an in-app web view or in the article pager. Pausing or
 * stopping hides every loading indicator.
 */
package android.seattletimes.com.seattletimesmobile.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.seattletimes.com.seattletimesmobile.activities.ArticleActivity;
import android.seattletimes.com.seattletimesmobile.activities.WebViewActivity;
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.seattletimes.com.seattletimesmobile.util.DeviceUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.seattletimes.android.SeattleTimesMobileNews.R;

import java.util.ArrayList;

/**
 * Base methods for each Fragment that lists articles.
 * - Article List fragments can and should extend this base
 */

public abstract class BaseArticleListFragment
        extends Fragment
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private final String tag = this.getClass().getSimpleName();
    protected ArrayList<Integer> articleIds = new ArrayList<>();
    protected ArrayList<Article> articles = new ArrayList<>();
    protected RecyclerView.Adapter<?> adapter;
    protected ArticleStore articleStore;
    protected int page = 1;
    protected ProgressBar progressBar;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected StaggeredGridLayoutManager layoutManager;
    protected boolean loading = false;

    /**
     * Subtracts one for each full group of six positions, using integer division. For example, 5
     * gives 5, 6 gives 5, 7 gives 6 and 12 gives 10.
     */
    private int adjustPosition(int position) {
        double ad = position / 6.0;
        int offset = (int) Math.ceil(ad);
        Log.v(tag, "ADJUSTED OFFSET: " + ad + " -> " + offset);
        int result = position - position / 6;
        Log.v(tag, "ADJUSTED POSITION: " + position + " -> " + result);
        return result;
    }

    /**
     * Package-private, so subclasses must live in this package. It is expected to add to articles
     * and articleIds in matching order and to use page.
     */
    abstract void loadArticles();

    @Override
    public void
    onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Created here, so subclasses can use articleStore only from onActivityCreated on.
        articleStore = new ArticleStore(getContext());

        // Set up the SwipeRefreshLayout for "pull to refresh"
        swipeRefreshLayout = (SwipeRefreshLayout) getView()
                .findViewById(R.id.article_list);
        // The refresh spinner cycles through these three colours.
        swipeRefreshLayout.setColorSchemeResources(R.color.blue,
                R.color.orange_highlight, R.color.off_black);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Get a reference to the RecyclerView
        recyclerView = (RecyclerView) getView()
                .findViewById(R.id.list);
    }

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.article_list, container, false);

    }

    @Override
    public void
    onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        boolean isTablet = DeviceUtils.isTablet(getContext());
        // Two columns only on a tablet in landscape; every other case gets one.
        int count = isTablet && DeviceUtils
                .getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE
                ? 2 : 1;

        // The RecyclerView is only assigned in onActivityCreated, so this can run before there is a
        // view to update.
        if (recyclerView != null) {
            recyclerView
                    .setLayoutManager(new StaggeredGridLayoutManager(count,
                                                                     StaggeredGridLayoutManager.VERTICAL));
        }
    }

    @Override
    public void
    onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * @return Boolean indicating if the RecyclerView itself is at the
     * top, not just the content of the RecyclerView.
     */

    protected boolean
    isAtTop() {

        // An empty list counts as at the top. Otherwise the first attached child must sit exactly
        // at offset 0.
        if (recyclerView.getChildCount() == 0) {
            return true;
        } else {
            return recyclerView.getChildAt(0).getTop() == 0;
        }
    }


    public void
    openArticle(int position) {

        Intent articleActivity;
        // Tapped positions are converted with adjustPosition before indexing articles. For
        // example, tap 7 reads articles.get(6).
        position = adjustPosition(position);
        Article article = articles.get(position);

        if (article.isExternal()) {

            Log.e(tag, "Open external article");

            articleActivity = new Intent(Intent.ACTION_VIEW);
            articleActivity.setData(Uri.parse(article.getExternalUrl()));
            startActivity(articleActivity);
        } else if (article.opensWebviewInApp()) {

            Log.e(tag, "Open in-app webview");

            articleActivity = new Intent(getActivity(), WebViewActivity.class);
            articleActivity.putExtra("url", article.getPermalink());
            articleActivity.putExtra("isFromPushNotification", false);
            startActivity(articleActivity);

        } else {

            Log.e(tag, "Open article");

            articleActivity = new Intent(getActivity(), ArticleActivity.class);

            Bundle b = new Bundle();
            // The pager gets the adjusted index together with the whole id list, so articleIds
            // must stay in the same order as articles for the index to point to the same story.
            b.putInt("current_position", position);
            b.putIntegerArrayList("article_id_list", articleIds);
            articleActivity.putExtras(b);
            startActivity(articleActivity);
        }
    }

    @Override
    public void
    onPause() {
        super.onPause();
        hideLoadingIndicator();
    }

    @Override
    public void
    onResume() {
        super.onResume();
        loadArticles();
    }

    protected void
    hideLoadingIndicator() {

        // Undoes what refresh and showLoadingIndicator set. It expects progressBar, which this
        // class assigns only in showLoadingIndicator, to be set already.
        recyclerView.setAlpha(1.0f);
        progressBar.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
    }

    @Override
    public void
    onStop() {
        super.onStop();
        hideLoadingIndicator();
    }

    /**
     * Clears the list and loads the articles again from the first page.
     */

    protected void
    refresh() {

        // Half opacity marks stale content until hideLoadingIndicator restores full opacity.
        recyclerView.setAlpha(0.5f);

        articles.clear();
        articleIds.clear();
        page = 1;

        // The adapter is told about the emptied lists before reloading, so it does not keep
        // showing rows for cleared data.
        adapter.notifyDataSetChanged();
        loadArticles();
    }

    protected void
    showLoadingIndicator() {

        // Looked up once and kept for later calls.
        if (progressBar == null) {
            progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
        }
        progressBar.setVisibility(View.VISIBLE);
    }
}
