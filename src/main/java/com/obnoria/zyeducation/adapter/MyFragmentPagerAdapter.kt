/*
 * Pager adapter that uses fragments' views directly as pages instead of letting a fragment pager
 * adapter manage them.
 */
package com.obnoria.zyeducation.adapter

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

class MyFragmentPagerAdapter(val fm: FragmentManager, val fragments: List<Fragment>) :
    PagerAdapter() {
    /**
     * Adds the fragment without a container and runs the transaction at once so that its view
     * exists. The view is attached only if it has no parent yet, and is returned as the page key
     * that isViewFromObject compares.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // 显示
        val itemFragment = fragments.get(position)
        if (!itemFragment.isAdded()) {
            fm.beginTransaction().also { it.add(itemFragment, itemFragment.javaClass.name) }
                .commitAllowingStateLoss()
            fm.executePendingTransactions()
        }
        if (itemFragment.getView()?.getParent() == null) {
            container.addView(itemFragment.getView())
        }
        return itemFragment.getView()!!
    }


    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    /**
     * Only the view is detached and the fragment stays added, so a later instantiateItem skips the
     * add and reattaches that view.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(fragments.get(position).getView())
    }

    override fun getCount(): Int {
        return fragments.size
    }

}
