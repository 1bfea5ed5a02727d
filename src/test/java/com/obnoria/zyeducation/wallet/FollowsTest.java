package com.obnoria.zyeducation.wallet;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity;
import com.obnoria.zyeducation.activity.personal.MyCollectionActivity;
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity;
import com.obnoria.zyeducation.organisation.OrganTestBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G5: my followed teachers and organisations: open one, unfollow. */
public class FollowsTest extends OrganTestBase {

    @Test
    public void openAndUnfollow() {
        String u = user("13960000111", "陈同学", "user");
        add("follows", "userId", u, "coverFollowId", "2", "type", "teacher");
        add("follows", "userId", u, "coverFollowId", "4", "type", "mechanism");
        signIn("13960000111");
        MyCollectionActivity a = launch(MyCollectionActivity.class, null);

        ViewGroup teachers = list(a, "teacher", R.id.rvTeacher);
        assertTrue(texts(teachers).contains("张老师"));
        check(a, teachers, R.id.ll_teacher, TeacherDetailActivity.class);
        click(teachers.getChildAt(0), R.id.tv_collect);
        waitFor("the teacher unfollowed", () -> server.rows("follows").stream()
                .noneMatch(f -> u.equals(f.get("userId")) && "2".equals(f.get("coverFollowId"))));
        rows((RecyclerView) teachers, 0);

        a.findViewById(R.id.tvOrgan).performClick();
        ViewGroup organs = list(a, "organ", R.id.rvOrgan);
        assertTrue(texts(organs).contains("星光艺术培训中心"));
        check(a, organs, R.id.llOrganLayout, OrganizationDetailActivity.class);
        click(organs.getChildAt(0), R.id.tvCollect);
        waitFor("the organisation unfollowed", () -> row("follows", "userId", u) == null);
        rows((RecyclerView) organs, 0);
    }

    private static ViewGroup list(MyCollectionActivity a, String tag, int id) {
        waitFor(tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null
                && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return rows((RecyclerView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id), 1);
    }

    /** The row opens the detail screen of the followed user. */
    private static void check(MyCollectionActivity a, ViewGroup list, int id, Class<?> screen) {
        click(list.getChildAt(0), id);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), open.getComponent().getClassName());
        assertEquals(screen == TeacherDetailActivity.class ? "2" : "4", open.getStringExtra("id"));
    }
}
