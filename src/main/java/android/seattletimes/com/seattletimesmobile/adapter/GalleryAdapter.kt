/*
 * Feeds a view pager one GalleryItemFragment per MediaItem, created on demand by position; the
 * page count is simply the list size, so an empty list shows no pages.
 */
package android.seattletimes.com.seattletimesmobile.adapter

import android.seattletimes.com.seattletimesmobile.fragments.GalleryItemFragment
import android.seattletimes.com.seattletimesmobile.models.MediaItem
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class GalleryAdapter(manager: FragmentManager, private val items: ArrayList<MediaItem>) :
    FragmentStatePagerAdapter(
        manager
    ) {
    /**
     * On an empty list it logs and builds a fragment with a null item instead of indexing;
     * otherwise position must be within items.
     */
    override fun getItem(position: Int): Fragment {
        if (items.isNotEmpty()) {
            return GalleryItemFragment.newInstance(items[position])
        }
        Log.wtf(TAG, "Out of bounds index (empty adapter)")
        return GalleryItemFragment.newInstance(null)
    }

    override fun getCount(): Int {
        return items.size
    }

    companion object {
        private const val TAG = "GalleryAdapter"
    }
}
