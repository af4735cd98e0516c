/*
 * Supplies one VideoFragment per title, built with its tab position, and labels each tab with that
 * title.
 */
package com.quanebex.entrancelib.mvp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import com.quanebex.entrancelib.mvp.fragment.VideoFragment

/**
 * 监控: tab 0 my cameras, tab 1 all cameras.
 */
class VideoViewPagerAdapter(activity: FragmentActivity) :
    FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var titles: List<String> = emptyList()

    /**
     * getCount reads this list, so it must be set before the pager uses the adapter.
     */
    fun setData(list: ArrayList<String>) {
        titles = list
    }

    override fun getCount(): Int = titles.size

    /**
     * The fragment gets its position so it knows which tab it fills.
     */
    override fun getItem(position: Int): Fragment = VideoFragment(position)

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
