package com.obnoria.zyeducation.messages;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.api.ChatActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.course.CourseDetailActivity;
import com.obnoria.zyeducation.activity.im.ConsultationActivity;
import com.obnoria.zyeducation.activity.organ.OrganizationDetailActivity;
import com.obnoria.zyeducation.activity.teacher.TeacherDetailActivity;
import com.obnoria.zyeducation.buying.OwnTestBase;

import org.junit.Test;

import static org.junit.Assert.*;

/** D2: consulting by IM chat from the course, teacher and organisation screens (the order's: PurchasedDetailTest); ConsultationActivity. */
public class ConsultTest extends OwnTestBase {

    /** Opens the screen until it shows the text, taps consult and opens the chat; returns the chat's account. */
    static String consult(Class<? extends Activity> type, String id, String loaded) throws Exception {
        Activity screen = showing(launch(type, new Intent().putExtra("id", id)), loaded);
        screen.findViewById(R.id.linZiXun).performClick();
        Activity chat = follow(screen);
        assertTrue(chat instanceof ChatActivity);
        return chat.getIntent().getStringExtra(ChatActivity.EXTRA_ACCOUNT);
    }

    @Test
    public void consultOpensTheChat() throws Exception {
        signIn("13930000081");
        assertEquals("im2", consult(CourseDetailActivity.class, "41", "钢琴入门一对一"));
        assertEquals("im2", consult(TeacherDetailActivity.class, "2", "张老师"));
        assertEquals("im4", consult(OrganizationDetailActivity.class, "4", "星光艺术培训中心"));
        ConsultationActivity consultation = launch(ConsultationActivity.class, null);
        consultation.findViewById(R.id.btnBack).performClick();
        assertTrue(consultation.isFinishing());
    }
}
