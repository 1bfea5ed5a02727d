/*
 * Runs the home screen: one network call fills a banner carousel, a paged grid of course
 * categories, and three lists of recommended courses, teachers and organizations, each of which
 * opens a detail screen when tapped. initView builds the indicator-dot layout params, the list
 * adapters and the banner setup, so these exist before any data arrives. getHomeData runs on
 * pull-to-refresh or a city change. It clears and refills the shared lists in place and notifies
 * the adapters, and the banner and category parts also rebuild their rows of indicator dots.
 * Page-change listeners on the banner and on the category pager then restyle those dots so the
 * current page stands out.
 */
package com.obnoria.zyeducation.fragment

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.youth.banner.BannerConfig
import com.youth.banner.Transformer
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.SearchActivity
import com.obnoria.zyeducation.activity.WebActivity
import com.obnoria.zyeducation.activity.address.LocationCityActivity
import com.obnoria.zyeducation.activity.course.CourseDetailActivity
import com.obnoria.zyeducation.activity.home.GoldTeacherActivity
import com.obnoria.zyeducation.activity.home.OrganizationRecomActivity
import com.obnoria.zyeducation.activity.home.RecommendCourseActivity
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity
import com.obnoria.zyeducation.adapter.MyFragmentPagerAdapter
import com.obnoria.zyeducation.adapter.home.HomeOrganizationListAdapter
import com.obnoria.zyeducation.adapter.home.HomeRecomListAdapter
import com.obnoria.zyeducation.adapter.home.HomeTeacherListAdapter
import com.obnoria.zyeducation.bean.BannerBean
import com.obnoria.zyeducation.bean.BaseBean
import com.obnoria.zyeducation.bean.CourseBean
import com.obnoria.zyeducation.bean.CourseCategoryBean
import com.obnoria.zyeducation.bean.OrganBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.TeacherBean
import com.obnoria.zyeducation.callback.OnItemClickListener
import com.obnoria.zyeducation.conf.BannerImageConf
import com.obnoria.zyeducation.fragment.home.HomeCategoryFragment
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.MyBarUtils

import kotlinx.android.synthetic.main.fragment_home.*

import java.util.ArrayList
import java.util.HashMap

/**
 * The fragment is itself the click listener that initData registers on the "more" links, the
 * search bar and the city selector.
 */
class HomeFragment : BaseFragment(),View.OnClickListener {
    /**
     * Dot sizes: selectedCateParams is the selected category dot (16x5dp), cateParams the
     * unselected one (5x5dp), paramsBan every banner dot (10x4dp).
     */
    private lateinit var selectedCateParams: LinearLayout.LayoutParams
    private lateinit var cateParams: LinearLayout.LayoutParams
    private lateinit var paramsBan: LinearLayout.LayoutParams
    private lateinit var params2Ban: LinearLayout.LayoutParams
    private lateinit var pagerAdapter:MyFragmentPagerAdapter
    /**
     * Pages for vPagerHome, one HomeCategoryFragment per ten categories; updateCategory clears and
     * rebuilds this list.
     */
    private val fragments = ArrayList<Fragment>()
    private val recomList=ArrayList<CourseBean>()
    private val teacherList=ArrayList<TeacherBean>()
    /**
     * Set by updateCategory to the latest server list and stays null until then; it is public,
     * unlike the other fields.
     */
    var categoryList:List<CourseCategoryBean>?=null
    private var organList=ArrayList<OrganBean>()
    private val bannerList=ArrayList<BannerBean>()
    private var homeRecomListAdapter:HomeRecomListAdapter?=null
    private var homeTeacherListAdapter:HomeTeacherListAdapter?=null
    private var homeOrganizationListAdapter:HomeOrganizationListAdapter?=null
    /**
     * The map is reused across requests, and only the areaId key is written, so each call
     * overwrites the previous value.
     */
    private var paramMap=HashMap<String,String>()
    override fun layoutId(): Int = R.layout.fragment_home

