/*
 * Shows the trending article list as a single request with no paging. onActivityCreated sets up a
 * staggered grid, an ArticleAdapter3 over the inherited articles list, a tap handler and a scroll
 * listener. The scroll listener only switches pull-to-refresh on and off. loadArticles fetches the
 * trending list, appends articles whose ids are new, saves the list and redraws. Refresh casts the
 * host activity to MainTabbedActivity to request an ad, so only that activity can host the
 * fragment.
 */
package android.seattletimes.com.seattletimesmobile.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.seattletimes.com.seattletimesmobile.activities.MainTabbedActivity;
import android.seattletimes.com.seattletimesmobile.adapter.ArticleAdapter3;
import android.seattletimes.com.seattletimesmobile.analytics.GoogleAnalyticsTracker;
import android.seattletimes.com.seattletimesmobile.api.ArticleService;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.seattletimes.com.seattletimesmobile.util.DeviceUtils;
import android.seattletimes.com.seattletimesmobile.widgets.RecyclerItemClickListener;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.seattletimes.android.SeattleTimesMobileNews.R;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrendingFragment extends BaseArticleListFragment
{
    private final String section = "trending";
    private final String logTag = getClass().getSimpleName();

    public TrendingFragment ()
    {
    }

    @Override
    protected void loadArticles ()
    {
        // No page argument is sent, and neither callback touches the page field.
        ArticleService.Provider.get().getTrendingArticles().enqueue(new Callback<List<Article>>()
        {
            @Override
            public void onFailure(Call<List<Article>> call, Throwable t)
            {
                hideLoadingIndicator();
                Log.e(logTag, t.toString());
                // A detached fragment returns null from getContext(), so the failure toast is
                // skipped instead of throwing.
                if (getContext() != null)
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.error_section_list_http), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(Call<List<Article>> call, Response<List<Article>> response)
            {
                hideLoadingIndicator();
                if (response.isSuccessful())
                {
                    // New ids are appended in server order and repeats are dropped. An id 21
                    // already listed from an earlier load keeps its first position.
                    for (Article article : response.body())
                    {
                        int id = article.getId();
                        if (!articleIds.contains(id))
                        {
                            articles.add(article);
                            articleIds.add(article.getId());
                        }
                    }
                    // Saves the full merged list, then redraws every row.
                    articleStore.saveArticles(articles);
                    adapter.notifyDataSetChanged();
                    // The analytics label is fixed and carries no page number.
                    GoogleAnalyticsTracker.trackHome("trending");
                }
                else
                {
                    // On a rejected response the list stays as it was and only a toast is shown.
                    if (getContext() != null)
                        Toast.makeText(getContext(), getActivity().getResources().getString(R.string.error_section_list_http), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRefresh()
    {
        ((MainTabbedActivity) getActivity()).loadAd();
        // The ad request precedes the inherited refresh().
        refresh();
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        showLoadingIndicator();

        if (recyclerView != null)
        {
            recyclerView.setHasFixedSize(true);

            int columns = 1;
            // A tablet in landscape gets two columns; phones and portrait tablets get one.
            if (DeviceUtils.isTablet(getActivity()) && DeviceUtils.getOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE)
                columns = 2;
            layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
            // Lets the layout shift items between columns to close gaps.
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new ArticleAdapter3(getActivity(), articles);
            // Stable ids keep views matched to the same articles when the whole list is redrawn.
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
            {

                @Override
                public void onItemClick (View view, int position)
                {
                    // Taps at 6, 12, 18 and every later multiple of 6 do nothing. The first row,
                    // position 0, still opens.
                    if (position > 0 && position %6 == 0)
                        return;
                    openArticle(position);
                }
            }));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy)
                {
                    // One entry per column is returned and only the first is used.
                    int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
                    int firstVisibleItemPosition = firstVisibleItems[0];

                    // Pull-to-refresh is allowed only with row 0 visible and isAtTop() true. There
                    // is no end-of-list loading here.
                    if (firstVisibleItemPosition == 0 && isAtTop())
                        swipeRefreshLayout.setEnabled(true);
                    else
                        swipeRefreshLayout.setEnabled(false);
                }
            });
        }
    }
}
