/*
 * Tests the Teach tab of the main screen for a certified teacher. It seeds two courses and one
 * paid order, then checks the on-sale list and the sold count. It deletes a course by swiping,
 * opens the remaining course's detail, checks the sold list and takes the course off sale from the
 * detail. A second case checks which controls each kind of user sees. course() and list() are
 * shared with PublishCourseTest.
 */
package com.obnoria.zyeducation.teaching;

import android.view.View;
import android.view.ViewGroup;

import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.course.TeachCourseDetailActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E1: the Teach tab; a teacher's on-sale and sold lists, swipe delete and the on-sale course's detail. */
public class TeachTabTest extends TeachingTestBase {

    @Test
    public void listsSwipeDeleteAndDetail() throws Exception {
        String me = teacher("13950000001", "郑老师", null);
        // Both courses belong to the teacher, but only the piano course gets an order.
        Map<String, Object> piano = course(me, "E1钢琴课"), voice = course(me, "E1声乐课");
        // This one order, at state 2, gives the piano course its sold count of 1 and the sold-list
        // entry with its class time.
        add("orders", "courseId", piano.get("id"), "userId", user("13950000005", "user"), "teacherUserId", me, "courseMode", "upper", "courseNumber", 1,
                "courseTime", "2030-01-07 10:00-10:45", "payMoney", 80.0, "state", 2, "useTime", 0);
        MainActivity main = teachTab("13950000001");
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgAddCourse).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linNotAuthor).getVisibility());
        ViewGroup onSale = list(main, "sellFrag", "E1声乐课");
        assertEquals(2, onSale.getChildCount());
        assertEquals("E1声乐课", texts(onSale.getChildAt(0)).get(0));
        // The second row is the piano course, showing the sold count from the seeded order.
        assertTrue(texts(onSale.getChildAt(1)).contains("已售 1"));

        // tvDel is the row's swipe-delete button; confirm() accepts the dialog that follows.
        click(onSale.getChildAt(0), R.id.tvDel);
        confirm();
        // Deletion marks the course row with delFlag "1" and drops it from the list.
        waitFor("the deletion", () -> "1".equals(voice.get("delFlag")) && onSale.getChildCount() == 1);

        click(onSale.getChildAt(0), R.id.linContent);
        TeachCourseDetailActivity detail = (TeachCourseDetailActivity) follow(main);
        waitFor("the detail", () -> "E1钢琴课".equals(text(detail, R.id.tvCourseTitle)));
        assertEquals("¥ 80.00", text(detail, R.id.tvPrice));
        assertEquals("已售 1", text(detail, R.id.tvSales));

        main.findViewById(R.id.tvSoldCourse).performClick();
        list(main, "soldFrag", "上课时间 2030-01-07 10:00-10:45");

        // Taking the course off sale also sets its delFlag, and the detail screen closes.
        detail.findViewById(R.id.tvOffSale).performClick();
        confirm();
        toast("下架成功");
        assertEquals("1", piano.get("delFlag"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void tabByUserType() {
        // A phone with no lecturer row sees the not-certified panel.
        assertEquals(View.VISIBLE, teachTab("13950000002").findViewById(R.id.linNotAuthor).getVisibility());
        // Makes one phone an organisation and another a teacher who belongs to it.
        teacher("13950000003", "卫老师", organ("13950000004"));
        MainActivity organ = teachTab("13950000004");
        assertEquals(View.GONE, organ.findViewById(R.id.linNotAuthor).getVisibility());
        // The organisation cannot open the teacher centre, while its teacher can but may not add
        // courses.
        assertFalse(organ.findViewById(R.id.imgTeacherCenter).isEnabled());
        MainActivity organTeacher = teachTab("13950000003");
        assertEquals(View.GONE, organTeacher.findViewById(R.id.imgAddCourse).getVisibility());
        assertTrue(organTeacher.findViewById(R.id.imgTeacherCenter).isEnabled());
    }

    static Map<String, Object> course(String teacher, String name) {
        // Seeds an on-sale (state 1) online course of the teacher with one picture; returns the
        // row.
        return add("courses", "courseName", name, "price", 80.0, "courseMode", "upper", "type", "101", "typeName", "钢琴",
                "courseDuration", 45, "organTeacher", teacher, "state", 1, "imgs", "uploadFile/seed-f472b6.png");
    }

    /** The course list of the Teach tab's fragment with the tag, once it shows the text. */
    static ViewGroup list(MainActivity main, String tag, String text) {
        // The fragment is created only after its tab is shown, so the lookup is retried until it
        // exists.
        waitFor("the list " + tag, () -> tab(main, tag) != null);
        ViewGroup list = tab(main, tag).findViewById(R.id.rvCourse);
        waitFor(text + " in " + tag, () -> texts(list).contains(text));
        return list;
    }
}
