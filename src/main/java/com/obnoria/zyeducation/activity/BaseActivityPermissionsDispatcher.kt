/*
 * Guards six BaseActivity actions behind Android runtime permissions. Each ...WithPermissionCheck
 * extension runs its action at once when every permission in its array is already held; otherwise
 * it asks the system for them under its own request code. When the system answers,
 * onRequestPermissionsResult maps that code back to the same action and runs it only if all
 * results are grants, so the request code links the two halves across the dialog. A refused
 * request runs nothing and shows nothing here. The object at the end forwards to three of these
 * extensions for callers that pass the activity as an argument.
 */
package com.obnoria.zyeducation.activity

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

/**
 * Request codes 0 through 5 must stay distinct, since onRequestPermissionsResult tells the six
 * flows apart only by this number.
 */
private const val REQUEST_SHOWPERMISSION = 0

/**
 * Broadest set: camera, both storage permissions and fine location; all four must be held before
 * showPermission() runs directly.
 */
private val PERMISSION_SHOWPERMISSION = arrayOf("android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE","android.permission.ACCESS_FINE_LOCATION")

/**
 * Example: with CAMERA held but location refused, hasSelfPermissions is false, so the whole array
 * is requested again under code 0 and showPermission() waits for the result callback.
 */
fun BaseActivity.showPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSION)) {
        showPermission()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSION, REQUEST_SHOWPERMISSION)
    }
}

private const val REQUEST_SHOWPERMISSIONAUDIO = 1

private val PERMISSION_SHOWPERMISSIONAUDIO = arrayOf("android.permission.RECORD_AUDIO")

private const val REQUEST_SHOWPERMISSIONCAMERA = 2

/**
 * Same as the general set without fine location.
 */
private val PERMISSION_SHOWPERMISSIONCAMERA = arrayOf("android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE")

fun BaseActivity.showPermissionCAMERAWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONCAMERA)) {
        showPermissionCAMERA()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSIONCAMERA, REQUEST_SHOWPERMISSIONCAMERA)
    }
}

private const val REQUEST_SHOWPERMISSIONCALL = 3

private val PERMISSION_SHOWPERMISSIONCALL = arrayOf("android.permission.CALL_PHONE")

private const val REQUEST_SHOWPERMISSIONFILE = 4

private val PERMISSION_SHOWPERMISSIONFILE = arrayOf("android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE")

private const val REQUEST_SHOWPERMISSIONLOCATION = 5

private val PERMISSION_SHOWPERMISSIONLOCATION = arrayOf("android.permission.ACCESS_FINE_LOCATION")

fun BaseActivity.showPermissionLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONLOCATION)) {
        showPermissionLocation()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSIONLOCATION, REQUEST_SHOWPERMISSIONLOCATION)
    }
}

fun BaseActivity.showPermissionCallWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONCALL)) {
        showPermissionCall()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSIONCALL, REQUEST_SHOWPERMISSIONCALL)
    }
}

fun BaseActivity.showPermissionAUDIOWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONAUDIO)) {
        showPermissionAUDIO()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSIONAUDIO, REQUEST_SHOWPERMISSIONAUDIO)
    }
}

fun BaseActivity.showPermissionFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWPERMISSIONFILE)) {
        showPermissionFile()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWPERMISSIONFILE, REQUEST_SHOWPERMISSIONFILE)
    }
}

/**
 * It takes no permissions array, so its signature differs from Activity.onRequestPermissionsResult
 * and the framework does not call it; the activity's own override has to pass requestCode and
 * grantResults through. Codes not listed fall through the when and do nothing.
 */
fun BaseActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWPERMISSION -> {
            // verifyPermissions needs every entry to be PERMISSION_GRANTED, so one refusal among
            // the four permissions skips showPermission().
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermission()
            }
        }
        REQUEST_SHOWPERMISSIONCALL -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermissionCall()
            }
        }
        REQUEST_SHOWPERMISSIONCAMERA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermissionCAMERA()
            }
        }
        REQUEST_SHOWPERMISSIONAUDIO -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermissionAUDIO()
            }
        }
        REQUEST_SHOWPERMISSIONFILE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermissionFile()
            }
        }
        REQUEST_SHOWPERMISSIONLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showPermissionLocation()
            }
        }
    }
}

/**
 * Lets Kotlin callers also write BaseActivityPermissionsDispatcher.x(activity, ...); each call goes
 * to the extension function of the same name above.
 */
object BaseActivityPermissionsDispatcher {
    fun showPermissionCAMERAWithPermissionCheck(target: BaseActivity) = target.showPermissionCAMERAWithPermissionCheck()

    fun showPermissionFileWithPermissionCheck(target: BaseActivity) = target.showPermissionFileWithPermissionCheck()

    fun onRequestPermissionsResult(target: BaseActivity, requestCode: Int, grantResults: IntArray) =
        target.onRequestPermissionsResult(requestCode, grantResults)
}
