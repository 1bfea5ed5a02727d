/*
 * Shows a bottom-anchored share sheet with four fixed channels, each drawn from the paired imgs
 * and names arrays into a four-column grid. init builds the items and binds the grid once, when
 * the popup is constructed. updateData stores the content to share. Tapping a cell closes the
 * sheet and passes that content and the cell's 1-based channel number to ShareDialog.showShare.
 */
package com.obnoria.zyeducation.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.adapter.BaseRecyclerAdapter
import com.obnoria.zyeducation.bean.ShareBean
import com.obnoria.zyeducation.custom.ShareDialog
import com.obnoria.zyeducation.utils.ImageLoader
import razerdp.basepopup.BasePopupWindow

class PopupShare : BasePopupWindow {
    /**
     * Read only when a cell is tapped, so updateData must come before that; until then every value
     * passed on is null.
     */
    var shareData: ShareBean? = null
    var list = arrayListOf<ShareBean>()
    /**
     * imgs and names are paired by index, so they must keep the same length and order; init makes
     * one grid cell per index.
     */
    private val imgs = arrayOf(R.mipmap.icon_wx, R.mipmap.icon_pyq, R.mipmap.icon_qq, R.mipmap.icon_qzone)
    private val names = arrayOf("微信好友", "朋友圈", "QQ好友", "QQ空间")

    constructor(context: Context) : super(context) {
        setBackPressEnable(false)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(false)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    fun updateData(data: ShareBean) {
        shareData = data
    }

    private fun init() {
        val rvShare = findViewById<RecyclerView>(R.id.rvShare)
        val rlClose = findViewById<RelativeLayout>(R.id.rlClose)
        for (i in imgs.indices) {
            val bean = ShareBean()
            bean.img = imgs.get(i)
            bean.name = names.get(i)
            list.add(bean)
        }
        // Four columns put the four channels in a single row.
        rvShare.layoutManager = GridLayoutManager(context, 4)
        rvShare.adapter = BaseRecyclerAdapter<ShareBean>(list, R.layout.popup_share_list,
                object : BaseRecyclerAdapter.OnBindViewListener<ShareBean> {
                    override fun onItemViewBinding(viewHolder: RecyclerView.ViewHolder, position: Int) {
                        val layout = viewHolder.itemView.findViewById<LinearLayout>(R.id.linShare)
                        val imageView = viewHolder.itemView.findViewById<ImageView>(R.id.ivShare)
                        val nameView = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                        ImageLoader.showImage(context, list.get(position).img, imageView)
                        nameView.text = list.get(position).name

                        // The sheet is dismissed before the share starts, and position + 1 makes
                        // the channel number 1-based: the third cell (position 2) passes 3. Any
                        // null type, userId or id is written into the link as the text "null" by
                        // String.format.
                        layout.setOnClickListener {
                            dismiss()
                            ShareDialog.showShare(context, position + 1, shareData?.title, shareData?.content, shareData?.cover,
                                    String.format("http://app.example/share/index.html#/?type=%s&userId=%s&id=%s", shareData?.type, shareData?.userId, shareData?.id))
                        }
                    }
                })
        rlClose.setOnClickListener { dismiss() }
    }

    /**
     * Slides in from offset 1 to 0 over 500 ms; the dismiss animation runs the same path in
     * reverse.
     */
    override fun onCreateShowAnimation(): Animation {
        return getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 500)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_share)
    }
}
