/*
 * Gives fragments a shared base. onCreateView inflates the layout that layoutId names, without
 * attaching it to the container, and onViewCreated then calls initView before initData. The class
 * also holds groups of permissions and PermissionsDispatcher-annotated hooks for camera, storage,
 * location and phone permissions, which show a short toast when a permission is denied. A helper
 * stops a SmartRefreshLayout's refresh and load-more states. Permission results arrive through
 * onRequestPermissionsResult, which passes them on to a two-argument overload.
 */
package com.obnoria.zyeducation.fragment

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied

abstract class BaseFragment : Fragment() {

    var allPermiss = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    var cameraPermiss = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    var filePermiss = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    var localPermiss = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    var audioPermiss = arrayOf(
        Manifest.permission.RECORD_AUDIO
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, so attaching it here would add it twice.
        return inflater.inflate(layoutId(), container, false)
    }

    abstract fun layoutId(): Int

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before initData, so data loading can write into views that are already set
        // up.
        initView()
        initData()
    }

    abstract fun initView()

    abstract fun initData()

    /**
     * Ends both the pull-to-refresh and the load-more states in one call, so callers need not
     * track which one was active; a null layout is ignored.
     */
    fun finishRefresh(refresh: SmartRefreshLayout?) {
        if (refresh == null)
            return
        refresh.finishRefresh()
        refresh.finishLoadMore()
    }

    /**
     * The annotation names five permissions, and the library runs this empty method only once all
     * of them are granted.
     */
    @NeedsPermission(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CALL_PHONE)
    fun showPermission(){}
    @NeedsPermission(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showPermissionCAMERA(){}
    @NeedsPermission(Manifest.permission.CALL_PHONE)
    fun showPermissionCall(){}
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun showPermissionFile(){}
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun showPermissionLocation(){}
    /**
     * Shares its toast text with the never-ask-again handler, so both outcomes warn that some
     * features will not work without the permission.
     */
    @OnPermissionDenied(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CALL_PHONE)
    fun showDeniedForPermission() {
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
    }
    @OnNeverAskAgain(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CALL_PHONE)
    fun showNeverAskForPermission(){
        ToastUtils.showShort("权限被拒绝后，部分功能将不能正常使用")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the framework's own handling, passes the request code and grant results on to the
        // two-argument overload, leaving out the permission names.
        onRequestPermissionsResult(requestCode, grantResults)
    }

}
