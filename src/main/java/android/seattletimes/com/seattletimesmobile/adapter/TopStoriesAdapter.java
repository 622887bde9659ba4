/*
 * Fills the top stories list: the first row is a larger centerpiece and a medium-rectangle ad row
 * follows at each positive multiple of six. getItemViewType picks one of five types from the
 * position and from whether the teaser image has both renditions, onCreateViewHolder inflates the
 * layout for that type, and onBindViewHolder fills it, choosing font and image rendition by type.
 * getItemCount and adjustedPosition share the every-sixth-row ad rule so each article row maps to
 * one list entry.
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
 * View types: 0 = centerpiece with image, 1 = centerpiece without image,
 * 2 = article with image, 3 = article without image, 4 = inline ad.
 */
public class TopStoriesAdapter extends RecyclerView.Adapter<TopStoriesAdapter.TopStoriesViewHolder> {

  private final String tag = this.getClass().getSimpleName();
  private FragmentActivity activity;
  private ArrayList<Article> articles;

  public TopStoriesAdapter(FragmentActivity activity, ArrayList<Article> articles) {
    this.activity = activity;
    this.articles = articles;
  }

  /**
   * Non-empty URL for the "iphone_6_portrait_auto" rendition, the one loaded into the centerpiece.
   */
  private boolean hasPortraitImage(Article article) {
    return !"".equals(article.getTeaserImage().toCaptionedImage("iphone_6_portrait_auto").getUrl());
  }

  private boolean hasStandardImage(Article article) {
    return !"".equals(article.getTeaserImage().toCaptionedImage("standard_small").getUrl());
  }