    override fun initView() {
        MyBarUtils.setTitle(activity!!,false)
        // Load-more is off, so pull-to-refresh is the only gesture that calls getHomeData.
        refreshLayout.setEnableLoadMore(false)
        selectedCateParams = LinearLayout.LayoutParams(SizeUtils.dp2px(16f), SizeUtils.dp2px(5f))
        selectedCateParams.setMargins(0, 0, SizeUtils.dp2px(5f), 0)
        selectedCateParams.gravity = Gravity.CENTER

        // Margins and gravity for unselected dots are set in addImgs, which runs before any dot
        // uses these params.
        cateParams = LinearLayout.LayoutParams(SizeUtils.dp2px(5f), SizeUtils.dp2px(5f))

        paramsBan = LinearLayout.LayoutParams(SizeUtils.dp2px(10f), SizeUtils.dp2px(4f))
        paramsBan.setMargins(0, 0, SizeUtils.dp2px(10f), 0)
        paramsBan.gravity = Gravity.CENTER
        // Turns off nested scrolling for the three lists so they do not take part in nested
        // scrolling with their parent.
        rvRecommend.isNestedScrollingEnabled=false
        rvRecommend.layoutManager = LinearLayoutManager(activity)
        rvOrganization.isNestedScrollingEnabled=false
        rvOrganization.layoutManager = LinearLayoutManager(activity)
        rvTeachers.isNestedScrollingEnabled=false
        rvTeachers.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        //推荐课程
        homeRecomListAdapter=HomeRecomListAdapter(activity!!,recomList)
        rvRecommend.adapter = homeRecomListAdapter
        rvRecommend.isFocusable = false
        // data is the tapped item's position; recomList is indexed at click time, so the id
        // follows the latest refresh.
        homeRecomListAdapter?.setOnItemClickListener(object :OnItemClickListener<Int>{
            override fun onClick(data: Int) {
               startActivity(Intent(activity,CourseDetailActivity::class.java)
                       .putExtra("id",recomList[data].id)
               )
            }

        })
        //名师推荐
        homeTeacherListAdapter=HomeTeacherListAdapter(activity!!,teacherList)
        rvTeachers.adapter = homeTeacherListAdapter
        rvTeachers.isFocusable = false
        homeTeacherListAdapter?.setOnItemClickListener(object :OnItemClickListener<Int>{
            override fun onClick(data: Int) {
                startActivity(Intent(activity,TeacherDetailActivity::class.java)
                        .putExtra("id",teacherList[data].id)
                )
            }
        })
        //推荐机构
        homeOrganizationListAdapter=HomeOrganizationListAdapter(activity!!,organList)
        rvOrganization.adapter = homeOrganizationListAdapter
        rvOrganization.isFocusable = false
        homeOrganizationListAdapter?.setOnItemClickListener(object :OnItemClickListener<Int>{
            override fun onClick(data: Int) {
                startActivity(Intent(activity,OrganizationDetailActivity::class.java)
                        .putExtra("id",organList[data].id)
                )
            }

        })
        // Configures the banner once; images arrive later through addBanImgs.
        initBanner()
        vPagerHome.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the category dots in step with the page the user swipes to.
            override fun onPageSelected(position: Int) {
                updateCate(position)
            }

        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again after being hidden, it repeats the MyBarUtils.setTitle
        // call from initView.
        if(!hidden){
            MyBarUtils.setTitle(activity!!,false)
        }
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when(v?.id){
            R.id.linRecomMore->{ //推荐课程
                startActivity(Intent(activity,RecommendCourseActivity::class.java)
                        .putExtra("type",2)
                )
            }
            R.id.linTeacherMore->{ //金牌讲师
                startActivity(Intent(activity,GoldTeacherActivity::class.java)
                        .putExtra("type",0)
                )
            }
            R.id.linOrganMore->{  //推荐机构更多
                startActivity(Intent(activity,OrganizationRecomActivity::class.java)
                )
            }
            R.id.linToSearch->{
                startActivity(Intent(activity,SearchActivity::class.java))
            }
            R.id.rlCity->{ //地址
                startActivity(Intent(activity,LocationCityActivity::class.java))
            }
        }

    }
    /**
     * Changes only the label and reloads; the areaId sent by getHomeData still comes from whatever
     * BaseApp.cityBean holds at that moment.
     */
    fun updateCity(city:String){
        tvCity.text=city
        getHomeData()
    }

