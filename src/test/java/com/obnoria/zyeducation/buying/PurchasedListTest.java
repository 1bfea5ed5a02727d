package com.obnoria.zyeducation.buying;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.order.EvaluateActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** C3: the purchased tab's online and offline lists by order state; cancel, delete, evaluate. */
public class PurchasedListTest extends OwnTestBase {

    static String label(RecyclerView list, int position, int id) {
        TextView v = item(list, position).findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    /** MainActivity on its purchased tab, once both lists hold the given numbers of rows. */
    static MainActivity purchasedTab(int online, int offline) {
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.rb2).performClick();
        waitFor("both lists", () -> main.findViewById(R.id.rvPurchasedOnline) != null && main.findViewById(R.id.rvPurchasedOffline) != null
                && ((RecyclerView) main.findViewById(R.id.rvPurchasedOnline)).getAdapter().getItemCount() == online
                && ((RecyclerView) main.findViewById(R.id.rvPurchasedOffline)).getAdapter().getItemCount() == offline);
        return main;
    }

    @Test
    public void listsFollowTheOrderStates() throws Exception {
        String teacher = user(server, "13930000032", "user");
        lecturer(server, teacher, "JCD丙");
        String organ = user(server, "13930000033", "user");
        organ(server, organ, "JCD机构丙");
        String online = course(server, "JCD已购线上", teacher, null, 30, 30.0, "08:00-08:30");
        String offline = course(server, "JCD已购线下", "", organ, 60, 20.0);
        String me = user(server, "13930000031", "user");
        String unpaid = order(server, online, me, 1, day(1) + " 08:00-08:30");
        String finished = order(server, online, me, 4, "2024-06-03 08:00-08:30");
        order(server, online, me, 3, "2024-06-04 08:00-08:30");
        String sold = order(server, offline, me, 2, "");
        String done = order(server, offline, me, 5, "");
        signIn("13930000031");

        MainActivity main = purchasedTab(3, 2);
        RecyclerView rows = main.findViewById(R.id.rvPurchasedOnline);
        // Newest first: in class (no button), to evaluate, unpaid.
        assertEquals("", label(rows, 0, R.id.tvOrderCancel));
        assertEquals("去评价删除订单", label(rows, 1, R.id.tvToEvaluate) + label(rows, 1, R.id.tvOrderCancel));
        assertEquals("取消订单", label(rows, 2, R.id.tvOrderCancel));

        item(rows, 1).findViewById(R.id.tvToEvaluate).performClick();
        Intent evaluate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), evaluate.getComponent().getClassName());
        assertEquals(finished, evaluate.getStringExtra("id"));

        item(rows, 2).findViewById(R.id.tvOrderCancel).performClick();
        answer(true);
        waitFor("the cancelled row", () -> rows.getAdapter().getItemCount() == 2);
        assertEquals(0, find(server, "orders", "id", unpaid).get("state"));

        main.findViewById(R.id.tvOffline).performClick();
        RecyclerView offRows = main.findViewById(R.id.rvPurchasedOffline);
        assertEquals("删除订单", label(offRows, 0, R.id.tvOrderCancel));
        assertEquals("取消订单", label(offRows, 1, R.id.tvOrderCancel));
        item(offRows, 0).findViewById(R.id.tvOrderCancel).performClick();
        answer(true);
        waitFor("the deleted row", () -> offRows.getAdapter().getItemCount() == 1);
        assertEquals("1", find(server, "orders", "id", done).get("userDel"));
        assertEquals(2, find(server, "orders", "id", sold).get("state"));
    }
}
