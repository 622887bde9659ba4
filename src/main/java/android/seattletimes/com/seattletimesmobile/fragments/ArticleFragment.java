/*
 * Shows one article, chosen by an int id, in a WebView under an optional featured-media header.
 * newInstance puts the id in the arguments, and onAttach reads it back and loads the Article from
 * ArticleStore. onCreateView needs that article to choose the layout. It then sets up the WebView
 * and loads either the locally stored HTML or the API page with the extra request headers.
 * onActivityCreated restores saved state, shows the loading state and registers with the event
 * bus, which onDetach undoes. WebView progress and title callbacks call showContent, which sets
 * the loaded flag that onResume and setUserVisibleHint read. A built-in error page title sends
 * control to handleNetworkUnavailable, which swaps in a bundled offline page.
 */
package android.seattletimes.com.seattletimesmobile.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.seattletimes.com.seattletimesmobile.activities.GalleryActivity;
import android.seattletimes.com.seattletimesmobile.articlestore.ArticleStore;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.seattletimes.com.seattletimesmobile.models.Image;
import android.seattletimes.com.seattletimesmobile.util.BusProvider;
import android.seattletimes.com.seattletimesmobile.util.DeviceUtils;
import android.seattletimes.com.seattletimesmobile.util.NetworkUtil;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.seattletimes.android.SeattleTimesMobileNews.R;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets up a standard article fragment.
 *
 * Static method: newInstance
 */

@SuppressLint("SetJavaScriptEnabled")
public class ArticleFragment extends Fragment {


    private final String tag = this.getClass().getSimpleName();
    /**
     * One key serves both the arguments bundle from newInstance and the saved-instance bundle, so
     * onAttach and onActivityCreated read the id the same way.
     */
    private final String articleIdKey = "current_article_id";
    public WebView webView;
    public Article article;
    public TextView sponsoredLabel;
    public int articleId;
    /**
     * Only showContent sets this, to true, so onResume and setUserVisibleHint re-show content only
     * once a page has reported progress 100 or a title.
     */
    protected boolean loaded = false;

    /**
     * Builds the whole article view and starts the load. getLayoutType, getThumbnailUrl and
     * getMediaIconResource all read the field article set in onAttach, not the local declared
     * below, so onAttach must run first.
     */
    private View
    inflateArticle(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        View articleLayout = null;
        Article article;

        // A missing article (null field) gives 0, so the plain layout is used and no hero or media
        // icon is touched.
        int articleType = getLayoutType();

        // 2: article with featured media, 0: article without
        switch (articleType) {
            case 0:
                articleLayout = inflater.inflate(R.layout.article_no_image,
                                                 container, false);
                break;
            case 2:
                articleLayout = inflater.inflate(R.layout.article_with_image,
                                                 container, false);
                break;
        }

        ArticleStore articleStore = new ArticleStore(getContext());
        // This one flag chooses both whether a sponsored credit can be shown and whether the
        // content comes from the store or from the network.
        boolean cached = articleStore.articleExists(articleId);

        // If we have the article locally, check for sponsored credit
        if (cached) {
            article = articleStore.getArticleById(articleId);

            if (article.hasCredit()) {
                sponsoredLabel = (TextView) articleLayout
                        .findViewById(R.id.sponsored);
                sponsoredLabel.setText(article.getCreditText(getContext()));
                sponsoredLabel.setVisibility(View.VISIBLE);
            }
        }

        if (articleType == 2) {
            // Hero setup is wrapped so that any failure here is only logged, and the WebView below
            // is still configured and loaded.
            try {
                ImageView hero = (ImageView) articleLayout
                        .findViewById(R.id.thumbnail);

                // Load a Network Image - Picasso puts the bitmap in the cache
                Picasso
                        .with(getContext()).load(getThumbnailUrl())
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder).into(hero);

                hero.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void
                    onClick(View v) {

                        Intent galleryActivity = new Intent(getActivity(),
                                                            GalleryActivity.class);
                        // The gallery gets only the id, under the key "article_id", not the
                        // article object.
                        galleryActivity.putExtra("article_id", articleId);
                        startActivity(galleryActivity);
                    }
                });

