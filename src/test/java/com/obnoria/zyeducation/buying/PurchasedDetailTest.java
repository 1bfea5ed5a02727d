package com.obnoria.zyeducation.buying;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.order.EvaluateActivity;
import com.obnoria.zyeducation.activity.order.PurchasedDetailActivity;
import com.netease.nim.uikit.api.ChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.obnoria.zyeducation.buying.PurchasedListTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C4: an order's detail: consult, cancel, delete, evaluate; the offline list reloads after a cancel there. */
public class PurchasedDetailTest extends OwnTestBase {

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static PurchasedDetailActivity detail(Intent intent, String status) {
        PurchasedDetailActivity d = launch(PurchasedDetailActivity.class, intent);
        waitFor(status, () -> texts(d.getWindow().getDecorView()).contains(status));
        return d;
    }

    @Test
    public void detailActions() throws Exception {
        String teacher = user(server, "13930000042", "user");
        lecturer(server, teacher, "JCD丁");
        String organ = user(server, "13930000043", "user");
        organ(server, organ, "JCD机构丁");
        String online = course(server, "JCD详情线上", teacher, null, 30, 30.0, "08:00-08:30");
        String offline = course(server, "JCD详情线下", "", organ, 60, 20.0);
        String me = user(server, "13930000041", "user");
        String open = order(server, online, me, 2, day(1) + " 08:00-08:30");
        String finished = order(server, online, me, 4, "2024-06-03 08:00-08:30");
        String sold = order(server, offline, me, 2, "");
        signIn("13930000041");

        PurchasedDetailActivity d = detail(new Intent().putExtra("id", open).putExtra("type", 0), "未开始");
        d.findViewById(R.id.tvZX).performClick();
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im" + teacher, chat.getStringExtra(ChatActivity.EXTRA_ACCOUNT));
        d.findViewById(R.id.tvOrderCancel).performClick();
        answer(true);
        waitFor("the cancelled order", () -> texts(d.getWindow().getDecorView()).contains("已取消"));
        assertEquals(0, find(server, "orders", "id", open).get("state"));
        d.findViewById(R.id.tvOrderCancel).performClick();
        answer(true);
        waitFor("the deleted order", d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals("1", find(server, "orders", "id", open).get("userDel"));

        PurchasedDetailActivity e = detail(new Intent().putExtra("id", finished).putExtra("type", 0), "待评价");
        e.findViewById(R.id.tvEvaluate).performClick();
        Intent evaluate = next();
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals(finished, evaluate.getStringExtra("id"));

        // An offline order cancelled in its detail: the offline list shows it cancelled on return.
        MainActivity main = PurchasedListTest.purchasedTab(1, 1);
        main.findViewById(R.id.tvOffline).performClick();
        RecyclerView offRows = main.findViewById(R.id.rvPurchasedOffline);
        item(offRows, 0).findViewById(R.id.layout).performClick();
        Intent toDetail = next();
        PurchasedDetailActivity od = detail(toDetail, "未开始");
        assertTrue(texts(od.getWindow().getDecorView()).contains("X1"));
        od.findViewById(R.id.tvOrderCancel).performClick();
        answer(true);
        waitFor("the cancelled order", () -> texts(od.getWindow().getDecorView()).contains("已取消"));
        assertEquals(0, find(server, "orders", "id", sold).get("state"));
        shadowOf(main).receiveResult(toDetail, shadowOf(od).getResultCode(), null);
        waitFor("the reloaded list", () -> "删除订单".equals(label(offRows, 0, R.id.tvOrderCancel)));
    }
}
