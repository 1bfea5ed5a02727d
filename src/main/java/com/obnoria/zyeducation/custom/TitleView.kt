/*
 * A title bar that inflates a fixed layout and sets it up from XML attributes: the title's text,
 * colour and size, optional right-side text and image buttons, and the back and right icons. Only
 * the two-argument constructor, which is the one used when inflating from XML, reads the
 * attributes and looks up the child views. The other two constructors leave the lateinit views
 * unset, so reading them after those constructors throws. The views are public, so callers can
 * change text, icons or click handling after inflation.
 */
package com.obnoria.zyeducation.custom

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.obnoria.zyeducation.R

/**
 * 通用导航条自定义控件
 */
class TitleView: RelativeLayout {
    /**
     * Defaults for the title's colour and size; the size is taken as sp.
     */
    val defColor: Int = Color.parseColor("#333333")
    val defSize = 17F
    lateinit var tvTitle: TextView
    lateinit var imgBack: ImageView
    lateinit var rlTitleRoot: RelativeLayout
    lateinit var btnBack: RelativeLayout
    lateinit var btnRightImg: RelativeLayout
    lateinit var btnRightText: RelativeLayout
    lateinit var imgRight: ImageView
    lateinit var tvRightText: TextView
    /**
     * Defaults for the right-side text; the size is taken as sp and converted to pixels before
     * use.
     */
    val rightSize = 14F
    val rightColor: Int = Color.parseColor("#666666")

    constructor(context: Context) : super(context)

    constructor(context: Context, attributes: AttributeSet) : super(context, attributes) {
        val typedArray=context.obtainStyledAttributes(attributes, R.styleable.TitleView)
        val title=typedArray.getString(R.styleable.TitleView_tvTitle)
        val titleColor=typedArray.getColor(R.styleable.TitleView_tvTitleColor, defColor)
        // getDimension returns pixels converted from the attribute's unit. When the attribute is
        // absent, defSize is taken as sp and converted to pixels too.
        val titleSize=typedArray.getDimension(R.styleable.TitleView_tvTitleSize, SizeUtils.sp2px(defSize).toFloat())

        val rightText=typedArray.getString(R.styleable.TitleView_tvRightText)
        val rightTextColor=typedArray.getColor(R.styleable.TitleView_tvRightTextColor, rightColor)
        val rightTextSize=typedArray.getDimension(R.styleable.TitleView_tvRightTextSize, SizeUtils.sp2px(rightSize).toFloat())

        val rightImg: Drawable? =typedArray.getDrawable(R.styleable.TitleView_tvRightImg)
        val leftImg:Drawable?=typedArray.getDrawable(R.styleable.TitleView_tvBackImg)

        // Both flags default to 0, so a layout that omits them gets hidden right-side buttons.
        val rightTextFlag=typedArray.getInt(R.styleable.TitleView_tvFlagRightText,0)
        val rightImgFlag=typedArray.getInt(R.styleable.TitleView_tvFlagRightImg,0)
        // Every attribute must be read before this recycle, because the typed array can't be used
        // afterwards.
        typedArray.recycle()
        // Inflated with attachToRoot false, so its layout params can be replaced before the
        // addView at the end.
        val contentView= LayoutInflater.from(context).inflate(R.layout.activity_title_view, this, false)
        tvTitle = contentView.findViewById<TextView>(R.id.tvTitle)
        imgBack = contentView.findViewById<ImageView>(R.id.imgBack)
        rlTitleRoot = contentView.findViewById<RelativeLayout>(R.id.rlTitleRoot)
        btnBack = contentView.findViewById<RelativeLayout>(R.id.btnBack)
        btnRightImg = contentView.findViewById<RelativeLayout>(R.id.btnRightImg)
        btnRightText = contentView.findViewById<RelativeLayout>(R.id.btnRightText)
        imgRight = contentView.findViewById<ImageView>(R.id.imgTitleRight)
        tvRightText = contentView.findViewById<TextView>(R.id.tvRightText)
        if (rightTextFlag == 1) {    //当rightTextFlag标签设置为1表示显示右侧文字标签否则隐藏
            btnRightText.visibility = View.VISIBLE
        } else {
            btnRightText.visibility = View.GONE
        }
        if (rightImgFlag == 1) {
            //当rightImgFlag标签设置为1表示显示右侧图片否则隐藏
            btnRightImg.visibility = View.VISIBLE
        } else {
            btnRightImg.visibility = View.GONE
        }
        // A missing or empty title or right text leaves the text that the layout file already
        // holds.
        if (!TextUtils.isEmpty(title)) tvTitle.text=title
        tvTitle.setTextColor(titleColor)
        // The sizes are already in pixels, so the unit must be PX; the default sp unit would scale
        // them a second time.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        if (!TextUtils.isEmpty(rightText)) tvRightText.text=rightText
        tvRightText.setTextColor(rightTextColor)
        tvRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize)
        // A null drawable keeps the layout file's own icon.
        if (leftImg != null) {
            imgBack.setImageDrawable(leftImg)
        }
        if (rightImg!=null){
            imgRight.setImageDrawable(rightImg)
        }
        // The bar content is always full width and 50 dp high, converted here to pixels.
        val lp = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50F))
        contentView.layoutParams = lp
        addView(contentView)
    }

    /**
     * Like the one-argument constructor, this one reads no attributes and adds no content view.
     */
    constructor(context: Context, attributes: AttributeSet, def: Int) : super(context, attributes, def)
}
