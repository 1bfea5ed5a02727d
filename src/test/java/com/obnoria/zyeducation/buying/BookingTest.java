/*
 * Books online-course time slots through the course detail's appointment popup. A slot already
 * sold to another buyer must be refused, and the slots left selected must reach the order screen.
 * tomorrowSlots and tap are also used by OrderTest.
 */
package com.obnoria.zyeducation.buying;

import android.Manifest;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.course.CourseDetailActivity;
import com.obnoria.zyeducation.activity.order.OrderSubmitActivity;

import org.junit.Test;

import static org.junit.Assert.*;

/** C1: booking an online course's time slots in PopupAppointment. */
public class BookingTest extends OwnTestBase {

    /** Opens the course and its booking popup on tomorrow's slots; returns the popup's slot list. */
    static RecyclerView tomorrowSlots(String courseId, int slots) {
        // Granted up front, so the screen starts with the storage permissions it may ask for.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CourseDetailActivity detail = showing(launch(CourseDetailActivity.class, new Intent().putExtra("id", courseId)), "线上");
        detail.findViewById(R.id.linAppointment).performClick();
        // Row 1 of the week strip is picked because course() files the slots under tomorrow's
        // weekday.
        item(popup().findViewById(R.id.rvWeeks), 1).findViewById(R.id.linWeek).performClick();
        RecyclerView times = popup().findViewById(R.id.rvTime);
        // Slots load asynchronously, so the wait compares the adapter count with the number the
        // course was made with, e.g. 3 for the three-slot course below.
        waitFor("tomorrow's slots", () -> times.getAdapter().getItemCount() == slots);
        return times;
    }

    /**
     * item() lays the popup's list out first, so the slot row at that adapter position exists to
     * be clicked.
     */
    static void tap(RecyclerView times, int position) {
        item(times, position).findViewById(R.id.linTimeSlot).performClick();
    }

    /**
     * Slot 0 (09:00-10:00) is held by another buyer's paid order (state 2), so tapping it must
     * toast. Slot 1 ends unselected and slot 2 stays, so the order carries one slot at 90.0.
     */
    @Test
    public void takenSlotsAreRefusedChosenOnesGoToTheOrder() throws Exception {
        String course = course("JCD预约课", user("13930000012", "teacher"), null, 60, 90.0, "09:00-10:00", "10:00-11:00", "11:00-12:00");
        order(course, user("13930000013", null), 2, tomorrow() + " 09:00-10:00");
        signIn("13930000011");

        RecyclerView times = tomorrowSlots(course, 3);
        tap(times, 0);
        assertEquals("该时间已被预约！", toast());
        tap(times, 1);  // chosen and dropped again
        tap(times, 1);
        tap(times, 2);
        popup().findViewById(R.id.tvSure).performClick();
        waitFor("the order screen", OwnTestBase::started);
        OrderSubmitActivity submit = launch(OrderSubmitActivity.class, next());
        // The order screen writes the slot with spaces around the dash, unlike the stored
        // "HH:mm-HH:mm" form.
        assertEquals(tomorrow() + " 11:00 - 12:00", text(item(submit.findViewById(R.id.rvCourseInfos), 0), R.id.tvCourseTime));
        assertEquals("90.00", text(submit, R.id.tvTotalPrice));
    }
}
