package com.obnoria.zyeducation.organisation;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.organ.CommissionSettingActivity;
import com.obnoria.zyeducation.activity.organ.TeacherListActivity;
import com.obnoria.zyeducation.activity.organ.TeacherManagerActivity;
import com.obnoria.zyeducation.bean.TeacherBean;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F3: the organisation lists its teachers, sets one's commission, asks to remove one, and picks one for a course. */
public class TeacherManageTest extends OrganTestBase {

    @Test
    public void listCommissionDeleteAndPick() throws Exception {
        String org = organ("13960000021");
        String t = teacher("13960000022", "周老师", org);
        TeacherManagerActivity a = launch(TeacherManagerActivity.class, null);
        ViewGroup list = rows(a, R.id.rvTeacherList, 1);
        assertTrue(texts(list).contains("周老师"));

        click(list.getChildAt(0), R.id.tvSetCommission);
        CommissionSettingActivity c = (CommissionSettingActivity) follow(a);
        ((EditText) c.findViewById(R.id.editRatio)).setText("15");
        c.findViewById(R.id.tvComplete).performClick();
        toast("提交成功");
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        Map<String, Object> l = row("lecturers", "userId", t);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("15", l.get("commission"));
        assertEquals(today + " 00:00:00", l.get("startTime"));
        assertEquals(today + " 23:59:59", l.get("endTime"));

        click(list.getChildAt(0), R.id.tvDel);
        confirm();
        toast("提交成功");
        Map<String, Object> notice = row("messages", "toUserId", t);
        assertEquals("deleteInvite", notice.get("sysType"));

        TeacherListActivity p = launch(TeacherListActivity.class, null);
        click(rows(p, R.id.rvTeachers, 1).getChildAt(0), R.id.ll);
        p.findViewById(R.id.btnRightText).performClick();
        TeacherBean picked = (TeacherBean) shadowOf(p).getResultIntent().getSerializableExtra("teacher");
        assertEquals(t, picked.getUserId());
    }
}
