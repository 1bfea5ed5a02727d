/*
 * Serves as the abstract base for the app's screens. onCreate sets the layout from layoutId(),
 * resets PageBean.defPageNum to 1, calls initView() before initData() and registers the activity
 * with BaseApp; onDestroy removes it and releases the location client. Subclasses also get shared
 * helpers: a reusable loading dialog, activity navigation, refresh finishing, AMap location that
 * publishes the first fix over EventBus, runtime permissions through PermissionsDispatcher, and
 * video capture or picking that returns under RESULT_VIDEO or RESULT_VIDEO_2. TEMP_FILE_PATH is
 * set only after initData returns, so startVideo must run after onCreate finishes.
 */
package com.obnoria.zyeducation.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.umeng.analytics.MobclickAgent
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.bean.MessageBean
import com.obnoria.zyeducation.bean.MyLatLng
import com.obnoria.zyeducation.bean.PageBean
import com.obnoria.zyeducation.callback.OnCallback
import com.obnoria.zyeducation.custom.CusDialog
import com.obnoria.zyeducation.utils.FileUtils
import com.obnoria.zyeducation.utils.ImageSelectUtils

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.PermissionUtils
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Created on the first showLoading call and reused afterwards; dismissDialog hides it but
     * keeps the instance.
     */
    var loadingDialog: Dialog? = null
    /**
     * Built by initLocation and released in onDestroy.
     */
    var mlocationClient: AMapLocationClient? = null
    /**
     * Filled only when the first successful fix is handled.
     */
    private var myLatLng: MyLatLng? = null
    /**
     * Holds the file path handed to the camera by startVideo, so a subclass can read the recording
     * when RESULT_VIDEO comes back.
     */
    var videoPath = ""

    /**
     * Request codes used by startVideo and startAlbum, for matching results in onActivityResult.
     */
    val RESULT_VIDEO = 2
    val RESULT_VIDEO_2 = 3

    /**
     * Directory from FileUtils.getPath(), assigned near the end of onCreate.
     */
    var TEMP_FILE_PATH = ""

    var allPermiss = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @JvmField
    var cameraPermiss = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @JvmField
    var filePermiss = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    // Also called as getCameraPermiss() / getFilePermiss().
    fun getCameraPermiss() = cameraPermiss
    fun getFilePermiss() = filePermiss

    var localPermiss = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    var audioPermiss = arrayOf(Manifest.permission.RECORD_AUDIO)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before initView so views can be looked up, and the page number is
        // reset before initData so a first load requests page 1.
        setContentView(layoutId())
        PageBean.defPageNum = 1
        initView()
        initData()
        TEMP_FILE_PATH = FileUtils.getPath()
        BaseApp.getInstance().addActivity(this)
    }

    abstract fun layoutId(): Int
    abstract fun initData()
    abstract fun initView()

    override fun onResume() {
        super.onResume()
        // Umeng session tracking must be paired with the onPause call below.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    fun showLoading() {
        // The dialog is created once and shown only when hidden, so repeated calls neither stack
        // dialogs nor re-show a visible one.
        if (loadingDialog == null) {
            loadingDialog = CusDialog.showLoading(this)
        }
        if (!loadingDialog!!.isShowing) {
            loadingDialog?.show()
        }
    }

    fun dismissDialog() {
        // Safe to call before any showLoading, since a null dialog is skipped.
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog?.dismiss()
            }
        }
    }

    //定位
    fun initLocation() {
        // Starts a repeating high-accuracy fix every 2000 ms, delivered to aMapLocationListener;
        // it keeps running until onDestroy destroys the client.
        mlocationClient = AMapLocationClient(this)
        //初始化定位参数
        val mLocationOption = AMapLocationClientOption()
        //设置定位监听
        mlocationClient?.setLocationListener(aMapLocationListener)
        //设置定位模式为高精度模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔,单位毫秒
        mLocationOption.interval = 2000
        //设置定位参数
        mlocationClient?.setLocationOption(mLocationOption)
        //启动定位
        mlocationClient?.startLocation()
    }

    //定位监听
    private val aMapLocationListener = AMapLocationListener { location ->
        if (location != null) {
            // An errorCode of 0 marks a successful fix; anything else is only logged.
            if (location.errorCode == 0) {

                location.locationType //获取当前定位结果来源
                location.latitude//获取纬度
                location.longitude//获取经度
                location.accuracy//获取精度信息
                location.address //地址
                location.country  //国家信息
                location.province //省信息
                location.city  //城市信息
                location.district //城区信息
                location.street //街道信息
                location.streetNum //街道门牌号信息
                location.cityCode //城市编码
                location.adCode //地区编码
                // Only the first fix across the app, guarded by BaseApp.isFirstLocation, is
                // published: the city is stored in BaseApp, and MessageBean events with codes 3
                // and then 2 are posted, with a null city sent as "". Later fixes arriving every 2
                // s do nothing further.
                if (BaseApp.isFirstLocation) {
                    EventBus.getDefault().post(MessageBean(3, location.city ?: ""))
                    BaseApp.setLocationCity(location.city)
                    LogUtils.e("===定位监听===" + location.city)
                    myLatLng = MyLatLng()
                    val latlng = LatLng(location.latitude, location.longitude)
                    // Cleared whatever the city value, so a fix with a null city still ends
                    // first-location handling.
                    BaseApp.isFirstLocation = false
                    myLatLng?.latlng = latlng
                    myLatLng?.city = location.city
                    EventBus.getDefault().post(MessageBean(2, location.city
                            ?: ""))
                    if (!TextUtils.isEmpty(location.city)) {
                        BaseApp.isFirstLocation = false
                    }
                }
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:" + location.errorCode + ", errInfo:" + location.errorInfo)
            }
        }
    }


    fun jumpActivity(activity: AppCompatActivity) {
        // The passed instance is used only for its class; a new instance of that class is started.
        startActivity(Intent(this, activity.javaClass))
    }
    fun jumpActivity(activity: AppCompatActivity, bundle: Bundle) {
        val intent: Intent = Intent(this, activity.javaClass)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    //跳转Activity并返回结果码
    fun jumpActivityForResult(activity: AppCompatActivity, code: Int) {
        startActivityForResult(Intent(this, activity.javaClass), code)
    }

    //跳转Activity并返回结果码(携带数据)
    fun jumpActivityForResult(activity: AppCompatActivity, bundle: Bundle, code: Int) {
        val intent: Intent = Intent(this, activity.javaClass)
        intent.putExtras(bundle)
        startActivityForResult(intent, code)
    }

    //结束刷新和加载
    fun finishRefresh(refresh: SmartRefreshLayout) {
        // Both calls are made so the layout stops whichever animation, pull-to-refresh or
        // load-more, is running.
        refresh.finishRefresh()
        refresh.finishLoadMore()
    }


    //RUNTIME权限申请
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showPermission() {
        LogUtils.e("===权限申请==")
    }

    fun showPermissionLocation() {
        // Location starts right away without checking its permission, then the dispatcher requests
        // CAMERA.
        initLocation()
        // The WithPermissionCheck variant runs showPermissionCAMERA directly if granted, otherwise
        // shows the system request.
        BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun showPermissionCAMERA() {

    }

    fun showPermissionCall() {}

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    fun showPermissionFile() {}

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    fun showPermissionAUDIO() {}

    // 用户拒绝授权
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showDeniedForPermission() {
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showNeverAskForPermission() {
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the dispatcher, which then runs the matching @NeedsPermission method
        // on grant, or the location denied or never-ask handlers below.
        BaseActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    /**
     * 获取相机权限后选择单张图片
     */
    fun requestCamera(list: ArrayList<String>, onCallback: OnCallback<String>) {
        // With all three camera and storage permissions the single-image picker opens; otherwise
        // only the CAMERA request is made and onCallback is not kept, so the caller has to call
        // again after granting.
        if (PermissionUtils.hasSelfPermissions(this, *cameraPermiss)) {
            ImageSelectUtils.openSingle(this, list, object : OnCallback<List<String>> {
                override fun callback(t: List<String>) {
                    // The caller's list is replaced by the picked paths and the first path is
                    // passed on.
                    list.clear()
                    list.addAll(t)
                    onCallback.callback(list[0])
                }

            })
        } else {
            BaseActivityPermissionsDispatcher.showPermissionCAMERAWithPermissionCheck(this)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        BaseApp.getInstance().removeActivity(this)
        // Stops location updates so the client does not outlive the activity.
        mlocationClient?.onDestroy()
    }

    //开始录像
    fun startVideo() {
        val file = File(TEMP_FILE_PATH)
        // mkdir creates only the last directory level, so a missing parent leaves the folder
        // absent.
        if (!file.exists()) {
            try {
                file.mkdir()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        videoPath = FileUtils.makeTmpVideoPath(TEMP_FILE_PATH)

        val out: File
        val fileUri: Uri?
        out = File(videoPath)
        fileUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(this, "com.obnoria.zyeducation.fileprovider", out)
        } else {
            Uri.fromFile(out)
        }

        //拍摄视频
        val intent = Intent()
        intent.action = MediaStore.ACTION_VIDEO_CAPTURE
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        // Gives the receiving camera app read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra("autofocus", true)
        intent.putExtra("fullScreen", false)
        intent.putExtra("showActionIcons", false)
        // EXTRA_DURATION_LIMIT is in seconds, capping the recording at 20 s.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20)
        startActivityForResult(intent, RESULT_VIDEO)
    }

    //从相册获取视频
    fun startAlbum() {
        // The picked video comes back under RESULT_VIDEO_2 and its URI can be resolved with
        // getImagePathFromURI.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*")
        startActivityForResult(intent, RESULT_VIDEO_2)
    }

    fun getImagePathFromURI(uri: Uri): String {
        // Returns "" when the first query gives a null cursor or no rows.
        var result = ""
        val cursor = contentResolver.query(uri, null, null, null, null)
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close()
                return result
            }
            // The first column of the first row is taken as a document id; the part after the last
            // colon is the id, so "video:1234" yields "1234".
            val documentId = cursor.getString(0)
            // lastIndexOf gives -1 when there is no colon, making position 0 and keeping the whole
            // string.
            val position = documentId.lastIndexOf(":") + 1
            val id = documentId.substring(position)
            cursor.close()
            // Looks that id up in the video table and returns its DATA file path; the result stays
            // "" if either query returns null or no row.
            val videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media._ID + " = ? ", arrayOf(id), null)
            if (videoCursor != null) {
                if (videoCursor.moveToFirst())
                    // The DATA column holds the file path of the matching video row.
                    result = videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA))
                videoCursor.close()
            }
        }
        return result
    }

}
