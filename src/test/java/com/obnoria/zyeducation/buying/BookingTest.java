package com.obnoria.zyeducation.buying;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.course.CourseDetailActivity;
import com.obnoria.zyeducation.activity.order.OrderSubmitActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1: booking an online course's time slots in PopupAppointment. */
public class BookingTest extends OwnTestBase {

    /** Opens the course and its booking popup on tomorrow's slots; returns the course screen. */
    static CourseDetailActivity tomorrowSlots(String courseId, int slots) {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CourseDetailActivity detail = launch(CourseDetailActivity.class, new Intent().putExtra("id", courseId));
        waitFor("the course", () -> texts(detail.getWindow().getDecorView()).contains("线上"));
        detail.findViewById(R.id.linAppointment).performClick();
        item(popup().findViewById(R.id.rvWeeks), 1).findViewById(R.id.linWeek).performClick();
        RecyclerView times = popup().findViewById(R.id.rvTime);
        waitFor("tomorrow's slots", () -> times.getAdapter().getItemCount() == slots);
        return detail;
    }

    @Test
    public void takenSlotsAreRefusedAndFreeOnesGoToTheOrder() throws Exception {
        String teacher = user(server, "13930000012", "user");
        lecturer(server, teacher, "JCD甲");
        String course = course(server, "JCD预约课", teacher, null, 60, 90.0, "09:00-10:00", "10:00-11:00", "11:00-12:00");
        String other = user(server, "13930000013", "user");
        String tomorrow = day(1);
        order(server, course, other, 2, tomorrow + " 09:00-10:00");
        signIn("13930000011");

        CourseDetailActivity detail = tomorrowSlots(course, 3);
        View popup = popup();
        RecyclerView times = popup.findViewById(R.id.rvTime);
        ShadowToast.reset();
        item(times, 0).findViewById(R.id.linTimeSlot).performClick();
        assertEquals("该时间已被预约！", toast());

        // 10:00 is chosen, but someone else books it before the choice is confirmed.
        item(times, 1).findViewById(R.id.linTimeSlot).performClick();
        order(server, course, other, 2, tomorrow + " 10:00-11:00");
        ShadowToast.reset();
        popup.findViewById(R.id.tvSure).performClick();
        toast("该时间已被预约！");
        assertNull(shadowOf(detail).peekNextStartedActivity());

        item(times, 1).findViewById(R.id.linTimeSlot).performClick();
        item(times, 2).findViewById(R.id.linTimeSlot).performClick();
        popup.findViewById(R.id.tvSure).performClick();
        waitFor("the order screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity submit = follow(detail);
        assertTrue(submit instanceof OrderSubmitActivity);
        assertEquals(tomorrow + " 11:00 - 12:00", ((TextView) item(submit.findViewById(R.id.rvCourseInfos), 0).findViewById(R.id.tvCourseTime)).getText().toString());
        assertEquals("90.00", ((TextView) submit.findViewById(R.id.tvTotalPrice)).getText().toString());
    }
}
