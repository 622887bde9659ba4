/*
 * Fills a RecyclerView from a list of articles and puts an ad row at positions 6, 12, 18 and so
 * on. getItemViewType picks each row's kind from its position and from whether the article has
 * both teaser crops, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it. toArticleIndex maps a row back to a list index by removing the ad rows before it, and
 * getItemCount adds the ads to the article count. Ad rows build and load a new ad view on every
 * bind; article rows get a headline styled by external or live status, an optional thumbnail and
 * an optional sponsor line.
 */
package android.seattletimes.com.seattletimesmobile.adapter;

import android.graphics.Typeface;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.seattletimes.com.seattletimesmobile.models.Image;
import android.seattletimes.com.seattletimesmobile.util.AdHelper;
import android.seattletimes.com.seattletimesmobile.util.LiveLabelKt;
import android.seattletimes.com.seattletimesmobile.widgets.CustomTypefaceSpan;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.seattletimes.android.SeattleTimesMobileNews.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Adapter to inflate the view for an Article featured in the List View
 */
public class ArticleAdapter3 extends RecyclerView.Adapter<ArticleAdapter3.ArticleViewHolder> {

    /**
     * Log tag taken from the runtime class name.
     */
    private final String logTag = getClass().getSimpleName();
    /**
     * The caller's list, kept by reference with no copy; every index into it comes from
     * toArticleIndex.
     */
    private ArrayList<Article> articles;
    /**
     * Supplies the asset manager for fonts and the context for ads, Picasso and the credit text.
     */
    private androidx.fragment.app.FragmentActivity activity;

    public ArticleAdapter3(androidx.fragment.app.FragmentActivity activity, ArrayList<Article> articles) {
        this.activity = activity;
        this.articles = articles;
    }

    /**
     * True when the iPhone 6 portrait crop's URL is anything but the empty string, so a null URL
     * also counts as present; a null teaser image throws NullPointerException, which
     * shouldShowThumbnail catches.
     */
    private boolean hasIphone6PortraitImage(Article article) {
        String url = article.getTeaserImage().toCaptionedImage("iphone_6_portrait_auto").getUrl();
        return !"".equals(url);
    }

    /**
     * The same test for the standard small crop, which ordinary image rows use.
     */
    private boolean hasStandardSmallImage(Article article) {
        return !"".equals(article.getTeaserImage().toCaptionedImage("standard_small").getUrl());
    }

