/*
 * Fills the evaluation screen of a finished order for both its teacher and its organisation, then
 * checks what the backend stored. pick answers the image picker, and submit clears the click timer
 * before pressing submit. comment reads back the content, score and picture upload stored for one
 * target.
 */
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

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** C5: evaluating a finished order with stars, text and pictures for the teacher and the organisation. */
public class EvaluateTest extends OwnTestBase {

    /** Taps the list's add tile and answers the picker with one picture. */
    static void pick(Activity screen, int list) throws Exception {
        // Tile 0 is the add tile. After one picture is added the adapter counts 2, the picture
        // plus the tile, which is what the wait below expects.
        item(screen.findViewById(list), 0).findViewById(R.id.linImg).performClick();
        // A temp file that starts with the PNG signature bytes gives the picker result a real file
        // URI to read.
        File png = File.createTempFile("jcd", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Robolectric does not run the picker, so the result is delivered by hand, keyed to the
        // intent the tap started.
        shadowOf(screen).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor("the picture", () -> ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount() == 2);
    }

    static void submit(Activity screen) {
        // ClickUtils keeps the time of the last click. It is zeroed so that each submit here
        // counts as a new click even when submits follow quickly.
        ClickUtils.INSTANCE.setLastTime(0);
        screen.findViewById(R.id.btnRightText).performClick();
    }

    /** The stored comment on a teacher or organisation: content, score, whether its picture was uploaded. */
    static String comment(String objId) {
        // imgs holds the uploaded file's key, so containsKey shows whether the picture reached the
        // backend's file store.
        Map<String, Object> c = find("comments", "objId", objId);
        return c.get("content") + " " + c.get("score") + " " + server.store.files.containsKey(String.valueOf(c.get("imgs")));
    }

    /**
     * State 4 makes the order ready for evaluation. The organisation user is set on the order
     * afterwards because order() copies an empty organUserId from an online course.
     */
    @Test
    public void evaluateTeacherAndOrganisation() throws Exception {
        String teacher = user("13930000052", "teacher"), organ = user("13930000053", "mechanism");
        String order = order(course("JCD评价课", teacher, null, 30, 30.0), user("13930000051", null), 4, "2024-06-03 08:00-08:30");
        find("orders", "id", order).put("organUserId", organ);
        signIn("13930000051");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Waits for the organisation's name, which user() builds as "JCD" plus the last four
        // digits of the phone.
        EvaluateActivity screen = showing(launch(EvaluateActivity.class, new Intent().putExtra("id", order)), "JCD0053");
        // Each empty content field must stop the submit with its own toast, the teacher's first.
        submit(screen);
        assertEquals("请输入对讲师的评价内容", toast());
        ((EditText) screen.findViewById(R.id.editTeacherContent)).setText("讲解清楚");
        submit(screen);
        assertEquals("请输入对机构的评价内容", toast());
        ((EditText) screen.findViewById(R.id.editOrganContent)).setText("环境很好");
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        ((RatingBar) screen.findViewById(R.id.ratingBar2)).setRating(3);
        // One picture for each of the two picture lists.
        pick(screen, R.id.rvImgs);
        pick(screen, R.id.rvImgs2);
        submit(screen);
        toast("提交成功");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A successful evaluation moves the order from state 4 to 5. Each stored score is twice
        // the stars: 4 stars give 8.0, 3 give 6.0.
        assertEquals(5, find("orders", "id", order).get("state"));
        assertEquals("讲解清楚 8.0 true", comment(teacher));
        assertEquals("环境很好 6.0 true", comment(organ));
    }
}
