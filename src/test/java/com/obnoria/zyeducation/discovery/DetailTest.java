/*
 * Tests the course, teacher and organisation detail screens, the full review list, the picture
 * preview and the map picker against rows on the test backend. The helpers derive what each screen
 * should show from those same rows. onDay filters courses by weekday, weekdays taps each day of
 * the week strip and compares, and following scans the follow rows. Tests that change shared rows
 * put them back in a finally block. The two map tests swap in Robolectric shadows of Geocoder, so
 * the place names and timing of address lookups are fixed.
 */
package com.obnoria.zyeducation.discovery;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.*;
import com.obnoria.zyeducation.activity.course.CourseDetailActivity;
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity;
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity;
import com.obnoria.zyeducation.bean.CityBean;
import com.obnoria.zyeducation.custom.TitleView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** B8 course, B9 teacher, B10 organisation details, B11 all reviews, B12 picture preview, B13 map. */
public class DetailTest extends DiscoveryTestBase {

    /**
     * Opens a detail by id and waits until the title view shows the expected name, since the
     * screen fills asynchronously.
     */
    static <T extends Activity> T open(Class<T> type, String id, int title, String name) {
        T a = launch(type, new Intent().putExtra("id", id));
        waitFor(name, () -> name.equals(text(a, title)));
        return a;
    }

    /** The on-sale online courses of a teacher or organisation user that have class time on a weekday. */
    static List<String> onDay(String field, String user, String day) {
        // A course counts only when the user matches the given field, its state is 1 and its
        // delFlag is not "1". One of its week entries must also name the day (in any case) and
        // hold at least one class time.
        List<String> out = new ArrayList<>();
        for (Map<String, Object> c : server.rows("courses")) {
            if (!user.equals(c.get(field)) || ((Number) c.get("state")).intValue() != 1 || "1".equals(c.get("delFlag"))) continue;
            if (c.get("courseWeekList") instanceof List) for (Object w : (List<?>) c.get("courseWeekList"))
                if (day.equalsIgnoreCase(String.valueOf(((Map<?, ?>) w).get("weekType"))) && !((List<?>) ((Map<?, ?>) w).get("courseClassDateList")).isEmpty())
                    out.add((String) c.get("courseName"));
        }
        // NONE itself is returned, not a copy, so weekdays can spot the empty case by identity.
        return out.isEmpty() ? NONE : out;
    }

