/*
 * Splash screen that shows a picture and, after 3000 ms or on a tap of tvExperience, opens
 * MainActivity and finishes. AVChatKit's main-task-launching flag is set true while it is shown
 * and false again in onDestroy.
 */
package com.obnoria.zyeducation.activity

import android.content.Intent
import com.netease.nim.avchatkit.AVChatKit
import com.obnoria.zyeducation.MainActivity
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.utils.ImageLoader
import kotlinx.android.synthetic.main.activity_welcome.*
import java.util.Timer
import java.util.TimerTask

class WelcomeActivity : BaseActivity() {

    private val timer = Timer()

    override fun initView() {
        ImageLoader.showImage(this, R.drawable.img_picture, imgBg)
        // Paired with the false call in onDestroy, so the flag is only true while this screen
        // exists.
        AVChatKit.setMainTaskLaunching(true);
    }

    override fun onDestroy() {
        super.onDestroy()
        AVChatKit.setMainTaskLaunching(false);
        // Leaving before the 3 s are up opens nothing later, and the timer's thread ends.
        timer.cancel()
    }

    override fun initData() {
        timer.schedule(object : TimerTask() {
            override fun run() {
                startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                finish()
            }
        }, 3000)

        tvExperience.setOnClickListener {
            // Cancelling first keeps the scheduled task from opening a second MainActivity.
            timer.cancel()
            startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
            finish()
        }

    }

    override fun layoutId(): Int {
        return R.layout.activity_welcome
    }

}
