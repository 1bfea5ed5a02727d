package com.obnoria.zyeducation.discovery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.AppTestBase;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the discovery tests (group B). */
abstract class DiscoveryTestBase extends AppTestBase {

    /** The phone's geocoder: every point lies in Chengdu's Wuhou district; it keeps the last point asked. */
    @Implements(Geocoder.class)
    public static class ChengduGeocoder {
        static volatile double[] last;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            last = new double[]{latitude, longitude};
            Address a = new Address(Locale.CHINA);
            a.setAdminArea("四川省");
            a.setLocality("成都市");
            a.setSubLocality("武侯区");
            a.setAddressLine(0, "四川省成都市武侯区");
            return Collections.singletonList(a);
        }
    }

    /** The user allows location and the phone knows where it is. */
    static void located(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** MainActivity started in Chengdu, its home tab filled. */
    static MainActivity home() {
        located(30.57, 104.07);
        MainActivity main = launch(MainActivity.class, null);
        waitFor("the home content", () -> count(main, R.id.rvRecommend) > 0);
        return main;
    }

    static int count(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount();
    }

    /** The laid-out row of a list. */
    static View item(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    static View item(Activity a, int list, int position) {
        return item((RecyclerView) a.findViewById(list), position);
    }

    /** The next activity started from a, checked for its class. */
    static Intent started(Activity a, Class<?> type) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started from " + a.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The text of the latest toast (ToastUtils may show it in its own view). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        String s = ShadowToast.getTextOfLatestToast();
        if ((s == null || s.isEmpty()) && t.getView() != null) s = String.join("", texts(t.getView()));
        return s;
    }
}
