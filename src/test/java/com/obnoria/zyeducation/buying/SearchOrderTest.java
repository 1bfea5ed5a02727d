package com.obnoria.zyeducation.buying;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.SearchOrderActivity;
import com.obnoria.zyeducation.activity.SearchOrderDataActivity;

import org.junit.Test;

import static com.obnoria.zyeducation.buying.PurchasedDetailTest.next;
import static org.junit.Assert.assertEquals;

/** C6: searching purchased orders, with the search history. */
public class SearchOrderTest extends OwnTestBase {

    static int rows(android.app.Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    static void search(EditText box, String text) {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchWithHistory() throws Exception {
        String teacher = user(server, "13930000062", "user");
        lecturer(server, teacher, "JCD己");
        String organ = user(server, "13930000063", "user");
        organ(server, organ, "JCD机构己");
        String me = user(server, "13930000061", "user");
        order(server, course(server, "JCD搜索钢琴", teacher, null, 30, 30.0, "08:00-08:30"), me, 2, day(1) + " 08:00-08:30");
        order(server, course(server, "JCD搜索声乐", "", organ, 60, 20.0), me, 2, "");
        signIn("13930000061");

        SearchOrderActivity search = launch(SearchOrderActivity.class, null);
        search(search.findViewById(R.id.editSearch), " ");
        assertEquals("请输入搜索内容", toast());
        search(search.findViewById(R.id.editSearch), "JCD搜索钢琴");
        SearchOrderDataActivity data = launch(SearchOrderDataActivity.class, next());
        waitFor("the online match", () -> rows(data, R.id.rvPurchasedOnline) == 1 && rows(data, R.id.rvPurchasedOffline) == 0);
        search(data.findViewById(R.id.editSearchContent), "JCD搜索声乐");
        waitFor("the offline match", () -> rows(data, R.id.rvPurchasedOnline) == 0 && rows(data, R.id.rvPurchasedOffline) == 1);

        SearchOrderActivity again = launch(SearchOrderActivity.class, null);
        RecyclerView history = again.findViewById(R.id.rvSearchList);
        assertEquals(2, history.getAdapter().getItemCount());
        item(history, 1).findViewById(R.id.rlContent).performClick();
        Intent repeat = next();
        assertEquals(SearchOrderDataActivity.class.getName(), repeat.getComponent().getClassName());
        assertEquals("JCD搜索钢琴", repeat.getStringExtra("name"));
        again.findViewById(R.id.imgDelAll).performClick();
        answer(true);
        assertEquals(0, history.getAdapter().getItemCount());
        assertEquals(0, rows(launch(SearchOrderActivity.class, null), R.id.rvSearchList));
    }
}
