/*
 * Holds an id, an address and a caption set by the constructor; the getters return them as given,
 * null included, and nothing here checks or changes them.
 */
package android.seattletimes.com.seattletimesmobile.models;

/**
 * One size of an Image with its caption, as Image.toCaptionedImage builds it. getUrl and getSource
 * both give that size's address.
 */
public class CaptionedImage {

    /**
     * Package-private and not final, so code in the same package can read or reassign them
     * directly.
     */
    String id, source, caption;

    public CaptionedImage(String id, String source, String caption) {
        this.id = id;
        this.source = source;
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public String getSource() {
        return source;
    }

    public String getUrl() {
        return source;
    }
}
