/*
 * Shows one organization's course list for a single mode and category, with paging, editing,
 * detail view and deletion. onCreate reads the mode argument, initView builds the row adapter, and
 * initData reads the category id, wires pull-to-refresh and load-more, then fetches the first
 * page. getOrganCourseList fills the shared courseList and sets whether load-more is enabled.
 * delCourse removes a row only after the server reports success. The adapter, the loader and the
 * deleter all read and change the same courseList instance, so rows always mirror that list by
 * position.
 */
package com.obnoria.zyeducation.fragment.course

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.course.TeachCourseDetailActivity
import com.obnoria.zyeducation.activity.organ.CourseEditActivity
import com.obnoria.zyeducation.activity.organ.CourseManagerListActivity
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.fragment.BaseFragment
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_course_manager.*

class CourseManagerFragment : BaseFragment() {
    override fun initView() {
        // The adapter is built over the courseList field itself, so the bind callback indexes the
        // same list that the loaders clear, append to and remove from.
        rvCourseMan.layoutManager = LinearLayoutManager(activity)
        courseAdapter = BaseRecyclerAdapter<CourseBean>(courseList,R.layout.view_course_manager_list,object:BaseRecyclerAdapter.OnBindViewListener<CourseBean>{
            override fun onItemViewBinding(viewHolder:RecyclerView.ViewHolder,position:Int){
                var linContent = viewHolder.itemView.findViewById<LinearLayout>(R.id.linContent)
                var imgCover = viewHolder.itemView.findViewById<RoundedImageView>(R.id.imgCover)
                var imgTag = viewHolder.itemView.findViewById<ImageView>(R.id.imgTag)
                var tvEdit = viewHolder.itemView.findViewById<TextView>(R.id.tvEdit)
                var tvCourseName = viewHolder.itemView.findViewById<TextView>(R.id.tvCourseName)
                var tvPrice = viewHolder.itemView.findViewById<TextView>(R.id.tvPrice)
                var tvSales = viewHolder.itemView.findViewById<TextView>(R.id.tvSales)
                var tvDel = viewHolder.itemView.findViewById<TextView>(R.id.tvDel)

                // imgs holds a comma-separated string and its first entry becomes the cover, so
                // "a.jpg,b.jpg" shows a.jpg; a null imgs falls back to the default drawable.
                var imgs = courseList[position].imgs?.split(",")

                if (imgs != null){
                    if(imgs.isNotEmpty()){
                        ImageLoader.showImageUrl(activity!!, imgs[0], imgCover)
                    }else{
                        ImageLoader.showImageUrl(activity!!, courseList[position].imgs, imgCover)
                    }
                }else{
                    ImageLoader.showImage(activity!!, R.drawable.bg_img_def, imgCover)
                }

                tvCourseName.text = courseList[position].courseName

                // Shows the price with two decimals, so 12.5 is displayed as "12.50".
                tvPrice.text = String.format("%.2f",courseList[position].price)

                // The displayed sold figure combines sales with correctSales through plus rather
                // than showing sales alone.
                tvSales.text = String.format("已售 %s",courseList[position].sales.plus(courseList[position].correctSales))

                //判断是否上下架
                if(courseList[position].courseMode == "lower"){
                    // The tag image is shown only for lower-mode courses, and a courseTag outside
                    // the three listed values sets no image.
                    imgTag.visibility  = View.VISIBLE
                    //根据类型标签显示不同图片
                    when(courseList[position].courseTag){
                        "experienceCourse" -> imgTag.setImageResource(R.mipmap.table_tyk)
                        "groupCourse" -> imgTag.setImageResource(R.mipmap.table_ttk)
                        "educationCourse" -> imgTag.setImageResource(R.mipmap.table_sjk)
                    }
                }else{
                    imgTag.visibility  = View.GONE
                }

                // Each click handler captures the position from bind time and reads courseList at
                // that index when clicked.
                tvEdit.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view:View){
                        startActivity(Intent(activity, CourseEditActivity::class.java).putExtra("id",courseList[position].id))
                    }
                })
                tvDel.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View){
                        // Deletion runs only when the dialog returns 1; any other result,
                        // including null, does nothing, and a null course id is sent as an empty
                        // string.
                        CusDialog.showAlert(activity!!, "确认要删除《${courseList[position].courseName}》吗？", false, false, object : OnCallback<Int> {
                            override fun callback(t: Int?) {
                                if (t == 1) delCourse(courseList[position].id ?: "", position)
                            }
                        })
                    }
                })
                linContent.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View){
                        // Both edit and detail screens receive the course id under the extra key
                        // "id".
                        startActivity(Intent(activity,TeachCourseDetailActivity::class.java).putExtra("id",courseList[position].id))
                    }
                })
            }
        })
        rvCourseMan.adapter = courseAdapter
    }

    // This is nullable because it is created only in initView, which is why the network callbacks
    // use safe calls on it.
    private var courseAdapter :BaseRecyclerAdapter<CourseBean>? = null

    override fun initData() {
        //获取分类id
        cateId = (activity as CourseManagerListActivity).courseCategoryBean?.id?:""

        // Pull-to-refresh reloads from page 1, while load-more asks for the next page.
        refresh.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it:RefreshLayout){
                getOrganCourseList(false)
            }
        })
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                getOrganCourseList(true)
            }
        })
        getOrganCourseList(false)
    }

    // This list is shared with the adapter: a successful refresh replaces its contents, a
    // load-more appends to it and a deletion removes one entry.
    private var courseList = ArrayList<CourseBean>()
    private var pageNum = PageBean.defPageNum
    // isLoad chooses between appending the next page and restarting at page 1; the request reuses
    // paramMap with every key rewritten on each call.
    private fun getOrganCourseList(isLoad:Boolean){
        if (isLoad){
            // The page number is this list's own. A refresh resets it to 1 and each load-more adds
            // one (a failed one takes it back), so after a refresh two load-mores request page 3.
            pageNum=pageNum+1
        }else{
            pageNum=1
        }

        // A param1 of 2 lists lower-mode courses; any other value, including the default 0, lists
        // upper-mode ones.
        if(param1 == 2){
            paramMap["courseMode"] = "lower"
        }else{
            paramMap["courseMode"] = "upper"
        }
        paramMap["type"] = cateId
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defPageSize.toString()
        HttpRequest<Any>().send(HttpManager.request().getOrganCourseList(paramMap),object : MyObservableSubscriber<ResultBean<BaseBean<List<CourseBean>>>>(activity){
            override fun onSuccess(t: ResultBean<BaseBean<List<CourseBean>>>){
                // The refresh indicator is stopped on every success and in onFailed, so it stops
                // whether or not the server accepted the request.
                finishRefresh(refresh)
                if (t.isSuccess){
                    if (!isLoad){
                        // The list is cleared only after a successful refresh response, so a
                        // failed refresh leaves the old rows on screen.
                        courseList.clear()
                    }
                    t.data?.let {
                        it.list?.let { list -> courseList.addAll(list) }
                    }
                    courseAdapter?.notifyDataSetChanged()
                    // Load-more stays on while the server total differs from the rows held, so a
                    // total of 25 with 20 loaded keeps it on and 25 of 25 turns it off; a null
                    // data or total also leaves it on.
                    if (t.data?.total!=courseList.size){
                        refresh.setEnableLoadMore(true)
                    }else{
                        refresh.setEnableLoadMore(false)
                    }
                }else{
                    ToastUtils.showShort(t.msg)
                    // Undoes the page increment, so the next load-more asks for the same page
                    // again.
                    if (isLoad) pageNum--
                }
            }
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
                if (isLoad) pageNum--
                finishRefresh(refresh)
            }
        })
    }

    private fun delCourse(id: String, position: Int) {
        // Sends delFlag "1" for the id; on success it drops the entry at the bound position and
        // redraws the whole list, while a failure only shows a toast.
        HttpRequest<Any>().send(HttpManager.request().changeTeachCourseStatus(hashMapOf("id" to id, "delFlag" to "1")), object : MyObservableSubscriber<ResultBean<String>>(activity) {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    courseList.removeAt(position)
                    courseAdapter?.notifyDataSetChanged()
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    // Stays 0 when no argument is given, which selects upper mode in getOrganCourseList.
    private var param1: Int = 0

    private val ARG_PARAM1 = "param1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    // Holds the course-list query and is rewritten by each call to getOrganCourseList.
    private val paramMap = HashMap<String, String>()
    private var cateId = ""

    override fun layoutId(): Int {
        return R.layout.fragment_course_manager
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @param param1 Parameter 1.
         * @return A new instance of fragment CourseManagerFragment.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
                CourseManagerFragment().apply {
                    // The mode is stored in the arguments Bundle so that onCreate can read it back
                    // under the same key when the fragment is recreated.
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, param1)
                    }
                }
    }
}
