/*
 * Builds the app's dialogs from inflated layouts: a loading spinner that the back key cannot
 * close, and several two-button prompts sized as fractions of the screen width. Each prompt method
 * inflates its layout, shows the message only when it is non-empty, hides buttons when asked, and
 * sets the window width and height from ScreenUtils. Both buttons dismiss first and then report
 * through OnCallback, with cancel sending null and sure sending 1. Closing with the back key calls
 * no callback. Every method except showLoading and showLoginAlert calls show() before returning.
 */
package com.obnoria.zyeducation.custom

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.callback.OnCallback

/**
 * 自定义 Dialog 工具
 */
object CusDialog {
     /**
      * Returns the dialog without showing it, so the caller must call show() and later dismiss().
      * Because it is not cancelable, the back key cannot close it, and only a dismiss call in code
      * removes it.
      */
     fun showLoading(activity: Activity): Dialog {
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null)// 得到加载view
        val layout = v.findViewById<LinearLayout>(R.id.dialog_view)// 加载布局
        // dialog_loading中的ImageView
        val img = v.findViewById<ImageView>(R.id.img)
        // The spinner animation starts on the image while the view is being built, so it is
        // already running when the caller shows the dialog.
        img.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.loading_anim))// 加载动画
        // 创建自定义样式dialog
        val loadingDialog = Dialog(activity, R.style.loading_dialog)
        loadingDialog.setCancelable(false)// 不可取消
        // The content is the view with id dialog_view, not the inflated root, stretched to match
        // the parent inside the dialog window styled by loading_dialog.
        loadingDialog.setContentView(layout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))// 设置布局
        return loadingDialog
    }

    /**
     * 城市确认提示
     */
    fun showCheckCity(context: Context, callback:OnCallback<Int>): Dialog {
        // Both dimensions come from screen width, so height follows width rather than screen
        // height. On a 1080 px wide screen this dialog is 756 by 432.
        val screenWidth = ScreenUtils.getScreenWidth()

        val inflater = LayoutInflater.from(context)

        val v = inflater.inflate(R.layout.dialog_alert_city_check, null)// 得到加载view
        val layout = v.findViewById<View>(R.id.dialog_view)// 加载布局
        val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = v.findViewById<TextView>(R.id.tv_sure)

        val loadingDialog = Dialog(context, R.style.loading_dialog)
        // Cancelable means the back key closes the dialog without calling the callback, so the
        // caller cannot tell that from never answering.
        loadingDialog.setCancelable(true)// 可取消
        loadingDialog.setContentView(layout)
        val dialogWindow = loadingDialog.window
        // lp is the window's own attributes object. Changing it and assigning it back at the later
        // line makes the window apply the new size. If the window is null, lp is null and the size
        // stays as the style sets it.
        val lp = loadingDialog?.window?.attributes
        lp?.width = (screenWidth * 0.7).toInt()
        lp?.height = (screenWidth * 0.4).toInt()

        dialogWindow?.attributes = lp

        // Dismiss runs before the callback, so the callback sees the dialog already closed and may
        // open another dialog without stacking.
        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(null)
        }
        // 1 is the only non-null value sent, which marks the confirm choice; a receiver can treat
        // any non-null value as confirmed.
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(1)
        }

        loadingDialog.show()
        return loadingDialog
    }

    /**
     * 联系客服提示框
     */
    fun showContact(context: Context, content: String, callback:OnCallback<Int>): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()

        val inflater = LayoutInflater.from(context)

        val v = inflater.inflate(R.layout.dialog_contact_customer, null)// 得到加载view
        val layout = v.findViewById<View>(R.id.dialog_view)// 加载布局
        val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = v.findViewById<TextView>(R.id.tv_sure)
        val tvContent = v.findViewById<TextView>(R.id.tvContent)

        val loadingDialog = Dialog(context, R.style.loading_dialog)

        // An empty string leaves the layout's own default text in place instead of blanking the
        // message.
        if(!TextUtils.isEmpty(content)){
            tvContent.text = content
        }

        loadingDialog.setCancelable(true)// 可取消
        loadingDialog.setContentView(layout)
        val dialogWindow = loadingDialog.window
        val lp = loadingDialog?.window?.attributes
        lp?.width = (screenWidth * 0.7).toInt()
        // This dialog is taller than the city prompt. Height is half the screen width, so a 1080
        // px wide screen gives 756 by 540.
        lp?.height = (screenWidth * 0.5).toInt()

        dialogWindow?.attributes = lp

        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(1)
        }

        loadingDialog.show()
        return loadingDialog
    }

    /**
     * 基础内容提示框
     */
    fun showBaseView(context: Context, content: String, callback:OnCallback<Int>): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()

        val inflater = LayoutInflater.from(context)

        // Except for the layout it inflates, this works the same as showContact: same size, same
        // button codes and same empty-text rule.
        val v = inflater.inflate(R.layout.dialog_base_view, null)// 得到加载view
        val layout = v.findViewById<View>(R.id.dialog_view)// 加载布局
        val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = v.findViewById<TextView>(R.id.tv_sure)
        val tvContent = v.findViewById<TextView>(R.id.tvContent)

        val loadingDialog = Dialog(context, R.style.loading_dialog)

        if(!TextUtils.isEmpty(content)){
            tvContent.text = content
        }

        loadingDialog.setCancelable(true)// 可取消
        loadingDialog.setContentView(layout)
        val dialogWindow = loadingDialog.window
        val lp = loadingDialog?.window?.attributes
        lp?.width = (screenWidth * 0.7).toInt()
        lp?.height = (screenWidth * 0.5).toInt()

        dialogWindow?.attributes = lp

        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(1)
        }

        loadingDialog.show()
        return loadingDialog
    }

    /**
     * 提示框
     */
    fun showAlert(context: Context, msg: String, callback: OnCallback<Int>):Dialog {
        // Alert dialogs use 0.8 of the width, so a 1080 px wide screen gives 864 by 432. That is
        // wider than the other prompts but the same height as the city prompt.
        val screenWidth = ScreenUtils.getScreenWidth()

        val inflater = LayoutInflater.from(context)

        val view = inflater.inflate(R.layout.dialog_alert_content, null)// 得到加载view
        val layoutView = view.findViewById<View>(R.id.dialog_view)// 加载布局
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)

        if(!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }

        val loadingDialog = Dialog(context, R.style.loading_dialog)
        loadingDialog.setCancelable(true)// 可取消
        loadingDialog.setContentView(layoutView)
        val dialogWindow = loadingDialog.window
        val lp = loadingDialog?.window?.attributes
        lp?.width = (screenWidth * 0.8).toInt()
        lp?.height = (screenWidth * 0.4).toInt()

        dialogWindow?.attributes = lp

        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(1)
        }

        loadingDialog.show()
        return loadingDialog
    }

    /**
     * 提示框，参数为 true 时隐藏对应按钮
     */
    fun showAlert(context: Context, msg: String, isGoneClose:Boolean?, isGoneSure:Boolean?): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()

        val inflater = LayoutInflater.from(context)

        // This shares the dialog_alert_content layout with the other alert overloads, so the
        // tv_cancel and tv_sure ids must exist there even when a button is hidden.
        val view = inflater.inflate(R.layout.dialog_alert_content, null)// 得到加载view
        val layoutView = view.findViewById<View>(R.id.dialog_view)// 加载布局
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)

        if(!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }

        // True hides the button, and null or false leaves it visible.
        // Both buttons only dismiss, so nothing reports which one was pressed.
        if(isGoneSure != null){
            if(isGoneSure){
                tvSure.visibility = View.GONE
            }
        }
        if(isGoneClose != null){
            // A hidden button leaves the other one as the only way out besides the back key. If
            // both are hidden, the back key is the only way to close the dialog.
            if(isGoneClose){
                tvCancel.visibility = View.GONE
            }
        }

        val loadingDialog = Dialog(context, R.style.loading_dialog)
        loadingDialog.setCancelable(true)// 可取消
        loadingDialog.setContentView(layoutView)
        val dialogWindow = loadingDialog.window
        val lp = loadingDialog?.window?.attributes
        lp?.width = (screenWidth * 0.8).toInt()
        lp?.height = (screenWidth * 0.4).toInt()

        dialogWindow?.attributes = lp

        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
        }

        loadingDialog.show()
        return loadingDialog
    }

    /**
     * 提示框
     */
    fun showAlert(context: Context, msg: String,isGoneClose:Boolean?,isGoneSure:Boolean?, callback: OnCallback<Int>): Dialog {
        // This combines the button hiding of the previous overload with the callback of the first.
        // A hidden button's code is never sent, so hiding cancel means null can come only from a
        // visible cancel that is not there, never from the back key.
        val screenWidth = ScreenUtils.getScreenWidth()

        val inflater = LayoutInflater.from(context)

        val v = inflater.inflate(R.layout.dialog_alert_content, null)// 得到加载view
        val layout = v.findViewById<View>(R.id.dialog_view)// 加载布局
        val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = v.findViewById<TextView>(R.id.tv_sure)
        val tvContent = v.findViewById<TextView>(R.id.tvContent)

        if(!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }

        if(isGoneSure != null){
            if(isGoneSure){
                tvSure.visibility = View.GONE
            }
        }
        if(isGoneClose != null){
            if(isGoneClose){
                tvCancel.visibility = View.GONE
            }
        }

        val loadingDialog = Dialog(context, R.style.loading_dialog)
        loadingDialog.setCancelable(true)// 可取消
        loadingDialog.setContentView(layout)
        val dialogWindow = loadingDialog.window
        val lp = loadingDialog?.window?.attributes
        lp?.width = (screenWidth * 0.8).toInt()
        lp?.height = (screenWidth * 0.4).toInt()

        dialogWindow?.attributes = lp

        // The listener is still attached when the button is GONE. It simply cannot be clicked, so
        // hiding a button needs no change here.
        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(1)
        }

        loadingDialog.show()
        return loadingDialog
    }

    /**
     * 登录提示框（不自动显示，由调用方 show）
     */
    fun showLoginAlert(context: Context, msg: String,isGoneClose:Boolean?,isGoneSure:Boolean?, callback: OnCallback<Int>): Dialog {
        // This is the same build as the five-argument showAlert, but it does not show the dialog.
        // The caller can configure it further, for example by adding listeners, before calling
        // show().
        val screenWidth = ScreenUtils.getScreenWidth()

        val inflater = LayoutInflater.from(context)

        val v = inflater.inflate(R.layout.dialog_alert_content, null)// 得到加载view
        val layout = v.findViewById<View>(R.id.dialog_view)// 加载布局
        val tvCancel = v.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = v.findViewById<TextView>(R.id.tv_sure)
        val tvContent = v.findViewById<TextView>(R.id.tvContent)

        if(!TextUtils.isEmpty(msg)){
            tvContent.text = msg
        }

        if(isGoneSure != null){
            if(isGoneSure){
                tvSure.visibility = View.GONE
            }
        }
        if(isGoneClose != null){
            if(isGoneClose){
                tvCancel.visibility = View.GONE
            }
        }

        val loadingDialog = Dialog(context, R.style.loading_dialog)
        loadingDialog.setCancelable(true)// 可取消
        loadingDialog.setContentView(layout)
        val dialogWindow = loadingDialog.window
        val lp = loadingDialog?.window?.attributes
        lp?.width = (screenWidth * 0.8).toInt()
        lp?.height = (screenWidth * 0.4).toInt()

        dialogWindow?.attributes = lp

        tvCancel.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(null)
        }
        tvSure.setOnClickListener {
            loadingDialog.dismiss()
            callback.callback(1)
        }

        // Returning without show() is what separates this from the matching showAlert. A caller
        // that forgets show() gets a dialog that never appears and a callback that never fires.
        return loadingDialog
    }

}
