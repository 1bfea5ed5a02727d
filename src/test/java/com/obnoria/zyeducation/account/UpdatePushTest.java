/*
 * Drives two app-start paths against the test backend and Robolectric. In the first, the update
 * check finds a newer version, the served package is downloaded and the system installer is
 * started on it. In the second, a push-notification broadcast closes the open screen and starts
 * MainActivity with the push payload. The first test edits shared backend params and puts the
 * version back in a finally block, so later tests keep the original value.
 */
package com.obnoria.zyeducation.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.activity.personal.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A11 the update check, A12 a push notification that opens the app. */
public class UpdatePushTest extends AccountTestBase {

    /** A11: with a newer version on the backend MainActivity offers it; "升级" downloads and installs it. */
    @Test
    public void updateOffered() throws Exception {
        // The bytes only need to be recognisable. They are stored under the file name the backend
        // gives as appFile, so the download returns exactly them and the last assertion can
        // compare them byte for byte.
        byte[] apk = "new apk".getBytes();
        synchronized (server.store) {
            server.store.files.put(server.store.params.get("appFile"), apk);
        }
        // Saved so the finally block can restore it. Setting 9.9 makes the check see a newer
        // version than the app's own.
        String version = server.store.params.get("appVersion");
        server.setParam("appVersion", "9.9");
        try {
            MainActivity main = launch(MainActivity.class, null);
            waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本 9.9", shadowOf(dialog).getTitle().toString());
            assertEquals(server.store.params.get("appUpdateLog"), shadowOf(dialog).getMessage().toString());
            // The result is dropped here; the wait after the click then polls lastStarted until it
            // yields an intent.
            lastStarted();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // A lambda cannot assign a local variable, so a one-element array carries the intent
            // it found out of the lambda.
            Intent[] started = {null};
            waitFor("the installer", () -> (started[0] = lastStarted()) != null);
            Intent install = started[0];
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().toString().endsWith("/update.apk"));
            // The file in the app's external files directory must hold exactly the served bytes,
            // which ties the installer's URI to the downloaded package.
            assertArrayEquals(apk, java.nio.file.Files.readAllBytes(new java.io.File(main.getExternalFilesDir(null), "update.apk").toPath()));
        } finally {
            server.setParam("appVersion", version);
        }
    }

    /** A12: tapping a push notification closes the open screens and opens MainActivity with the push extras. */
    @Test
    public void notificationOpensApp() throws Exception {
        // A screen is opened first so the test can check that the notification tap finishes it.
        SettingActivity open = launch(SettingActivity.class, null);
        // setPackage limits the broadcast to this app's receivers. The JSON extra must reach
        // MainActivity unchanged, as the last assertion checks.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .addCategory("com.obnoria.zyeducation")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .putExtra("cn.jpush.android.EXTRA", "{\"orderId\":\"12\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Waiting with peek leaves the started intent in the list, so assertStarted can still read
        // it.
        waitFor("the app to open", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(open.isFinishing());
        assertEquals("{\"orderId\":\"12\"}", assertStarted(MainActivity.class).getStringExtra("cn.jpush.android.EXTRA"));
    }
}
