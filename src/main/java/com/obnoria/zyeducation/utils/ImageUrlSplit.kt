/*
 * Splits image paths that are stored as one comma-separated string.
 */
package com.obnoria.zyeducation.utils

/**
 * 逗号分隔的图片路径
 */
object ImageUrlSplit {

    /**
     * 第一张图片的路径，没有时为 ""
     */
    fun split(path: String?): String {
        return splitToList(path).firstOrNull() ?: ""
    }

    /**
     * 全部图片路径，去掉空项
     */
    fun splitToList(path: String?): List<String> {
        if (path.isNullOrBlank()) return arrayListOf()
        // For example, " a.jpg, ,b.jpg" gives [a.jpg, b.jpg].
        return path.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }
}
