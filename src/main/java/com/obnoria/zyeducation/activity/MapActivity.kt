/*
 * Lets the user pick a place on an AMap map and returns its province, city, district and
 * coordinates to the calling screen. A one-shot, high-accuracy location fix centres the camera
 * once. Each time the camera stops moving, the centre is reverse-geocoded, and the reply for that
 * centre fills cityBean, which the confirm button returns as the result. cityBean is cleared at
 * every camera stop and currentLatLng tracks the latest centre, so confirming is refused until the
 * newest reply arrives. When the launching intent carries extras, their lat and lon strings set
 * the camera once the map loads, and the confirm button is hidden.
 */
package com.obnoria.zyeducation.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.blankj.utilcode.util.ToastUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.bean.CityBean
import com.obnoria.zyeducation.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_map.*

class MapActivity : BaseActivity(), View.OnClickListener {

    // 地图控制器
    private lateinit var aMap: AMap

    // 定位样式
    private lateinit var myLocationStyle: MyLocationStyle

    // 定位客户端
    private lateinit var mLocationClient: AMapLocationClient

    // 定位参数对象
    private lateinit var mLocationOption: AMapLocationClientOption

    private var lat: String? = null
    private var lon: String? = null

    private var searchLatLng: LatLng? = null

    // The picked place, filled only by a reverse-geocode reply for the current camera centre; it
    // is null between a camera stop and that reply.
    private var cityBean: CityBean? = null

    private lateinit var latLng: LatLng

    // The latest camera centre, or the first location fix before any camera stop; geocode replies
    // are matched against it.
    private lateinit var currentLatLng:LatLng

    // Lets only the first successful fix move the camera, so later fixes never pull the view away
    // from a place the user chose.
    private var isFirst = true

    private var isFirstLoad = true

    private var address = ""

    private var isMove = false

