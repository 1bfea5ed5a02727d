package com.obnoria.zyeducation.buying;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.AppTestBase;
import com.obnoria.zyeducation.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** This group's own users, courses and orders (put into the backend stand-in through its Java API) and screen helpers. */
public abstract class OwnTestBase extends AppTestBase {
    private static final String[] WEEK = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    protected static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    protected static Map<String, Object> find(StubServer s, String coll, String key, String value) {
        synchronized (s.store) {
            for (Map<String, Object> r : s.rows(coll)) if (value.equals(String.valueOf(r.get(key)))) return r;
            return null;
        }
    }

    protected static String uid(StubServer s, String phone) {
        return String.valueOf(find(s, "users", "phone", phone).get("id"));
    }

    /** A user of the given type with an IM account, as after a first login. */
    protected static String user(StubServer s, String phone, String type) {
        synchronized (s.store) {
            Map<String, Object> u = s.store.add("users", row("phone", phone, "nickname", "用户" + phone.substring(7), "type", type, "balance", 0.0));
            u.put("imAccid", "im" + u.get("id"));
            return String.valueOf(u.get("id"));
        }
    }

    /** Makes the user a certified lecturer (its own, not an organisation's). */
    protected static void lecturer(StubServer s, String userId, String name) {
        synchronized (s.store) {
            s.store.add("lecturers", row("userId", userId, "name", name, "teachingType", "钢琴", "areaName", "成都市", "state", "1"));
            find(s, "users", "id", userId).put("type", "teacher");
        }
    }

    /** Makes the user a certified organisation. */
    protected static void organ(StubServer s, String userId, String name) {
        synchronized (s.store) {
            s.store.add("organs", row("userId", userId, "name", "法人", "mechanismName", name, "mechanismAddress", "天府大道1号", "areaName", "成都市", "state", 1));
            find(s, "users", "id", userId).put("type", "mechanism");
        }
    }

    /** An online course of the teacher with slots on tomorrow's weekday only, or an offline one of an organisation. */
    protected static String course(StubServer s, String name, String teacher, String organ, int minutes, double price, String... slots) {
        Map<String, Object> c = row("courseName", name, "imgs", "uploadFile/seed-3b82f6.png", "price", price, "correctSales", 0,
                "courseDuration", minutes, "organTeacher", teacher, "state", 1, "typeName", "钢琴");
        if (organ != null) {
            c.putAll(row("organUserId", organ, "courseMode", "lower", "courseTag", "groupCourse", "city", "成都市", "detailedAddress", "天府大道1号"));
        } else {
            List<Object> week = new ArrayList<>();
            List<Object> times = new ArrayList<>();
            for (String slot : slots) times.add(row("startTime", slot.substring(0, 5), "endTime", slot.substring(6)));
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 1);
            week.add(row("weekType", WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1], "courseClassDateList", times));
            c.putAll(row("courseMode", "upper", "courseWeekList", week));
        }
        return String.valueOf(s.store.add("courses", c).get("id"));
    }

    /** An order as the backend stand-in stores it; state 2 and above count as paid. */
    protected static String order(StubServer s, String courseId, String buyer, int state, String courseTime) {
        synchronized (s.store) {
            Map<String, Object> c = find(s, "courses", "id", courseId);
            Map<String, Object> o = s.store.add("orders", row("courseId", courseId, "userId", buyer, "teacherUserId", c.get("organTeacher"),
                    "organUserId", c.get("organUserId") == null ? "" : c.get("organUserId"), "courseMode", c.get("courseMode"),
                    "courseTag", c.get("courseTag"), "courseNumber", 1, "courseTime", courseTime, "payWay", "alipay",
                    "payMoney", c.get("price"), "state", state, "useTime", 0));
            o.put("orderNo", "T" + o.get("id"));
            return String.valueOf(o.get("id"));
        }
    }

    // ---- screen helpers ----

    /** Logs in as the phone's user and forgets the screens started so far; returns the user id. */
    protected static String signIn(String phone) {
        login(phone);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return uid(server, phone);
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A list row, after laying the list out (lists in popups and hidden pages are not laid out by themselves). */
    protected static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the toast shown last (ToastUtils may put it into a view of its own), after the main looper ran. */
    protected static String toast() {
        ShadowLooper.idleMainLooper();
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        return text != null && !text.isEmpty() || t.getView() == null ? text : String.join("", texts(t.getView()));
    }

    /** Lets the main looper run until a toast with the text shows; forgets the toasts shown. */
    protected static void toast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
        ShadowToast.reset();
    }

    /** Presses the confirm (true) or cancel button of the app's alert dialog shown last. */
    protected static void answer(boolean confirm) {
        ShadowDialog.getLatestDialog().findViewById(confirm ? R.id.tv_sure : R.id.tv_cancel).performClick();
    }

    /** "yyyy-MM-dd" of today plus the given days. */
    protected static String day(int plus) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, plus);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }
}
