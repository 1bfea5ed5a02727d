package com.obnoria.zyeducation.utils

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.obnoria.zyeducation.callback.OnCallback
import java.io.File

/**
 * Picks images from the device (ACTION_GET_CONTENT for images). Each picked image is copied into
 * the cache folder and its file path handed to the callback. Nothing is reported if the user picks
 * nothing.
 */
object ImageSelectUtils {

    private var count = 0

    /**
     * Several images: the callback gets the current selection followed by the new ones, at most max.
     */
    fun open(activity: ComponentActivity, selected: List<String>, max: Int, callback: OnCallback<List<String>>) {
        pick(activity, true) { picked -> callback.callback((selected + picked).take(max)) }
    }

    fun open2(activity: ComponentActivity, selected: List<String>, max: Int, callback: OnCallback<List<String>>) {
        open(activity, selected, max, callback)
    }

    /**
     * One image: the callback gets a list holding only the new one, which replaces the selection.
     */
    fun openSingle(activity: ComponentActivity, selected: List<String>, callback: OnCallback<List<String>>) {
        pick(activity, false) { picked -> callback.callback(picked.take(1)) }
    }

    private fun pick(activity: ComponentActivity, multiple: Boolean, onPicked: (List<String>) -> Unit) {
        var launcher: ActivityResultLauncher<String>? = null
        val onResult = { uris: List<Uri> ->
            launcher?.unregister()
            val paths = uris.mapNotNull { copyToCache(activity, it) }
            if (paths.isNotEmpty()) {
                onPicked(paths)
            }
        }
        val key = "ImageSelectUtils" + System.nanoTime()
        val registered = if (multiple) {
            activity.activityResultRegistry.register(key, ActivityResultContracts.GetMultipleContents()) { onResult(it) }
        } else {
            activity.activityResultRegistry.register(key, ActivityResultContracts.GetContent()) { onResult(listOfNotNull(it)) }
        }
        launcher = registered
        registered.launch("image/*")
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: "jpg"
        val file = File(context.cacheDir, "pick_${System.currentTimeMillis()}_${count++}.$ext")
        val input = context.contentResolver.openInputStream(uri) ?: return null
        input.use { file.outputStream().use { output -> input.copyTo(output) } }
        return file.absolutePath
    }
}
