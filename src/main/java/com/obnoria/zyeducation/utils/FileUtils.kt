/*
 * Builds the app's storage folders under its external files directory, derives file names from
 * paths, and reads media durations. getPath is the root for the other directory getters, which
 * create folders as needed and return the path string.
 */
package com.obnoria.zyeducation.utils

import android.media.MediaPlayer
import com.obnoria.zyeducation.BaseApp
import java.io.File
import java.io.IOException

object FileUtils {
    const val ROOTPATH: String = "zyeducation"

    /**
     * 文件分隔符（在不同的系统中，文件分隔符不同）
     */
    val Division = File.separator

    /**
     * 获取根路径
     */
    fun getPath(): String {
        val rootPath = BaseApp.instance.getExternalFilesDir(null)?.absolutePath + Division + "$ROOTPATH"
        val file = File(rootPath)
        if (file.exists()) {
            return file.path
        } else {
            file.mkdirs()
            return file.path
        }
    }

    /**
     * 获取视频路径
     */
    fun getVideoCacheDir(): String {
        val filePath: String = getPath() + Division + "videoCache/"
        return mkdirs(filePath)
    }

    fun makeTmpVideoPath(tempPath: String): String {
        // Names the file by the current time in milliseconds and creates it empty right away; if
        // creation fails, the error is only printed and the path is still returned.
        val videoFile = File(tempPath, System.currentTimeMillis().toString() + ".mp4")
        if (!videoFile.exists()) {
            try {
                videoFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return videoFile.absolutePath
    }

    /**
     * 获取图片保存路径
     */
    fun getImageDir(): String {
        val filePath: String = getPath() + Division + "cache/"
        return mkdirs(filePath)
    }

    fun getImageCacheDir(): String {
        val path = getPath() + Division + "cache/"

        // Drops everything up to and including the first '0', so
        // "/storage/emulated/0/Android/x/cache/" becomes "/Android/x/cache/", keeping the leading
        // slash.
        if (path.contains("/storage/emulated/0/")) {
            val i = path.indexOf("0") + 1
            val l = path.length
            return path.substring(i, l)
        }
        return path
    }

    /****
     * @desc  获取同路径的文件名称
     * @params url 链接 / 路径
     * @return
     *          xxx.png
     */
    fun getFileName(url: String?): String {
        // Returns the text after the last slash; a string with no slash is returned whole, because
        // lastIndexOf gives -1.
        return url?.let { url.substring(url.lastIndexOf("/") + 1, url.length) } ?: ""
    }


    fun getName(url: String?): String {
        // Takes the text between the last slash and the last dot: "a/b/photo.png" gives "photo".
        return url?.let { url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")) } ?: ""
    }

    /**
     * 判断文件是否存在
     *
     * @param path 路径
     * @return
     */
    fun isExits(path: String?): Boolean {
        return path?.let { if (File(path).exists()) true else false } ?: false
    }

    /**
     * 创建文件夹
     *
     * @param dir
     * @return 文件夹路径
     */
    fun mkdirs(dir: String): String {
        val f = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }


    fun getPlayTime(mUri: String?): Long {
        val mp = MediaPlayer()
        try {
            // Returns the duration in milliseconds, or 0 if setting the source or preparing fails;
            // finally releases the player in every case.
            mp.setDataSource(mUri)
            mp.prepare()
            return mp.duration.toLong()
        } catch (e: Exception) {
            return 0L
        } finally {
            mp.release()
        }
    }
}
