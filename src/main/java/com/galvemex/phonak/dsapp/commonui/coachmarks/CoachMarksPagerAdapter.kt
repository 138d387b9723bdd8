/*
 * Feeds coach-mark pages to a ViewPager, one detail fragment per CoachMarkData, and tracks which
 * pages are live. instantiateItem records each CoachMarksDetail by position and destroyItem
 * removes it, so onItemShown reaches only pages the pager currently holds.
 */
package com.galvemex.phonak.dsapp.commonui.coachmarks

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class CoachMarksPagerAdapter(fm: FragmentManager, val args: List<CoachMarkData>) : FragmentPagerAdapter(fm) {

    /**
     * Maps position to live page; onItemShown skips a position absent from it.
     */
    private val itemsCache: SparseArray<CoachMarksDetail> = SparseArray()

    override fun getItem(position: Int): Fragment {
        // The base class calls this only when no fragment exists yet for the position and reuses a
        // restored one, so the cache is filled in instantiateItem instead.
        return CoachMarksDetailFragment.create(args[position])
    }

    override fun getCount(): Int {
        return args.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val obj = super.instantiateItem(container, position)
        (obj as? CoachMarksDetail)?.let { itemsCache.put(position, it) }
        return obj
    }

    fun onItemShown(position: Int) {
        itemsCache[position]?.onShow()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
        itemsCache.remove(position)
    }
}
