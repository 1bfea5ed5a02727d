package com.obnoria.zyeducation.buying;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.course.CourseDetailActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** C2: submitting an order for an online and an offline course, paid by Alipay or WeChat; the order stays unpaid. */
public class OrderTest extends OwnTestBase {

    @Test
    public void onlineOrderByAlipay() throws Exception {
        String teacher = user(server, "13930000022", "user");
        lecturer(server, teacher, "JCD乙");
        String course = course(server, "JCD线上下单课", teacher, null, 30, 50.0, "08:00-08:30", "20:00-20:30");
        String me = signIn("13930000021");
        CourseDetailActivity detail = BookingTest.tomorrowSlots(course, 2);
        item(popup().findViewById(R.id.rvTime), 1).findViewById(R.id.linTimeSlot).performClick();
        popup().findViewById(R.id.tvSure).performClick();
        waitFor("the order screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity submit = follow(detail);
        submit.findViewById(R.id.tvSubmit).performClick();
        assertEquals("50.00", ((TextView) popup().findViewById(R.id.tvPrice)).getText().toString());
        popup().findViewById(R.id.tvSure).performClick();
        waitFor("the order", () -> find(server, "orders", "userId", me) != null);
        Map<String, Object> order = find(server, "orders", "userId", me);
        assertEquals(day(1) + " 20:00-20:30", order.get("courseTime"));
        // The real Alipay PayTask gets the stand-in's order string and cannot pay here.
        toast("支付失败");
        assertEquals(1, order.get("state"));
        assertEquals(50.0, order.get("payMoney"));
    }

    @Test
    public void offlineOrderByWechat() throws Exception {
        String organ = user(server, "13930000023", "user");
        organ(server, organ, "JCD机构乙");
        String course = course(server, "JCD线下下单课", "", organ, 60, 40.0);
        String me = signIn("13930000024");
        List<BaseReq> sent = new ArrayList<>();
        IWXAPI real = BaseApp.api;
        BaseApp.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) sent.add((BaseReq) a[0]);
            return m.invoke(real, a);
        });
        CourseDetailActivity detail = launch(CourseDetailActivity.class, new Intent().putExtra("id", course));
        waitFor("the course", () -> texts(detail.getWindow().getDecorView()).contains("线下"));
        detail.findViewById(R.id.linAppointment).performClick();
        Activity submit = follow(detail);
        submit.findViewById(R.id.imgAdd).performClick();
        submit.findViewById(R.id.imgAdd).performClick();
        assertEquals("120.00", ((TextView) submit.findViewById(R.id.tvTotalPrice)).getText().toString());
        submit.findViewById(R.id.tvSubmit).performClick();
        popup().findViewById(R.id.linWechat).performClick();
        popup().findViewById(R.id.tvSure).performClick();
        waitFor("the WeChat request", () -> !sent.isEmpty());
        Map<String, Object> order = find(server, "orders", "userId", me);
        assertEquals(3, order.get("courseNumber"));
        assertEquals(120.0, order.get("payMoney"));
        PayReq req = (PayReq) sent.get(0);
        assertEquals("wx" + order.get("orderNo"), req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals(1, order.get("state"));
    }
}
