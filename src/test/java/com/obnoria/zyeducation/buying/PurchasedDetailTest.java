/*
 * Walks the order detail screen through consulting, cancelling, deleting and evaluating. It then
 * checks that MainActivity's offline list reloads when an offline order is cancelled in its
 * detail. One cancel button deletes once the order is cancelled, and each press is confirmed in
 * the app's dialog.
 */
package com.obnoria.zyeducation.buying;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nim.uikit.api.ChatActivity;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.order.PurchasedDetailActivity;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C4: an order's detail: consult, cancel, delete, evaluate; the offline list reloads after a cancel there. */
public class PurchasedDetailTest extends OwnTestBase {

    /**
     * Launches the detail and waits until the given status text shows.
     */
    static PurchasedDetailActivity detail(Intent intent, String status) {
        return showing(launch(PurchasedDetailActivity.class, intent), status);
    }

    /**
     * On a live order the first press cancels it; on a cancelled order the same button deletes it.
     */
    static void cancelOrDelete(Activity detail) {
        detail.findViewById(R.id.tvOrderCancel).performClick();
        answer(true);
    }

    /**
     * Three orders: open is paid (state 2) for tomorrow, finished is in state 4, and sold is a
     * paid offline order with no time.
     */
    @Test
    public void detailActions() throws Exception {
        String teacher = user("13930000042", "teacher");
        String online = course("JCD详情线上", teacher, null, 30, 30.0);
        String offline = course("JCD详情线下", "", user("13930000043", "mechanism"), 60, 20.0);
        String me = user("13930000041", null);
        String open = order(online, me, 2, tomorrow() + " 08:00-08:30"), finished = order(online, me, 4, "2024-06-03 08:00-08:30");
        String sold = order(offline, me, 2, "");
        signIn("13930000041");

        PurchasedDetailActivity d = detail(new Intent().putExtra("id", open).putExtra("type", 0), "未开始");
        d.findViewById(R.id.tvZX).performClick();
        // user() sets the IM account to "im" plus the user id, so the chat must open with the
        // teacher's account.
        assertEquals("im" + teacher, next().getStringExtra(ChatActivity.EXTRA_ACCOUNT));
        cancelOrDelete(d);
        showing(d, "已取消");
        assertEquals(0, find("orders", "id", open).get("state"));
        cancelOrDelete(d);
        // Deleting marks the order with userDel "1" instead of removing it, and closes the screen
        // with RESULT_OK.
        waitFor("the deleted order", d::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals("1", find("orders", "id", open).get("userDel"));

        detail(new Intent().putExtra("id", finished).putExtra("type", 0), "待评价").findViewById(R.id.tvEvaluate).performClick();
        assertEquals(finished, next().getStringExtra("id"));

        // An offline order cancelled in its detail shows as cancelled in the list on return.
        MainActivity main = PurchasedListTest.purchasedTab(1, 1);
        // The tab was awaited with one online row and one offline row. The online row is the
        // finished order, since the deleted one is gone; the offline row is sold.
        main.findViewById(R.id.tvOffline).performClick();
        RecyclerView list = main.findViewById(R.id.rvPurchasedOffline);
        item(list, 0).findViewById(R.id.layout).performClick();
        Intent toDetail = next();
        PurchasedDetailActivity od = detail(toDetail, "X1");
        cancelOrDelete(od);
        showing(od, "已取消");
        assertEquals(0, find("orders", "id", sold).get("state"));
        // Robolectric does not pass the detail's result back on its own, so it is delivered to
        // MainActivity with the intent that started the detail.
        shadowOf(main).receiveResult(toDetail, shadowOf(od).getResultCode(), null);
        // A cancelled row offers deleting, so after the reload its button reads "删除订单".
        waitFor("the reloaded list", () -> "删除订单".equals(text(item(list, 0), R.id.tvOrderCancel)));
    }
}
