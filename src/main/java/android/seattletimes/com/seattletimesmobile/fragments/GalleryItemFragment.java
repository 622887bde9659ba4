/*
 * Shows one gallery MediaItem as either a video player or an image, each with a caption.
 * newInstance stores the item in a field and, as a Serializable, in the arguments. onCreateView
 * reads it back from the arguments and picks the layout. For images, a Picasso load runs whose
 * success and error callbacks both hide the progress bar and clear its content description.
 */
package android.seattletimes.com.seattletimesmobile.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.seattletimes.com.seattletimesmobile.models.MediaItem;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.seattletimes.android.SeattleTimesMobileNews.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class GalleryItemFragment extends Fragment {

    private final String tag = this.getClass().getSimpleName();
    /**
     * Replaced from the arguments each time onCreateView runs.
     */
    MediaItem item;
    /**
     * Per-instance, so the spinner can be shown at most once for this fragment, even when its view
     * is inflated again.
     */
    private boolean loadingStarted = false;

    public static GalleryItemFragment
    newInstance(MediaItem item) {

        GalleryItemFragment galleryItem = new GalleryItemFragment();
        galleryItem.setItem(item);
        // Kept in the arguments too, which the framework hands back to a recreated fragment.
        Bundle arguments = new Bundle();
        arguments.putSerializable("item", item);
        galleryItem.setArguments(arguments);

        return galleryItem;
    }

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {

        View view;
        TextView caption;
        // A fragment the framework recreates gets its item back only from the arguments.
        item = (MediaItem) getArguments().getSerializable("item");


        // The video layout is used only for video items whose source is longer than one
        // character. Everything else gets the image layout.
        if (item != null && item.getType() == MediaItem.VIDEO && item
                .getSource() != null && item.getSource().length() > 1) {
            view = inflater
                    .inflate(R.layout.gallery_video, container, false);

            EMVideoView videoView = (EMVideoView) view
                    .findViewById(R.id.video_player);

            Log.e(tag, "VIDEO URL: " + item.getSource());
            videoView.setVideoURI(Uri.parse(item.getSource()));
            // The thumbnail is shown as a preview before playback starts.
            videoView.setPreviewImage(Uri.parse(item.getThumbnail()));

            caption = (TextView) view
                    .findViewById(R.id.caption);

            // Video captions are set as plain text, while image captions below are parsed as HTML.
            caption.setText(item.getCaption());

        } else {
            view = inflater
                    .inflate(R.layout.gallery_image, container, false);

            final ImageView thumbnail = (ImageView) view
                    .findViewById(R.id.thumbnail);

            final ProgressBar progress = (ProgressBar) view
                    .findViewById(R.id.progress_bar);


            // A fresh inflation has whatever content description the layout defines. The spinner
            // shows only when that is non-null on the first view creation; every other case hides
            // it.
            if (progress.getContentDescription() != null && !loadingStarted) {
                loadingStarted = true;
                progress.setVisibility(View.VISIBLE);
                progress.setContentDescription(getResources().getString(R.string.loading));
            } else {
                progress.setVisibility(View.GONE);
            }

            // Load a Network Image - Picasso puts the bitmap in the cache
            Log
                    .d(tag, "Gallery Image: " + item.getSource());

            if (item.getSource() != null) {
                try {
                    // resize then centerCrop fills exactly 1020x680. For example, a 2000x1000
                    // source scales by max(0.51, 0.68) to 1360x680, and 340 pixels of width are
                    // cropped.
                    Picasso
                            .with(getContext())
                            .load(item.getSource())
                            .resize(1020, 680)
                            .centerCrop()
                            .into(thumbnail, new Callback() {
                                @Override
                                public void
                                onSuccess() {

                                    try {
                                        // The bar is looked up again through getView() because the
                                        // load can finish after the view is gone. The resulting
                                        // exception is caught and logged.
                                        ProgressBar progress = (ProgressBar) getView()
                                                .findViewById(R.id.progress_bar);

                                        progress
                                                .setVisibility(View.GONE);

                                        // Clearing the description on both success and error paths
                                        // keeps the loading text from outliving the load.
                                        progress
                                                .setContentDescription(null);


                                    } catch (Exception e) {
                                        // getMessage() can be null, so a fixed text is logged
                                        // instead.
                                        String message = e.getMessage();

                                        if (message == null) {
                                            message = "Unknown Exception.";
                                        }

                                        Log
                                                .e(tag, message);
                                    }
                                }

                                @Override
                                public void
                                onError() {

                                    try {
                                        ProgressBar progress = (ProgressBar) getView()
                                                .findViewById(R.id.progress_bar);

                                        progress
                                                .setVisibility(View.GONE);
                                        progress.setContentDescription(null);

                                    } catch (Exception e) {
                                        String message = e.getMessage();

                                        if (message == null) {
                                            message = "Unknown Exception.";
                                        }

                                        Log
                                                .e(tag, message);
                                    }
                                }
                            });
                } catch (Exception e) {
                    String message = e.getMessage();

                    if (message == null) {
                        message = "Unknown Exception.";
                    }

                    Log
                            .e(tag, message);
                }
            }

            caption = (TextView) view
                    .findViewById(R.id.caption);

            // isEmpty covers both null and "", and either one hides the caption view entirely.
            if (!TextUtils.isEmpty(item.getCaption())) {
                caption
                        .setText(Html.fromHtml(item.getCaption()));
            } else {
                caption.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public void
    setItem(MediaItem item) {
        // Only sets the field; onCreateView replaces it with the copy from the arguments.
        this.item = item;
    }
}
