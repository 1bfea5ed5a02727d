/*
 * Pager adapter that serves fragments straight from the given list by position, so page count and
 * order follow that list.
 */
package com.obnoria.zyeducation.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class FragmentNotPageAdapter(val fm: FragmentManager, val fragments: List<Fragment>) :
    FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