    private var distance = 0f

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightText -> {
                if (cityBean == null) {
                    ToastUtils.showShort("未获取到位置信息")
                    return
                }
                val bundle = Bundle()
                // The caller reads the result under the key "address" as a Serializable CityBean.
                bundle.putSerializable("address", cityBean)
                setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The MapView needs the activity's lifecycle calls forwarded to it, here and in the
        // overrides below.
        mapView.onCreate(savedInstanceState)
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        if (intent.extras != null) {
            lat = intent.extras?.getString("lat")
            lon = intent.extras?.getString("lon")
            // A caller that passes coordinates gets no confirm action, so this screen only shows
            // that point.
            titleView.btnRightText.visibility = View.GONE
        }
        aMap = mapView.map
        aMap.mapType = AMap.MAP_TYPE_NORMAL
        // Zoom 14 stays in effect later, because changeLatLng moves the centre without changing
        // the zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14f))

        myLocationStyle = MyLocationStyle()
        myLocationStyle.strokeWidth(0.1f)
        // Zero alpha makes the accuracy circle's stroke and fill fully transparent.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
        aMap.myLocationStyle = myLocationStyle

        val uiSettings = aMap.uiSettings
        uiSettings.isMyLocationButtonEnabled = true
        aMap.isMyLocationEnabled = true

        // 初始化定位参数
        mLocationOption = AMapLocationClientOption()
        // 设置定位模式为高精度模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 设置只定位一次
        mLocationOption.isOnceLocation = true

        aMap.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {
                // Returning true consumes the marker click, so the map's default marker handling
                // does not run.
                return true
            }
        })

        mLocationClient = AMapLocationClient(this)

        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption)
        // 启动定位
        mLocationClient.startLocation()
        mLocationClient.setLocationListener(mLocationListener)

        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                // Clearing here means a confirm pressed before the new centre's reply arrives gets
                // the toast instead of a stale place.
                cityBean = null
                val point = LatLonPoint(
                    cameraPosition.target.latitude,
                    cameraPosition.target.longitude
                )
                // Asks for the address within 200 metres of the centre, using AMap's coordinate
                // system.
                val query = RegeocodeQuery(point, 200f, GeocodeSearch.AMAP)
                mGeocoderSearch.getFromLocationAsyn(query)
                // Set right after the request so the asynchronous reply can be checked against the
                // newest centre. For example, a reply for centre A that arrives after the camera
                // stops at B is dropped.
                currentLatLng = cameraPosition.target
            }

            override fun onCameraChange(cameraPosition: CameraPosition) {

            }
        })

        aMap.setOnMapLoadedListener {
            // Both strings must parse as doubles. For example, "39.9" and "116.4" become
            // LatLng(39.9, 116.4), and the camera stop that follows triggers a geocode of that
            // point.
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(LatLng(lat!!.toDouble(), lon!!.toDouble())))
            }
        }

        mGeocoderSearch = GeocodeSearch(this)
        mGeocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
                // A failed search (any code but 1000) brings no address, so confirming stays
                // refused.
                if (rCode != 1000 || regeocodeResult?.regeocodeAddress == null) return
                // A late reply for an earlier centre is dropped; the current centre's reply follows.
                val point = regeocodeResult.regeocodeQuery.point
                // The exact comparison is sound because the query point was built from the same
                // target doubles.
                if (point.latitude != currentLatLng.latitude || point.longitude != currentLatLng.longitude) return
                val regeocodeAddress = regeocodeResult.regeocodeAddress
                val address = regeocodeAddress.formatAddress
                this@MapActivity.address = address
                // Only the first accepted reply after a camera stop builds the bean, and each stop
                // clears it again.
                if (cityBean==null){
                    cityBean = CityBean()
                    cityBean?.province = regeocodeResult.regeocodeAddress.province
                    cityBean?.city = regeocodeResult.regeocodeAddress.city
                    cityBean?.area = regeocodeResult.regeocodeAddress.district

                    // The coordinates come from currentLatLng, the point that was queried.
                    cityBean?.latitude = currentLatLng.latitude.toString()

                    cityBean?.longitude = currentLatLng.longitude.toString()
                }

            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {}
        })
    }


    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
    }


    // Gets at most one fix, because isOnceLocation is set. An error code of 0 means the fix is
    // usable; any other code is only logged.
    var mLocationListener: AMapLocationListener = object : com.amap.api.location.AMapLocationListener {
        override fun onLocationChanged(amapLocation: AMapLocation?) {
            if (amapLocation != null) {
                if (amapLocation.errorCode == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    //定位类型
                    val locationType = amapLocation.locationType
                    //获取纬度
                    val latitude = amapLocation.latitude
                    //获取经度
                    val longitude = amapLocation.longitude
                    //获取精度信息
                    val accuracy = amapLocation.accuracy
                    //地址
                    val address = amapLocation.address
                    //国家信息
                    val country = amapLocation.country
                    //省信息
                    val province = amapLocation.province
                    //城市信息
                    val city = amapLocation.city
                    //城区信息
                    val district = amapLocation.district
                    //街道信息
                    val street = amapLocation.street
                    //街道门牌号信息
                    val streetNum = amapLocation.streetNum
                    //城市编码
                    val cityCode = amapLocation.cityCode
                    //地区编码
                    val adCode = amapLocation.adCode
                    latLng = LatLng(amapLocation.latitude, amapLocation.longitude)
                    if (isFirst) {
                        this@MapActivity.address = amapLocation.address
                        currentLatLng = LatLng(amapLocation.latitude, amapLocation.longitude)
                        // Moving the camera causes a camera stop, so the fixed position is then
                        // reverse-geocoded like any spot the user pans to.
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng))
                        isFirst = false
                    }
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Log.e(
                        "AmapError",
                        "location Error, ErrCode:"
                            + amapLocation.errorCode + ", errInfo:"
                            + amapLocation.errorInfo
                    )
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the location client together with the map view when the activity ends.
        mLocationClient.onDestroy()
        mapView.onDestroy()
    }

    override fun layoutId(): Int {
        return R.layout.activity_map
    }

    // Created in initView; the camera-stop listener sends every reverse-geocode request through
    // it.
    private lateinit var mGeocoderSearch: GeocodeSearch
}
