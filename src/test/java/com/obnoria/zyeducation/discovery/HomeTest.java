/*
 * Robolectric tests that drive MainActivity's home tab, the city picker and the search screens
 * against a fake backend. The expected values come from its rows, read through server.rows. Each
 * test starts from home(), then taps views and checks the class and extras of the next started
 * activity against those rows. Tests that add rows to server.store remove them in finally blocks
 * while holding the store's lock, so later tests see the seeded data. chooseACity also installs
 * ChengduGeocoder, so any reverse geocoding lands in Chengdu.
 */
package com.obnoria.zyeducation.discovery;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.*;
import com.obnoria.zyeducation.activity.address.LocationCityActivity;
import com.obnoria.zyeducation.activity.course.CourseDetailActivity;
import com.obnoria.zyeducation.activity.home.*;
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity;
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity;
import com.obnoria.zyeducation.adapter.CitySortAdapter;
import com.obnoria.zyeducation.bean.CourseCategoryBean;
import com.obnoria.zyeducation.bean.HistoryBean;
import com.obnoria.zyeducation.utils.DBHistoryUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

import static org.junit.Assert.*;

/** B1 home tab, B2 choosing a city, B3 search. */
public class HomeTest extends DiscoveryTestBase {

    @Test
    public void homeTabShowsTheLocatedCitysContent() {
        MainActivity main = home();
        assertEquals("成都市", text(main, R.id.tvCity));
        List<String> shown = screen(main);
        // Only courses that are recommended and not deleted must be on screen; this loop asserts
        // nothing about the other rows.
        for (Map<String, Object> c : server.rows("courses"))
            if ("1".equals(c.get("isRecommend")) && !"1".equals(c.get("delFlag"))) assertTrue(shown.contains(c.get("courseName")));
        for (Map<String, Object> c : server.rows("categories")) assertTrue(shown.contains(c.get("name")));
        assertTrue(shown.containsAll(List.of("张老师", "星光艺术培训中心")));

        List<Map<String, Object>> banners = server.rows("banners");
        // Maps a banner's type to the screen it must open. Web banners pass their content field as
        // the "content" extra; the others pass objId as the "id" extra.
        Map<String, Class<?>> byType = Map.of("curriculum", CourseDetailActivity.class, "lecturer", TeacherDetailActivity.class,
                "mechanism", OrganizationDetailActivity.class, "imgText", WebActivity.class);
        for (int i = 0; i < banners.size(); i++) {
            // clickBanner jumps to page i without animation, then clicks the pager child whose
            // left edge equals the scroll offset.
            clickBanner(main.findViewById(R.id.bannerHome), i);
            Class<?> to = byType.get(banners.get(i).get("type"));
            boolean web = to == WebActivity.class;
            assertEquals(banners.get(i).get(web ? "content" : "objId"), started(main, to).getStringExtra(web ? "content" : "id"));
        }

        // The first category row is expected to be 钢琴.
        tap(item(main, R.id.rvHomeCategory, 0));
        assertEquals("钢琴", ((CourseCategoryBean) started(main, CategoryDataListActivity.class).getSerializableExtra("cate")).getName());
        View course = item(main, R.id.rvRecommend, 0);
        tap(course);
        // The row's first text is taken as the course name and mapped back to its backend id, so
        // the check does not depend on how recommended courses are ordered.
        assertEquals(id("courses", "courseName", texts(course).get(0)), started(main, CourseDetailActivity.class).getStringExtra("id"));
        tap(item(main, R.id.rvTeachers, 0));
        assertEquals("11", started(main, TeacherDetailActivity.class).getStringExtra("id"));
        tap(item(main, R.id.rvOrganization, 0));
        assertEquals("31", started(main, OrganizationDetailActivity.class).getStringExtra("id"));

        // The "more" links pass type 2 for recommended courses and 0 for teachers; for
        // organisations only the started class is checked.
        main.findViewById(R.id.linRecomMore).performClick();
        assertEquals(2, started(main, RecommendCourseActivity.class).getIntExtra("type", -1));
        main.findViewById(R.id.linTeacherMore).performClick();
        assertEquals(0, started(main, GoldTeacherActivity.class).getIntExtra("type", -1));
        main.findViewById(R.id.linOrganMore).performClick();
        started(main, OrganizationRecomActivity.class);

        // Pull to refresh shows what the backend recommends now.
        Map<String, Object> added = server.store.add("courses", new HashMap<>(Map.of("courseName", "JB刷新后的推荐课", "price", 9.0,
                "courseMode", "upper", "type", "110", "courseDuration", 30, "state", 1, "isRecommend", "1")));
        // The added row is removed in finally even if the wait times out, so no other test sees an
        // extra recommended course.
        try {
            ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoRefresh();
            waitFor("the refreshed list", () -> screen(main).contains("JB刷新后的推荐课"));
        } finally {
            // Locks the store, as the other row changes do, and removes the map that add returned.
            synchronized (server.store) { server.rows("courses").remove(added); }
        }
    }

