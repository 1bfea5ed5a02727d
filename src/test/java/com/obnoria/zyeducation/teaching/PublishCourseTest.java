/*
 * Exercises CourseEditActivity in two cases. In the first, a teacher publishes an online course
 * with weekly Monday slots from the Teach tab, finds it on sale, opens its detail and edits it. In
 * the second, an organisation publishes an offline course whose region comes from the map screen.
 * Both cases share form() for pictures, name, minutes and category. slot() drives the time picker
 * of the slot screen. The week-time map on CourseEditActivity's companion is static, so it is
 * emptied before each test. Stored results are read back from the backend rows with row().
 */
package com.obnoria.zyeducation.teaching;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.MapActivity;
import com.obnoria.zyeducation.activity.course.TeachCourseDetailActivity;
import com.obnoria.zyeducation.activity.organ.CourseEditActivity;
import com.obnoria.zyeducation.activity.organ.CourseTimeSelectActivity;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E5: publish a course and edit it; an organisation's offline course takes its address from the map. */
public class PublishCourseTest extends TeachingTestBase {

    @Before
    public void noSlotsYet() {
        // Slots chosen in an earlier test would otherwise still be present when this test opens
        // the edit screen.
        CourseEditActivity.Companion.getWeekTimeMap().clear();
    }

