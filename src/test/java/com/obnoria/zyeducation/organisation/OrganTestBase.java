package com.obnoria.zyeducation.organisation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.obnoria.zyeducation.AppTestBase;
import com.obnoria.zyeducation.R;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Data and screen helpers of the organisation and wallet tests (own phones 1396000xxxx). */
public abstract class OrganTestBase extends AppTestBase {

    /** Adds a row to a stand-in collection; fields as key, value pairs. */
    protected static Map<String, Object> add(String coll, Object... kv) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        synchronized (server.store) {
            return server.store.add(coll, row);
        }
    }

    /** The first row of a collection whose field has the value. */
    protected static Map<String, Object> row(String coll, String key, Object value) {
        synchronized (server.store) {
            for (Map<String, Object> r : server.rows(coll)) if (String.valueOf(value).equals(String.valueOf(r.get(key)))) return r;
        }
        return null;
    }

    protected static String uid(String phone) {
        return (String) row("users", "phone", phone).get("id");
    }

    /** A user of the given type (created once per phone). */
    protected static String user(String phone, String nickname, String type) {
        Map<String, Object> u = row("users", "phone", phone);
        if (u == null) u = add("users", "phone", phone, "nickname", nickname, "type", type, "balance", 0.0);
        return (String) u.get("id");
    }

    /** A certified teacher, a member of the organisation when organUserId is not null. */
    protected static String teacher(String phone, String nickname, String organUserId) {
        String id = user(phone, nickname, organUserId == null ? "teacher" : "organTeacher");
        if (row("lecturers", "userId", id) == null)
            add("lecturers", "userId", id, "name", nickname, "teachingType", "钢琴", "state", "1", "organUserId", organUserId);
        return id;
    }

    /** Logs in as an organisation that the stand-in's administrator has approved; returns its user id. */
    protected static String organ(String phone) {
        String id = user(phone, "机构" + phone.substring(7), "user");
        if (row("organs", "userId", id) == null) {
            Map<String, Object> o = add("organs", "userId", id, "mechanismName", "机构" + phone.substring(7), "name", "赵法人",
                    "areaName", "成都市", "mechanismAddress", "人民路1号", "mechanismImgs", "uploadFile/seed-bbf7d0.png", "state", 0);
            server.certify("organ", (String) o.get("id"), true, null);
        }
        login(phone);
        return id;
    }

    /** Answers the system picker that the activity opened last (ImageSelectUtils) with the given pictures. */
    protected static void pick(Activity a, String... names) {
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        Intent data = new Intent();
        for (String name : names) {
            Uri uri = Uri.parse("content://jfg.test/" + name);
            shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(name.getBytes()));
            if (data.getClipData() == null) {
                data.setData(uri);
                data.setClipData(ClipData.newRawUri(name, uri));
            }
            else data.getClipData().addItem(new ClipData.Item(uri));
        }
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Taps the sure button of the confirm dialog (CusDialog.showAlert) shown last. */
    protected static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    /** Waits for the toast, then forgets it. */
    protected static void toast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Waits until the list shows the number of rows. */
    protected static ViewGroup rows(Activity a, int listId, int count) {
        ViewGroup list = a.findViewById(listId);
        waitFor(count + " rows", () -> list.getChildCount() == count);
        return list;
    }

    protected static void click(View row, int id) {
        row.findViewById(id).performClick();
    }
}
