/*
 * Shows short confirmation snackbars when an article is removed from or saved to the reading list,
 * both on an off-black background.
 */
package android.seattletimes.com.seattletimesmobile.util

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.seattletimes.android.SeattleTimesMobileNews.R

class SnackbarHelper {
    companion object {
        fun showArticleRemovedSnackbar(view: View) {
            // Snackbar.make walks up from the given view to find a suitable parent, so any view
            // inside the screen can be passed.
            val removed = Snackbar
                .make(
                    view,
                    R.string.reading_list_article_removed,
                    Snackbar.LENGTH_SHORT
                )
            removed.setBackgroundColor(view.resources.getColor(R.color.off_black)).show()

        }

        fun showArticleSavedSnackbar(view: View) {
            val saved = Snackbar
                .make(
                    view,
                    R.string.reading_list_article_saved,
                    Snackbar.LENGTH_SHORT
                )
            saved.setBackgroundColor(view.resources.getColor(R.color.off_black)).show()
        }
    }
}
