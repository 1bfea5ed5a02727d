package com.obnoria.zyeducation.wallet;

import android.content.Intent;
import android.view.ViewGroup;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity;
import com.obnoria.zyeducation.activity.personal.MyCollectionActivity;
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity;
import com.obnoria.zyeducation.organisation.OrganTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G5: my followed teachers and organisations: open one, unfollow. */
public class FollowsTest extends OrganTestBase {

    @Test
    public void openAndUnfollow() {
        String u = user("13960000111", "陈同学", "user");
        add("follows", "userId", u, "coverFollowId", "2", "type", "teacher");
        add("follows", "userId", u, "coverFollowId", "4", "type", "mechanism");
        login("13960000111");
        MyCollectionActivity a = launch(MyCollectionActivity.class, null);

        ViewGroup teachers = list(a, "teacher", R.id.rvTeacher);
        assertTrue(texts(teachers).contains("张老师"));
        check(a, teachers, R.id.ll_teacher, TeacherDetailActivity.class);
        click(teachers.getChildAt(0), R.id.tv_collect);
        waitFor("the teacher unfollowed", () -> teachers.getChildCount() == 0);

        a.findViewById(R.id.tvOrgan).performClick();
        ViewGroup organs = list(a, "organ", R.id.rvOrgan);
        assertTrue(texts(organs).contains("星光艺术培训中心"));
        check(a, organs, R.id.llOrganLayout, OrganizationDetailActivity.class);
        click(organs.getChildAt(0), R.id.tvCollect);
        waitFor("the organisation unfollowed", () -> organs.getChildCount() == 0);
        assertNull(row("follows", "userId", u));
    }

    private static ViewGroup list(MyCollectionActivity a, String tag, int id) {
        waitFor(tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        ViewGroup list = a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
        waitFor("the " + tag + " row", () -> list.getChildCount() == 1);
        return list;
    }

    /** The row opens the detail screen of the followed user. */
    private static void check(MyCollectionActivity a, ViewGroup list, int id, Class<?> screen) {
        click(list.getChildAt(0), id);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        assertEquals(screen == TeacherDetailActivity.class ? "2" : "4", open.getStringExtra("id"));
    }
}
