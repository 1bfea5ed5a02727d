package com.obnoria.zyeducation.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * FragmentPagerAdapter keeps every page's fragment once created; only their views come and go.
 */
class FragmentPageAdapter(val fm: FragmentManager, val fragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
