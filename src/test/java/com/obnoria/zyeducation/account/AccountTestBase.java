package com.obnoria.zyeducation.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.Utils;
import com.obnoria.zyeducation.AppTestBase;
import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account tests (group A). */
abstract class AccountTestBase extends AppTestBase {

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Logs in (phone null: stays logged out) and shows MainActivity's personal tab. */
    static MainActivity personalTab(String phone, String... permissions) {
        grant(permissions);
        if (phone != null) {
            login(phone);
            lastStarted();
        }
        MainActivity main = launch(MainActivity.class, null);
        main.findViewById(R.id.rb5).performClick();
        if (phone != null) waitFor("the user's name", () -> BaseApp.userBean != null && screen(main).contains(BaseApp.userBean.getNickname()));
        return main;
    }

    /** The text of the latest toast (ToastUtils may put it in a custom view). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        String s = ShadowToast.getTextOfLatestToast();
        if ((s == null || s.isEmpty()) && t.getView() != null) s = String.join("", texts(t.getView()));
        return s;
    }

    /** utilcode's Utils would be set up by its (unmerged) manifest provider: give it this test's application. */
    @Before
    public void initUtils() {
        Utils.init(RuntimeEnvironment.getApplication());
    }

    /** Drops the started activities not followed yet and returns the last one (permission requests aside). */
    static Intent lastStarted() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) last = i;
        }
        return last;
    }

    /** Taps the confirm button of the latest app dialog (CusDialog). */
    static void confirmDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        d.findViewById(R.id.tv_sure).performClick();
    }

    static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    static File image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), ("picture " + name).getBytes());
        return f;
    }

    /** Answers the picker that the activity started (ImageSelectUtils) with the given files. */
    static void pick(Activity a, File... files) {
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("no picker started", req);
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        if (files.length == 1) data.setData(Uri.fromFile(files[0]));
        else data.setClipData(clip);
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, data);
    }

    static Map<String, Object> user(String phone) {
        synchronized (server.store) {
            for (Map<String, Object> u : server.rows("users")) if (phone.equals(u.get("phone"))) return u;
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }
}
