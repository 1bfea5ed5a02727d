package com.obnoria.zyeducation.buying;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.order.EvaluateActivity;
import com.obnoria.zyeducation.utils.ClickUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C5: evaluating a finished order with stars, text and pictures for the teacher and the organisation. */
public class EvaluateTest extends OwnTestBase {

    /** Taps the list's add tile and answers the picker with one picture. */
    static void pick(Activity screen, int list) throws Exception {
        item(screen.findViewById(list), 0).findViewById(R.id.linImg).performClick();
        File png = File.createTempFile("jcd", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor("the picture", () -> ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount() == 2);
    }

    static void submit(Activity screen) {
        ClickUtils.INSTANCE.setLastTime(0);
        screen.findViewById(R.id.btnRightText).performClick();
    }

    @Test
    public void evaluateTeacherAndOrganisation() throws Exception {
        String teacher = user(server, "13930000052", "user");
        lecturer(server, teacher, "JCD戊");
        String organ = user(server, "13930000053", "user");
        organ(server, organ, "JCD机构戊");
        String course = course(server, "JCD评价课", teacher, null, 30, 30.0, "08:00-08:30");
        String order = order(server, course, user(server, "13930000051", "user"), 4, "2024-06-03 08:00-08:30");
        find(server, "orders", "id", order).put("organUserId", organ);
        signIn("13930000051");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        EvaluateActivity screen = launch(EvaluateActivity.class, new Intent().putExtra("id", order));
        waitFor("both blocks", () -> texts(screen.getWindow().getDecorView()).contains("JCD机构戊"));
        submit(screen);
        assertEquals("请输入对讲师的评价内容", toast());
        ((EditText) screen.findViewById(R.id.editTeacherContent)).setText("讲解清楚");
        submit(screen);
        assertEquals("请输入对机构的评价内容", toast());
        ((EditText) screen.findViewById(R.id.editOrganContent)).setText("环境很好");
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        ((RatingBar) screen.findViewById(R.id.ratingBar2)).setRating(3);
        pick(screen, R.id.rvImgs);
        pick(screen, R.id.rvImgs2);
        submit(screen);
        toast("提交成功");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        assertEquals(5, find(server, "orders", "id", order).get("state"));
        Map<String, Object> toTeacher = find(server, "comments", "objId", teacher), toOrgan = find(server, "comments", "objId", organ);
        assertEquals("讲解清楚", toTeacher.get("content"));
        assertEquals(8.0, toTeacher.get("score"));
        assertTrue(server.store.files.containsKey(String.valueOf(toTeacher.get("imgs"))));
        assertEquals("环境很好", toOrgan.get("content"));
        assertEquals(6.0, toOrgan.get("score"));
        assertTrue(server.store.files.containsKey(String.valueOf(toOrgan.get("imgs"))));
    }
}
