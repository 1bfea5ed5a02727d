package com.obnoria.zyeducation.buying;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.AppTestBase;
import com.obnoria.zyeducation.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.*;

import static org.robolectric.Shadows.shadowOf;

/** Own users, courses and orders of groups C and D, put into the backend stand-in through its Java API; screen helpers. */
public abstract class OwnTestBase extends AppTestBase {
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    protected static Map<String, Object> find(String coll, String key, String value) {
        synchronized (server.store) {
            return server.rows(coll).stream().filter(r -> value.equals(String.valueOf(r.get(key)))).findFirst().orElse(null);
        }
    }

    /** A user with IM account "im" + id; kind null, "teacher" or "mechanism" (certified, named "JCD" + the phone's last 4 digits). */
    protected static String user(String phone, String kind) {
        synchronized (server.store) {
            Map<String, Object> u = server.store.add("users", row("phone", phone, "nickname", "用户" + phone.substring(7), "type", kind == null ? "user" : kind));
            String id = String.valueOf(u.get("id")), name = "JCD" + phone.substring(7);
            u.put("imAccid", "im" + id);
            if ("teacher".equals(kind)) server.store.add("lecturers", row("userId", id, "name", name, "state", "1"));
            if ("mechanism".equals(kind)) server.store.add("organs", row("userId", id, "mechanismName", name, "state", 1));
            return id;
        }
    }

    /** An online course of the teacher with slots ("HH:mm-HH:mm") on tomorrow's weekday, or (organ not null) an offline one. */
    protected static String course(String name, String teacher, String organ, int minutes, double price, String... slots) {
        List<Object> times = new ArrayList<>();
        for (String slot : slots) times.add(row("startTime", slot.substring(0, 5), "endTime", slot.substring(6)));
        String weekday = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 86_400_000));
        return String.valueOf(server.store.add("courses", row("courseName", name, "price", price, "courseDuration", minutes, "organTeacher", teacher,
                "organUserId", organ, "state", 1, "courseMode", organ == null ? "upper" : "lower", "courseTag", organ == null ? null : "groupCourse",
                "courseWeekList", List.of(row("weekType", weekday, "courseClassDateList", times)))).get("id"));
    }

    /** An order as the backend stand-in stores it; state 2 and above count as paid. */
    protected static String order(String courseId, String buyer, int state, String courseTime) {
        synchronized (server.store) {
            Map<String, Object> c = find("courses", "id", courseId);
            Map<String, Object> o = server.store.add("orders", row("courseId", courseId, "userId", buyer, "teacherUserId", c.get("organTeacher"),
                    "organUserId", c.get("organUserId") == null ? "" : c.get("organUserId"), "courseMode", c.get("courseMode"), "courseTag", c.get("courseTag"),
                    "courseNumber", 1, "courseTime", courseTime, "payMoney", c.get("price"), "state", state, "useTime", 0));
            o.put("orderNo", "T" + o.get("id"));
            return String.valueOf(o.get("id"));
        }
    }

    /** Tomorrow, "yyyy-MM-dd". */
    protected static String tomorrow() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86_400_000));
    }

    /** Logs in and forgets the screens started so far. */
    protected static void signIn(String phone) {
        login(phone);
        while (next() != null) ;
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The screen started next (app-wide), taken off the list. */
    protected static Intent next() {
        return app().getNextStartedActivity();
    }

    protected static boolean started() {
        return app().peekNextStartedActivity() != null;
    }

    protected static void grant(String... permissions) {
        app().grantPermissions(permissions);
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        return app().getLatestPopupWindow().getContentView();
    }

    /** Lets the main looper run until the screen shows the text. */
    protected static <T extends Activity> T showing(T screen, String text) {
        waitFor(text, () -> texts(screen.getWindow().getDecorView()).contains(text));
        return screen;
    }

    /** The text of a view, "" when it is not visible. */
    protected static String text(View root, int id) {
        TextView v = root.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** A list row, after laying the list out (lists in popups and hidden pages are not laid out by themselves). */
    protected static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The data rows of one of the app's lists (an empty list shows one placeholder row). */
    protected static int rows(RecyclerView list) {
        int n = list.getAdapter().getItemCount();
        return n == 1 && list.getAdapter().getItemViewType(0) == 1 ? 0 : n;
    }

    /** The text of the toast shown last (ToastUtils may put it into a view of its own), after the main looper ran. */
    protected static String toast() {
        ShadowLooper.idleMainLooper();
        return AppTestBase.toast();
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
}
