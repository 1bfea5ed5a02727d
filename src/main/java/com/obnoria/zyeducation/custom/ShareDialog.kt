/*
 * Holds share content in singleton fields and hands it to the Umeng ShareAction API for WeChat,
 * WeChat Moments, QQ and Qzone. Each public entry point first stores its arguments in these
 * fields. It then either shares at once to a chosen platform or opens a share board limited to
 * those four platforms. A pick on the board calls share, shareText or shareWeb, which read the
 * fields back, so a later call to any entry point changes what an already open board will send.
 * Every share reports its outcome to umShareListener.
 */
package com.obnoria.zyeducation.custom

import android.app.Activity
import android.graphics.Bitmap
import com.blankj.utilcode.util.LogUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.utils.ShareBoardlistener

object ShareDialog {
    /**
     * These fields are shared by all entry points, and each entry point sets only some of them, so
     * the rest keep values from earlier calls.
     */
    private var mTitle: String? = null
    private var mContent: String? = null
    private var mUrl: String? = null
    private var mBitmap: Bitmap? = null
    private var mActivity: Activity? = null
    /**
     * Shared result callback for every share; only errors are acted on, by logging the throwable.
     */
    private val umShareListener = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA) {

        }

        override fun onCancel(platform: SHARE_MEDIA) {

        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable?) {
            LogUtils.e("分享出错$t")
        }

        override fun onStart(share_media: SHARE_MEDIA) {

        }
    }

    /**
     * Shares a web page straight to one platform with no board: type 1 to 4 picks WeChat, Moments,
     * QQ or Qzone, and any other value, such as 0 or 5, falls back to WeChat. img becomes the
     * thumbnail source.
     */
    fun showShare(activity: Activity, type: Int, title: String?, content: String?, img: String?, url: String) {
        mTitle = title
        mContent = content
        mUrl = url
        mActivity = activity
        val platform: SHARE_MEDIA = when (type) {
            1 -> SHARE_MEDIA.WEIXIN
            2 -> SHARE_MEDIA.WEIXIN_CIRCLE
            3 -> SHARE_MEDIA.QQ
            4 -> SHARE_MEDIA.QZONE
            else -> {
                SHARE_MEDIA.WEIXIN
            }
        }
        shareWeb(platform, img)
    }

    /**
     * Opens the board, and a pick there shares the stored url as a web page with the stored title
     * and content as its title and description.
     */
    fun showShare(activity: Activity, id: String?, title: String, content: String, url: String) {
        mTitle = title
        mContent = content
        mUrl = url
        mActivity = activity
        ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(shareBoardWeblistener)
                .open()
    }

    /**
     * Stores only content and activity, then opens a board whose pick sends mContent as plain
     * text.
     */
    fun showShareText(activity: Activity, content: String) {
        mContent = content
        mActivity = activity
        ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(shareBoardTextlistener)
                .open()
    }

    /**
     * Opens a board whose pick runs share, which uses this bitmap when it is non-null and
     * otherwise falls back to mUrl as the image source.
     */
    fun showShare(activity: Activity, bitmap: Bitmap?) {
        mBitmap = bitmap
        mActivity = activity
        ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(shareBoardlistener)
                .open()
    }

    /**
     * Passes the picked platform on to share; a platform outside the four on the board does
     * nothing.
     */
    private val shareBoardlistener = ShareBoardlistener { snsPlatform, share_media ->
        when (share_media) {
            SHARE_MEDIA.WEIXIN -> share(SHARE_MEDIA.WEIXIN)
            SHARE_MEDIA.WEIXIN_CIRCLE -> share(SHARE_MEDIA.WEIXIN_CIRCLE)
            SHARE_MEDIA.QQ -> share(SHARE_MEDIA.QQ)
            SHARE_MEDIA.QZONE -> share(SHARE_MEDIA.QZONE)
            else -> {

            }
        }
    }
    private val shareBoardTextlistener = ShareBoardlistener { snsPlatform, share_media ->
        when (share_media) {
            SHARE_MEDIA.WEIXIN -> shareText(SHARE_MEDIA.WEIXIN)
            SHARE_MEDIA.WEIXIN_CIRCLE -> shareText(SHARE_MEDIA.WEIXIN_CIRCLE)
            SHARE_MEDIA.QQ -> shareText(SHARE_MEDIA.QQ)
            SHARE_MEDIA.QZONE -> shareText(SHARE_MEDIA.QZONE)
            else -> {

            }
        }
    }
    private val shareBoardWeblistener = ShareBoardlistener { snsPlatform, share_media ->
        when (share_media) {
            SHARE_MEDIA.WEIXIN -> shareWeb(SHARE_MEDIA.WEIXIN, "")
            SHARE_MEDIA.WEIXIN_CIRCLE -> shareWeb(SHARE_MEDIA.WEIXIN_CIRCLE, "")
            SHARE_MEDIA.QQ -> shareWeb(SHARE_MEDIA.QQ, "")
            SHARE_MEDIA.QZONE -> shareWeb(SHARE_MEDIA.QZONE, "")
            else -> {

            }
        }
    }

    /**
     * The image comes from mBitmap if it is set, else from mUrl, so a bitmap left over from an
     * earlier bitmap share takes priority over the url.
     */
    private fun share(platform: SHARE_MEDIA) {
        val image = if (mBitmap != null) {
            UMImage(mActivity, mBitmap)
        } else {
            UMImage(mActivity, mUrl)
        }
        ShareAction(mActivity).setPlatform(platform)
                .setCallback(umShareListener)
                .withText(mContent)
                .withMedia(image)
                .share()
        ShareAction(mActivity).setPlatform(platform)
                .setCallback(umShareListener)
                .withText(mContent)
                .withSubject(mContent)
                .share()
    }

    private fun shareText(platform: SHARE_MEDIA) {
        ShareAction(mActivity).setPlatform(platform)
                .setCallback(umShareListener)
                .withText(mContent)
                .withSubject(mContent)
                .share()
    }

    /**
     * Wraps mUrl in a UMWeb carrying mTitle and mContent, with img as the thumbnail source, and
     * sends it with mContent as the text.
     */
    private fun shareWeb(platform: SHARE_MEDIA, img: String?) {
        val web = UMWeb(mUrl)
        web.title = mTitle
        web.description = mContent
        web.setThumb(UMImage(mActivity, img))
        ShareAction(mActivity).setPlatform(platform)
                .setCallback(umShareListener)
                .withText(mContent)
                .withMedia(web)
                .share()
    }
}
