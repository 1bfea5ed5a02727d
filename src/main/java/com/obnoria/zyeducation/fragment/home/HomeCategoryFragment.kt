/*
 * Shows one page of course categories as a five-column grid and opens a category's list screen
 * when a cell is tapped. The page index arrives as a fragment argument read in onCreate. initData
 * then takes the full category list from the HomeFragment found under tag "tag1" and passes it to
 * updateData, which copies that page's slice into the list the adapter already holds. updateData
 * is public, so a parent can push a fresh list later.
 */
package com.obnoria.zyeducation.fragment.home

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.CategoryDataListActivity
import com.obnoria.zyeducation.adapter.home.HomeCategoryAdapter
import com.obnoria.zyeducation.bean.CourseCategoryBean
import com.obnoria.zyeducation.bean.ListPageUtil
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.fragment.BaseFragment
import com.obnoria.zyeducation.fragment.HomeFragment
import kotlinx.android.synthetic.main.fragment_home_category.*

class HomeCategoryFragment : BaseFragment() {

    private var page: Int = 0
    private val ARG_PARAM1 = "param1"

    private var categoryList = ArrayList<CourseCategoryBean>()

    private var homeCategoryAdapter: HomeCategoryAdapter? = null

    override fun layoutId(): Int = R.layout.fragment_home_category

    override fun initView() {
        rvHomeCategory.layoutManager = GridLayoutManager(activity, 5)
        // The adapter keeps this same list object, so updateData must refill it in place rather
        // than assign a new one.
        homeCategoryAdapter = HomeCategoryAdapter(activity!!, categoryList)
        rvHomeCategory.adapter = homeCategoryAdapter
        homeCategoryAdapter?.setOnItemClickListener(object : OnItemClickListener<Int> {
            override fun onClick(data: Int) {
                val bundle = Bundle()
                // data is the tapped cell's index into categoryList, and the category object goes
                // to CategoryDataListActivity as a Serializable extra under "cate".
                bundle.putSerializable("cate", categoryList[data])
                startActivity(Intent(activity,CategoryDataListActivity::class.java).putExtras(bundle))
            }

        })
    }

    override fun initData() {
        // This is null when no fragment has that tag or fragmentManager is null, and the grid then
        // stays empty until updateData is called.
        val fragment: HomeFragment? = fragmentManager?.findFragmentByTag("tag1") as HomeFragment?
        fragment?.let {
            updateData(it.categoryList)
        }
    }

    fun updateData(list: List<CourseCategoryBean>?) {
        if (list == null) return
        // Each page of this fragment shows 10 categories; page is the zero-based page index
        val pageUtil = ListPageUtil(list, page + 1, 10)
        categoryList.clear()
        pageUtil.pagedList?.let { categoryList.addAll(it) }
        homeCategoryAdapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Without arguments page stays 0, the first page.
            page = it.getInt(ARG_PARAM1)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(page: Int) =
            HomeCategoryFragment().apply {
                // Inside apply, ARG_PARAM1 resolves to the new fragment's own key, which is the
                // same one onCreate reads.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, page)
                }
            }
    }
}
