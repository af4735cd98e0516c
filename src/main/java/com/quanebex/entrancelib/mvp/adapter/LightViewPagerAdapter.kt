/*
 * Builds the light tabs. Position 1 gets a LightArrayFragment and every other position gets a
 * LightFragment made from its position. Tab titles come from data.
 */
package com.quanebex.entrancelib.mvp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import com.quanebex.entrancelib.mvp.fragment.LightArrayFragment
import com.quanebex.entrancelib.mvp.fragment.LightFragment

/**
 * 照明: tab 0 my lights, tab 1 the groups, tab 2 all lights.
 */
class LightViewPagerAdapter(activity: FragmentActivity) :
    FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Tab titles. The tab count is their number, and null gives no tabs.
     */
    var data: List<String>? = null

    override fun getCount(): Int = data?.size ?: 0

    /**
     * Example: with three titles, positions 0 and 2 give LightFragment.newInstance(0) and
     * newInstance(2), and position 1 gives LightArrayFragment.
     */
    override fun getItem(position: Int): Fragment =
        if (position == 1) LightArrayFragment() else LightFragment.newInstance(position)

    /**
     * Null when data is null.
     */
    override fun getPageTitle(position: Int): CharSequence? = data?.get(position)
}