    override fun initData() {
        // With no city chosen, the safe call yields null and the label shows no text.
        tvCity.text=BaseApp.cityBean?.areaName
        // The first adapter wraps the still-empty page list; updateCategory replaces it once
        // categories load.
        pagerAdapter = MyFragmentPagerAdapter(activity!!.supportFragmentManager, fragments)
        vPagerHome.adapter = pagerAdapter
        refreshLayout.setOnRefreshListener {
            getHomeData()
        }
        linRecomMore.setOnClickListener(this)
        linTeacherMore.setOnClickListener(this)
        linOrganMore.setOnClickListener(this)
        linToSearch.setOnClickListener(this)
        rlCity.setOnClickListener(this)
    }
    /**
     * Splits the categories into pages of ten, builds one HomeCategoryFragment per page, draws one
     * dot per page, and resets the pager to page 0.
     */
    private fun updateCategory(cates:List<CourseCategoryBean>?){
        categoryList=cates
        cates?.let {
            // len is used only for a non-empty list; a null or empty list leaves the earlier pages
            // and dots in place.
            var len=1
            if(it.isNotEmpty()){
                // ten categories per page
                var remainder=it.size%10
                // This is ceiling division, e.g. 23 categories gives remainder 3, so 23/10+1 = 3
                // pages, while 20 gives remainder 0, so 2 pages.
                if(remainder>0){
                    len=it.size/10+1
                }else{
                    len=it.size/10
                }
                // Clearing first stops repeated refreshes from appending duplicate pages.
                fragments.clear()
                for (i in 0 until len) {
                    fragments.add(HomeCategoryFragment.newInstance(i))
                }
                addImgs(fragments.size)
            }

        }

        // A fresh adapter makes the pager rebuild its pages from the new list, and page 0 matches
        // the dot that addImgs marks as selected.
        pagerAdapter = MyFragmentPagerAdapter(activity!!.supportFragmentManager, fragments)
        vPagerHome.adapter = pagerAdapter
        vPagerHome.currentItem=0
    }
    /**
     * One dot is added per banner entry; entries with no img are kept out of bannerList, so dots,
     * slides and click positions line up.
     */
    private fun addBanImgs() {
        paramsBan.setMargins(0, 0, SizeUtils.dp2px(10f), 0)
        paramsBan.gravity = Gravity.CENTER
        // Collects full image URLs by prefixing each img path with BASE_IMG_URL.
        val list= ArrayList<String>()

        // Old dots are removed first, so a refresh does not stack a second row.
        linBanIndex.removeAllViews()
        for (i in 0 until bannerList.size) {
            bannerList[i]?.let {
                it.img?.let { img->
                    list.add("${com.obnoria.zyeducation.http.HttpUrl.BASE_IMG_URL}${img}")
                }
            }
            val view = ImageView(activity)
            // The first dot starts highlighted to match the banner opening on its first image.
            if (i == 0) {
                view.layoutParams = paramsBan
                view.setImageResource(R.mipmap.icon_page_click)
            } else {
                view.layoutParams = paramsBan
                view.setImageResource(R.mipmap.icon_page)
            }
            linBanIndex.addView(view)
        }

        // With no images, the banner is released and made INVISIBLE, which keeps its layout space,
        // and the dot row is left empty.
        if (list.isNotEmpty()) {
            bannerHome.visibility = View.VISIBLE
            bannerHome.setImages(list)
            bannerHome.start()
        } else {
            bannerHome.releaseBanner()
            bannerHome.visibility = View.INVISIBLE
        }
    }

    /**
     * select comes from the banner's page listener. getChildAt returns null for an index with no
     * child, so a missing dot is skipped rather than failing the cast.
     */
    private fun updateBanIndex(select: Int) {
        for (i in 0 until bannerList.size) {
            val view = linBanIndex.getChildAt(i) as ImageView?
            view?.let {
                if (select == i) {
                    it.layoutParams = paramsBan
                    it.setImageResource(R.mipmap.icon_page_click)
                } else {
                    it.layoutParams = paramsBan
                    it.setImageResource(R.mipmap.icon_page)
                }
            }
        }
    }

    /**
     * Rebuilds the category dots, len of them, with the first one wide and selected and the rest
     * small.
     */
    private fun addImgs(len: Int) {
        // Margin and gravity for unselected dots are set here because initView only gives
        // cateParams its size.
        cateParams.setMargins(0, 0, SizeUtils.dp2px(5f), 0)
        cateParams.gravity = Gravity.CENTER
        linCateIndex.removeAllViews()
        for (i in 0 until len) {
            val view = ImageView(activity)
            if (i == 0) {
                view.layoutParams = selectedCateParams
                view.setImageResource(R.mipmap.icon_category_index_1)
            } else {
                view.layoutParams = cateParams
                view.setImageResource(R.mipmap.icon_category_index_2)
            }
            linCateIndex.addView(view)
        }

    }

