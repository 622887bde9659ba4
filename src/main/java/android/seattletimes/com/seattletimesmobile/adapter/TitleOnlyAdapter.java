/*
 * Shows each article of a list as a title-only row, one row per article with no ads or images. The
 * headline is set as plain text, with a live label, or with an icon glyph in front for external
 * articles.
 */
package android.seattletimes.com.seattletimesmobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.seattletimes.com.seattletimesmobile.models.Article;
import android.seattletimes.com.seattletimesmobile.util.LiveLabelKt;
import android.seattletimes.com.seattletimesmobile.widgets.CustomTypefaceSpan;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seattletimes.android.SeattleTimesMobileNews.R;

import java.util.ArrayList;

public class TitleOnlyAdapter extends RecyclerView.Adapter<TitleOnlyAdapter.TitleViewHolder> {
  Context context;
  ArrayList<Article> articles;

  /**
   * The context serves both asset loading for fonts and nothing else; the list is kept by
   * reference.
   */
  public TitleOnlyAdapter(Context context, ArrayList<Article> articles) {
    this.context = context;
    this.articles = articles;
  }

  @Override
  public TitleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    // Every row uses the no-image layout, so there is a single view type.
    int layout = R.layout.article_row_no_image;

    View itemView = LayoutInflater.from(viewGroup.getContext())
        .inflate(layout, viewGroup, false);

    return new TitleOnlyAdapter.TitleViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(TitleOnlyAdapter.TitleViewHolder viewHolder, int i) {
    // Row position and article index are the same here, as no ad rows are inserted.
    Article a = articles.get(i);

    // External articles get the icon glyph and a space in front, the glyph in the icon font and
    // the rest in Roboto Regular; the glyph fits in one char, so span 0 to 1 covers it.
    if (a.isExternal()) {
      int loopTenDingbatChar = 0xe60f;
      String otherChars = new StringBuilder().appendCodePoint(loopTenDingbatChar).append(" ").toString();
      String headline = otherChars + a.getHeadline();

      // Loading Fonts
      Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
      Typeface icomoon = Typeface.createFromAsset(context.getAssets(), "fonts/icomoon.ttf");

      Spannable s = new SpannableStringBuilder(headline);
      s.setSpan(new CustomTypefaceSpan("", icomoon), 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      s.setSpan(new CustomTypefaceSpan("", font), 1, headline.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
      viewHolder.titleView.setText(s);
    } else if (a.isLive()) {
      // Live articles get their headline wrapped by buildLiveLabel.
      viewHolder.titleView.setText(LiveLabelKt.buildLiveLabel(a.getHeadline()));
    } else {
      viewHolder.titleView.setText(a.getHeadline());
    }
  }

  @Override
  public int getItemCount() {
    // An empty list gives zero rows.
    return articles.size();
  }

  public static class TitleViewHolder extends RecyclerView.ViewHolder {
    protected TextView titleView;

    public TitleViewHolder(View v) {
      super(v);
      titleView = (TextView) v.findViewById(R.id.title);
    }
  }
}
