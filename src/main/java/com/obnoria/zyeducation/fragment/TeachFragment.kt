/*
 * Runs a two-tab screen of course lists for teaching accounts. initData and onHiddenChanged read
 * the signed-in user's type from BaseApp. From it they choose between the not-author panel and the
 * tab area, and set the add-course and teacher-center buttons. Tab changes go through checkTab,
 * which slides the underline cursor from the tab in page to the chosen one, restyles both labels
 * and calls show to swap child fragments. show opens one transaction on the activity's fragment
 * manager, hides both cached lists through hide, then adds or reveals the chosen list by tag. Both
 * lists reload on resume and after the course editor returns RESULT_OK.
 */
package com.obnoria.zyeducation.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.blankj.utilcode.util.ScreenUtils
import com.obnoria.zyeducation.BaseApp
import com.obnoria.zyeducation.R
import com.obnoria.zyeducation.activity.organ.CourseEditActivity
import com.obnoria.zyeducation.activity.teacher.AddAuthorActivity
import com.obnoria.zyeducation.activity.teacher.TeacherAuthorActivity
import com.obnoria.zyeducation.bean.ResultBean
import com.obnoria.zyeducation.bean.SystemBean
import com.obnoria.zyeducation.custom.TitleView
import com.obnoria.zyeducation.enumer.Constance
import com.obnoria.zyeducation.fragment.course.SellOrSoldCourseFragment
import com.obnoria.zyeducation.http.HttpManager
import com.obnoria.zyeducation.http.HttpRequest
import com.obnoria.zyeducation.http.MyObservableSubscriber
import com.obnoria.zyeducation.http.ShareUtils
import com.obnoria.zyeducation.utils.ImageLoader
import com.obnoria.zyeducation.utils.MyBarUtils
import com.obnoria.zyeducation.utils.TokenUtils

class TeachFragment : BaseFragment(), View.OnClickListener {

    /**
     * lineWidth and offset are set by initCorsor from the underline bitmap and the screen width.
     * checkTab reads them, so initCorsor must run before any tab switch.
     */
    private var lineWidth = 0
    private var offset = 0f
    /**
     * Index of the tab the cursor currently sits under; checkTab uses it as the slide's start
     * point and then overwrites it with the new index.
     */
    var page: Int = 0
    private var token = ""

    /**
     * Tab taps store the index in checkIndex so onHiddenChanged can reopen the same tab later; the
     * three image buttons return early when TokenUtils reports no token.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSellCourse -> {
                checkIndex = 0
                checkTab(0)
            }
            R.id.tvSoldCourse ->  {
                checkIndex = 1
                checkTab(1)
            }
            R.id.imgAddCourse -> {
                if (TokenUtils.isEmptyToken(requireActivity())) return

                // Request code 2 is matched in onActivityResult, which reloads both lists when the
                // editor returns RESULT_OK.
                startActivityForResult(
                    Intent(requireActivity(), CourseEditActivity::class.java), 2
                )
            }
            R.id.imgAuth -> {
                if (TokenUtils.isEmptyToken(requireActivity())) return

                startActivity(
                    Intent(requireActivity(), AddAuthorActivity::class.java)
                )

            }
            R.id.imgTeacherCenter -> {
                if (TokenUtils.isEmptyToken(requireActivity())) return

                // Only teacher and organTeacher accounts get through; initData also disables this
                // button for mechanism accounts.
                if (BaseApp.userBean?.type != "teacher" && BaseApp.userBean?.type != "organTeacher") return

                startActivity(
                    Intent(requireActivity(), TeacherAuthorActivity::class.java)
                )
            }
        }
    }

    /**
     * Rebuilt on every show call; hide reads it, so hide acts only while a transaction begun by
     * show is open.
     */
    private var fragmentTransaction: FragmentTransaction? = null

    /**
     * Cached child lists, null until their tab is first shown; the ?. calls in onResume and
     * onActivityResult skip any that don't exist yet.
     */
    private var sellCourseFragment: SellOrSoldCourseFragment? = null
    private var soldCourseFragment: SellOrSoldCourseFragment? = null

    override fun layoutId(): Int = R.layout.fragment_teach

    override fun initView() {
        MyBarUtils.setTitle(requireActivity(), true, requireView().findViewById<TitleView>(R.id.titleView) )
        // INVISIBLE hides the back button but keeps its space in the title layout.
        requireView().findViewById<TitleView>(R.id.titleView).btnBack.visibility =  View.INVISIBLE

    }