    /**
     * The loop runs to childCount inclusive; the final getChildAt returns null and the safe call
     * skips it.
     */
    private fun updateCate(select: Int) {
        for (i in 0..linCateIndex.childCount) {
            val view = linCateIndex.getChildAt(i) as ImageView?
            view?.let {
                if (select == i) {
                    it.layoutParams = selectedCateParams
                    it.setImageResource(R.mipmap.icon_category_index_1)
                } else {
                    it.layoutParams = cateParams
                    it.setImageResource(R.mipmap.icon_category_index_2)
                }
            }
        }
    }

    private fun initBanner() {
        // The library's own indicator is hidden because the fragment draws its own dots in
        // linBanIndex.
        bannerHome.setBannerStyle(BannerConfig.NOT_INDICATOR)
        bannerHome.setImageLoader(BannerImageConf(1))
        bannerHome.setBannerAnimation(Transformer.Default)
        bannerHome.isAutoPlay(false)
        // 5000 ms between slides whenever auto play is running.
        bannerHome.setDelayTime(5000)
        bannerHome.setOnBannerListener {
            // it is the clicked slide's index into bannerList; the early return covers a click
            // that arrives with no banners loaded.
            if(bannerList.isEmpty()) return@setOnBannerListener
            // The type string picks the target screen, objId is passed as "id", and any other type
            // does nothing.
            when(bannerList[it].type){
                "curriculum" ->{ //课程
                    startActivity(Intent(activity, CourseDetailActivity::class.java)
                            .putExtra("id", bannerList[it].objId))
                }
                "mechanism" ->{ //机构
                    startActivity(Intent(activity,
                            OrganizationDetailActivity::class.java).putExtra("id", bannerList[it].objId))
                }
                "lecturer" ->{ //讲师
                    startActivity(Intent(activity, TeacherDetailActivity::class.java)
                            .putExtra("id", bannerList[it].objId))
                }
                "imgText" ->{
                    // Image-text banners pass their content to WebActivity under the "content"
                    // key.
                    val bundle= Bundle()
                    bundle.putString("content", bannerList[it].content)
                    startActivity(
                            Intent(activity,
                                    WebActivity::class.java)
                                    .putExtras(bundle)
                    )
                }
            }
        }
        bannerHome.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateBanIndex(position)
            }

        })
    }

    override fun onPause() {
        super.onPause()
        // The safe call skips this when the synthetic view lookup returns null, for example when
        // no view exists.
        bannerHome?.stopAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        bannerHome?.startAutoPlay()
    }

    private fun getHomeData() {
        // Sends the current city's id, or an empty value when no city is set.
        paramMap.put("areaId",BaseApp.cityBean?.id?:"")
        HttpRequest<ResultBean<BaseBean<String>>>().send(HttpManager.request().getHomeData(paramMap),
                object : MyObservableSubscriber<ResultBean<BaseBean<String>>>(){
                    override fun onSuccess(t: ResultBean<BaseBean<String>>) {
                        // The refresh indicator is stopped first, so it ends whether or not the
                        // server reports success.
                        finishRefresh()
                        if(t.isSuccess){
                            // Each section is updated only when its list is non-null; a null list
                            // leaves that section showing its previous data.
                            t.data?.let {
                                //轮播
                                it.bannerList?.let {banners->
                                    bannerList.clear()
                                    bannerList.addAll(banners.filter { b -> b.img != null })
                                    addBanImgs() //更新轮播数据
                                }
                                //更新课程分类
                                it.courseTypeList?.let {
                                    updateCategory(it)
                                }
                                //推荐课程
                                it.courseList?.let {
                                    // The adapters were built over these same list objects in
                                    // initView, so the lists are refilled in place, not
                                    // reassigned, before notifying.
                                    recomList.clear()
                                    recomList.addAll(it)
                                    homeRecomListAdapter?.notifyDataSetChanged()
                                }
                                //金牌讲师
                                it.lecturerAttestationList?.let {
                                    teacherList.clear()
                                    teacherList.addAll(it)
                                    homeTeacherListAdapter?.notifyDataSetChanged()
                                }
                                //推荐机构
                                it.mechanismAttestationList?.let {
                                    organList.clear()
                                    organList.addAll(it)
                                    homeOrganizationListAdapter?.notifyDataSetChanged()
                                }
                            }
                        }else{
                            // A response flagged as unsuccessful shows the server's message and
                            // leaves all sections unchanged.
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        // A transport failure also stops the refresh indicator and shows the
                        // message, which may be null.
                        finishRefresh()
                        ToastUtils.showShort(t)
                    }

                })
    }

    private fun finishRefresh(){
        refreshLayout.finishRefresh()
    }
}
