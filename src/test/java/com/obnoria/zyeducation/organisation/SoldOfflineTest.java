package com.obnoria.zyeducation.organisation;

import android.app.Activity;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.organ.PurchasedCourseActivity;
import com.obnoria.zyeducation.activity.organ.SoldDetailActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/** F7: the organisation's sold offline orders and one order's detail. */
public class SoldOfflineTest extends OrganTestBase {

    @Test
    public void soldOrdersAndDetail() throws Exception {
        String org = organ("13960000061");
        String buyer = user("13960000062", "买家甲", "user");
        Map<String, Object> c = add("courses", "courseName", "线下书法", "price", 40.0, "courseMode", "lower", "courseTag", "educationCourse",
                "type", "105", "courseDuration", 60, "organUserId", org, "state", 1, "imgs", "uploadFile/seed-34d399.png");
        add("orders", "orderNo", "JFG0061", "courseId", c.get("id"), "userId", buyer, "organUserId", org, "courseMode", "lower",
                "courseTag", "educationCourse", "courseNumber", 2, "payMoney", 80.0, "state", 2);
        PurchasedCourseActivity a = launch(PurchasedCourseActivity.class, null);
        List<String> row = texts(rows(a, R.id.rvCourseList, 1));
        assertTrue(row.toString(), row.containsAll(List.of("JFG0061", "线下书法", "买家：买家甲", "¥ 80.00", "x2", "私教课")));
        click(((android.view.ViewGroup) a.findViewById(R.id.rvCourseList)).getChildAt(0), R.id.linContent);
        Activity d = follow(a);
        assertTrue(d instanceof SoldDetailActivity);
        List<String> detail = texts(d.getWindow().getDecorView());
        assertTrue(detail.toString(), detail.containsAll(List.of("联系方式：13960000062", "订单编号：JFG0061", "购买人：买家甲", "课程标签：私教课", "80.00")));
    }
}