    @Test
    public void bannerSlidesOpenTheirOwnEntries() {
        // A banner row with only a type and objId, inserted at index 0.
        Map<String, Object> bare = new HashMap<>(Map.of("type", "mechanism", "objId", "31"));
        synchronized (server.store) { server.rows("banners").add(0, bare); }
        try {
            MainActivity main = home();
            clickBanner(main.findViewById(R.id.bannerHome), 0);
            // Expects slide 0 to open CourseDetailActivity with the objId of the row now at index
            // 1, which was the first banner row before the insert.
            assertEquals(server.rows("banners").get(1).get("objId"), started(main, CourseDetailActivity.class).getStringExtra("id"));
        } finally {
            synchronized (server.store) { server.rows("banners").remove(bare); }
        }
    }

    /**
     * Taps the city header and launches whatever it started, after checking that it is
     * LocationCityActivity.
     */
    static LocationCityActivity cities(MainActivity main) {
        main.findViewById(R.id.rlCity).performClick();
        return next(main, LocationCityActivity.class);
    }

    /**
     * Types the filter, builds each row from the adapter with no view to reuse, and clicks the
     * first row whose texts contain the name; it fails if no row matches.
     */
    static void pick(LocationCityActivity city, String filter, String name) {
        ((EditText) city.findViewById(R.id.cityInputText)).setText(filter);
        ListView lv = city.findViewById(R.id.country_lvcountry);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (texts(row).contains(name)) { lv.performItemClick(row, i, i); return; }
        }
        fail(name + " not listed for " + filter);
    }

    @Test
    @Config(shadows = ChengduGeocoder.class)
    public void chooseACity() {
        MainActivity main = home();
        LocationCityActivity city = cities(main);
        assertEquals("成都市", text(city, R.id.tvCurrentCity));
        ListView lv = city.findViewById(R.id.country_lvcountry);
        // The first adapter row holds the section letter "A", then a city starting with 安 or 鞍.
        List<String> top = texts(lv.getAdapter().getView(0, null, lv));
        assertEquals("A", top.get(0));
        assertTrue(top.get(1), top.get(1).matches("[安鞍].*"));

        // The side index bar is laid out 30 by 270 px and touched at x 10, y 18 * 10 + 5 = 185,
        // the middle of its nineteenth 10 px band. The checks below expect that touch to select
        // section S.
        long t = SystemClock.uptimeMillis();
        city.findViewById(R.id.sidrbar).layout(0, 0, 30, 270);
        city.findViewById(R.id.sidrbar).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 18 * 10 + 5, 0));
        // A list exactly 100 px tall has only the rows near its scroll position as children, so
        // the checks show that the jump brought S's first row on screen.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 100);
        int s = ((CitySortAdapter) lv.getAdapter()).getPositionForSection('S');
        assertTrue(lv.getFirstVisiblePosition() <= s && s <= lv.getLastVisiblePosition());
        // getChildAt indexes visible children, so the adapter position is offset by the first
        // visible position.
        assertEquals("S", texts(lv.getChildAt(s - lv.getFirstVisiblePosition())).get(0));

        // The filter "bei" must list 北京市. Picking it changes main's header and BaseApp.cityBean,
        // and finishes the picker.
        pick(city, "bei", "北京市");
        waitFor("Beijing", () -> "北京市".equals(text(main, R.id.tvCity)));
        assertEquals(id("areas", "areaName", "北京市"), BaseApp.cityBean.getId());
        assertTrue(city.isFinishing());

        LocationCityActivity again = cities(main);
        pick(again, "广州", "广州市");
        // Picking 广州市 is expected to raise a dialog instead of switching. After confirm() the
        // header falls back to 成都市 with city id "2", and the picker still finishes.
        waitFor("the not-opened dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null);
        confirm();
        waitFor("the backend's city", () -> "成都市".equals(text(main, R.id.tvCity)));
        assertEquals("2", BaseApp.cityBean.getId());
        assertTrue(again.isFinishing());

        // tvChina picks the country-wide entry 全国.
        cities(main).findViewById(R.id.tvChina).performClick();
        waitFor("the whole country", () -> "全国".equals(text(main, R.id.tvCity)));
        assertEquals(id("areas", "areaName", "全国"), BaseApp.cityBean.getId());
    }

    @Test
    public void searchWithHotKeysHistoryAndThreeTabs() {
        MainActivity main = home();
        main.findViewById(R.id.linToSearch).performClick();
        // The activity is built with its own controller rather than next(), so the test can pause
        // and resume it at the end.
        ActivityController<SearchActivity> ctl = Robolectric.buildActivity(SearchActivity.class, started(main, SearchActivity.class)).setup();
        SearchActivity search = ctl.get();
        waitFor("the hot keys", () -> shown(search, R.id.tag).size() == server.rows("hotKeys").size());
        EditText edit = search.findViewById(R.id.editSearch);
        // Blank input (two spaces) only shows a toast; the hot-key tags stay, with 钢琴 first.
        edit.setText("  ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索内容", toast());
        assertEquals("钢琴", shown(search, R.id.tag).get(0));
        ((android.view.ViewGroup) search.findViewById(R.id.tag)).getChildAt(0).performClick();
        SearchDataActivity data = next(search, SearchDataActivity.class);

        waitFor("course and teacher results", () -> shown(data, R.id.rvCourseList).contains("钢琴入门一对一") && shown(data, R.id.rvTeacherList).contains("张老师"));
        tap(item(data, R.id.rvCourseList, 0));
        assertEquals(id("courses", "courseName", "钢琴入门一对一"), started(data, CourseDetailActivity.class).getStringExtra("id"));
        data.findViewById(R.id.tvOrgan).performClick();
        // rvOrganList is looked up until it exists, since it only appears once the organisation
        // tab is shown.
        waitFor("the organisation tab", () -> data.findViewById(R.id.rvOrganList) != null);

        EditText again = data.findViewById(R.id.editSearchContent);
        // A second search from the results screen: organisations show 星光艺术培训中心, while the course
        // and teacher lists must show exactly the empty placeholder.
        again.setText("星光");
        again.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("organisation results", () -> shown(data, R.id.rvOrganList).contains("星光艺术培训中心"));
        waitFor("no courses nor teachers", () -> shown(data, R.id.rvCourseList).equals(NONE) && shown(data, R.id.rvTeacherList).equals(NONE));

        List<String> history = new ArrayList<>();
        // Both searched terms are expected in the history that queryAll(1) returns.
        for (HistoryBean h : DBHistoryUtils.INSTANCE.queryAll(1)) history.add(h.getName());
        assertTrue(history.toString(), history.containsAll(List.of("钢琴", "星光")));
        // Pausing and resuming SearchActivity is expected to refresh its history list with both
        // terms.
        ctl.pause().resume();
        assertTrue(shown(search, R.id.rvSearchList).containsAll(List.of("钢琴", "星光")));
    }
}
