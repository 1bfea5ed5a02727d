package com.obnoria.zyeducation.messages;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.netease.nim.avchatkit.activity.AVChatActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.course.TeachSellCourseDetailActivity;
import com.obnoria.zyeducation.buying.OwnTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** D3: a teacher opens a sold online course's class by video call; the end reminder and the end of class time. */
public class ClassTest extends OwnTestBase {

    /** Taps the open button and opens the call screen it starts. */
    static AVChatActivity call(TeachSellCourseDetailActivity screen) {
        screen.findViewById(R.id.tvOpen).performClick();
        waitFor("the call", OwnTestBase::started);
        return launch(AVChatActivity.class, next());
    }

    static void seconds(int n) {
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Is the end reminder the app's alert shown last? */
    static boolean reminder() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("距离课程结束时间还有300秒");
    }

    @Test
    public void classByVideoCall() throws Exception {
        String buyer = user("13930000092", null);
        String id = order(course("JCD视频课", user("13930000091", "teacher"), null, 6, 30.0), buyer, 2, tomorrow() + " 08:00-08:30");
        Map<String, Object> order = find("orders", "id", id);
        signIn("13930000091");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TeachSellCourseDetailActivity screen = showing(launch(TeachSellCourseDetailActivity.class, new Intent().putExtra("id", id)), "JCD视频课");
        assertEquals("开课", text(screen, R.id.tvOpen));

        // First call: opened (status 1), answered (status 2: reload), hung up after 30 s (status 4).
        AVChatActivity first = call(screen);
        assertEquals("im" + buyer, first.getIntent().getStringExtra(AVChatActivity.EXTRA_ACCOUNT));
        waitFor("the opened class", () -> Integer.valueOf(3).equals(order.get("state")));
        seconds(1);
        showing(screen, "开课(剩余时间 06:00)");
        seconds(30);
        assertFalse(reminder());
        first.onBackPressed();
        showing(screen, "开课(剩余时间 05:30)");
        assertEquals(30L, order.get("useTime"));

        // Second call: the reminder when 5 minutes (courseEndTime) are left, the stop when the time is up.
        AVChatActivity second = call(screen);
        seconds(30);
        assertFalse(reminder());
        seconds(1);
        assertTrue(reminder());
        seconds(300);
        toast("课程时间已到");
        assertTrue(second.isFinishing());
        waitFor("the finished class", () -> Integer.valueOf(4).equals(order.get("state")));
        assertEquals(360L, order.get("useTime"));
        assertNotNull(find("incomes", "ordersId", id));
    }
}