    override fun initData() {
        // Must come first so lineWidth and offset are set before checkTab does its cursor math.
        initCorsor()
        // 是否登录
        if (BaseApp.userBean != null) {

            // 是否为讲师或机构身份
            if (BaseApp.userBean?.type != "organTeacher" && BaseApp.userBean?.type != "mechanism" && BaseApp.userBean?.type != "teacher"){
                requireView().findViewById<LinearLayout>(R.id.linNotAuthor).visibility = View.VISIBLE
            } else {
                // teacher gets the add-course button and an enabled center button, organTeacher
                // only the enabled center, and mechanism, the remaining case here, neither, with
                // the center disabled.
                when{
                    BaseApp.userBean?.type == "teacher" -> {
                        requireView().findViewById<ImageView>(R.id.imgAddCourse).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.imgTeacherCenter).isEnabled = true
                    }
                    BaseApp.userBean?.type == "organTeacher" -> {
                        requireView().findViewById<ImageView>(R.id.imgAddCourse).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.imgTeacherCenter).isEnabled = true
                    }else -> {
                        requireView().findViewById<ImageView>(R.id.imgAddCourse).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.imgTeacherCenter).isEnabled = false
                    }
                }

                requireView().findViewById<LinearLayout>(R.id.linNotAuthor).visibility = View.GONE

