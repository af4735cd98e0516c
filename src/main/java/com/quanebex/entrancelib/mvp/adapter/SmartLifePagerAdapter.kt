package com.quanebex.entrancelib.mvp.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import com.quanebex.entrancelib.mvp.fragment.LightFragment

/**
 * 智慧生活: every tab lists the light devices; tab 0 the collected ones, the others all of them.
 */
class SmartLifePagerAdapter(activity: FragmentActivity) :
    FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var titles: List<String> = emptyList()

    fun setData(list: MutableList<String>) {
        titles = list
    }

    override fun getCount(): Int = titles.size

    override fun getItem(position: Int): Fragment = LightFragment.newInstance(position)

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