                // Set icon image for featured media.
                ImageView mediaIcon = (ImageView) articleLayout
                        .findViewById(R.id.media_icon);
                mediaIcon.setImageResource(getMediaIconResource());

            } catch (Exception e) {
                Log.e(tag, e.getMessage());
            }
        }

        webView = (WebView) articleLayout
                .findViewById(R.id.article_content_webview);
        webView.setFocusable(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        // LOAD_DEFAULT follows normal HTTP caching. When offline, the check below switches to
        // LOAD_CACHE_ELSE_NETWORK, so earlier cached copies are shown even if stale.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setDomStorageEnabled(true);
        // With multiple windows on, window.open and target=_blank make the WebView call
        // onCreateWindow below instead of reusing this view.
        webView.getSettings().setSupportMultipleWindows(true);
        MobileAds.registerWebView(webView);

        if (!NetworkUtil.isConnected(getActivity())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Compatibility mode lets some plain-http subresources load inside an https page instead
        // of blocking them all.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean
            onCreateWindow(WebView view,
                           boolean isDialog,
                           boolean isUserGesture,
                           Message resultMsg) {

                // The new window is a child WebView placed inside the article WebView and handed
                // back through the transport. sendToTarget completes the handshake, and returning
                // true reports that a window was created.
                WebView newWebView = new WebView(getActivity());
                webView.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void
            onProgressChanged(WebView view,
                              int newProgress) {
                Log.d(tag, "WebView (progress=" + newProgress + ")");
                // This can fire more than once, for example on each later in-view navigation, so
                // showContent must tolerate repeat calls.
                if (newProgress == 100) {
                    showContent();
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void
            onReceivedTitle(final WebView view,
                            String title) {

                // Content is shown before the error check, so the progress bar is hidden even when
                // the error page is what loaded.
                showContent();

                super.onReceivedTitle(view, title);

                // This matches the title of the WebView's built-in error page. The handler is
                // called directly rather than posted on the bus.
                if (title.contains("Webpage not available")) {
                    view.stopLoading();
                    Log.d(tag,
                          "Webview: " + "Webpage not available");

                    handleNetworkUnavailable(new NetworkUnavailableEvent());
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse
            shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean
            shouldOverrideUrlLoading(WebView view,
                                     String url) {

                /**
                 * API URLs stay in this WebView and get the request headers;
                 * anything else is handed to another app.
                 */

                if (url.contains("mobileapi")) {
                    // Returning true after a manual loadUrl keeps API navigations in this view and
                    // adds the same headers as the first request.
                    view.loadUrl(url, buildRequestHeaders());
                    return true;
                }

                Intent implicit = new Intent(Intent.ACTION_VIEW);
                implicit.setData(Uri.parse(url));

                // Non-API links are never loaded here. They open in another app, or are dropped
                // with a warning when no app can handle them.
                if (implicit.resolveActivity(getContext()
                                                     .getPackageManager()) != null) {

                    startActivity(implicit);
                } else {
                    Log.w(tag, "No activity found to handle intent");
                }

                return true;
            }

            @Override
            public void
            onLoadResource(WebView view, String url) {

            }
        });

        if (cached) {

            Log.i(tag,
                  "Loading article from cache (id=" + articleId + ")");

            // Stored HTML is given the API host as its base URL, so relative links resolve to that
            // host and pass the "mobileapi" check above.
            webView.loadDataWithBaseURL("https://mobileapi.news.example/", articleStore
                                                .readArticleContent(articleId), "text/html", "utf-8", null);

        } else {


            // The id fills the path. For example, id 123 gives a path ending in
            // /v3/article/123/html.
            String articleUrl = String.format("https://mobileapi.news.example/v3/article/%s/html",
                                              Integer.toString(articleId));
            Log.i(tag, "Loading article from URL (url=" + articleUrl + ")");
            webView.loadUrl(articleUrl, buildRequestHeaders());
        }

        return articleLayout;
    }

    /**
     * A new map is built on each call, holding the device sample, the platform, the device id and
     * the app version name.
     */
    private Map<String, String>
    buildRequestHeaders() {

        Map<String, String> headers = new HashMap<>();
        headers.put("x-sampling", String.valueOf(DeviceUtils.getDeviceSample()));
        headers.put("x-platform", "android");
        headers.put("x-user-uuid", DeviceUtils.getAndroidId());
        headers.put("x-version", DeviceUtils.getAppVersionName());

        return headers;
    }

    /**
     * Tries the first image's "iphone_6_portrait_auto" rendition, then the featured video URL if
     * it is longer than one character, and otherwise returns null. It is only called for layout
     * type 2, which guarantees a non-null article.
     */
    private String
    getThumbnailUrl() {

        ArrayList<Image> images = article.getImages();

        if (images.size() > 0) {
            return images.get(0).toCaptionedImage("iphone_6_portrait_auto")
                    .getSource();
        } else if (article.getFeaturedVideo().getUrl() != null && article
                .getFeaturedVideo().getUrl().length() > 1) {
            return article.getFeaturedVideo().getUrl();
        }

        return null;
    }

    /**
     * Returns 2 only when the article is loaded and has media; any other case, null included,
     * gives 0.
     */
    private int
    getLayoutType() {

        if (null != article) {
            if (article.hasMedia()) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * A video thumbnail longer than one character wins. Otherwise two or more images give the
     * gallery icon, and zero or one give the expand icon.
     */
    private int
    getMediaIconResource() {

        if (article.getFeaturedVideo().getThumbnailUrl() != null && article
                .getFeaturedVideo().getThumbnailUrl().length() > 1) {
            Log.e(tag, article.getFeaturedVideo().toString());
            return R.drawable.ic_video;
        } else {

            if (article.getImages().size() > 1) {
                return R.drawable.ic_gallery;
            }
            return R.drawable.ic_expand;
        }
    }

    public static ArticleFragment
    newInstance(int articleId) {

        // The id is held in a field and in the arguments, which the framework hands back to a
        // recreated fragment before onAttach reads them.
        ArticleFragment articleFragment = new ArticleFragment();
        articleFragment.setArticleId(articleId);
        Bundle arguments = new Bundle();
        arguments.putInt(articleFragment.articleIdKey, articleId);
        articleFragment.setArguments(arguments);
        return articleFragment;
    }


    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        setHasOptionsMenu(true);

        return inflateArticle(inflater, container, savedInstanceState);
    }

    @Override
    public void
    onDestroy() {
        super.onDestroy();
        Log.d(tag, "Destroy article fragment.");
    }


    @Override
    public void
    onDetach() {

        super.onDetach();

        try {
            // Otto throws if the object was never registered, for example when the bus was null in
            // onActivityCreated, so the exception is caught and logged.
            BusProvider
                    .getBus().unregister(this);
            Log.d(tag, "Detach article fragment, unregister bus.");
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    @Override
    public void
    setUserVisibleHint(boolean isVisibleToUser) {

        // Re-shows content only for a resumed fragment whose page has already loaded; hiding the
        // content is not done here.
        if (isVisibleToUser && isResumed() && loaded) {
            showContent();
        }
    }

    @Override
    public void
    onResume() {

        super.onResume();
        // onActivityCreated calls showLoading before onResume. A page that finished earlier would
        // stay hidden without this call.
        if (loaded) {
            showContent();
        }
    }

    @Override
    public void
    onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(articleIdKey, articleId);
        // The WebView history goes into the same bundle as the id, and onActivityCreated restores
        // both.
        webView.saveState(outState);
    }

    public void
    showContent() {

        // The flag is set before the view lookups, so a completed load is remembered even when the
        // view is already gone.
        loaded = true;

        try {
            // getView() is null once the view is destroyed. The lookups then throw
            // NullPointerException, which is caught.
            ProgressBar progress = (ProgressBar) getView()
                    .findViewById(R.id.progress_bar);
            progress.setVisibility(View.GONE);

            RelativeLayout articleLayout = (RelativeLayout) getView()
                    .findViewById(R.id.article_layout);
            articleLayout.setVisibility(View.VISIBLE);

        } catch (NullPointerException e) {
            if (null != e.getMessage()) {
                Log.w(tag, e.getMessage());
            }
        }

    }


    protected void
    showLoading() {
        try {
            ProgressBar progress = (ProgressBar) getView()
                    .findViewById(R.id.progress_bar);

            progress.setVisibility(View.VISIBLE);

            RelativeLayout articleLayout = (RelativeLayout) getView()
                    .findViewById(R.id.article_layout);
            articleLayout.setVisibility(View.GONE);

        } catch (NullPointerException e) {
            Log
                    .w(tag, e.getMessage());
        }

    }

    /**
     * An empty marker type. Because it is an inner class, each instance needs an enclosing
     * fragment; here it is made in onReceivedTitle.
     */
    class NetworkUnavailableEvent {

    }


    /**
     * Receives NetworkUnavailableEvent through Otto while registered, and is also called directly
     * from onReceivedTitle. It hides the featured media, stretches the WebView and loads the
     * bundled offline page.
     */
    @Subscribe
    public void
    handleNetworkUnavailable(NetworkUnavailableEvent event) {

        Log.d(tag, "EVENT: handleNetworkUnavailable");
        FrameLayout.LayoutParams frame;

        switch (getLayoutType()) {
            case 2:
                FrameLayout featured = (FrameLayout) getView()
                        .findViewById(R.id.featured_media);

                featured.setVisibility(View.GONE);
                break;
        }

        frame = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frame.setMargins(0, 0, 0, 0);
        // The explicit height, the full display height in pixels from the system resources,
        // replaces the MATCH_PARENT height set just above.
        frame.height = Resources.getSystem().getDisplayMetrics().heightPixels;

        webView.setLayoutParams(frame);
        webView.loadUrl("file:///android_asset/html/network_unavailable.html");
    }

    @Override
    public void
    onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // On recreation the saved id replaces the argument id, and the WebView history is restored
        // over the load onCreateView already started.
        if (null != savedInstanceState) {
            articleId = savedInstanceState.getInt(articleIdKey);
            webView.restoreState(savedInstanceState);
        }

        // Reloaded because the id may have just changed from the saved state.
        article = new ArticleStore(getContext()).getArticleById(articleId);
        CookieManager.getInstance().setAcceptCookie(true);

        // Set the state to loading.
        showLoading();

        // Registration is skipped when the bus is null; onDetach then catches the unregister
        // failure.
        if (BusProvider
                    .getBus() != null) {
            BusProvider
                    .getBus().register(this);
        }
    }

    @Override
    public void
    onAttach(Context context) {

        super.onAttach(context);

        // Requires the arguments written by newInstance; the id there replaces whatever
        // setArticleId stored.
        articleId = getArguments().getInt(articleIdKey);
        article = new ArticleStore(getContext()).getArticleById(articleId);
    }

    public void
    setArticleId(int articleId) {
        // Only sets the field; onAttach then overwrites it from the arguments.
        this.articleId = articleId;
    }
}