                // checkIndex starts at 0, so the first load opens tab 0; the teacher-center image
                // is fetched only here, not when the fragment is shown again.
                checkTab(checkIndex)
                getDefPic()
            }
        }


        // Listeners are attached whatever the login state; each image button guards itself with a
        // token check.
        requireView().findViewById<TextView>(R.id.tvSellCourse).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvSoldCourse).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgAddCourse).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgAuth).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imgTeacherCenter).setOnClickListener(this)

    }

    /**
     * Re-checks the token and role each time the fragment becomes visible again, so a login or
     * role change made meanwhile is reflected.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            MyBarUtils.setTitle(requireActivity(), true, requireView().findViewById<TitleView>(R.id.titleView) )
            token = ShareUtils.getStr(requireActivity(), Constance.TOKEN.label, Constance.TOKEN.key, "")
            // An empty stored token shows the not-author panel and stops before the role checks.
            if (TextUtils.isEmpty(token)) {
                requireView().findViewById<LinearLayout>(R.id.linNotAuthor).visibility = View.VISIBLE
                return
            }

            // 是否登录
            if (BaseApp.userBean == null) return

            // 是否为讲师或机构身份
            if (BaseApp.userBean?.type != "organTeacher" && BaseApp.userBean?.type != "mechanism" && BaseApp.userBean?.type != "teacher"){
                requireView().findViewById<LinearLayout>(R.id.linNotAuthor).visibility = View.VISIBLE
            } else {
                when{
                    BaseApp.userBean?.type == "teacher" -> {
                        requireView().findViewById<ImageView>(R.id.imgAddCourse).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.imgTeacherCenter).isEnabled = true
                    }
                    BaseApp.userBean?.type == "organTeacher" -> {
                        requireView().findViewById<ImageView>(R.id.imgAddCourse).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.imgTeacherCenter).isEnabled = true
                    }else -> {
                        requireView().findViewById<ImageView>(R.id.imgAddCourse).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.imgTeacherCenter).isEnabled = false
                    }
                }
                requireView().findViewById<LinearLayout>(R.id.linNotAuthor).visibility = View.GONE

                // Reopens the last chosen tab; page already equals checkIndex after any earlier
                // checkTab, so the cursor starts and ends at the same spot.
                checkTab(checkIndex)
            }
        }
    }

    private var checkIndex = 0
    /**
     * Places the cursor under the first tab, centring an underline of lineWidth within half the
     * screen. Example: screen 1080 and underline 60 give (540 - 60) / 2 = 240, with integer
     * division done before toFloat. fillAfter keeps the cursor at 240 after the zero-length
     * animation ends.
     */
    private fun initCorsor() {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_underline)
        lineWidth = bitmap.width
        offset = ((ScreenUtils.getScreenWidth() / 2 - lineWidth) / 2).toFloat()
        val animation = TranslateAnimation(0f, offset, 0f, 0f)
        animation.fillAfter = true
        requireView().findViewById<ImageView>(R.id.imgCursor).startAnimation(animation)
    }

    private fun checkTab(index: Int) {

        //偏移值 = 下划线的宽度 + 两个Button之间的间距  要乘以2 因为移动的是左上角的x坐标
        val distance = (offset * 2 + lineWidth).toInt()
        // Start x is where the cursor last stopped. With the figures above, distance = 240 * 2 +
        // 60 = 540, exactly half the screen, so moving from tab 0 to 1 slides from 240 to 780 over
        // 300 ms.
        val toLeft = offset + distance * page

        val animation = TranslateAnimation(toLeft, offset + distance * index, 0f, 0f)
        animation.fillAfter = true
        animation.duration = 300
        requireView().findViewById<ImageView>(R.id.imgCursor).startAnimation(animation)
        page = index
        // The selected tab gets bold text and the darker colour; an index other than 0 or 1 leaves
        // both labels unchanged but still reaches show.
        when (index) {
            0 -> {
                requireView().findViewById<TextView>(R.id.tvSellCourse).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                requireView().findViewById<TextView>(R.id.tvSoldCourse).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                requireView().findViewById<TextView>(R.id.tvSellCourse).setTextColor(Color.parseColor("#333333"))
                requireView().findViewById<TextView>(R.id.tvSoldCourse).setTextColor(Color.parseColor("#666666"))
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tvSellCourse).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                requireView().findViewById<TextView>(R.id.tvSoldCourse).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                requireView().findViewById<TextView>(R.id.tvSellCourse).setTextColor(Color.parseColor("#666666"))
                requireView().findViewById<TextView>(R.id.tvSoldCourse).setTextColor(Color.parseColor("#333333"))
            }
        }
        show(index)
    }

    //显示当前Fragment
    private fun show(index: Int) {

        // One transaction per switch hides both cached lists, then adds or shows the chosen one,
        // and commits once. When activity is null every call here is skipped.
        fragmentTransaction = activity?.supportFragmentManager?.beginTransaction()
        hide()

        when (index) {
            0 -> {
                // Looking the list up by tag reuses one already held by the activity's manager, so
                // a list whose field is null but which still exists in the manager is not added a
                // second time.
                sellCourseFragment =
                    activity?.supportFragmentManager?.findFragmentByTag("sellFrag")  as SellOrSoldCourseFragment?
                if (sellCourseFragment == null) {
                    sellCourseFragment = SellOrSoldCourseFragment.newInstance(0)
                    fragmentTransaction?.add(R.id.linTeachRoot, sellCourseFragment!!, "sellFrag")

                } else {
                    fragmentTransaction?.show(sellCourseFragment!!)
                }
            }
            1 -> {
                soldCourseFragment =
                    activity?.supportFragmentManager?.findFragmentByTag("soldFrag") as SellOrSoldCourseFragment?
                if (soldCourseFragment == null) {
                    soldCourseFragment = SellOrSoldCourseFragment.newInstance(1)
                    fragmentTransaction?.add(R.id.linTeachRoot, soldCourseFragment!!, "soldFrag")

                } else {
                    fragmentTransaction?.show(soldCourseFragment!!)
                }
            }
        }
        // commitAllowingStateLoss lets the switch happen even after the activity has saved its
        // state, but then the change is not part of that saved state.
        fragmentTransaction?.commitAllowingStateLoss()

    }


    /**
     * Hides whichever cached lists exist inside the transaction held in fragmentTransaction;
     * calling it outside show changes nothing that gets committed.
     */
    fun hide() {
        if (sellCourseFragment != null) {
            fragmentTransaction?.hide(sellCourseFragment!!)
        }
        if (soldCourseFragment != null) {
            fragmentTransaction?.hide(soldCourseFragment!!)

        }
    }

    /**
     * Reloads both lists on every resume so data changed on other screens shows up; lists not yet
     * created are skipped.
     */
    override fun onResume() {
        super.onResume()
        sellCourseFragment?.teachSellCourseList()
        soldCourseFragment?.teachSoldCourseList()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2){
            if (resultCode == Activity.RESULT_OK){
                sellCourseFragment?.teachSellCourseList()
                soldCourseFragment?.teachSoldCourseList()
            }
        }
    }

    /**
     * Asks the server for the lecturerCenter system parameter. On a successful result, it loads
     * codeValue as the teacher-center image, passing R.mipmap.img_jszx to ImageLoader with it.
     */
    private fun getDefPic(){
        HttpRequest<ResultBean<SystemBean>>().send(
            HttpManager.request().getSystemParam("lecturerCenter", "讲师中心入口"),
            object : MyObservableSubscriber<ResultBean<SystemBean>>() {

                override fun onSuccess(t: ResultBean<SystemBean>) {

                    if (t.isSuccess){
                        ImageLoader.showImageUrl(requireActivity(), t.data?.codeValue,
                            R.mipmap.img_jszx, requireView().findViewById(
                                R.id.imgTeacherCenter))
                    }
                }

                // A failed request leaves the teacher-center button with the image from its
                // layout.
                override fun onFailed(t: String) {

                }

            })
    }
}
