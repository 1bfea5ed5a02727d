package com.obnoria.zyeducation.teaching;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.obnoria.zyeducation.AppTestBase;
import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.enumer.Constance;
import com.obnoria.zyeducation.http.ShareUtils;
import com.obnoria.zyeducation.organisation.OrganTestBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the teaching tests (own phones 1395000xxxx); data and dialog helpers come from OrganTestBase. */
public abstract class TeachingTestBase extends OrganTestBase {

    /** Logs in, opens the main screen as the app does and switches to the Teach tab. */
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
        androidx.fragment.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f == null ? null : f.getView();
    }

    /** Logs in (anew: the old session's token is dropped first) with the camera, storage and location permissions granted. */
    protected static void login(String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BaseApp.userBean = null;
        ShareUtils.INSTANCE.saveStr(BaseApp.instance, Constance.TOKEN.getV1(), Constance.TOKEN.getV2(), "");
        AppTestBase.login(phone);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a video through the screen's video button: the choice popup's album entry, then the system picker. */
    protected static void video(Activity a, int button) throws IOException {
        a.findViewById(button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvAlbum).performClick();
        File clip = new File(a.getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
    }

    /** Waits until none of the activity's loading dialogs shows (its requests have answered). */
    protected static void idle(Activity a) {
        waitFor("the requests of " + a.getClass().getSimpleName(), () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.getOwnerActivity() == a && d.isShowing()) return false;
            return true;
        });
    }
}
