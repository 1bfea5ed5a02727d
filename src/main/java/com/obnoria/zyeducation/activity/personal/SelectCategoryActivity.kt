/*
 * Lists the course categories fetched from the server and lets the user tick any number of them,
 * recording each tick in AddAuthorActivity.cateMap keyed by the row's position in cateList.
 * initView attaches an adapter over cateList whose bind callback restores each box from that map
 * and toggles it on row taps. initData then starts the request, whose success appends the
 * categories and refreshes the adapter. The map is reached through the class name, so selections
 * made here stay in it after this screen closes.
 */
package com.obnoria.zyeducation.activity.personal

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.teacher.AddAuthorActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.CourseCategoryBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_select_category.*

/**
 * 选择授课科目
 */
class SelectCategoryActivity : BaseActivity(), View.OnClickListener {
    // Empty until the category request succeeds; the adapter is built over this list, and
    // onItemViewBinding indexes it by position.
    val cateList = arrayListOf<CourseCategoryBean>()
    private var categoryAdapter: BaseRecyclerAdapter<CourseCategoryBean>? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_select_category
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        rvCategory.layoutManager = LinearLayoutManager(this)
        categoryAdapter = BaseRecyclerAdapter(cateList, R.layout.view_select_category_list,
                object : BaseRecyclerAdapter.OnBindViewListener<CourseCategoryBean> {
                    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        val box = viewHolder.itemView.findViewById<CheckBox>(R.id.cbCategory)
                        val rela = viewHolder.itemView.findViewById<View>(R.id.relaCategory)
                        val tvCategoryName = viewHolder.itemView.findViewById<TextView>(R.id.tvCategoryName)
                        tvCategoryName.text = cateList[position].name
                        // Recycled rows keep their old checkbox state, so every bind resets it:
                        // checked exactly when the map holds an entry for this position.
                        box.isChecked = AddAuthorActivity.cateMap[position] != null
                        rela.setOnClickListener {
                            // The box is toggled first and the map follows its new state: ticking
                            // row 2 stores cateList[2] under key 2, and unticking it removes key
                            // 2.
                            box.isChecked = !box.isChecked
                            if (box.isChecked) {
                                AddAuthorActivity.cateMap.put(position, cateList[position])
                            } else {
                                AddAuthorActivity.cateMap.remove(position)
                            }
                        }
                    }
                })
        rvCategory.adapter = categoryAdapter
    }

    override fun initData() {
        categoryList()
        titleView.btnBack.setOnClickListener(this)
    }

    private fun categoryList() {

        HttpRequest<Any>()
                .send(HttpManager.request().getCourseCategoryList(), object : MyObservableSubscriber<ResultBean<List<CourseCategoryBean>>>(this) {
                    override fun onSuccess(t: ResultBean<List<CourseCategoryBean>>) {
                        if (t.isSuccess) {
                            // A success with null data leaves the list empty; a failed result or a
                            // request error shows its message in a toast.
                            t.data?.let {
                                // Appends rather than replaces; categoryList runs once from
                                // initData, so the list is filled a single time.
                                cateList.addAll(it)
                                categoryAdapter?.notifyDataSetChanged()
                            }
                        } else {
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String) {
                        ToastUtils.showShort(t)
                    }

                })
    }

}
