package com.obnoria.zyeducation.teaching;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obnoria.zyeducation.AppTestBase;
import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.enumer.Constance;
import com.obnoria.zyeducation.http.ShareUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Data and screen helpers of the teaching tests (own phones 1395000xxxx). */
public abstract class TeachingTestBase extends AppTestBase {

    /** The id of the user with the phone, created with the type when there is none. */
    protected static String user(String phone, String type) {
        Map<String, Object> u = row("users", "phone", phone);
        return (String) (u != null ? u : add("users", "phone", phone, "nickname", "用户" + phone.substring(7), "type", type, "balance", 0.0)).get("id");
    }

    /** A certified teacher, a member of the organisation when organUserId is not null; returns the user id. */
    protected static String teacher(String phone, String name, String organUserId) {
        String id = user(phone, organUserId == null ? "teacher" : "organTeacher");
        add("lecturers", "userId", id, "name", name, "phone", phone, "teachingType", "钢琴", "areaName", "成都市", "state", "1", "organUserId", organUserId);
        return id;
    }

    /** An organisation that the stand-in's administrator has approved; returns the user id. */
    protected static String organ(String phone) {
        String id = user(phone, "user");
        Map<String, Object> o = add("organs", "userId", id, "mechanismName", "机构" + phone.substring(7), "name", "赵法人",
                "areaName", "成都市", "mechanismAddress", "人民路1号", "state", 0);
        server.certify("organ", (String) o.get("id"), true, null);
        return id;
    }

    /** Logs in anew (the stored token dropped first) with the camera, storage and location permissions granted. */
    protected static void login(String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseApp.userBean = null;
        ShareUtils.INSTANCE.saveStr(BaseApp.instance, Constance.TOKEN.getLabel(), Constance.TOKEN.getKey(), "");
        AppTestBase.login(phone);
    }

    /** Logs in, opens the main screen, which loads the user as after a real login, and switches to the Teach tab. */
    protected static MainActivity teachTab(String phone) {
        login(phone);
        MainActivity main = launch(MainActivity.class, null);
        waitFor("the user", () -> BaseApp.userBean != null);
        main.findViewById(R.id.rb4).performClick();
        waitFor("the Teach tab", () -> tab(main, "tag4") != null);
        return main;
    }

    /** The view of the main screen's fragment with the tag, or null. */
    protected static View tab(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    /** Answers the system picker that the activity opened last (ImageSelectUtils) with the named pictures. */
    protected static void pick(Activity a, String... names) {
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        Intent data = new Intent();
        for (String name : names) {
            Uri uri = Uri.parse("content://je.test/" + name);
            shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(name.getBytes()));
            if (data.getClipData() == null) data.setData(uri).setClipData(ClipData.newRawUri(name, uri));
            else data.getClipData().addItem(new ClipData.Item(uri));
        }
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data);
    }

    /** Picks a video through the screen's video button: the choice popup's album entry, then the system picker. */
    protected static void video(Activity a, int button) throws IOException {
        a.findViewById(button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvAlbum).performClick();
        File clip = new File(a.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
    }

    /** Waits until the list shows the number of rows. */
    protected static ViewGroup rows(Activity a, int listId, int count) {
        ViewGroup list = a.findViewById(listId);
        waitFor(count + " rows", () -> list.getChildCount() == count);
        return list;
    }

    /** Taps the view with the id in the row. */
    protected static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    /** Opens the picker (OptionsPickerView: a list dialog) once its options have loaded and picks one. */
    protected static void choose(Activity a, int id, int item) {
        waitFor("the options", () -> {
            a.findViewById(id).performClick();
            return ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() > item;
        });
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }
}
