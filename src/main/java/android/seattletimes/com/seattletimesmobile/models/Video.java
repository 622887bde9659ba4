/*
 * Gson-filled video attached to an article; the JSON keys thumbnail and video_url land in
 * thumbnail_url and url.
 */
package android.seattletimes.com.seattletimesmobile.models;

import com.google.gson.annotations.SerializedName;

public class Video {

    String description, id;
    @SerializedName("thumbnail")
    String thumbnail_url;
    @SerializedName("video_url")
    String url;

    public String getDescription() {
        return description;
    }

    public String getThumbnailUrl() {
        return thumbnail_url;
    }

    /**
     * Article.hasMedia counts the video only when this is non-empty.
     */
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return id + " url=(" + url + ")";
    }
}
