/*
 * Drives the app's real launch path under Robolectric. It asks the package manager for the
 * launcher intent, grants location permission and sets a last known network location, then
 * launches whatever activity that intent names. It waits for that first screen to start another
 * activity, follows it, and waits until the recommendation list there has rows. Then it prints
 * every visible text of the window and renders the decor view into a PNG under target. Each wait
 * relies on AppTestBase.waitFor idling the main looper, because backend answers arrive on other
 * threads.
 */
package com.obnoria.zyeducation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start as its users see it (README): the launcher activity from the manifest, the welcome
 * screen passing to MainActivity's home tab; prints what the screen shows and saves it as a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obnoria.zyeducation");
        // A user's phone: location allowed and a position known (the app looks up its city from it).
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // A network-provider location stamped with the current time, registered below as that
        // provider's last known location.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.57);
        fix.setLongitude(104.07);
        fix.setTime(System.currentTimeMillis());
        org.robolectric.Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity welcome = launch(type, launcher);
        System.out.println("Started " + type.getSimpleName() + ", backend stand-in at " + server.baseUrl());
        // Real time passes the welcome screen's delay; the waitFor below then idles the looper so
        // the delayed start can run.
        Thread.sleep(3200);
        waitFor("the welcome screen to pass", () -> org.robolectric.Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
        Activity main = follow(welcome);
        waitFor("the home tab's content", () -> ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.rvRecommend)).getAdapter().getItemCount() > 0);
        Thread.sleep(1000);
        // A condition that holds at once: it gives one more idle of the main looper after the
        // pause, so work posted meanwhile runs before drawing.
        waitFor("the screen to settle", () -> true);
        View root = main.getWindow().getDecorView();
        System.out.println("Screen " + main.getClass().getSimpleName() + " shows: " + texts(root));
        // The bitmap takes the decor view's laid-out size; createBitmap throws on a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // mkdirs creates the target folder on a clean tree; its result is ignored, and the stream
        // below fails if the folder is still missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
