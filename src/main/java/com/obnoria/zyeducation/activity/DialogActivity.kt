/*
 * Shows the activity_dialog layout with loading_anim running on its img, and keeps the live
 * instance in a companion field so other code can reach it; start() launches it from the
 * application.
 */
package com.obnoria.zyeducation.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.animation.AnimationUtils

import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import kotlinx.android.synthetic.main.activity_dialog.*

class DialogActivity : Activity() {
    companion object {
        var instance: DialogActivity? = null

        fun start() {
            val intent = Intent(BaseApp.getInstance(), DialogActivity::class.java)
            // The application context is not an Activity, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            BaseApp.getInstance().startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialog)
        instance = this
        var animation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        img.startAnimation(animation);
    }

    override fun onDestroy() {
        super.onDestroy()
        img.clearAnimation()
        // Cleared on destroy so that instance does not keep a destroyed screen.
        instance = null
    }
}
