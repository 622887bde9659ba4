/*
 * Holds one news article as Gson parses it from JSON, plus derived values for display.
 * getHeadline, getTeaserImage, hasMedia and getCreditText combine several raw fields, with
 * fallbacks for missing values; the other getters return fields as parsed. Fields keep their JSON
 * snake_case names, and @SerializedName covers the keys that differ.
 */
package android.seattletimes.com.seattletimesmobile.models;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.seattletimes.android.SeattleTimesMobileNews.R;

import java.util.ArrayList;

public class Article {

    /**
     * abstract is a Java keyword, so the JSON key is mapped onto summary.
     */
    @SerializedName("abstract")
    String summary;
    String advertiser;
    String alt_headline_label;
    String alt_headline_text;
    String content;
    long created_at;
    String external_url;
    int id;
    String parent_section_slug;
    String permalink;
    String distributor;
    String section;
    String section_slug;
    String slug;
    String teaser_label;
    String title;

    @SerializedName("teaser_image")
    Image teaser;

    /**
     * These lists are initialized so that, when Gson builds the object through the no-argument
     * constructor and a key is absent, the list is empty rather than null; getTeaserImage and
     * hasMedia call size() on images directly.
     */
    ArrayList<String> section_list = new ArrayList<>();
    ArrayList<Image> images = new ArrayList<>();
    ArrayList<Image> inline_images = new ArrayList<>();
    ArrayList<Author> authors = new ArrayList<>();
    Video featured_video;
    boolean metered;
    boolean is_external;
    boolean is_sponsored;
    boolean is_explore;
    boolean is_live;
    boolean open_webview_in_app;

    boolean isRemote = false;
    long modified_at;

    public String getCreditText(Context context) {

        // Sponsored wins when both flags are set; the advertiser name fills the sponsored string's
        // format argument, while the explore string takes none.
        if (hasCredit()) {
            Resources res = context.getResources();
            if (isSponsored()) {
                return res.getString(R.string.sponsored_credit, advertiser);
            } else {
                return res.getString(R.string.explore_credit);
            }
        } else {
            return "";
        }
    }

    public String getHeadline() {
        // TextUtils.isEmpty treats null and "" alike, so either leaves the title in place; e.g.
        // title "Storm", alt text "Storm hits", label "Update" gives "Storm hits - Update".
        String headline = getTitle();
        if (!TextUtils.isEmpty(getAltHeadlineText())) {
            headline = getAltHeadlineText();
        }
        if (!TextUtils.isEmpty(getAltHeadlineLabel())) {
            headline = String.format("%s - %s", headline, getAltHeadlineLabel());
        }
        return headline;
    }

    public Image getTeaserImage() {
        // Falls back to the first entry of images, and returns null when both are missing.
        if (teaser != null) {
            return teaser;
        }
        ArrayList<Image> images = getImages();
        if (images.size() > 0) {
            return images.get(0);
        }
        images = getImages();
        if (images.size() > 0) {
            return images.get(0);
        }
        return teaser;
    }

    public boolean hasMedia() {
        // A featured video counts only when its URL is non-empty.
        return getImages().size() > 0 ||
                (getFeaturedVideo() != null && !TextUtils.isEmpty(getFeaturedVideo().getUrl()));
    }

    public boolean isSponsored() {
        return is_sponsored;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAltHeadlineLabel() {
        return alt_headline_label;
    }

    public String getAltHeadlineText() {
        return alt_headline_text;
    }

    public ArrayList<Author> getAuthors() {
        return authors;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public String getExternalUrl() {
        return external_url;
    }

    public Video getFeaturedVideo() {
        return featured_video;
    }

    public int getId() {
        return id;
    }

    public ArrayList<Image> getImages() {
        return images;
    }

    public long getModifiedAt() {
        return modified_at;
    }

    public String getPermalink() {
        return permalink;
    }

    public String getParentSectionSlug() {
        return parent_section_slug;
    }

    /**
     * Shares the permalink; no separate share URL is parsed.
     */
    public String getShareUrl() {
        return permalink;
    }

    public ArrayList<String> getSectionList() {
        return section_list;
    }

    public String getSectionSlug() {
        return section_slug;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return this.id + " (" + this.title + ")";
    }

    public boolean hasCredit() {
        return isExplore() || isSponsored();
    }

    public boolean isExplore() {
        return is_explore;
    }

    public boolean isExternal() {
        return is_external;
    }

    public boolean isLive() {
        return is_live;
    }

    public boolean opensWebviewInApp() { return this.open_webview_in_app; }
}
