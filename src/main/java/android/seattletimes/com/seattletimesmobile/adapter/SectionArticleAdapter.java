/*
 * Fills a RecyclerView with one section's articles and inserts a medium-rectangle ad row at each
 * positive multiple of six. getItemCount enlarges the count by the number of ad rows,
 * getItemViewType picks ad, article with thumbnail or article without, onCreateViewHolder inflates
 * the matching layout and onBindViewHolder fills it. adjustedPosition maps a row back to its
 * article by removing the ads above it. The section name and id are kept only to build the ad unit
 * for this section's ads.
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

import androidx.fragment.app.FragmentActivity;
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
 * View types: 0 = article with thumbnail, 1 = article without thumbnail, 2 = inline ad.
 */
public class SectionArticleAdapter extends RecyclerView.Adapter<SectionArticleAdapter.SectionViewHolder> {

  private final String tag = this.getClass().getSimpleName();
  private FragmentActivity activity;
  private ArrayList<Article> articles;
  private String sectionName;
  private String sectionId;

  /**
   * The article list is stored by reference, and the section strings are used each time an ad row
   * binds.
   */
  public SectionArticleAdapter(FragmentActivity activity, ArrayList<Article> articles, String sectionName, String sectionId) {
    this.activity = activity;
    this.articles = articles;
    this.sectionName = sectionName;
    this.sectionId = sectionId;
  }

  /**
   * Non-empty "standard_small" URL on the teaser image; a null in the chain throws, which
   * shouldShowThumbnail catches.
   */
  private boolean hasStandardImage(Article article) {
    return !"".equals(article.getTeaserImage().toCaptionedImage("standard_small").getUrl());
  }

