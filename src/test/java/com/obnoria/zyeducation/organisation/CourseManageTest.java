package com.obnoria.zyeducation.organisation;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.organ.CourseEditActivity;
import com.obnoria.zyeducation.activity.organ.CourseManagerActivity;
import com.obnoria.zyeducation.activity.organ.CourseManagerListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F5: the organisation's courses of one category, online and offline; edit, delete and publish. */
public class CourseManageTest extends OrganTestBase {

    @Test
    public void coursesByCategoryEditDeletePublish() throws Exception {
        String org = organ("13960000041");
        Map<String, Object> upper = add("courses", "courseName", "机构线上舞蹈", "price", 70.0, "courseMode", "upper", "type", "103",
                "typeName", "舞蹈", "courseDuration", 60, "organUserId", org, "state", 1, "imgs", "uploadFile/seed-f472b6.png");
        Map<String, Object> lower = add("courses", "courseName", "机构线下舞蹈", "price", 90.0, "courseMode", "lower", "courseTag", "groupCourse",
                "type", "103", "typeName", "舞蹈", "courseDuration", 60, "organUserId", org, "state", 1, "imgs", "uploadFile/seed-f472b6.png");
        CourseManagerActivity a = launch(CourseManagerActivity.class, null);
        waitFor("the categories", () -> a.getTypeList().size() == 10);
        ViewGroup categories = a.findViewById(R.id.rvCourseType);
        waitFor("the rows", () -> categories.getChildCount() > 2);
        assertEquals("舞蹈", texts(categories.getChildAt(2)).get(0));
        click(categories.getChildAt(2), R.id.rlItem);
        CourseManagerListActivity l = (CourseManagerListActivity) follow(a);

        ViewGroup online = rows(l, "online");
        assertTrue(texts(online).contains("机构线上舞蹈"));
        click(online.getChildAt(0), R.id.tvEdit);
        Intent edit = shadowOf(l).getNextStartedActivity();
        assertEquals(CourseEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(upper.get("id"), edit.getStringExtra("id"));

        l.findViewById(R.id.tvOffline).performClick();
        ViewGroup offline = rows(l, "offline");
        assertTrue(texts(offline).contains("机构线下舞蹈"));
        click(offline.getChildAt(0), R.id.tvDel);
        confirm();
        waitFor("the deletion", () -> "1".equals(lower.get("delFlag")) && offline.getChildCount() == 0);

        a.findViewById(R.id.btnRightImg).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.linLower).performClick();
        popup.findViewById(R.id.tvAddCourse).performClick();
        Intent publish = shadowOf(a).getNextStartedActivity();
        assertEquals(CourseEditActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("lower", publish.getStringExtra("mode"));
    }

    /** The course list of the tab's fragment, once it shows one row. */
    private static ViewGroup rows(CourseManagerListActivity l, String tab) {
        waitFor("the " + tab + " tab", () -> l.getSupportFragmentManager().findFragmentByTag(tab) != null
                && l.getSupportFragmentManager().findFragmentByTag(tab).getView() != null);
        ViewGroup list = l.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.rvCourseMan);
        waitFor("the " + tab + " course", () -> list.getChildCount() == 1);
        return list;
    }
}
