package com.obnoria.zyeducation.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.obnoria.zyeducation.AppTestBase;
import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.utils.ClickUtils;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account tests (group A). */
abstract class AccountTestBase extends AppTestBase {

    /** utilcode's Utils is set up by its (unmerged) manifest provider on a device: give it this test's application. */
    @Before
    public void freshStart() {
        Utils.init(RuntimeEnvironment.getApplication());
        ClickUtils.INSTANCE.setLastTime(0);
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Logs in (phone null: stays logged out) and shows MainActivity's personal tab; nothing is left to follow. */
    static MainActivity personalTab(String phone, String... permissions) {
        grant(permissions);
        if (phone != null) login(phone);
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.rb5).performClick();
        waitFor("the personal tab", () -> main.findViewById(R.id.rvFun) != null);
        if (phone != null) waitFor("the user's name", () -> BaseApp.userBean != null && texts(main.getWindow().getDecorView()).contains(BaseApp.userBean.getNickname()));
        lastStarted();
        return main;
    }

    /** Drops the started activities not followed yet and returns the last one (permission requests aside). */
    static Intent lastStarted() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) last = i;
        }
        return last;
    }

    static Intent assertStarted(Class<?> type) {
        Intent i = lastStarted();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Waits until the loading dialog of the latest backend call is gone (its answer was handled). */
    static void waitLoaded() {
        waitFor("the backend's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    /** Waits until a private String field of the object is no longer empty (a backend answer arrived). */
    static void waitForField(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        waitFor(name, () -> {
            try {
                return !((String) f.get(o)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Answers the picker that the activity started (ImageSelectUtils) with one or two new picture files. */
    static File[] pick(Activity a, String... names) throws Exception {
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("no picker started", req);
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(a.getCacheDir(), names[i]);
            Files.write(files[i].toPath(), ("picture " + names[i]).getBytes());
        }
        Intent data = new Intent().setData(Uri.fromFile(files[0]));
        if (files.length > 1) data.setClipData(ClipData.newRawUri("", Uri.fromFile(files[1])));
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
        return files;
    }

    static Map<String, Object> user(String phone) {
        synchronized (server.store) {
            for (Map<String, Object> u : server.rows("users")) if (phone.equals(u.get("phone"))) return u;
        }
        return null;
    }
}
