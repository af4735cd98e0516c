/*
 * Supplies one OpenDoorFragment per title, built with its tab position, and labels each tab with
 * the title at that position.
 */
package com.quanebex.entrancelib.mvp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import com.quanebex.entrancelib.mvp.fragment.OpenDoorFragment

/**
 * Door tabs: position 0 lists the collected doors (mine), position 1 all doors.
 */
class DoorViewPagerAdapter(activity: FragmentActivity) :
    FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var titles: List<String> = ArrayList()

    /**
     * The tab count follows this list, so it must be set before the pager uses the adapter.
     */
    fun setData(titles: ArrayList<String>) {
        this.titles = titles
    }

    /**
     * The position is passed into the fragment so it knows which tab it fills.
     */
    override fun getItem(position: Int): Fragment = OpenDoorFragment(position)

    override fun getCount(): Int = titles.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
