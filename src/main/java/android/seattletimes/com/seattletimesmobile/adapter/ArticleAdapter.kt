/*
 * Feeds a view pager one ArticleFragment per integer in items, built on demand by position, with
 * FragmentStatePagerAdapter keeping only nearby pages' fragments alive.
 */
package android.seattletimes.com.seattletimesmobile.adapter

import android.seattletimes.com.seattletimesmobile.fragments.ArticleFragment
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ArticleAdapter(manager: FragmentManager, private val items: ArrayList<Int>) :
    FragmentStatePagerAdapter(manager) {

    companion object {
        private const val TAG = "ArticleAdapter"
    }

    /**
     * On an empty list it logs and returns a fragment for 0 instead of indexing; otherwise
     * position must lie within items.
     */
    override fun getItem(position: Int): Fragment {
        if (items.size > 0) {
            return ArticleFragment.newInstance(items[position])
        }
        Log.wtf(TAG, "Out of bounds index (empty adapter)")
        return ArticleFragment.newInstance(0)
    }

    override fun getCount(): Int {
        return if (items.size == 0) {
            0
        } else {
            items.size
        }
    }
}
