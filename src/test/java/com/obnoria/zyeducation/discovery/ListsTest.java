package com.obnoria.zyeducation.discovery;

import android.content.Intent;

import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.CategoryDataListActivity;
import com.obnoria.zyeducation.activity.course.CourseDetailActivity;
import com.obnoria.zyeducation.activity.home.GoldTeacherActivity;
import com.obnoria.zyeducation.activity.home.OrganizationRecomActivity;
import com.obnoria.zyeducation.activity.home.RecommendCourseActivity;
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity;
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B4 a category's courses, B5 recommended / offline courses, B6 teachers, B7 organisations. */
public class ListsTest extends DiscoveryTestBase {

    static final List<String> NONE = List.of("暂无数据");

    static OrganizationDetailActivity organ() {
        OrganizationDetailActivity o = launch(OrganizationDetailActivity.class, new Intent().putExtra("id", "31"));
        waitFor("the organisation", () -> "星光艺术培训中心".equals(text(o, R.id.tvOrganName)));
        return o;
    }

    @Test
    public void categoryCoursesByEachFilter() {
        MainActivity main = home();
        tap(item(main, R.id.rvHomeCategory, 2));
        CategoryDataListActivity cate = launch(CategoryDataListActivity.class, started(main, CategoryDataListActivity.class));
        assertTrue(screen(cate).contains("舞蹈"));
        waitFor("teachers' online dance courses", () -> shown(cate, R.id.rvCateDataList).equals(NONE));

        cate.findViewById(R.id.rlPersonal).performClick();
        choose(R.id.rvList, 1);
        waitFor("organisations' online dance courses", () -> shown(cate, R.id.rvCateDataList).contains("少儿中国舞线上课"));
        assertEquals("机构", text(cate, R.id.tvCate1));

        cate.findViewById(R.id.rlCate3).performClick();
        choose(R.id.rvList, 1);
        waitFor("30-60 minutes", () -> shown(cate, R.id.rvCateDataList).equals(NONE));
        cate.findViewById(R.id.rlCate3).performClick();
        choose(R.id.rvList, 2);
        waitFor("60-90 minutes", () -> shown(cate, R.id.rvCateDataList).contains("少儿中国舞线上课"));
        assertEquals("60-90分钟", text(cate, R.id.tvCate3));

        cate.findViewById(R.id.rlCate2).performClick();
        choose(R.id.rvList, 1);
        waitFor("offline dance courses", () -> shown(cate, R.id.rvCateDataList).equals(NONE));
        assertEquals("时间", text(cate, R.id.tvCate3));
        tap(item(main, R.id.rvHomeCategory, 3));
        CategoryDataListActivity art = launch(CategoryDataListActivity.class, started(main, CategoryDataListActivity.class));
        art.findViewById(R.id.rlPersonal).performClick();
        choose(R.id.rvList, 1);
        art.findViewById(R.id.rlCate2).performClick();
        choose(R.id.rvList, 1);
        waitFor("offline art courses", () -> shown(art, R.id.rvCateDataList).contains("周末美术体验课"));
        tap(item(art, R.id.rvCateDataList, 0));
        assertEquals(id("courses", "courseName", "周末美术体验课"), started(art, CourseDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void recommendedAndOrganisationOfflineCourses() {
        MainActivity main = home();
        main.findViewById(R.id.linRecomMore).performClick();
        RecommendCourseActivity recom = launch(RecommendCourseActivity.class, started(main, RecommendCourseActivity.class));
        waitFor("recommended courses", () -> !shown(recom, R.id.rvRecommendList).equals(NONE));
        List<String> shown = shown(recom, R.id.rvRecommendList);
        for (Map<String, Object> c : server.rows("courses"))
            assertEquals(c.get("courseName").toString(), "1".equals(c.get("isRecommend")) && !"1".equals(c.get("delFlag")), shown.contains(c.get("courseName")));
        assertTrue(screen(recom).contains("推荐课程"));

        OrganizationDetailActivity organ = organ();
        organ.findViewById(R.id.linUnderCourse).performClick();
        RecommendCourseActivity offline = launch(RecommendCourseActivity.class, started(organ, RecommendCourseActivity.class));
        assertTrue(screen(offline).contains("线下课程"));
        waitFor("the offline courses", () -> shown(offline, R.id.rvRecommendList).containsAll(List.of("周末美术体验课", "团体声乐课")));
        assertTrue(!shown(offline, R.id.rvRecommendList).contains("少儿中国舞线上课"));
        tap(item(offline, R.id.rvRecommendList, 0));
        started(offline, CourseDetailActivity.class);
    }

    @Test
    public void goldAndOrganisationTeachers() {
        MainActivity main = home();
        main.findViewById(R.id.linTeacherMore).performClick();
        GoldTeacherActivity gold = launch(GoldTeacherActivity.class, started(main, GoldTeacherActivity.class));
        waitFor("gold teachers", () -> shown(gold, R.id.rvTeacherList).containsAll(List.of("张老师", "李老师", "王老师")));
        assertTrue(screen(gold).contains("金牌讲师"));

        OrganizationDetailActivity organ = organ();
        organ.findViewById(R.id.linTeacherMore).performClick();
        GoldTeacherActivity own = launch(GoldTeacherActivity.class, started(organ, GoldTeacherActivity.class));
        assertEquals("星光艺术培训中心", text(own, R.id.tvOrganName));
        waitFor("the organisation's teachers", () -> shown(own, R.id.rvTeacherList).contains("李老师"));
        assertTrue(!shown(own, R.id.rvTeacherList).contains("张老师"));
        tap(item(own, R.id.rvTeacherList, 0));
        assertEquals("12", started(own, TeacherDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void recommendedOrganisations() {
        MainActivity main = home();
        main.findViewById(R.id.linOrganMore).performClick();
        OrganizationRecomActivity recom = launch(OrganizationRecomActivity.class, started(main, OrganizationRecomActivity.class));
        waitFor("organisations", () -> shown(recom, R.id.rvOrganList).contains("星光艺术培训中心"));
        assertTrue(shown(recom, R.id.rvOrganList).contains("成都市武侯区天府大道100号"));
        tap(item(recom, R.id.rvOrganList, 0));
        assertEquals("31", started(recom, OrganizationDetailActivity.class).getStringExtra("id"));
    }
}