  @Override
  public void onBindViewHolder(TopStoriesViewHolder viewHolder, int i) {
    int viewType = getItemViewType(i);

    // Type 4 is the ad type in this adapter, not 2 as in the other lists.
    if (viewType == 4) {

      if (viewHolder.adContainer == null) {
        Log.w(tag, "Empty ad container");
        return;
      }

      // The trace times only the view setup and the request call, not the asynchronous ad fetch.
      Trace myTrace = FirebasePerformance.getInstance().newTrace("list_view_ad");
      myTrace.putAttribute("screen", "top stories");
      myTrace.start();

      AdManagerAdView mAdView = new AdManagerAdView(activity.getApplicationContext());
      mAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);

      String adUnitId = AdHelper.Companion.buildAdUnitId(activity, "top-stories");
      mAdView.setAdUnitId(adUnitId);

      // Row 6 passes 0 and row 18 passes 2, counting ads from zero.
      int occurance = i / 6;
      AdManagerAdRequest adRequest = AdHelper.Companion.createTargetedAdRequest(occurance - 1);
      // A recycled ad row still holds the ad of its last bind.
      ((RelativeLayout) viewHolder.adContainer).removeAllViews();
      ((RelativeLayout) viewHolder.adContainer).addView(mAdView);
      mAdView.loadAd(adRequest);

      myTrace.stop();

    } else {

      // Row 13 gives 13 - 2 = 11, the twelfth article.
      int n = adjustedPosition(i);
      Article a = articles.get(n);

      if (a.isExternal()) {
        Typeface font;
        // Loading Fonts
        if (viewType == 0 || viewType == 1) {
          font = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        } else {
          font = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        }
        int loopTenDingbatChar = 0xe60f;
        String otherChars = new StringBuilder().appendCodePoint(loopTenDingbatChar).append(" ").toString();
        String headline = otherChars + a.getHeadline();
        Typeface icomoon = Typeface.createFromAsset(activity.getAssets(), "fonts/icomoon.ttf");
        Spannable s = new SpannableStringBuilder(headline);
        // The glyph is one char, so span 0 to 1 gives it the icon font and the rest gets the font
        // chosen above.
        s.setSpan(new CustomTypefaceSpan("", icomoon), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        s.setSpan(new CustomTypefaceSpan("", font), 1, headline.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        viewHolder.titleView.setText(s);
      } else if (a.isLive()) {
        viewHolder.titleView.setText(LiveLabelKt.buildLiveLabel(a.getHeadline()));
      } else {
        viewHolder.titleView.setText(a.getHeadline());
      }
      // Requires both renditions, so either image size used below has a URL to check.
      if (hasAnyImage(a)) {
        try {
          String imgSize = "standard_small";

          // Only the image centerpiece uses the portrait rendition; other rows load
          // "standard_small".
          if (viewType == 0) {
            imgSize = "iphone_6_portrait_auto";
          }

          if (viewHolder.thumbnail != null) {
            Log.w(tag, "Null thumbnail");
            String imgPath = a.getTeaserImage().toCaptionedImage(imgSize).getUrl();
            // No error drawable is set, so a failed load leaves whatever Picasso shows by default.
            Picasso.with(activity).load(imgPath).into(viewHolder.thumbnail);
          }

          // Only ordinary rows with images are forced to the teaser size; the centerpiece keeps
          // its layout size.
          if (viewType == 2) {
            viewHolder.thumbnail.getLayoutParams().width = Image.SIZE_TEASER_WIDTH;
            viewHolder.thumbnail.getLayoutParams().height = Image.SIZE_TEASER_HEIGHT;
          }
        } catch (NullPointerException npe) {
          Log.w(tag, "Null thumbnail");
        } catch (IllegalArgumentException iae) {
          Log.w(tag, iae.getMessage());
        }
      }

      if (a.hasCredit()) {
        viewHolder.sponsoredLabel.setText(a.getCreditText(activity.getApplicationContext()));
        viewHolder.sponsoredLabel.setVisibility(View.VISIBLE);
      } else {
        // Set on every bind so a reused holder cannot keep an earlier article's label.
        viewHolder.sponsoredLabel.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public TopStoriesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    // Types 0 and 1 use centerpiece layouts; 3 and unknown types fall to the no-image row.
    int layout;
    switch (i) {
      case 0:
        layout = R.layout.top_stories_row_with_image_centerpiece;
        break;
      case 1:
        layout = R.layout.top_stories_row_no_image_centerpiece;
        break;
      case 4:
        layout = R.layout.ad_inline_listview;
        break;
      case 2:
        layout = R.layout.article_row_with_image;
        break;
      case 3:
      default:
        layout = R.layout.article_row_no_image;
        break;
    }

    View itemView = LayoutInflater.from(viewGroup.getContext())
        .inflate(layout, viewGroup, false);

    return new TopStoriesViewHolder(itemView);
  }

  @Override
  public int getItemCount() {
    int n = articles.size();

    // No articles, no inline ads
    if (n > 0 && n > 6) {
      // Seven articles give 8 rows, twelve give 14, matching ads at rows 6 and 12.
      return n + (n - 2) / 5;
    } else {
      return n;
    }
  }

  /**
   * Ad rows come first in the test; row 0 can never be one, so it is always the centerpiece.
   */
  @Override
  public int getItemViewType(int position) {
    // Ads
    if (position > 0 && position % 6 == 0) {
      Log.d(tag, "Show ad=" + position);
      return 4;
    }

    Article a = articles.get(adjustedPosition(position));
    boolean itemHasImage = hasAnyImage(a);

    // Centerpiece
    if (position == 0) {
      // The centerpiece uses its own image and no-image types, 0 and 1.
      if (itemHasImage) {
        return 0;
      } else {
        return 1;
      }
    }

    if (itemHasImage) {
      return 2;
    } else {
      return 3;
    }
  }

  /**
   * Both renditions must have non-empty URLs; a null anywhere in the lookup is caught and read as
   * no image.
   */
  private boolean hasAnyImage(Article a) {
    try {
      return (!"".equals(a)) && (!a.getTeaserImage().equals("false")) && hasStandardImage(a) && hasPortraitImage(a);
    } catch (NullPointerException npe) {
      return false;
    }
  }

  /**
   * Removes ad rows at or before the position: 7 - 1 = 6.
   */
  private int adjustedPosition(int position) {
    return position - position / 6;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * A field stays null when its id is missing from the inflated layout, which the ad branch checks
   * and the image branch catches.
   */
  public static class TopStoriesViewHolder extends RecyclerView.ViewHolder {
    protected TextView titleView;
    protected TextView sponsoredLabel;
    protected ImageView thumbnail;
    protected View adContainer;

    public TopStoriesViewHolder(View v) {
      super(v);
      titleView = (TextView) v.findViewById(R.id.title);
      sponsoredLabel = (TextView) v.findViewById(R.id.sponsored);
      thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
      adContainer = v.findViewById(R.id.ad_view);
    }
  }
}
