/*
 * Lets the user pick a city from a pinyin-sorted, searchable list, and asks the server whether
 * that city is open before accepting it. City records from CityListLoader become SortModel rows
 * with an index letter, are sorted, and are shown through CitySortAdapter. A side letter bar jumps
 * to sections, and the edit box filters by Chinese text or by pinyin. A tap on a row, the
 * current-location label or the country label calls getOpenCity, which stores the result in
 * BaseApp.cityBean and posts a type-2 MessageBean before closing. Type-3 EventBus messages supply
 * a located city name.
 */
package com.obnoria.zyeducation.activity.address

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.lljjcoder.style.citylist.sortlistview.CharacterParser
import com.lljjcoder.style.citylist.sortlistview.PinyinComparator
import com.lljjcoder.style.citylist.sortlistview.SideBar
import com.lljjcoder.style.citylist.sortlistview.SortModel
import com.lljjcoder.style.citylist.widget.CleanableEditView
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.BaseActivity
import com.obnoria.zyeducation.adapter.CitySortAdapter
import com.obnoria.zyeducation.bean.CityBean
import com.obnoria.zyeducation.bean.MessageBean
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.utils.CityListLoader
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.PinyinUtils

import java.util.ArrayList
import java.util.Collections
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LocationCityActivity : BaseActivity(), View.OnClickListener {
    /**
     * 字符 排序对象
     */
    private var characterParser: CharacterParser? = null
    /**
     * 汉字拼音排序比较实现类
     */
    private var pinyinComparator: PinyinComparator? = null
    /**
     * 自定义列表适配器
     */
    var adapter: CitySortAdapter? = null
    /**
     * 原始数据
     */
    private val sourceDateList = ArrayList<SortModel>()
    /**
     * 当前列表显示的数据
     */
    private var displayedList: List<SortModel> = sourceDateList
    /**
     * 所有城市
     */
    private val cityListInfo: ArrayList<CityBean> = ArrayList()
    override fun layoutId() = R.layout.activity_location_city

    /**
     * Both labels pass their visible text as the city name, so the server is asked about whatever
     * the label shows at the moment of the click.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.tvCurrentCity -> {
                val cityName = findViewById<TextView>(R.id.tvCurrentCity).text.toString()
                getOpenCity(cityName)
            }
            R.id.tvChina -> {
                val cityName = findViewById<TextView>(R.id.tvChina).text.toString()
                getOpenCity(cityName)
            }
        }

    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById(R.id.titleView))
        // Starts from the stored location; a later type-3 event can replace this text.
        findViewById<TextView>(R.id.tvCurrentCity).text = BaseApp.locationCity

        // The adapter gets the same list instance that setCityData fills, so rows added before or
        // after this point are visible once the adapter is notified.
        adapter = CitySortAdapter(this, sourceDateList)
        findViewById<ListView>(R.id.country_lvcountry).adapter = adapter
        characterParser = CharacterParser.getInstance()
        pinyinComparator = PinyinComparator()

        /*******************设置右侧触摸监听**************/
        findViewById<SideBar>(R.id.sidrbar).setTextView(findViewById(R.id.dialog))
        // The first char of the touched letter is looked up in the adapter, which returns -1 when
        // no row carries that letter; in that case the list does not scroll.
        findViewById<SideBar>(R.id.sidrbar).setOnTouchingLetterChangedListener { s ->
            //该字母首次出现的位置
            val position = adapter?.getPositionForSection(s[0])
            if (position != null) {
                if (position != -1) {
                    findViewById<ListView>(R.id.country_lvcountry).setSelection(position)
                }
            }

        }

        // Reads from displayedList rather than sourceDateList, so after a search the tapped
        // position matches the filtered rows the adapter is showing.
        findViewById<ListView>(R.id.country_lvcountry).setOnItemClickListener { _, _, position, _ ->
            var str = displayedList[position].name
            getOpenCity(str!!)
        }
        findViewById<CleanableEditView>(R.id.cityInputText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Filtering runs on every text change, including clearing the box, which restores the
            // full list.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                filterData(s.toString())
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
    }

    override fun initData() {
        val cityListLoader = CityListLoader.getInstance()
        val cityList = cityListLoader.cityListData
        setCityData(cityList)
        initLocation()
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TextView>(R.id.tvCurrentCity).setOnClickListener(this)
        findViewById<TextView>(R.id.tvChina).setOnClickListener(this)
    }

    /***************获取城市数据*****************/
    private fun setCityData(cityList: MutableList<CityBean>) {
        // A copy of every record is kept in cityListInfo alongside the sorted display models.
        if (cityList.isNotEmpty()) {
            for (item in cityList) {
                cityListInfo.add(item)
            }
        }
        val arrayString = arrayOfNulls<String>(cityList.size)
        for (i in arrayString.indices) {
            arrayString[i] = cityList[i].citysName
        }
        //执行汉字转拼音
        sourceDateList.addAll(filledData(cityList))
        // 根据拼音来排列ListView里面的数据类
        Collections.sort(sourceDateList, pinyinComparator)
        // Notifying is needed only when the adapter already exists; an adapter built later reads
        // sourceDateList directly.
        if (adapter != null) {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 为ListView填充数据
     */
    private fun filledData(date: List<CityBean?>): List<SortModel> {
        // Null records, blank names and names whose first character gives no pinyin are skipped,
        // so the result can be shorter than the input.
        val mSortList = ArrayList<SortModel>()
        for (i in date.indices) {
            val mCity = date[i]
            if (mCity == null) {
                continue
            }
            val sortModel = SortModel()
            val cityName = mCity.citysName
            if (TextUtils.isEmpty(cityName)) {
                continue
            }
            //多音字矫正
            val cPinYin: String? = when (cityName) {
                "长沙市", "长春市" -> "chang"
                "重庆市" -> "chong"
                "厦门市" -> "xia"
                else -> PinyinUtils.toPinyin(
                    cityName!!.substring(0, 1).get(0)
                )
            }

            // Dropped entries are logged with their name and pinyin, so missing cities can be
            // traced in the log.
            if (TextUtils.isEmpty(cPinYin)) {
                Log.d("citypicker_log", "null,cityName:-> $cityName       pinyin:-> $cPinYin")
                continue
            }
            sortModel.name = cityName

            // The index letter is the upper-cased first pinyin letter; for example "重庆市" is forced
            // to "chong" and files under "C", and anything outside A–Z files under "#".
            val sb = cPinYin?.substring(0, 1)?.uppercase(Locale.getDefault())
            val sortString = if (sb?.matches("[A-Z]".toRegex()) == true) {
                sb.uppercase(Locale.getDefault())
            } else {
                "#"
            }
            sortModel.sortLetters = sortString
            mSortList.add(sortModel)
        }
        return mSortList

    }

    /****************搜索***********************/
    /**
     * 根据输入框输入值的改变来过滤搜索
     *
     * @param filterStr 关键字
     */
    private fun filterData(filterStr: String) {
        var filterDateList = ArrayList<SortModel>()
        // An empty query reuses the sourceDateList instance itself, so the following sort reorders
        // the source list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = sourceDateList
        } else {
            filterDateList.clear()
            for (sortModel in sourceDateList) {
                val name = sortModel.name
                // A row matches when its name contains the query or its full pinyin spelling
                // starts with it, so "chang" finds 长沙市.
                if (name.contains(filterStr) || characterParser?.getSelling(name)
                        ?.startsWith(filterStr)!!
                ) {
                    filterDateList.add(sortModel)
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator)
        // displayedList must follow what the adapter shows, or item clicks would pick the wrong
        // city.
        displayedList = filterDateList
        adapter?.updateListView(filterDateList)
    }

    private fun getOpenCity(str: String) {

        HttpRequest().apply {

            send(
                HttpManager.request().getOPenCity(str),
                object : MyObservableSubscriber<ResultBean<CityBean>>(this@LocationCityActivity) {
                    override fun onSuccess(t: ResultBean<CityBean>) {
                        // A successful answer is accepted at once; otherwise CusDialog asks the
                        // user, and only a callback value of 1 accepts the city anyway.
                        if (t.isSuccess) {
                            BaseApp.cityBean = t.data
                            // Type 2 carries the chosen area name, with an empty string when the
                            // server gave none.
                            EventBus.getDefault().post(MessageBean(2, t.data?.areaName?:""))
                            finish()
                        } else {
                            CusDialog.showCheckCity(this@LocationCityActivity, object : OnCallback<Int> {
                                override fun callback(obj: Int?) {
                                    if (obj == 1) {
                                        BaseApp.cityBean = t.data
                                        EventBus.getDefault().post(MessageBean(2, t.data?.areaName?:""))
                                        finish()
                                    }
                                }

                            })
                        }

                    }

                    // Network or server errors only show a toast; the screen stays open.
                    override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                    }
                })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This balances the registration done in onStart.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        // The check prevents a second registration on each return to the foreground, which
        // EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageBean) {
        // This activity receives its own type-2 posts while registered, so that type is
        // deliberately ignored here.
        if (event.type == 2) {

        } else if (event.type == 3) {
            LogUtils.e("===定位城市===" + event.data)
            // A located city name both triggers the open-city request and replaces the
            // current-location label.
            getOpenCity(event.data!!)
            findViewById<TextView>(R.id.tvCurrentCity).text = event.data
        }
    }
}
