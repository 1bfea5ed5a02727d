/*
 * Places orders from the order-submit screen and checks the rows the backend stores. Neither
 * payment way completes, so each order stays in state 1. The WeChat test wraps BaseApp.api in a
 * dynamic proxy that forwards every call to the real API object and records each PayReq sent.
 */
package com.obnoria.zyeducation.buying;

import android.content.Intent;

import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.course.CourseDetailActivity;
import com.obnoria.zyeducation.activity.order.OrderSubmitActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** C2: an order for an online and an offline course, paid by Alipay or WeChat; the order stays unpaid. */
public class OrderTest extends OwnTestBase {

    /** Submits the order screen's order with the payment row (linAli / linWechat); returns the new order. */
    static Map<String, Object> submit(OrderSubmitActivity screen, int way, String buyer) {
        // Submit opens the payment popup, and the chosen row and its confirm button are pressed in
        // turn. The wait then polls the backend until an order of this buyer appears.
        screen.findViewById(R.id.tvSubmit).performClick();
        popup().findViewById(way).performClick();
        popup().findViewById(R.id.tvSure).performClick();
        waitFor("the order", () -> find("orders", "userId", buyer) != null);
        // The buyer has no other order, so the first match is the new one.
        return find("orders", "userId", buyer);
    }

    @Test
    public void onlineOrderByAlipay() throws Exception {
        String course = course("JCD线上下单课", user("13930000022", "teacher"), null, 30, 50.0, "08:00-08:30", "20:00-20:30");
        String me = user("13930000021", null);
        signIn("13930000021");
        // Picks slot 1 of two, so the order time must be tomorrow at 20:00-20:30.
        BookingTest.tap(BookingTest.tomorrowSlots(course, 2), 1);
        popup().findViewById(R.id.tvSure).performClick();
        waitFor("the order screen", OwnTestBase::started);
        Map<String, Object> order = submit(launch(OrderSubmitActivity.class, next()), R.id.linAli, me);
        assertEquals(tomorrow() + " 20:00-20:30", order.get("courseTime"));
        // The real Alipay PayTask gets the stand-in's order string and cannot pay here.
        toast("支付失败");
        assertEquals(1, order.get("state"));
    }

    @Test
    public void offlineOrderByWechat() throws Exception {
        // An empty teacher plus an organisation makes an offline group course, which opens the
        // order screen without booking a slot.
        String course = course("JCD线下下单课", "", user("13930000023", "mechanism"), 60, 40.0);
        String me = user("13930000024", null);
        signIn("13930000024");
        List<PayReq> sent = new ArrayList<>();
        IWXAPI real = BaseApp.api;
        // Every call passes through to the real object; sendReq's argument is also kept, cast to
        // PayReq.
        BaseApp.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
            if (m.getName().equals("sendReq")) sent.add((PayReq) a[0]);
            return m.invoke(real, a);
        });
        CourseDetailActivity detail = showing(launch(CourseDetailActivity.class, new Intent().putExtra("id", course)), "线下");
        detail.findViewById(R.id.linAppointment).performClick();
        OrderSubmitActivity screen = launch(OrderSubmitActivity.class, next());
        // Two taps raise the count from 1 to 3, so the total is 3 × 40.0 = 120.00.
        screen.findViewById(R.id.imgAdd).performClick();
        screen.findViewById(R.id.imgAdd).performClick();
        assertEquals("120.00", text(screen, R.id.tvTotalPrice));
        Map<String, Object> order = submit(screen, R.id.linWechat, me);
        waitFor("the WeChat request", () -> !sent.isEmpty());
        assertEquals(3, order.get("courseNumber"));
        assertEquals(120.0, order.get("payMoney"));
        // The backend's prepay id is "wx" followed by the order's number, which ties the request
        // sent to this order.
        assertEquals("wx" + order.get("orderNo"), sent.get(0).prepayId);
        assertEquals(1, order.get("state"));
    }
}
