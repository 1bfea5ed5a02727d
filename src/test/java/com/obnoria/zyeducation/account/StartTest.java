/*
 * Covers the first screens: WelcomeActivity's button that opens MainActivity, the welcome screen's
 * delayed start being dropped when it is destroyed early, and what MainActivity loads at start.
 * The last test installs BeijingGeocoder, a Robolectric shadow that answers every reverse lookup
 * with a single address, so the city shown depends only on that shadow and the server's city list.
 * Logging in, posting a server message and setting a GPS location all happen before MainActivity
 * launches, and the test then waits for the city and the badge to appear.
 */
package com.obnoria.zyeducation.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1: the welcome screen opens MainActivity, which shows its five tabs. */
public class StartTest extends AccountTestBase {

    @Test
    public void welcomeOpensMainWithFiveTabs() throws Exception {
        // The experience button opens the next screen without the welcome delay; follow launches
        // whatever activity it started.
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        welcome.findViewById(R.id.tvExperience).performClick();
        Activity main = follow(welcome);
        assertTrue(main instanceof MainActivity);
        // Tab ids and their expected labels are matched by index.
        int[] tabs = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5};
        String[] labels = {"首页", "已购", "消息", "授课", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(labels[i], ((RadioButton) main.findViewById(tabs[i])).getText().toString());
        }
    }

    /** A1: leaving the welcome screen before its 3 s are up opens nothing afterwards. */
    @Test
    public void leftWelcomeOpensNothingLater() throws Exception {
        // The activity runs its whole lifecycle through destroy before its delay can elapse.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy().get();
        // 3.5 seconds of real time passes the 3-second delay; idling the looper then runs anything
        // still posted, and nothing may have been started.
        Thread.sleep(3500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    /** The device's geocoder places every fix in Beijing. */
    @Implements(Geocoder.class)
    public static class BeijingGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // The coordinates and max are ignored; a single address with only its locality set is
            // returned.
            Address a = new Address(Locale.CHINA);
            a.setLocality("北京市");
            return Collections.singletonList(a);
        }
    }

    /** A1: MainActivity reads the user, the located city and the message badge; back twice exits. */
    @Test
    @Config(shadows = BeijingGeocoder.class)
    public void mainReadsUserCityAndBadge() {
        String phone = "13910000012";
        login(phone);
        // Drains the activities that the login started, so later checks see only MainActivity's
        // own.
        lastStarted();
        // A server message for this user, so the badge count must be at least one.
        server.postMessage(String.valueOf(user(phone).get("id")), "欢迎加入");
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A GPS last known location; BeijingGeocoder turns any coordinates into the same city
        // name.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity main = launch(MainActivity.class, null);
        waitFor("the located city", () -> "北京市".equals(text(main, R.id.tvCity)));
        assertEquals("3", BaseApp.cityBean.getId());
        waitFor("the badge", () -> main.findViewById(R.id.tvMsgNum).getVisibility() == View.VISIBLE);
        assertTrue(Integer.parseInt(text(main, R.id.tvMsgNum)) >= 1);
        assertEquals(user(phone).get("nickname"), BaseApp.userBean.getNickname());
        // One back-key down event is sent twice: the first press only shows the toast and keeps
        // the activity open, and the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", toast());
        assertFalse(main.isFinishing());
        // The second press follows at once, inside whatever interval the app allows between the
        // two presses.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
