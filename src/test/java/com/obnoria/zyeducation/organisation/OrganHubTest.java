package com.obnoria.zyeducation.organisation;

import android.view.ViewGroup;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.organ.CourseManagerActivity;
import com.obnoria.zyeducation.activity.organ.OrganInfoActivity;
import com.obnoria.zyeducation.activity.organ.OrganManagerActivity;
import com.obnoria.zyeducation.activity.organ.PurchasedCourseActivity;
import com.obnoria.zyeducation.activity.organ.TeacherManagerActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** F2: the organisation hub lists its four rows, each opening its screen. */
public class OrganHubTest extends OrganTestBase {

    @Test
    public void hubRowsOpenTheirScreens() {
        organ("13960000011");
        OrganManagerActivity a = launch(OrganManagerActivity.class, null);
        ViewGroup list = rows(a, R.id.rvOrganMan, 4);
        String[] names = {"讲师管理", "课程管理", "机构信息", "线下已售"};
        Class<?>[] screens = {TeacherManagerActivity.class, CourseManagerActivity.class, OrganInfoActivity.class, PurchasedCourseActivity.class};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], texts(list.getChildAt(i)).get(0));
            click(list.getChildAt(i), R.id.rlItem);
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
