// Stand-in for ExoMedia's EMVideoView (the served ExoMedia has none): plays through the
// platform's VideoView and keeps the preview image's address.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class EMVideoView extends VideoView {

    private Uri previewImage;

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the Uri only, while ExoMedia's view also displays it.
     */
    public void setPreviewImage(Uri previewImage) {
        this.previewImage = previewImage;
    }

    public Uri getPreviewImage() {
        return previewImage;
    }
}
