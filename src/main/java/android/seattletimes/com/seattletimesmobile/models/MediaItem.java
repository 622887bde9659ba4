/*
 * Carries one media entry, an image or a video as marked by IMAGE or VIDEO, with its caption,
 * thumbnail and source; being Serializable lets it pass through Java serialization.
 */
package android.seattletimes.com.seattletimesmobile.models;

public class MediaItem implements java.io.Serializable {

    public static final int IMAGE = 0;
    public static final int VIDEO = 1;

    int type;
    String caption, source, thumbnail;

    public MediaItem(int type, String thumb, String url, String caption) {
        this.type = type;
        this.thumbnail = thumb;
        this.source = url;
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public String getSource() {
        // A null source reads as an empty string.
        return source != null ? source : "";
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getType() {
        return type;
    }
}
