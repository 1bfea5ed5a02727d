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
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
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

    /** The texts a list shows once laid out ("暂无数据" when the app's adapter has no rows). */
    static List<String> shown(Activity a, int list) {
        return shown(a.findViewById(list));
    }

    static List<String> shown(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return texts(v);
    }

    static View item(Activity a, int list, int position) {
        return item((RecyclerView) a.findViewById(list), position);
    }

    /** Taps the first view of the tree that has a click listener. */
    static boolean tap(View v) {
        if (v.hasOnClickListeners()) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** Taps a row of the list shown by the latest popup. */
    static void choose(int list, int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup", popup != null && popup.isShowing());
        tap(item((RecyclerView) popup.getContentView().findViewById(list), position));
    }

    /** Taps a page of a banner (com.youth.banner.Banner: its first child is the pager). */
    static void clickBanner(View banner, int index) {
        ViewPager pager = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        pager.setCurrentItem(index, false);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 400);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) { pager.getChildAt(i).performClick(); return; }
        fail("no banner page " + index);
    }

    /** The id of the backend row whose field has the value. */
    static String id(String coll, String field, String value) {
        for (Map<String, Object> r : server.rows(coll)) if (value.equals(r.get(field))) return String.valueOf(r.get("id"));
        return null;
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
