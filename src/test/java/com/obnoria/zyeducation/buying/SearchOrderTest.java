/*
 * Searches the signed-in user's purchased orders by course name and checks the search history this
 * builds. A search types into a box and sends the IME search action, as the keyboard would.
 * Results show in SearchOrderDataActivity's online and offline lists.
 */
package com.obnoria.zyeducation.buying;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.SearchOrderActivity;
import com.obnoria.zyeducation.activity.SearchOrderDataActivity;

import org.junit.Test;

import static org.junit.Assert.*;

/** C6: searching purchased orders, with the search history. */
public class SearchOrderTest extends OwnTestBase {

    /**
     * Counts only data rows, so an empty list's placeholder counts as 0.
     */
    static int rows(Activity screen, int list) {
        return rows((RecyclerView) screen.findViewById(list));
    }

    static void search(Activity screen, int box, String text) {
        ((EditText) screen.findViewById(box)).setText(text);
        ((EditText) screen.findViewById(box)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchWithHistory() throws Exception {
        String me = user("13930000061", null);
        order(course("JCD搜索钢琴", user("13930000062", "teacher"), null, 30, 30.0), me, 2, tomorrow() + " 08:00-08:30");
        order(course("JCD搜索声乐", "", user("13930000063", "mechanism"), 60, 20.0), me, 2, "");
        signIn("13930000061");

        SearchOrderActivity search = launch(SearchOrderActivity.class, null);
        // A blank of one space is refused like empty input.
        search(search, R.id.editSearch, " ");
        assertEquals("请输入搜索内容", toast());
        search(search, R.id.editSearch, "JCD搜索钢琴");
        SearchOrderDataActivity data = launch(SearchOrderDataActivity.class, next());
        waitFor("the online match", () -> rows(data, R.id.rvPurchasedOnline) == 1 && rows(data, R.id.rvPurchasedOffline) == 0);
        // Searching again from the result screen replaces the results: the online match goes and
        // the offline one shows.
        search(data, R.id.editSearchContent, "JCD搜索声乐");
        waitFor("the offline match", () -> rows(data, R.id.rvPurchasedOnline) == 0 && rows(data, R.id.rvPurchasedOffline) == 1);

        SearchOrderActivity again = launch(SearchOrderActivity.class, null);
        // Both searches were kept. Row 1 holds the first search, so the newest is listed on top.
        assertEquals(2, rows(again, R.id.rvSearchList));
        item(again.findViewById(R.id.rvSearchList), 1).findViewById(R.id.rlContent).performClick();
        assertEquals("JCD搜索钢琴", next().getStringExtra("name"));
        again.findViewById(R.id.imgDelAll).performClick();
        answer(true);
        assertEquals(0, rows(again, R.id.rvSearchList));
        // A fresh screen still shows no history, so the clearing lasts beyond the screen.
        assertEquals(0, rows(launch(SearchOrderActivity.class, null), R.id.rvSearchList));
    }
}
