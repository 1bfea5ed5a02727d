package com.obnoria.zyeducation.discovery;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.*;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obnoria.zyeducation.AppTestBase;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the discovery tests (group B). */
public abstract class DiscoveryTestBase extends AppTestBase {
    static final List<String> NONE = List.of("暂无数据");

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
            return List.of(a);
        }
    }

    /** The phone knows where it is; granted: the user allows location. */
    static void located(double lat, double lon, boolean granted) {
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** MainActivity's first start in Chengdu: it asks for location, the user allows it, the home tab fills. */
    static MainActivity home() {
        located(30.57, 104.07, false);
        MainActivity main = launch(MainActivity.class, null);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked.requestedPermissions));
        located(30.57, 104.07, true);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        waitFor("the home content", () -> !shown(main, R.id.rvRecommend).isEmpty());
        return main;
    }

    /** The texts a view shows once laid out (a list of the app's BaseRecyclerAdapter shows NONE when empty). */
    static List<String> shown(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return texts(v);
    }

    static List<String> shown(Activity a, int id) {
        return shown(a.findViewById(id));
    }

    static View item(View list, int position) {
        shown(list);
        RecyclerView.ViewHolder h = ((RecyclerView) list).findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    static View item(Activity a, int list, int position) {
        return item(a.findViewById(list), position);
    }

    /** Taps the first view of the tree that has a click listener. */
    static boolean tap(View v) {
        if (v.hasOnClickListeners()) return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    /** Taps a row of the list in the latest popup. */
    static void choose(int list, int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup", popup != null && popup.isShowing());
        tap(item(popup.getContentView().findViewById(list), position));
    }

    /** Taps a page of a banner (com.youth.banner.Banner: its first child is the pager). */
    static void clickBanner(View banner, int index) {
        ViewPager pager = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        pager.setCurrentItem(index, false);
        shown(pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) { pager.getChildAt(i).performClick(); return; }
        fail("no banner page " + index);
    }

    static String id(String coll, String field, String value) {
        return (String) row(coll, field, value).get("id");
    }

    /** The next activity started from a, checked for its class. */
    static Intent started(Activity a, Class<?> type) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("nothing started from " + a.getClass().getSimpleName(), next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Starts what a started last (checked for its class). */
    static <T extends Activity> T next(Activity a, Class<T> type) {
        return launch(type, started(a, type));
    }

    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }
}
