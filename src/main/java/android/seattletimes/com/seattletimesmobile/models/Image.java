/*
 * Holds one image's id, caption and a map from size key to value; the SIZE_ constants are keys for
 * getSize, and toCaptionedImage pairs one size's value with the id and caption.
 */
package android.seattletimes.com.seattletimesmobile.models;

import java.util.HashMap;
import java.util.Map;

public class Image {

    /**
     * SIZE_HERO and SIZE_FEATURED hold the same key, so both give the same value.
     */
    public static final String SIZE_HERO = "iphone_6_portrait_auto";
    public static final String SIZE_FEATURED = "iphone_6_portrait_auto";

    public static final String SIZE_TEASER = "standard_small";
    public static final int SIZE_TEASER_WIDTH = 300;
    public static final int SIZE_TEASER_HEIGHT = 192;

    public static final String SIZE_THUMBNAIL = "square_x_small";
    public static final int SIZE_THUMBNAIL_WIDTH = 120;
    public static final int SIZE_THUMBNAIL_HEIGHT = 120;

    public static final String SIZE_GALLERY = "auto_medium";

    String id, caption;
    Map<String,String> sizes = new HashMap<>();

    public String getSize(String key) {
        // An absent key gives an empty string rather than null.
        if (sizes.containsKey(key)) {
            return sizes.get(key);
        }
        return "";
    }

    public CaptionedImage toCaptionedImage(String size) {
        CaptionedImage captionedImage = new CaptionedImage(id, getSize(size), caption);
        return captionedImage;
    }

}