    @Test
    public void publishWithWeeklySlotsSeeOnSaleAndEdit() throws Exception {
        String me = teacher("13950000041", "韩老师", null);
        MainActivity main = teachTab("13950000041");
        main.findViewById(R.id.imgAddCourse).performClick();
        CourseEditActivity e = (CourseEditActivity) follow(main);
        form(e, "E5钢琴课", "45");
        EditText price = e.findViewById(R.id.editPrice);
        // A pasted ten-digit number keeps its first seven digits.
        price.setText("1234567890");
        assertEquals("1234567", price.getText().toString());
        // The price field keeps at most two decimals: 30.555 becomes 30.55.
        price.setText("30.555");
        assertEquals("30.55", price.getText().toString());
        e.findViewById(R.id.linCourseTime).performClick();
        CourseTimeSelectActivity t = (CourseTimeSelectActivity) follow(e);
        // Row 0 starts at 10:00; with the 45-minute duration set in form() it ends at 10:45.
        slot(t, 0, 10, 0);
        t.findViewById(R.id.tvAddTime).performClick();
        // 10:30 lies inside 10:00–10:45 of row 0, so the slot screen refuses it as a repeat.
        slot(t, 1, 10, 30);
        toast("时间段已重复");
        // 11:00 is after row 0's 10:45 end, so it is accepted.
        slot(t, 1, 11, 0);
        // A filled row moves inside its own slot.
        slot(t, 1, 11, 15);
        assertEquals("已选择", text(e, R.id.tvTimes));
        e.findViewById(R.id.btnRightText).performClick();
        toast("提交成功");

        Map<String, Object> c = row("courses", "courseName", "E5钢琴课");
        assertEquals(me, c.get("organTeacher"));
        // The price is stored as the number 30.55, while the duration is stored as the integer 45.
        assertEquals(30.55, c.get("price"));
        assertEquals(45, c.get("courseDuration"));
        assertEquals("钢琴", c.get("typeName"));
        String[] pictures = c.get("imgs").toString().split(",");
        // form() picked two pictures, and the course stores them as one comma-separated string.
        assertEquals(2, pictures.length);
        // Each end time is its start plus the 45-minute duration: 10:00→10:45 and 11:15→12:00.
        String monday = "weekType=Monday, courseClassDateList=[{startTime=10:00, endTime=10:45}, {startTime=11:15, endTime=12:00}]";
        assertTrue(c.get("courseWeekList").toString().contains(monday));
        // Gives the main screen the OK result the edit screen would send, before the on-sale list
        // is searched for the new course.
        shadowOf(main).receiveResult(new Intent(main, CourseEditActivity.class), Activity.RESULT_OK, null);
        ViewGroup onSale = TeachTabTest.list(main, "sellFrag", "E5钢琴课");

        click(onSale.getChildAt(0), R.id.linContent);
        TeachCourseDetailActivity d = (TeachCourseDetailActivity) follow(main);
        waitFor("the detail", () -> "E5钢琴课".equals(text(d, R.id.tvCourseTitle)));
        d.findViewById(R.id.tvEdit).performClick();
        CourseEditActivity edit = (CourseEditActivity) follow(d);
        waitFor("the course", () -> "E5钢琴课".equals(text(edit, R.id.editCourseName)));
        assertEquals("已选择", text(edit, R.id.tvTimes));
        // Leaving the loaded duration untouched keeps the weekly slots.
        Field maxTime = CourseEditActivity.class.getDeclaredField("maxTime");
        maxTime.setAccessible(true);
        waitFor("the duration bounds", () -> {
            try {
                return maxTime.getInt(edit) > 0;
            } catch (IllegalAccessException x) {
                // The lambda cannot throw a checked exception, so the reflective failure is
                // rethrown unchecked.
                throw new IllegalStateException(x);
            }
        });
        EditText minute = edit.findViewById(R.id.editMinute);
        // Moving focus in and out of the field runs its focus handling without new text, and 45
        // must survive it.
        minute.requestFocus();
        minute.clearFocus();
        assertEquals("45", minute.getText().toString());
        ((ViewPager) ((ViewGroup) edit.findViewById(R.id.banCover)).getChildAt(0)).setCurrentItem(1);
        edit.findViewById(R.id.imgClear).performClick();
        ((EditText) edit.findViewById(R.id.editCourseName)).setText("E5钢琴进阶课");
        ((EditText) edit.findViewById(R.id.editPrice)).setText("35");
        // A publish the backend refuses, then tried again, sends each picture once.
        Map<String, Object> lecturer = row("lecturers", "userId", me);
        // With the lecturer state at "0", the backend refuses the publish with a certification
        // message; "1" lets the retry through.
        lecturer.put("state", "0");
        edit.findViewById(R.id.btnRightText).performClick();
        toast("请先完成讲师认证");
        lecturer.put("state", "1");
        edit.findViewById(R.id.btnRightText).performClick();
        toast("提交成功");
        assertEquals("E5钢琴进阶课", c.get("courseName"));
        assertEquals(35.0, c.get("price"));
        // Only the first picture is left, and it is stored once although the refused publish came
        // first.
        assertEquals(pictures[0], c.get("imgs"));
        assertTrue(c.get("courseWeekList").toString().contains(monday));
        // Sends the detail screen the OK result so it shows the edited title and price.
        shadowOf(d).receiveResult(new Intent(d, CourseEditActivity.class), Activity.RESULT_OK, null);
        waitFor("the edited detail", () -> "E5钢琴进阶课".equals(text(d, R.id.tvCourseTitle)));
        assertEquals("¥ 35.00", text(d, R.id.tvPrice));
    }

