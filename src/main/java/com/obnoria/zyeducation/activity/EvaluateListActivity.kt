/*
 * Shows a pull-to-refresh, paged list of evaluations for the user id passed in the intent.
 * initView builds a row adapter over evaluateList that fills the avatar, name, rating, date, text
 * and a three-column image grid. initData wires refresh and load-more to evaluateList(), which
 * fetches page pageNum and either replaces or appends rows. The page number and the isLoad flag
 * are shared between the listeners and the request callbacks.
 */
package com.obnoria.zyeducation.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.adapter.ImageListAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.EvaluateBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.DateUtils
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.ImageUrlSplit
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_evluate_list.*

class EvaluateListActivity : BaseActivity(),View.OnClickListener {

    // Stays empty when the intent has no extras, and is then sent as is with the request.
    private var userId = ""
    // The adapter is built on this same list, so it is cleared and filled in place and then
    // followed by notifyDataSetChanged.
    val evaluateList = arrayListOf<EvaluateBean>()

    private var evaluateAdapter : BaseRecyclerAdapter<EvaluateBean>? = null
    // Set at the start of each request and read in its callback to choose between replacing and
    // appending, and whether to roll back the page.
    private var isLoad = false
    // Screen width minus 80dp, passed to each row's image adapter; e.g. a 1080px screen at density
    // 3 gives 1080 - 240 = 840.
    var imgWidth = 0

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.tvTitle.text = "评价"
        if(intent.extras != null){
            // If extras exist, they must hold "userId", otherwise the !! throws.
            userId = intent.extras!!.getString("userId")!!
        }
        rvEvaluateList.layoutManager = LinearLayoutManager(this)
        imgWidth = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(80f)
        evaluateAdapter = BaseRecyclerAdapter(evaluateList,R.layout.view_teacher_evluate_list,object : BaseRecyclerAdapter.OnBindViewListener<EvaluateBean>{
            override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                val riHead = viewHolder.itemView.findViewById<RoundedImageView>(R.id.riHead)
                val tvNickname = viewHolder.itemView.findViewById<TextView>(R.id.tvNickname)
                val tvTime = viewHolder.itemView.findViewById<TextView>(R.id.tvTime)
                val tvEvaluateContent = viewHolder.itemView.findViewById<TextView>(R.id.tvEvaluateContent)
                val ratingBar = viewHolder.itemView.findViewById<RatingBar>(R.id.ratingBar)
                val rvImgs = viewHolder.itemView.findViewById<RecyclerView>(R.id.rvEvluateImgs)
                // Each bind gives the nested grid a new layout manager and adapter, so a recycled
                // row never shows the previous item's images.
                rvImgs.layoutManager = GridLayoutManager(this@EvaluateListActivity,3)
                val imgList = arrayListOf<String>()
                imgList.addAll(ImageUrlSplit.splitToList(evaluateList[position].imgs))
                val imageListAdapter = ImageListAdapter(this@EvaluateListActivity,imgList,imgWidth)
                rvImgs.adapter = imageListAdapter
                rvImgs.isFocusable = false
                imageListAdapter.setOnItemClickListener(object : OnItemClickListener<Int> {
                    override fun onClick(data: Int?) {
                        // The preview gets the whole unsplit imgs string plus the index reported
                        // by the image adapter.
                        startActivity(Intent(this@EvaluateListActivity,PicPreviewActivity::class.java)
                            .putExtra("path",evaluateList[position].imgs)
                            .putExtra("index",data))
                    }

                })
                ImageLoader.showImageUrl(
                    this@EvaluateListActivity,
                    evaluateList[position].headImg,riHead)
                tvNickname.text = evaluateList[position].nickname
                // The score is halved onto the rating bar, so 8.0 shows 4 stars; a null or
                // non-positive score shows a full 5.
                if(evaluateList[position].score != null && evaluateList[position].score!! > 0.0){
                    ratingBar.rating = evaluateList[position].score!!/2
                }else{
                    ratingBar.rating = 5f
                }
                tvTime.text = DateUtils.toYMD(DateUtils.toTime(evaluateList[position].createTime))
                tvEvaluateContent.text = evaluateList[position].content
            }
        })
        rvEvaluateList.adapter = evaluateAdapter
        rvEvaluateList.isFocusable = false
    }

    override fun initData() {
        // Refresh starts again from page 1 in replace mode.
        refresh.setOnRefreshListener {
            pageNum = 1
            evaluateList(false)
        }
        refresh.setOnLoadMoreListener {
            // The page number is this screen's own. It is advanced before the request is sent (and
            // taken back if the request fails), and a pull-to-refresh resets it to 1.
            pageNum++
            evaluateList(true)
        }
        // The first load uses the default page number in replace mode.
        evaluateList(false)
        titleView.btnBack.setOnClickListener(this)
    }

    // A property initializer, so it is already set before initView and initData run, even though
    // it is declared below them.
    private var pageNum = PageBean.defPageNum
    private fun evaluateList(isLoader: Boolean){
        isLoad = isLoader
        HttpRequest<BaseBean<List<EvaluateBean>>>().send(HttpManager.request().getEvaluateList(userId,
            "${pageNum}","${PageBean.defPageSize}"),object : MyObservableSubscriber<ResultBean<BaseBean<List<EvaluateBean>>>>(this){
            override fun onSuccess(t: ResultBean<BaseBean<List<EvaluateBean>>>) {
                if(t.isSuccess){
                    // A refresh or first load drops the old rows; a load-more keeps them and
                    // appends.
                    if(!isLoad) {
                        evaluateList.clear()
                    }
                    if(t.data?.list != null){
                        evaluateList.addAll(t.data.list!!)
                    }
                    evaluateAdapter?.notifyDataSetChanged()
                    val total = t.data?.total
                    val listCount = evaluateList.size
                    // Load-more stays on until the row count equals the reported total; e.g. total
                    // 25 turns it off once 25 rows are held, and a null total leaves it on.
                    if(total == null || total != listCount){
                        refresh.setEnableLoadMore(true)
                    }else{
                        refresh.setEnableLoadMore(false)
                    }
                }else{
                    ToastUtils.showShort(t.msg)
                    // An unsuccessful load-more undoes the increment, so the next pull asks for
                    // the same page again.
                    if (isLoad) pageNum--
                }
                // The refresh UI is finished on both the success and the error branch.
                finishRefresh(refresh)
            }

            // A transport failure also finishes the refresh and rolls back a load-more page; the
            // toast is shown only for a non-empty message.
            override fun onFailed(t: String?) {
                finishRefresh(refresh)
                if (isLoad) pageNum--
                if (!TextUtils.isEmpty(t)) {
                    ToastUtils.showShort(t)
                }
            }
        })
    }

    // The layout that supplies titleView, refresh and rvEvaluateList through the synthetic
    // imports.
    override fun layoutId(): Int {
        return R.layout.activity_evluate_list
    }
}