  @Override
  public void onBindViewHolder(SectionViewHolder viewHolder, int i) {
    int viewType = getItemViewType(i);

    if (viewType == 2) {
      // Layouts without an ad_view view give a null container, and such a holder is left as
      // inflated.
      if (viewHolder.adContainer == null) {
        Log.w(tag, "Empty ad container");
        return;
      }

      Trace myTrace = FirebasePerformance.getInstance().newTrace("list_view_ad");
      myTrace.putAttribute("screen", "section stories");
      myTrace.start();

      AdManagerAdView mAdView = new AdManagerAdView(activity.getApplicationContext());
      mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);

      // Unlike the other lists, the ad unit depends on the section name and id given to the
      // constructor.
      String adUnitId = AdHelper.Companion.buildAdUnitIdForSection(activity, sectionName, sectionId);
      mAdView.setAdUnitId(adUnitId);

      // Row 6 passes 0, row 12 passes 1: the ad's zero-based order in the list.
      int occurance = i / 6;
      AdManagerAdRequest adRequest = AdHelper.Companion.createTargetedAdRequest(occurance - 1);
      // A recycled ad row still holds the ad of its last bind.
      ((RelativeLayout) viewHolder.adContainer).removeAllViews();
      ((RelativeLayout) viewHolder.adContainer).addView(mAdView);
      mAdView.loadAd(adRequest);

      myTrace.stop();

    } else {

      // Row 8 reads article 7, since one ad row sits above it.
      int n = adjustedPosition(i);
      Article a = articles.get(n);
      if (a.isExternal()) {
        int loopTenDingbatChar = 0xe60f;
        // A one-char glyph plus a space, so the span bounds 0 to 1 select just the glyph.
        String otherChars = new StringBuilder().appendCodePoint(loopTenDingbatChar).append(" ").toString();
        String headline = otherChars + a.getHeadline();
        // Loading Fonts
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface icomoon = Typeface.createFromAsset(activity.getAssets(), "fonts/icomoon.ttf");

        Spannable s = new SpannableStringBuilder(headline);
        s.setSpan(new CustomTypefaceSpan("", icomoon), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        s.setSpan(new CustomTypefaceSpan("", font), 1, headline.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        viewHolder.titleView.setText(s);
      } else if (a.isLive()) {
        viewHolder.titleView.setText(LiveLabelKt.buildLiveLabel(a.getHeadline()));
      } else {
        viewHolder.titleView.setText(a.getHeadline());
      }
      // Uses the rule that chose the layout, so only with-image rows try to load a picture.
      if (shouldShowThumbnail(a)) {

        try {

          String imgSize = "iphone_6_portrait_auto";

          if (viewHolder.thumbnail != null) {
            // Loads the "iphone_6_portrait_auto" rendition although only "standard_small" was
            // tested.
            String imgPath = a.getTeaserImage().toCaptionedImage(imgSize).getUrl();
            Picasso.with(activity).load(imgPath).error(R.drawable.ic_launcher).into(viewHolder.thumbnail);
          }

          if (viewType == 0) {
            viewHolder.thumbnail.getLayoutParams().width = Image.SIZE_TEASER_WIDTH;
            viewHolder.thumbnail.getLayoutParams().height = Image.SIZE_TEASER_HEIGHT;
          }
        } catch (NullPointerException npe) {
          // A null layout param or image step ends the image part only; the credit label is still
          // set.
          Log.w(tag, "Null thumbnail");
        } catch (IllegalArgumentException iae) {
          Log.w(tag, iae.getMessage());
        }
      }

      if (a.hasCredit()) {
        viewHolder.sponsoredLabel.setText(a.getCreditText(activity.getApplicationContext()));
        viewHolder.sponsoredLabel.setVisibility(View.VISIBLE);
      } else {
        // Needed on every bind since a reused holder may keep the label visible from an earlier
        // article.
        viewHolder.sponsoredLabel.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public SectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    int layout;
    switch (i) {
      case 0:
        layout = R.layout.article_row_with_image;
        break;
      case 2:
        layout = R.layout.ad_inline_listview;
        break;
      case 1:
      default:
        layout = R.layout.article_row_no_image;
        break;
    }

    View itemView = LayoutInflater.from(viewGroup.getContext())
        .inflate(layout, viewGroup, false);

    return new SectionViewHolder(itemView);
  }

  @Override
  public int getItemCount() {
    int n = articles.size();

    // No articles, no inline ads
    if (n > 0 && n > 6) {
      // Lists of up to six articles get no ads; for n = 12 this gives 12 + 10 / 5 = 14 rows, ads
      // at 6 and 12, the last article at row 13.
      return n + (n - 2) / 5;
    } else {
      return n;
    }
  }

  /**
   * Positive multiples of six are ads; row 0 is always an article.
   */
  @Override
  public int getItemViewType(int position) {
    // Ads
    if (position > 0 && position % 6 == 0) {
      Log.d(tag, "Show ad=" + position);
      return 2;
    }

    Article a = articles.get(adjustedPosition(position));
    if (shouldShowThumbnail(a)) {
      return 0;
    } else {
      return 1;
    }
  }

  /**
   * Any NullPointerException in the teaser lookup counts as no thumbnail.
   */
  private boolean shouldShowThumbnail(Article a) {
    try {
      return (!"".equals(a)) && (!a.getTeaserImage().equals("false")) && hasStandardImage(a);
    } catch (NullPointerException npe) {
      return false;
    }
  }

  /**
   * Row minus ads at or before it: 19 - 19 / 6 = 16.
   */
  private int adjustedPosition(int position) {
    return position - position / 6;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Fields are null where the inflated layout lacks that id.
   */
  public static class SectionViewHolder extends RecyclerView.ViewHolder {
    protected ImageView thumbnail;
    protected TextView sponsoredLabel;
    protected TextView titleView;
    protected View adContainer;

    public SectionViewHolder(View v) {
      super(v);
      thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
      sponsoredLabel = (TextView) v.findViewById(R.id.sponsored);
      titleView = (TextView) v.findViewById(R.id.title);
      adContainer = v.findViewById(R.id.ad_view);
    }
  }
}
