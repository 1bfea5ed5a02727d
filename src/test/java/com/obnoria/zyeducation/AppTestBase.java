package com.obnoria.zyeducation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import android.widget.EditText;

import com.obnoria.zyeducation.activity.LoginActivity;
import com.obnoria.zyeducation.enumer.Constance;
import com.obnoria.zyeducation.http.ShareUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the backend stand-in from stubs/server, started once. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final StubServer server;

    static {
        try {
            server = StubServer.start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("zy.base.url", server.baseUrl());
    }

    /** The app's statics outlive one test's application: start each test as a fresh start would. */
    @Before
    public void resetAppState() {
        BaseApp.userBean = null;
        BaseApp.cityBean = null;
        BaseApp.locationCity = null;
        BaseApp.isFirstLocation = true;
    }

    /** Logs in through LoginActivity with the phone and the SMS code the backend stand-in sent. */
    protected static void login(String phone) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.editPhone)).setText(phone);
        synchronized (server.store) {
            server.store.smsCodes.remove(phone);
        }
        login.findViewById(R.id.tvValidCode).performClick();
        waitFor("the SMS code", () -> server.smsCode(phone) != null);
        ((EditText) login.findViewById(R.id.editValidCode)).setText(server.smsCode(phone));
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("the login", () -> !token().isEmpty());
    }

    protected static String token() {
        return ShareUtils.INSTANCE.getStr(BaseApp.instance, Constance.TOKEN.getLabel(), Constance.TOKEN.getKey(), "");
    }

    /** Lets the main looper run until the condition holds (network answers arrive from other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, launched in its turn. */
    protected static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("nothing started from " + from.getClass().getSimpleName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(type, next);
    }

    /** Every text that a visible view of the tree shows. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Adds a row to a stand-in collection; fields as key, value pairs. */
    protected static Map<String, Object> add(String coll, Object... kv) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put((String) kv[i], kv[i + 1]);
        synchronized (server.store) {
            return server.store.add(coll, row);
        }
    }

    /** The first row of a stand-in collection whose field has the value, or null. */
    protected static Map<String, Object> row(String coll, String key, Object value) {
        synchronized (server.store) {
            for (Map<String, Object> r : server.rows(coll)) if (String.valueOf(value).equals(String.valueOf(r.get(key)))) return r;
        }
        return null;
    }

    /** Taps the sure button of the confirm dialog (CusDialog.showAlert) shown last. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }

    /** The latest toast's text (ToastUtils shows it in a view of its own, where ShadowToast has no text). */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        String text = ShadowToast.getTextOfLatestToast();
        return t == null || t.getView() == null || text != null && !text.isEmpty() ? text : String.join("", texts(t.getView()));
    }

    /** Waits for the toast (ToastUtils puts its text into a view of its own), then forgets it. */
    protected static void toast(String text) {
        waitFor("toast " + text, () -> {
            Toast t = ShadowToast.getLatestToast();
            return t != null && t.getView() != null && texts(t.getView()).contains(text);
        });
        ShadowToast.reset();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
