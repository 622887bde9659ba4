/*
 * Shows the "latest" article feed as a list that loads further pages as the user scrolls.
 * onActivityCreated builds the grid, adapter, tap handler and scroll listener over the inherited
 * articles list. Reaching the end of the list raises page and calls loadArticles, whose callback
 * appends only article ids not seen before, saves the list and redraws it. The inherited loading
 * flag is set before each scroll-triggered request, and failed requests step page back. The
 * hosting activity must be a MainTabbedActivity, because refresh and paging cast to it to request
 * an ad.
 */
package android.seattletimes.com.seattletimesmobile.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.seattletimes.com.seattletimesmobile.activities.MainTabbedActivity;
import android.seattletimes.com.seattletimesmobile.adapter.ArticleAdapter2;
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
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LatestFragment extends BaseArticleListFragment
{
    private final String section = "latest";
    private final String logTag = getClass().getSimpleName();

    public LatestFragment ()
    {
    }

    @Override
    protected void loadArticles ()
    {
        // Requests whatever page number is held in page when the call is made. Both callbacks run
        // later and may change page and the shared lists.
        ArticleService.Provider.get().getLatestArticles(page).enqueue(new Callback<List<Article>>()
        {
            @Override
            public void onFailure(Call<List<Article>> call, Throwable t)
            {
                hideLoadingIndicator();
                // The failed page is asked for again on the next scroll to the end.
                if (page > 1)
                    page--;
                Log.e(logTag, t.toString());
                // getContext() is null once the fragment is detached, so a failure that arrives
                // after the user has left shows no toast instead of throwing.
                if (getContext() != null)
                    Toast.makeText(getContext(), getActivity().getResources().getString(R.string.error_section_list_http), Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(Call<List<Article>> call, Response<List<Article>> response)
            {
                hideLoadingIndicator();
                if (response.isSuccessful())
                {
                    // articleIds keeps an article from appearing twice when pages overlap. If id
                    // 42 came in page 1 and again in page 2, only the first copy stays, at its
                    // first position.
                    for (Article article : response.body())
                    {
                        int id = article.getId();
                        if (!articleIds.contains(id))
                        {
                            articles.add(article);
                            articleIds.add(article.getId());
                        }
                    }
                    // The whole accumulated list is saved, not just the new page.
                    // notifyDataSetChanged redraws every row because it does not say which rows
                    // were appended.
                    articleStore.saveArticles(articles);
                    adapter.notifyDataSetChanged();
                    // Records the page number that was just added to the list.
                    GoogleAnalyticsTracker.trackHomeIndexed("latest", page);
                }
                else
                {
                    // The page > 1 guard keeps page at 1 or above. If page 3 is rejected, page
                    // becomes 2, so the next scroll to the end asks for 3 again.
                    if (page > 1)
                        page--;
                    if (getContext() != null)
                        Toast.makeText(getContext(), getActivity().getResources().getString(R.string.error_section_list_http), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onRefresh ()
    {
        ((MainTabbedActivity) getActivity()).loadAd();
        // Requests an ad first, then calls the inherited refresh().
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

            // There is one column unless a tablet is in landscape. A phone in landscape or a
            // tablet in portrait still gets one column.
            int columns = 1;
            if (DeviceUtils.isTablet(getActivity()) && DeviceUtils.getOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE)
                columns = 2;
            layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
            // This gap strategy lets the layout manager move items between columns to close gaps
            // left by rows of different heights.
            layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
            recyclerView.setLayoutManager(layoutManager);

            adapter = new ArticleAdapter2(getActivity(), articles);
            // Stable ids let RecyclerView keep views matched to the same rows across the full
            // notifyDataSetChanged redraws.
            adapter.setHasStableIds(true);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
            {
                @Override
                public void onItemClick (View view, int position)
                {
                    // Taps at positions 6, 12, 18 and every later multiple of 6 are ignored.
                    // Position 0 is excluded from the test, so the first row still opens.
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
                    // findFirstVisibleItemPositions returns one entry per column and only the
                    // first entry is used. Passing null lets the library allocate the array.
                    int[] firstVisibleItems = layoutManager.findFirstVisibleItemPositions(null);
                    int firstVisibleItemPosition = firstVisibleItems[0];
                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();

                    // Pull-to-refresh is enabled only while row 0 is visible and isAtTop() agrees,
                    // so pulling down in mid-list just scrolls.
                    if (firstVisibleItemPosition == 0 && isAtTop())
                        swipeRefreshLayout.setEnabled(true);
                    else
                        swipeRefreshLayout.setEnabled(false);

                    // Load the next page once the end of the list is reached
                    if (dy > 0)
                    {
                        // The end test checks first visible position plus attached child count:
                        // with first 17, 3 children and 20 items, it loads. visibleItemCount > 0
                        // stops an empty list (0 + 0 == 0) from firing, and !loading stops repeat
                        // requests.
                        if ((firstVisibleItemPosition + visibleItemCount) == totalItemCount  && visibleItemCount > 0 &&  !loading)
                        {
                            // The flag is set before page changes, so scroll events arriving while
                            // it is set start no second request.
                            loading = true;
                            page++;
                            // Locale.US keeps the page number in ASCII digits whatever the device
                            // locale.
                            Toast.makeText(getActivity(), String.format(Locale.US, "Loading page %d", page), Toast.LENGTH_SHORT).show();
                            ((MainTabbedActivity) getActivity()).loadAd();
                            loadArticles();
                        }
                    }
                }
            });
        }
    }
}
