/*
 * Checks how MainActivity's purchased tab lists orders by state: which buttons each row shows.
 * Cancelling or deleting from a row must update the backend and drop the row. purchasedTab is also
 * used by PurchasedDetailTest.
 */
package com.obnoria.zyeducation.buying;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.order.EvaluateActivity;

import org.junit.Test;

import static org.junit.Assert.*;

/** C3: the purchased tab's online and offline lists by order state; cancel, delete, evaluate. */
public class PurchasedListTest extends OwnTestBase {

    /** MainActivity on its purchased tab, once its lists hold the numbers of rows. */
    static MainActivity purchasedTab(int online, int offline) {
        // rb2 switches to the purchased tab. The wait first needs the offline list to exist, then
        // both row counts must match, with an empty list counting 0 through rows().
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.rb2).performClick();
        waitFor("both lists", () -> main.findViewById(R.id.rvPurchasedOffline) != null
                && rows(main.findViewById(R.id.rvPurchasedOnline)) == online && rows(main.findViewById(R.id.rvPurchasedOffline)) == offline);
        return main;
    }

    /**
     * Online orders in states 1, 4 and 3 make 3 rows; offline orders in states 2 and 5 make 2.
     */
    @Test
    public void listsFollowTheOrderStates() throws Exception {
        String online = course("JCD已购线上", user("13930000032", "teacher"), null, 30, 30.0);
        String offline = course("JCD已购线下", "", user("13930000033", "mechanism"), 60, 20.0);
        String me = user("13930000031", null);
        String unpaid = order(online, me, 1, tomorrow() + " 08:00-08:30"), finished = order(online, me, 4, "2024-06-03 08:00-08:30");
        order(online, me, 3, "2024-06-04 08:00-08:30");
        order(offline, me, 2, "");
        String done = order(offline, me, 5, "");
        signIn("13930000031");

        MainActivity main = purchasedTab(3, 2);
        RecyclerView list = main.findViewById(R.id.rvPurchasedOnline);
        // Newest first: in class (no button), to evaluate, unpaid.
        assertEquals("", text(item(list, 0), R.id.tvOrderCancel));
        assertEquals("去评价删除订单", text(item(list, 1), R.id.tvToEvaluate) + text(item(list, 1), R.id.tvOrderCancel));
        assertEquals("取消订单", text(item(list, 2), R.id.tvOrderCancel));
        // Row 1 is the state-4 order, so evaluating must start a screen for it.
        item(list, 1).findViewById(R.id.tvToEvaluate).performClick();
        assertEquals(finished, next().getStringExtra("id"));
        // Row 2 is the unpaid order. After the confirmed cancel its state is 0 and the list keeps
        // 2 rows.
        item(list, 2).findViewById(R.id.tvOrderCancel).performClick();
        answer(true);
        waitFor("the cancelled row gone", () -> rows(list) == 2);
        assertEquals(0, find("orders", "id", unpaid).get("state"));

        main.findViewById(R.id.tvOffline).performClick();
        RecyclerView offList = main.findViewById(R.id.rvPurchasedOffline);
        // The newest offline order is in state 5 and can only be deleted; the older one, in state
        // 2, can be cancelled.
        assertEquals("删除订单", text(item(offList, 0), R.id.tvOrderCancel));
        assertEquals("取消订单", text(item(offList, 1), R.id.tvOrderCancel));
        // Deleting sets userDel to "1" in the backend and removes the row, leaving 1.
        item(offList, 0).findViewById(R.id.tvOrderCancel).performClick();
        answer(true);
        waitFor("the deleted row gone", () -> rows(offList) == 1);
        assertEquals("1", find("orders", "id", done).get("userDel"));
    }
}
