/*
 * Shows a paged, pull-to-refresh list of teachers: either one institution's teachers or the
 * recommended list, chosen by the "type" intent extra. initView reads the extras, sets the title
 * and header visibility, and binds the adapter to the shared list. initData fills the institution
 * header, wires refresh and load-more to teacherDataList, and loads the first page.
 * teacherDataList rebuilds the request parameters, sends them, and on success replaces or extends
 * the list, keeping load-more on only while the loaded count differs from the server total.
 */
package com.obnoria.zyeducation.activity.home

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity
import com.obnoria.zyeducation.adapter.home.GoldTeacherListAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.OrganBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber

import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.MyBarUtils

class GoldTeacherActivity : BaseActivity(), View.OnClickListener {

    /**
     * Reused by every request and cleared at the start of each teacherDataList call, so only the
     * current call's keys are sent.
     */
    private val paramMap = HashMap<String, String>()
    /**
     * The adapter holds this same instance and is refreshed with notifyDataSetChanged after
     * in-place changes, so it must be mutated rather than reassigned.
     */
    private val list = ArrayList<TeacherBean>()

    private var goldTeacherListAdapter: GoldTeacherListAdapter? = null

    /**
     * 1 selects institution mode; any other value, including the default 0 when no extras arrive,
     * selects the recommended list.
     */
    private var type = 0

    private var organBean:OrganBean? = null

    override fun layoutId(): Int {
        return R.layout.activity_gold_teacher
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById(R.id.titleView))
        if (intent.extras != null){
            // Institution mode expects a Serializable OrganBean under "data"; other types never
            // read it.
            type = intent.extras?.getInt("type",0)!!
            if (type == 1){
                organBean = intent.extras?.getSerializable("data") as OrganBean
            }
        }
        if (type == 1){//机构老师
            findViewById<TitleView>(R.id.titleView).tvTitle.text = "全部讲师"
            findViewById<LinearLayout>(R.id.linOrgan).visibility = View.VISIBLE
        }else{
            findViewById<LinearLayout>(R.id.linOrgan).visibility = View.GONE
            findViewById<TitleView>(R.id.titleView).tvTitle.text = "金牌讲师"
        }

        findViewById<RecyclerView>(R.id.rvTeacherList).setLayoutManager(LinearLayoutManager(this))
        // The click callback passes a row position that is used directly as an index into list.
        goldTeacherListAdapter = GoldTeacherListAdapter(this@GoldTeacherActivity, list, object : OnItemClickListener<Int> {
            override fun onClick(data: Int) {
                startActivity(Intent(this@GoldTeacherActivity, TeacherDetailActivity::class.java).putExtra("id", list[data].id))
            }
        })
        findViewById<RecyclerView>(R.id.rvTeacherList).setAdapter(goldTeacherListAdapter)
    }

    override fun initData() {
        // Only institution mode with a bean present fills the header; otherwise the header stays
        // hidden or empty.
        if (type == 1&&organBean!=null){
            ImageLoader.showImageUrl(this, organBean?.mechanismLogo, findViewById<RoundedImageView>(R.id.imgOrganHead))
            findViewById<TextView>(R.id.tvOrganName).setText(organBean?.mechanismName)
            findViewById<TextView>(R.id.tvOrganAddress).setText(organBean?.areaName+organBean?.mechanismAddress)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(OnRefreshListener {
            teacherDataList(false)
        })
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(OnLoadMoreListener {
            teacherDataList(true)
        })
        // The first load goes through the refresh path, so it starts at page 1 and replaces the
        // list.
        teacherDataList(false)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    private var pageNum = PageBean.defPageNum
    private fun teacherDataList(isLoad: Boolean) {
        paramMap.clear()
        if (isLoad) {
            // The page counter is this activity's own. Load-more advances it before sending (and
            // takes it back if the request fails); refresh resets it to 1.
            pageNum++
        } else {
            pageNum = 1
        }
        if (type == 1){//机构老师
            // Missing institution fields are sent as empty strings, so both keys are always
            // present in this mode.
            paramMap["subordinateId"] = organBean?.userId ?: ""
            paramMap["subordinateName"] = organBean?.mechanismName ?: ""
        }else{//金牌讲师列表
            paramMap["isRecommend"] = "1"
        }
        // The area filter comes from the app-wide city selection and is empty when none is set.
        paramMap["areaName"] = BaseApp.cityBean?.areaName ?: ""
        paramMap["pageNum"] = "" + pageNum
        paramMap["pageSize"] = "" + PageBean.defPageSize
        HttpRequest<ResultBean<BaseBean<List<TeacherBean>>>>().send(
            HttpManager.request().getTeacherList(paramMap),
            object : MyObservableSubscriber<ResultBean<BaseBean<List<TeacherBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<TeacherBean>>>) {
                    // The refresh or load-more indicator is stopped before the result is checked,
                    // so it ends whether the server accepts or rejects the request.
                    finishRefresh(findViewById(R.id.refresh))
                    if (t.isSuccess) {
                        // A refresh replaces the list; a load-more appends to it.
                        if (!isLoad) {
                            list.clear()
                        }
                        t.data?.list?.let {
                            list.addAll(it)
                        }
                        goldTeacherListAdapter?.notifyDataSetChanged()
                        // With a total of 25 and a page size of 10, pages 1 and 2 leave 20 rows,
                        // so load-more stays on; page 3 brings 25 rows and turns it off. A null
                        // total never equals the size, so load-more stays enabled.
                        if (t.data?.total != list.size) {
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                        // A rejected response gives back the page that load-more claimed, so the
                        // next attempt asks for it again.
                        if (isLoad) pageNum--
                    }
                }

                override fun onFailed(message: String?) {
                    // On transport failure the claimed page is returned the same way, and a toast
                    // appears only when there is a message to show.
                    if (isLoad) pageNum--
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showShort(message)
                    }
                    finishRefresh(findViewById(R.id.refresh))
                }
            })
    }

}
