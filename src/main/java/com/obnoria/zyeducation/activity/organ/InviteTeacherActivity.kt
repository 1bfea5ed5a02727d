/*
 * Shows a paged, searchable list of teachers, requested with type "notOrgan", and lets the
 * organization invite one. initView binds each TeacherBean in teacherList into a row. initData
 * wires pull-to-refresh, load-more and the search key to teacherDataList, which fills that same
 * list and tells the adapter to redraw. Confirming a row's invite dialog calls organManageTeacher
 * with that teacher's userId. searchContent and the page counter are shared by every request; only
 * a search-key press changes the term, and only teacherDataList and its failure handlers change
 * the page.
 */
package com.obnoria.zyeducation.activity.organ

import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.netease.nim.uikit.api.NimUIKit
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.TagUtils
import kotlinx.android.synthetic.main.activity_invite_teacher.*

class InviteTeacherActivity: BaseActivity(), View.OnClickListener{

    // The adapter is built around the teacherList instance itself, so the list must be cleared and
    // refilled in place rather than replaced, or the adapter would keep showing the old one.
    var teacherAdapter: BaseRecyclerAdapter<TeacherBean>? = null
    var teacherList: ArrayList<TeacherBean> = arrayListOf()
    private var searchContent = ""
    // Reused across requests; each call rewrites all four keys before sending, so no value from an
    // earlier request is left over.
    private val paramMap = HashMap<String, String>()

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.imgClose -> {
                // Clears only the visible text; searchContent keeps the last submitted term, so a
                // pull-to-refresh after this still filters by it.
                editSearch.setText("")
            }
            R.id.btnBack -> { finish() }
            // Only hides the keyboard; the text and the current search term stay as they are.
            R.id.tvCancel -> { KeyboardUtils.hideSoftInput(this)}
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        rvTeacher.layoutManager = LinearLayoutManager(this)
        // Every bind reads teacherList by position, and every listener set here captures the
        // position it was bound with.
        teacherAdapter = BaseRecyclerAdapter(teacherList, R.layout.view_teacher_invite_list, object : BaseRecyclerAdapter.OnBindViewListener<TeacherBean>{
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val layout = viewHolder.itemView.findViewById<LinearLayout>(R.id.layout)
                val headImg = viewHolder.itemView.findViewById<RoundedImageView>(R.id.headImg)
                val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                val imgSex = viewHolder.itemView.findViewById<ImageView>(R.id.imgSex)
                val ratingBar = viewHolder.itemView.findViewById<RatingBar>(R.id.ratingBar)
                val tvType = viewHolder.itemView.findViewById<TextView>(R.id.tvType)
                val tvAdd = viewHolder.itemView.findViewById<TextView>(R.id.tvAdd)
                val tvChat = viewHolder.itemView.findViewById<TextView>(R.id.tvChat)
                val linTag = viewHolder.itemView.findViewById<LinearLayout>(R.id.linTag)
                val tvAlert = viewHolder.itemView.findViewById<TextView>(R.id.tvAlert)
                tvAlert.text = "<<左滑邀请"
                tvChat.visibility = View.GONE
                ImageLoader.showImageUrl(this@InviteTeacherActivity, teacherList[position].headImg, headImg)
                val qualificationsName = teacherList[position].qualificationsName
                TagUtils.showTag(this@InviteTeacherActivity, qualificationsName, linTag)
                var teachingType = teacherList[position].teachingType
                // Commas become separators, e.g. "a,b" shows as "a | b"; a null value stays null
                // and the TextView shows nothing.
                teachingType = teachingType?.replace(",", " | ")
                tvType.text = teachingType
                tvName.text = teacherList[position].nickname
                // A null sex hides the icon; 1 shows the boy icon and 0 the girl icon.
                if (teacherList[position].sex != null) {
                    imgSex.visibility = View.VISIBLE
                    if (teacherList[position].sex == 1) {
                        imgSex.setImageResource(R.mipmap.icon_boy)
                    } else if (teacherList[position].sex == 0) {
                        imgSex.setImageResource(R.mipmap.icon_girl)
                    }
                } else {
                    imgSex.visibility = View.GONE
                }

                // A positive score is used first, then a positive avgScore, and the value is
                // halved, e.g. a score of 7 shows as 3.5; if both are zero or below, the rating is
                // 0.
                if (teacherList[position].score > 0) {
                    ratingBar.rating = teacherList[position].score / 2
                } else if (teacherList[position].avgScore > 0) {
                    ratingBar.rating = teacherList[position].avgScore / 2
                } else {
                    ratingBar.rating = 0F
                }
                tvAdd.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        CusDialog.showAlert(this@InviteTeacherActivity, "确认要邀请吗？", false, false, object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                                // Only a callback value of 1 sends the invite; any other value,
                                // including null, closes without a request.
                                if (t == 1)
                                    // A null userId is sent as an empty string.
                                    organManageTeacher(teacherList[position].userId ?: "")
                            }
                        })
                    }
                })

                //教师详情
                layout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Opens the teacher's detail page with type 1 and the teacher's userId
                        // under "id".
                        startActivity(
                            Intent(this@InviteTeacherActivity, TeacherDetailActivity::class.java)
                                .putExtra("type", 1)
                                .putExtra("id", teacherList[position].userId)
                        )
                    }
                })

                //点击咨询老师按钮
                tvChat.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        NimUIKit.startP2PSession(this@InviteTeacherActivity, teacherList[position]?.imAccid)
                    }
                })
            }
        })
        rvTeacher.adapter = teacherAdapter
    }

    override fun initData() {
        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                teacherDataList(false)
            }
        })
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                teacherDataList(true)
            }
        })
        // The first load runs as page 1 with the initial empty search term.
        teacherDataList(false)
        editSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The term is stored before the emptiness check, so an empty submission sends
                    // no request but still clears the filter for any later refresh or load-more.
                    searchContent = editSearch.text.toString().trim()
                    if (TextUtils.isEmpty(searchContent)) {
                        ToastUtils.showShort("请输入搜索内容")
                        return true
                    }
                    teacherDataList(false)
                }
                // Returning true consumes every editor action, not only the search key.
                return true
            }
        })
        titleView.btnBack.setOnClickListener(this)
        imgClose.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }

    // The page counter is this activity's own. A refresh resets it to 1 and a load-more advances
    // it before the request is sent, taking it back if the request fails.
    private var pageNum = PageBean.defPageNum
    private fun teacherDataList(isLoad: Boolean) {
        if (isLoad) {
            pageNum += 1
        } else {
            pageNum = 1
        }

        paramMap["name"] = searchContent
        paramMap["type"] = "notOrgan"
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()
        HttpRequest().send(HttpManager.request().getOrganManTeacherList(paramMap),
            object : MyObservableSubscriber<ResultBean<BaseBean<List<TeacherBean>>>>(this) {
                override fun onSuccess(t: ResultBean<BaseBean<List<TeacherBean>>>) {
                    // Stops the refresh or load-more animation on every response, before the
                    // result is checked.
                    finishRefresh(refresh)
                    if (t.isSuccess()) {
                        // A refresh replaces the list and a load-more appends to it; a failed
                        // response leaves the list untouched.
                        if (!isLoad)
                            teacherList.clear()
                        if (t.data?.list != null) {
                            teacherList.addAll(t.data!!.list!!)
                        }
                        teacherAdapter?.notifyDataSetChanged()
                        // Load-more stays enabled until the list size equals total, e.g. with
                        // total 25 it is disabled once 25 teachers are held; a null total never
                        // matches, so load-more stays on.
                        if (t.data?.total == teacherList.size) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                        // Undoes the advance made before sending, so the next load-more asks for
                        // the same page again, e.g. a failed page 3 returns pageNum to 2 and the
                        // retry sends 3.
                        if (isLoad) pageNum--
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                    finishRefresh(refresh)
                    // The same rollback applies when the request itself fails.
                    if (isLoad) pageNum--
                }

            })
    }

    //机构添加老师
    fun organManageTeacher(id: String) {
        // Sends the "invitation" action for this userId; the outcome is only reported by a toast,
        // and the list is not reloaded, so the invited teacher stays in it until the next refresh.
        HttpRequest().send(HttpManager.request().organManageTeacher("invitation", id),
            object : MyObservableSubscriber<ResultBean<String>>(this) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess()) {
                        ToastUtils.showShort("提交成功")
                    } else
                        ToastUtils.showShort(t.msg)
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }

            })
    }

    override fun layoutId() = R.layout.activity_invite_teacher
}
