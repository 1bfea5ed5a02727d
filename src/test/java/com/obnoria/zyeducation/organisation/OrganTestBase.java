package com.obnoria.zyeducation.organisation;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.AppTestBase;
import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.MainActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Data and screen helpers of the organisation and wallet tests (own phones 1396000xxxx). */
public abstract class OrganTestBase extends AppTestBase {

    /** A user of the type, created once per phone; returns its id. */
    protected static String user(String phone, String nickname, String type) {
        Map<String, Object> u = row("users", "phone", phone);
        return (String) (u != null ? u : add("users", "phone", phone, "nickname", nickname, "type", type, "balance", 0.0)).get("id");
    }

    /** A certified teacher, a member of the organisation when organUserId is not null. */
    protected static String teacher(String phone, String nickname, String organUserId) {
        String id = user(phone, nickname, organUserId == null ? "teacher" : "organTeacher");
        add("lecturers", "userId", id, "name", nickname, "teachingType", "钢琴", "state", "1", "organUserId", organUserId);
        return id;
    }

    /** Signs in as an organisation that the stand-in's administrator has approved; returns its user id. */
    protected static String organ(String phone) {
        String id = user(phone, "机构" + phone.substring(7), "user");
        Map<String, Object> o = add("organs", "userId", id, "mechanismName", "机构" + phone.substring(7), "name", "赵法人",
                "areaName", "成都市", "mechanismAddress", "人民路1号", "mechanismImgs", "uploadFile/seed-bbf7d0.png", "state", 0);
        server.certify("organ", (String) o.get("id"), true, null);
        signIn(phone);
        return id;
    }

    /** Logs in and opens the main screen, which loads BaseApp.userBean, as after a real login. */
    protected static void signIn(String phone) {
        login(phone);
        String id = (String) row("users", "phone", phone).get("id");
        waitFor("the new token", () -> id.equals(server.store.tokens.get(token())));
        launch(MainActivity.class, null);
        waitFor("the user", () -> BaseApp.userBean != null && id.equals(BaseApp.userBean.getUserId()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult() != null) ;
    }

    /** Answers the system picker that the activity opened last (ImageSelectUtils) with the named pictures. */
    protected static void pick(Activity a, String... names) {
        Intent data = new Intent();
        for (String name : names) {
            Uri uri = Uri.parse("content://jfg.test/" + name);
            shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(name.getBytes()));
            if (data.getData() == null) data.setData(uri).setClipData(ClipData.newRawUri(name, uri));
            else data.getClipData().addItem(new ClipData.Item(uri));
        }
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    /** Waits until the list (a BaseRecyclerAdapter's) shows the number of data rows; 0 = its empty row. */
    protected static RecyclerView rows(View list, int count) {
        RecyclerView rv = (RecyclerView) list;
        waitFor(count + " rows", () -> rv.getAdapter() != null && rv.getAdapter().getItemViewType(0) == (count == 0 ? 1 : 2)
                && rv.getAdapter().getItemCount() == Math.max(1, count) && rv.getChildCount() == Math.max(1, count));
        return rv;
    }

    /** Taps the view of the list's row. */
    protected static void click(RecyclerView list, int row, int id) {
        list.getChildAt(row).findViewById(id).performClick();
    }

    /** The simple class name of the screen started last, followed by the extra's value. */
    protected static String opened(String extra) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + (extra == null ? "" : i.getStringExtra(extra));
    }

    /** The view of the fragment with the tag, once it has one. */
    protected static View fragment(FragmentActivity a, String tag) {
        waitFor(tag, () -> a.getSupportFragmentManager().findFragmentByTag(tag) != null && a.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void tap(View v, int id) {
        v.findViewById(id).performClick();
    }
}
