/*
 * Shows an organization management menu: a fixed list of four labels becomes OtherBean rows in a
 * RecyclerView, and tapping a row opens the screen that matches its position. initView builds the
 * adapter around funList along with the click routing. initData fills funList, asks the adapter to
 * redraw, fetches a header image from the server's system parameters and wires the title bar's
 * back button. The row order in names and the position cases in the click handler must stay in
 * step.
 */
package com.obnoria.zyeducation.activity.organ

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.OtherBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.SystemBean
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_organ_manager.*

class OrganManagerActivity : BaseActivity(), View.OnClickListener {
    private var functionAdapter: BaseRecyclerAdapter<OtherBean>? = null
    val funList = ArrayList<OtherBean>()
    // Menu labels in display order (lecturer management, course management, organization info,
    // offline sold); index i here is position i in the click handler, so reordering or inserting a
    // label changes which screen each row opens.
    private val names = arrayOf("讲师管理", "课程管理", "机构信息", "线下已售")

    override fun layoutId() = R.layout.activity_organ_manager

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnBack ->{
                finish()
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        rvOrganMan.layoutManager = LinearLayoutManager(this)
        functionAdapter = BaseRecyclerAdapter<OtherBean>(
            funList,
            R.layout.view_organ_man_function_list,
            object : BaseRecyclerAdapter.OnBindViewListener<OtherBean> {
                override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                    val layout = viewHolder.itemView.findViewById<RelativeLayout>(R.id.rlItem)
                    val textView = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                    textView.setTextColor(Color.parseColor("#999999"))
                    textView.text = funList[position].name
                    layout.setOnClickListener {
                        // Routes by adapter position, not by label: 0 opens
                        // TeacherManagerActivity, 1 CourseManagerActivity, 2 OrganInfoActivity and
                        // 3 PurchasedCourseActivity; any other position does nothing.
                        when(position){
                            0 -> {
                                startActivity(
                                    Intent(
                                        this@OrganManagerActivity,
                                        TeacherManagerActivity::class.java
                                    )
                                )
                            }
                            1 -> {
                                startActivity(
                                    Intent(
                                        this@OrganManagerActivity,
                                        CourseManagerActivity::class.java
                                    )
                                )
                            }
                            2 -> {
                                startActivity(
                                    Intent(
                                        this@OrganManagerActivity,
                                        OrganInfoActivity::class.java
                                    )
                                )
                            }
                            3 -> {
                                startActivity(
                                    Intent(
                                        this@OrganManagerActivity,
                                        PurchasedCourseActivity::class.java
                                    )
                                )
                            }
                        }
                    }
                }
            })
        rvOrganMan.adapter = functionAdapter
    }

    override fun initData() {
        for (i in names.indices){
            val bean = OtherBean()
            bean.name = names[i]
            funList.add(bean)
        }
        // funList is filled after it was handed to the adapter, so the adapter is told to redraw;
        // the safe call skips this while functionAdapter is still null.
        functionAdapter?.notifyDataSetChanged()
        getDefPic()

        titleView.btnBack.setOnClickListener(this)
    }

    private fun getDefPic(){
        // Asks for the system parameter keyed organizationPicture; its codeValue is used as the
        // image URL for imgBg.
        val param = HttpManager.request().getSystemParam("organizationPicture","机构管理图片")
        HttpRequest<ResultBean<SystemBean>>().send(param,
            object : MyObservableSubscriber<ResultBean<SystemBean>>(){
                override fun onSuccess(t: ResultBean<SystemBean>) {
                    // A response that arrives but reports failure shows the server's msg, and a
                    // transport failure goes to onFailed and shows its message; in both cases
                    // imgBg is not touched.
                    if (t.isSuccess) {
                        ImageLoader.showImageUrl(this@OrganManagerActivity, t.data?.codeValue, imgBg)
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }
}