    /** Each of the seven days from today shows that day's courses. */
    static void weekdays(Activity a, String field, String user) {
        // Day i is today plus i days. Its English name, e.g. "Monday", is matched against
        // weekType.
        for (int i = 0; i < 7; i++) {
            tap(item(a, R.id.rvWeeks, i));
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, i);
            List<String> want = onDay(field, user, String.format(Locale.ENGLISH, "%tA", day));
            // When courses exist the list may hold more, but it must include them all. When none
            // exist it must show exactly NONE.
            waitFor(want + " on day " + i, () -> shown(a, R.id.rvCourses).containsAll(want) && (want != NONE || shown(a, R.id.rvCourses).equals(want)));
        }
    }

    /**
     * Opens the share popup, checks the four targets and picks the first. After a second of
     * main-looper time the popup must be closed.
     */
    static void share(View button) {
        button.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(shown(popup.getContentView()).containsAll(List.of("微信好友", "朋友圈", "QQ好友", "QQ空间")));
        choose(R.id.rvShare, 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(popup.isShowing());
    }

    /**
     * Looks the user id up by phone, then scans the follow rows for that user and the target.
     */
    static boolean following(String phone, String target) {
        String me = String.valueOf(row("users", "phone", phone).get("id"));
        for (Map<String, Object> f : server.rows("follows")) if (me.equals(f.get("userId")) && target.equals(f.get("coverFollowId"))) return true;
        return false;
    }

    /**
     * Course 43 is offline and tied to organisation user 4; course 41 belongs to teacher user 2.
     */
    @Test
    public void courseDetailWithCardsAddressAndShare() {
        CourseDetailActivity c = open(CourseDetailActivity.class, "43", R.id.tvCourseName, "周末美术体验课");
        Map<String, Object> course = row("courses", "id", "43");
        assertEquals("50.00", text(c, R.id.tvPrice));
        assertEquals("线下", text(c, R.id.tvCourseType));
        // The address is a province, city and district prefix followed by the row's
        // detailedAddress.
        assertEquals("四川省成都市武侯区" + course.get("detailedAddress"), text(c, R.id.tvAddress));
        assertEquals("星光艺术培训中心", text(c, R.id.tvOrganName));
        c.findViewById(R.id.rlDetailOrgan).performClick();
        assertEquals("4", started(c, OrganizationDetailActivity.class).getStringExtra("id"));
        share(c.findViewById(R.id.rlTitleRight));

        CourseDetailActivity own = open(CourseDetailActivity.class, "41", R.id.tvCourseName, "钢琴入门一对一");
        assertEquals("张老师", text(own, R.id.tvName));
        own.findViewById(R.id.rlDetailTeacher).performClick();
        assertEquals("2", started(own, TeacherDetailActivity.class).getStringExtra("id"));
    }

    /**
     * The detail is opened by id 11, while reviews, courses and follows are all checked against
     * user id 2.
     */
    @Test
    public void teacherDetailFollowWeekdaysReviewsAndInvite() {
        login("13920000001");
        TeacherDetailActivity t = open(TeacherDetailActivity.class, "11", R.id.tvName, "张老师");
        assertTrue(shown(t, R.id.rvEvaluate).contains(row("comments", "objId", "2").get("content")));
        // A plain user gets no invite action; the second part of the test shows it for an
        // organisation.
        assertEquals(View.GONE, t.findViewById(R.id.linInviteTeacher).getVisibility());
        weekdays(t, "organTeacher", "2");
        t.findViewById(R.id.linCollect).performClick();
        waitFor("followed", () -> "已关注".equals(text(t, R.id.tvCollect)));
        assertTrue(following("13920000001", "2"));
        t.findViewById(R.id.linCollect).performClick();
        waitFor("unfollowed", () -> "关注".equals(text(t, R.id.tvCollect)));
        assertFalse(following("13920000001", "2"));
        share(((TitleView) t.findViewById(R.id.titleView)).btnRightImg);

        // An organisation invites a teacher who belongs to none.
        Map<String, Object> user = server.store.add("users", new HashMap<>(Map.of("phone", "13920000003", "nickname", "JB讲师", "type", "teacher")));
        // Map.of is immutable, so the rows are copied into HashMaps. The lecturer row names no
        // organisation, which leaves the teacher free to invite.
        Map<String, Object> free = server.store.add("lecturers", new HashMap<>(Map.of("userId", user.get("id"), "name", "JB讲师", "state", "1", "teachingType", "围棋")));
        login("13920000002");
        // Adding an organisation row for the signed-in user makes them an organisation before the
        // detail is opened with type 1.
        server.store.add("organs", new HashMap<>(Map.of("userId", row("users", "phone", "13920000002").get("id"), "mechanismName", "JB机构", "state", 1)));
        TeacherDetailActivity invite = launch(TeacherDetailActivity.class, new Intent().putExtra("id", (String) free.get("id")).putExtra("type", 1));
        waitFor("the free teacher", () -> "JB讲师".equals(text(invite, R.id.tvName)));
        invite.findViewById(R.id.tvInviteTeacher).performClick();
        confirm();
        waitFor("the invitation", () -> invite.isFinishing());
        assertEquals("提交成功", toast());
        // The invitation is left as a message to the teacher's user, with sysType "invitation".
        assertEquals("invitation", row("messages", "toUserId", (String) user.get("id")).get("sysType"));
    }

    /**
     * An unknown id must toast "讲师不存在" on load and again after a refresh.
     */
    @Test
    public void teacherDetailRefreshStopsWhenTheTeacherIsGone() {
        TeacherDetailActivity t = launch(TeacherDetailActivity.class, new Intent().putExtra("id", "JB-none"));
        toast("讲师不存在");
        SmartRefreshLayout refresh = t.findViewById(R.id.refresh);
        assertTrue(refresh.autoRefresh());
        toast("讲师不存在");
        assertTrue("the refresh indicator still spins", refresh.autoRefresh());
    }

    @Test
    public void organisationDetailPicturesTeachersCoursesReviewsFollow() {
        login("13920000004");
        OrganizationDetailActivity o = ListsTest.organ();
        // Tapping banner picture 1 passes the organisation's whole mechanismImgs value and the
        // index 1 to the preview.
        clickBanner(o.findViewById(R.id.banCover), 1);
        Intent pics = started(o, PicPreviewActivity.class);
        assertEquals(row("organs", "id", "31").get("mechanismImgs"), pics.getStringExtra("path"));
        assertEquals(1, pics.getIntExtra("index", -1));
        assertTrue(shown(o, R.id.rvTeachers).contains("李老师"));
        assertTrue(shown(o, R.id.rvUnderCourses).containsAll(List.of("周末美术体验课", "团体声乐课")));
        assertTrue(shown(o, R.id.rvEvaluate).contains(row("comments", "objId", "4").get("content")));
        weekdays(o, "organUserId", "4");
        o.findViewById(R.id.linCollect).performClick();
        waitFor("followed", () -> "已关注".equals(text(o, R.id.tvCollect)));
        assertTrue(following("13920000004", "4"));
        share(o.findViewById(R.id.rlTitleRight));

        // A refresh after the reviews are gone hides their section.
        List<Map<String, Object>> reviews = new ArrayList<>();
        // Reviews of user 4 are removed under the store's lock, as the backend reads the same
        // list. They are added back in finally for later tests.
        synchronized (server.store) {
            for (Map<String, Object> cm : server.rows("comments")) if ("4".equals(cm.get("objId"))) reviews.add(cm);
            server.rows("comments").removeAll(reviews);
        }
        try {
            ((SmartRefreshLayout) o.findViewById(R.id.refresh)).autoRefresh();
            // With no reviews left, the refresh must hide the reviews section.
            waitFor("the reviews hidden", () -> o.findViewById(R.id.linKouBei).getVisibility() == View.GONE);
        } finally {
            synchronized (server.store) { server.rows("comments").addAll(reviews); }
        }
    }

    @Test
    public void allReviewsOfATeacher() {
        TeacherDetailActivity t = open(TeacherDetailActivity.class, "11", R.id.tvName, "张老师");
        t.findViewById(R.id.tvAllEvaluate).performClick();
        EvaluateListActivity all = next(t, EvaluateListActivity.class);
        // Each review of user 2 adds its content and its author's nickname, and all of them must
        // appear in the list.
        List<String> want = new ArrayList<>();
        for (Map<String, Object> cm : server.rows("comments"))
            if ("2".equals(cm.get("objId"))) want.addAll(List.of((String) cm.get("content"), (String) row("users", "id", (String) cm.get("userId")).get("nickname")));
        waitFor("the reviews", () -> shown(all, R.id.rvEvaluateList).containsAll(want));
    }

    @Test
    public void picturePreview() {
        CourseDetailActivity c = open(CourseDetailActivity.class, "41", R.id.tvCourseName, "钢琴入门一对一");
        clickBanner(c.findViewById(R.id.banCover), 1);
        PicPreviewActivity p = next(c, PicPreviewActivity.class);
        ViewPager pager = p.findViewById(R.id.vPagerPics);
        // Banner picture 1 opens the preview on page 1. The counter is one-based, so it reads
        // "2/2", and page 0 reads "1/2".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", text(p, R.id.tvNum));
        pager.setCurrentItem(0);
        assertEquals("1/2", text(p, R.id.tvNum));
    }

    @Test
    @Config(shadows = ChengduGeocoder.class)
    public void mapShowsAPlaceAndPicksOne() {
        // ChengduGeocoder.last is static, so it is cleared in case it holds a point from an
        // earlier test.
        ChengduGeocoder.last = null;
        CourseDetailActivity c = open(CourseDetailActivity.class, "43", R.id.tvCourseName, "周末美术体验课");
        c.findViewById(R.id.tvAddress).performClick();
        MapActivity show = next(c, MapActivity.class);
        Map<String, Object> course = row("courses", "id", "43");
        // The place is looked up asynchronously, so the wait polls until the shadow records a
        // point.
        waitFor("the course's place", () -> ChengduGeocoder.last != null);
        assertEquals(Double.parseDouble((String) course.get("latitude")), ChengduGeocoder.last[0], 1e-9);
        assertEquals(Double.parseDouble((String) course.get("longitude")), ChengduGeocoder.last[1], 1e-9);
        // A map that only shows a place hides the confirm button.
        assertEquals(View.GONE, ((TitleView) show.findViewById(R.id.titleView)).btnRightText.getVisibility());

        MapActivity unlocated = launch(MapActivity.class, new Intent());
        ((TitleView) unlocated.findViewById(R.id.titleView)).btnRightText.performClick();
        assertEquals("未获取到位置信息", toast());
        located(30.6, 104.05, true);
        MapActivity pick = launch(MapActivity.class, new Intent());
        View confirm = ((TitleView) pick.findViewById(R.id.titleView)).btnRightText;
        // Confirm may not finish the screen at once, so it is pressed on each poll until the
        // screen finishes with a result.
        waitFor("the picked place", () -> {
            confirm.performClick();
            return pick.isFinishing();
        });
        CityBean place = (CityBean) shadowOf(pick).getResultIntent().getSerializableExtra("address");
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The result carries the province, city and district names, and the coordinates as
        // strings.
        assertEquals(List.of("四川省", "成都市", "武侯区", "30.6", "104.05"),
                List.of(place.getProvince(), place.getCity(), place.getArea(), place.getLatitude(), place.getLongitude()));
    }

    /** The phone's geocoder: points north of 31° lie in Mianyang and are answered half a second late. */
    @Implements(Geocoder.class)
    public static class SlowMianyangGeocoder {
        /**
         * Always answers one address in 四川省 and ignores max. For example, 30.6 gives 成都市 at once,
         * while 31.47 gives 绵阳市 after sleeping 500 ms on the calling thread.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws InterruptedException {
            if (latitude > 31) Thread.sleep(500);
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("四川省");
            a.setLocality(latitude > 31 ? "绵阳市" : "成都市");
            return List.of(a);
        }
    }

    /**
     * The first move lands in Chengdu and is answered at once; the second lands in Mianyang and is
     * answered half a second later. The picked place must still be the last centre, so the
     * earlier, quicker answer must not win.
     */
    @Test
    @Config(shadows = SlowMianyangGeocoder.class)
    public void mapPicksTheLastCentreAfterTwoMoves() {
        MapActivity pick = launch(MapActivity.class, new Intent());
        AMap map = ((MapView) pick.findViewById(R.id.mapView)).getMap();
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(30.6, 104.05)));
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(31.47, 104.68)));
        View confirm = ((TitleView) pick.findViewById(R.id.titleView)).btnRightText;
        waitFor("the picked place", () -> {
            confirm.performClick();
            return pick.isFinishing();
        });
        CityBean place = (CityBean) shadowOf(pick).getResultIntent().getSerializableExtra("address");
        assertEquals(List.of("绵阳市", "31.47", "104.68"), List.of(place.getCity(), place.getLatitude(), place.getLongitude()));
    }
}