    /** The platform geocoder: every point lies in Chengdu's Wuhou district. */
    @Implements(Geocoder.class)
    public static class ChengduGeocoder {
        /**
         * Ignores the coordinates and max, and returns a single fixed address with province, city
         * and district.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("四川省");
            address.setLocality("成都市");
            address.setSubLocality("武侯区");
            return List.of(address);
        }
    }

    @Test
    @Config(shadows = ChengduGeocoder.class)
    public void organisationOfflineCourseWithMapAddress() throws Exception {
        String org = organ("13950000042");
        teachTab("13950000042");
        Context app = RuntimeEnvironment.getApplication();
        // Sets a last known GPS fix for the map screen; its latitude comes back as the course's
        // stored "30.54".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.54);
        here.setLongitude(104.06);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        // The "lower" mode extra opens the offline form, which hides the weekly time section.
        CourseEditActivity e = launch(CourseEditActivity.class, new Intent(app, CourseEditActivity.class).putExtra("mode", "lower"));
        assertEquals(View.GONE, e.findViewById(R.id.linCourseTime).getVisibility());
        form(e, "E5线下美术课", "60");
        // Six pictures leave no add page; deleting one brings it back.
        ViewPager pages = (ViewPager) ((ViewGroup) e.findViewById(R.id.banCover)).getChildAt(0);
        // The ViewPager's child order need not match its page order, so every child is tapped to
        // hit the add page; pick() then answers the picker it opened.
        pages.setCurrentItem(2);
        for (int i = 0; i < pages.getChildCount(); i++) pages.getChildAt(i).performClick();
        pick(e, "p1.png", "p2.png", "p3.png", "p4.png", "p5.png", "p6.png");
        // The form already had two pictures and six more are offered, yet the adapter stops at 6
        // pages.
        waitFor("six pictures", () -> pages.getAdapter().getCount() == 6);
        e.findViewById(R.id.imgClear).performClick();
        // After one delete, five pictures plus the add page again make 6 pages.
        assertEquals(6, pages.getAdapter().getCount());
        ((EditText) e.findViewById(R.id.editPrice)).setText("90");
        // The second tag option is the one stored as "groupCourse".
        choose(e, R.id.linTag, 1);
        e.findViewById(R.id.linAddress).performClick();
        MapActivity m = (MapActivity) follow(e);
        // Taps confirm until the map screen finishes; the test takes that as the sign the geocoded
        // address has arrived.
        waitFor("the map's address", () -> {
            m.findViewById(R.id.btnRightText).performClick();
            return m.isFinishing();
        });
        // Passes the map's own result intent back to the edit screen.
        shadowOf(e).receiveResult(new Intent(e, MapActivity.class), Activity.RESULT_OK, shadowOf(m).getResultIntent());
        // The region shows the geocoder's province, city and district joined by spaces, and the
        // district alone is stored as the area.
        assertEquals("四川省 成都市 武侯区", text(e, R.id.tvAddress));
        ((EditText) e.findViewById(R.id.editAddress)).setText("天府大道8号");
        e.findViewById(R.id.btnRightText).performClick();
        toast("提交成功");

        Map<String, Object> c = row("courses", "courseName", "E5线下美术课");
        assertEquals("lower", c.get("courseMode"));
        assertEquals("groupCourse", c.get("courseTag"));
        assertEquals(org, c.get("organUserId"));
        assertEquals("武侯区", c.get("area"));
        assertEquals("天府大道8号", c.get("detailedAddress"));
        assertEquals("30.54", c.get("latitude"));
    }

    /** Fills what both kinds of course need: two pictures from the banner's add page, the first category, name and minutes. */
    private static void form(CourseEditActivity e, String name, String minutes) {
        ViewGroup pages = (ViewGroup) ((ViewGroup) e.findViewById(R.id.banCover)).getChildAt(0);
        waitFor("the banner", () -> pages.getChildCount() > 0);
        // On a fresh form the first page is tapped to open the picker that pick() answers.
        pages.getChildAt(0).performClick();
        pick(e, "cover.png", "room.png");
        ((EditText) e.findViewById(R.id.editCourseName)).setText(name);
        EditText minute = e.findViewById(R.id.editMinute);
        // Sets the minutes and leaves the field, retrying until the value survives the focus
        // change.
        waitFor("the duration bounds", () -> {
            minute.requestFocus();
            minute.setText(minutes);
            minute.clearFocus();
            return minutes.equals(minute.getText().toString());
        });
        choose(e, R.id.linCourseType, 0);
    }

    /** Picks the start of a row of Monday's slots in the time picker. */
    private static void slot(CourseTimeSelectActivity t, int row, int hour, int minute) {
        // The slot screen's first fragment is Monday's page, and its rows live in rvTimes.
        waitFor("Monday's page", () -> !t.getSupportFragmentManager().getFragments().isEmpty());
        ViewGroup rows = t.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rvTimes);
        waitFor("the slot row", () -> rows.getChildCount() > row);
        click(rows.getChildAt(row), R.id.linTime);
        // Tapping a row opened a TimePickerDialog, the latest dialog shown.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