    @Override
    public void onBindViewHolder(final ArticleViewHolder holder, int position) {

        // Ad rows have no article of their own, so they must be handled before toArticleIndex is
        // used.
        if (getItemViewType(position) == TYPE_ADVERT) {
            // findViewById leaves adContainer null when the inflated layout has no ad view, so
            // such a holder is skipped with only a warning.
            if (holder.adContainer == null) {
                Log.w(logTag, "Empty ad container");
                return;
            }

            // Times building and requesting the ad; it stops as soon as loadAd has been called.
            final Trace perfLogAd = FirebasePerformance.getInstance().newTrace("list_view_ad");
            perfLogAd.putAttribute("screen", "trending stories");
            perfLogAd.start();

            AdManagerAdView adView = new AdManagerAdView(activity.getApplicationContext());
            adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(AdHelper.Companion.buildAdUnitId(activity, "trending"));

            // Ads are numbered from zero in list order: position 6 gives 6/6 - 1 = 0, position 12
            // gives 1 and position 18 gives 2.
            AdManagerAdRequest adRequest = AdHelper.Companion.createTargetedAdRequest(position/NTH_AD - 1);
            // A recycled ad row still holds the ad of its last bind.
            ((RelativeLayout) holder.adContainer).removeAllViews();
            ((RelativeLayout) holder.adContainer).addView(adView);
            adView.loadAd(adRequest);
            perfLogAd.stop();

            return;
        }

        // Skips the ads before this row: position 13 gives 13 - 13/6 = 11.
        final int articleIndex = toArticleIndex(position);
        final Article article = this.articles.get(articleIndex);
        Typeface typeface_headline;


        // External is checked first, so an article flagged both external and live gets the icon
        // prefix and not the live label.
        if (article.isExternal()) {
            // Centerpiece rows use the bold headline font
            switch(getItemViewType(position)) {
                case TYPE_WITHIMAGE_CENTERPIECE:
                case TYPE_NOIMAGE_CENTERPIECE:
                    typeface_headline = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
                    break;
                default:
                    typeface_headline = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
                    break;
            }
            // One char plus a space comes before the headline, so index 0 holds the glyph and
            // index 1 onward holds the space and the headline.
            String headline = Character.toString((char)0xe60f) + " " + article.getHeadline();

            Typeface typefaceIcon = Typeface.createFromAsset(activity.getAssets(), "fonts/icomoon.ttf");
            SpannableStringBuilder ssb = new SpannableStringBuilder(headline);
            // Span 0 to 1 draws the glyph in the icon font and span 1 to the end draws the rest in
            // the chosen weight; SPAN_EXCLUSIVE_INCLUSIVE lets text added at a span's end take
            // that span's typeface.
            ssb.setSpan(new CustomTypefaceSpan("", typefaceIcon), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new CustomTypefaceSpan("", typeface_headline), 1, headline.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.titleView.setText(ssb);
        }
        else if (article.isLive()) {
            holder.titleView.setText(LiveLabelKt.buildLiveLabel(article.getHeadline()));
        }
        else {
            holder.titleView.setText(article.getHeadline());
        }

        // Changes the image shown depending on which row of this list it is
        if(shouldShowThumbnail(article)){
           try {
               // Only the image centerpiece at position 0 uses the larger iPhone 6 crop and every
               // other image row uses the standard small one; shouldShowThumbnail has already
               // required both URLs.
               String imageSize = STANDARD_SIZE;
               final int TYPE_ID = getItemViewType(position);
                 if (TYPE_ID == TYPE_WITHIMAGE_CENTERPIECE) {
                     imageSize = IPHONE6_SIZE;
                 }
                 // thumbnailView is null when the layout has no thumbnail id, and the load is
                 // skipped then.
                 if(holder.thumbnailView != null) {
                     Log.w(logTag, "Null thumbnail");
                     String url = article.getTeaserImage().toCaptionedImage(imageSize).getUrl();
                     Picasso.with(activity).load(url).into(holder.thumbnailView);
                 }
                 // Plain image rows get the fixed teaser size from Image; a null thumbnailView
                 // here throws NullPointerException, which the catch below handles.
                 if (TYPE_ID == TYPE_WITHIMAGE) {
                     holder.thumbnailView.getLayoutParams().width = Image.SIZE_TEASER_WIDTH;
                     holder.thumbnailView.getLayoutParams().height = Image.SIZE_TEASER_HEIGHT;
                 }
           }catch (NullPointerException e){
                Log.w(logTag, "Null thumbnail");
           } catch (IllegalArgumentException e){
                Log.w(logTag, e.getMessage());
           }
        }

        // If the article has an assigned advertiser, show a sponsoring message
        if (article.hasCredit() && !article.isLive()) {
            holder.sponsoredView.setText(article.getCreditText(activity.getApplicationContext()));
            holder.sponsoredView.setVisibility(View.VISIBLE);
        } else {
            holder.sponsoredView.setVisibility(View.GONE);
        }
    }


    /**
     * View type codes returned by getItemViewType and switched on by onCreateViewHolder.
     */
    private static final int TYPE_WITHIMAGE_CENTERPIECE = 0;
    private static final int TYPE_NOIMAGE_CENTERPIECE = 1;
    private static final int TYPE_WITHIMAGE = 2;
    private static final int TYPE_NOIMAGE = 3;
    private static final int TYPE_ADVERT = 4;
    /**
     * Every position above 0 that divides evenly by this is an ad row.
     */
    private static final int NTH_AD = 6;
    /**
     * Crop names passed to toCaptionedImage.
     */
    private static final String STANDARD_SIZE = "standard_small";
    private static final String IPHONE6_SIZE = "iphone_6_portrait_auto";

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Codes not listed here fall back to the no-image article layout.
        switch(viewType) {
            case TYPE_NOIMAGE:
            default:
                // attachToRoot is false because RecyclerView adds the row to the parent itself.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_row_no_image,
                        parent, false);
                break;
            case TYPE_WITHIMAGE_CENTERPIECE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_stories_row_with_image_centerpiece,
                        parent, false);
                break;
            case TYPE_NOIMAGE_CENTERPIECE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.top_stories_row_no_image_centerpiece,
                        parent, false);
                break;
            case TYPE_ADVERT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_inline_listview,
                        parent, false);
                break;
            case TYPE_WITHIMAGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.article_row_with_image,
                        parent, false);
        }


        return new ArticleViewHolder(view);

    }

    /**
     * Looks each view up once per inflated row; an id missing from the layout leaves its field
     * null, which onBindViewHolder checks for the ad container and the thumbnail.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView sponsoredView;
        protected ImageView thumbnailView;
        protected View adContainer;

        public ArticleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            sponsoredView = (TextView) itemView.findViewById(R.id.sponsored);
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
            adContainer = itemView.findViewById(R.id.ad_view);
        }


    }

    @Override
    public int getItemCount() {
        int articleCount = this.articles.size();
        int adCount = 0;
        // Ads are added only past NTH_AD articles, then one after every NTH_AD - 1 more that
        // follow: 6 articles give 6 rows, 7 give 8, 13 give 15, 17 give 20.
        if (articleCount > 0 && articleCount > NTH_AD) {
            // Integer division: 12 articles give (12 - 2)/5 = 2 ads, at positions 6 and 12 of 14
            // rows.
            adCount = (articleCount - 2)/(NTH_AD - 1);
        }
        return articleCount + adCount;
    }

    @Override
    public int getItemViewType(int position) {

        // Checked before the list is read, because an ad position maps to no article.
        if (position > 0 && position%NTH_AD == 0) {
            Log.d(logTag, "Show ad=" + position);
            return TYPE_ADVERT;
        }

        final boolean hasThumbnail = shouldShowThumbnail(this.articles.get(toArticleIndex(position)));

        // Position 0 always gets one of the centerpiece layouts.
        if (position == 0) {
            if(hasThumbnail)
                return TYPE_WITHIMAGE_CENTERPIECE;
            else
                return TYPE_NOIMAGE_CENTERPIECE;
        } else {
            if(hasThumbnail)
                return TYPE_WITHIMAGE;
            else
                return TYPE_NOIMAGE;
        }
    }

    /**
     * A thumbnail is shown only when both crops have URLs; any NullPointerException along the
     * chain, such as from a missing teaser image, means no thumbnail.
     */
    private boolean shouldShowThumbnail(Article article) {
        try {
            if ("".equals(article) || article.getTeaserImage().equals("false") || !hasStandardSmallImage(article)) {
                return false;
            }
            return hasIphone6PortraitImage(article);
        } catch (NullPointerException e) {
            return false;
        }
    }

    /**
     * Subtracts the ad rows at or before the position: 5 gives 5, 7 gives 6 and 13 gives 11.
     */
    private int toArticleIndex(int position) {
        return position - (position/NTH_AD);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so it stays with the row and not with the article.
        return position;
    }
}
