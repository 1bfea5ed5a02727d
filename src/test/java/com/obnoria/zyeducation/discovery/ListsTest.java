/*
 * Tests of the list screens reached from the home tab's category grid and "more" links, and from
 * organisation 31's detail screen. Each test opens a screen, waits for the backend data to appear,
 * then checks that fixed seed names are present or absent and that tapping a row starts the right
 * detail screen with the expected id. filter drives the category screen's dropdown popups.
 */
package com.obnoria.zyeducation.discovery;

import android.content.Intent;

import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.CategoryDataListActivity;
import com.obnoria.zyeducation.activity.course.CourseDetailActivity;
import com.obnoria.zyeducation.activity.home.*;
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity;
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** B4 a category's courses, B5 recommended / offline courses, B6 teachers, B7 organisations. */
public class ListsTest extends DiscoveryTestBase {

    /**
     * Opens organisation 31 directly and waits until its name has loaded, so callers can tap its
     * links at once.
     */
    static OrganizationDetailActivity organ() {
        OrganizationDetailActivity o = launch(OrganizationDetailActivity.class, new Intent().putExtra("id", "31"));
        waitFor("the organisation", () -> "星光艺术培训中心".equals(text(o, R.id.tvOrganName)));
        return o;
    }

    /** Opens a filter of the category screen and picks one of its values. */
    static void filter(CategoryDataListActivity cate, int button, int value, List<String> want) {
        cate.findViewById(button).performClick();
        choose(R.id.rvList, value);
        // When the caller passes the NONE constant itself (checked by identity), the list must be
        // exactly the placeholder. containsAll alone would also pass if courses were listed beside
        // it.
        waitFor(want.toString(), () -> shown(cate, R.id.rvCateDataList).containsAll(want) && (want != NONE || shown(cate, R.id.rvCateDataList).equals(NONE)));
    }

    @Test
    public void categoryCoursesByEachFilter() {
        MainActivity main = home();
        // Category position 3 is expected to be 美术; its default filters list no courses.
        tap(item(main, R.id.rvHomeCategory, 3));
        CategoryDataListActivity cate = next(main, CategoryDataListActivity.class);
        assertTrue(screen(cate).contains("美术"));
        waitFor("teachers' online art courses", () -> shown(cate, R.id.rvCateDataList).equals(NONE));
        filter(cate, R.id.rlPersonal, 1, NONE);
        assertEquals("机构", text(cate, R.id.tvCate1));
        // With 机构 in the first filter, choosing 线下 in the second brings up 周末美术体验课.
        filter(cate, R.id.rlCate2, 1, List.of("周末美术体验课"));
        assertEquals("线下", text(cate, R.id.tvCate2));
        // Value 1 of the third filter empties the list; value 3, 90分钟以上, lists the course again.
        filter(cate, R.id.rlCate3, 1, NONE);
        filter(cate, R.id.rlCate3, 3, List.of("周末美术体验课"));
        assertEquals("90分钟以上", text(cate, R.id.tvCate3));
        tap(item(cate, R.id.rvCateDataList, 0));
        assertEquals(id("courses", "courseName", "周末美术体验课"), started(cate, CourseDetailActivity.class).getStringExtra("id"));
        // Setting the first filter back to value 0 resets the other two labels to 线上 and 时间.
        filter(cate, R.id.rlPersonal, 0, NONE);
        assertEquals(List.of("线上", "时间"), List.of(text(cate, R.id.tvCate2), text(cate, R.id.tvCate3)));
    }

    @Test
    public void recommendedAndOrganisationOfflineCourses() {
        MainActivity main = home();
        main.findViewById(R.id.linRecomMore).performClick();
        RecommendCourseActivity recom = next(main, RecommendCourseActivity.class);
        waitFor("recommended courses", () -> !shown(recom, R.id.rvRecommendList).equals(NONE));
        List<String> shown = shown(recom, R.id.rvRecommendList);
        // Stricter than the home-tab check: each course is present exactly when it is recommended
        // and not deleted.
        for (Map<String, Object> c : server.rows("courses"))
            assertEquals(c.get("courseName").toString(), "1".equals(c.get("isRecommend")) && !"1".equals(c.get("delFlag")), shown.contains(c.get("courseName")));

        OrganizationDetailActivity organ = organ();
        // The organisation's offline link reuses RecommendCourseActivity under the title 线下课程. It
        // must list both offline courses and leave out the online one.
        organ.findViewById(R.id.linUnderCourse).performClick();
        RecommendCourseActivity offline = next(organ, RecommendCourseActivity.class);
        assertTrue(screen(offline).contains("线下课程"));
        waitFor("the offline courses", () -> shown(offline, R.id.rvRecommendList).containsAll(List.of("周末美术体验课", "团体声乐课")));
        assertFalse(shown(offline, R.id.rvRecommendList).contains("少儿中国舞线上课"));
        tap(item(offline, R.id.rvRecommendList, 0));
        started(offline, CourseDetailActivity.class);
    }

    @Test
    public void goldAndOrganisationTeachers() {
        MainActivity main = home();
        main.findViewById(R.id.linTeacherMore).performClick();
        GoldTeacherActivity gold = next(main, GoldTeacherActivity.class);
        waitFor("gold teachers", () -> shown(gold, R.id.rvTeacherList).containsAll(List.of("张老师", "李老师", "王老师")));

        OrganizationDetailActivity organ = organ();
        // The organisation's teacher list shows its name and only its own teachers: 李老师 but not
        // 张老师. The first row opens teacher "12".
        organ.findViewById(R.id.linTeacherMore).performClick();
        GoldTeacherActivity own = next(organ, GoldTeacherActivity.class);
        assertEquals("星光艺术培训中心", text(own, R.id.tvOrganName));
        waitFor("the organisation's teachers", () -> shown(own, R.id.rvTeacherList).contains("李老师"));
        assertFalse(shown(own, R.id.rvTeacherList).contains("张老师"));
        tap(item(own, R.id.rvTeacherList, 0));
        assertEquals("12", started(own, TeacherDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void recommendedOrganisations() {
        MainActivity main = home();
        main.findViewById(R.id.linOrganMore).performClick();
        OrganizationRecomActivity recom = next(main, OrganizationRecomActivity.class);
        // Each organisation row shows both the name and the address.
        waitFor("organisations", () -> shown(recom, R.id.rvOrganList).containsAll(List.of("星光艺术培训中心", "成都市武侯区天府大道100号")));
        tap(item(recom, R.id.rvOrganList, 0));
        assertEquals("31", started(recom, OrganizationDetailActivity.class).getStringExtra("id"));
    }
}
