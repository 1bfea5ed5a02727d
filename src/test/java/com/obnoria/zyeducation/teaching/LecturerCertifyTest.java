/*
 * Follows a lecturer certification from the teaching tab through rejection to approval. The form
 * gets a name, phone and intro, three pictures through the picker, two teaching categories from
 * SelectCategoryActivity, an area and a video; after the submission the saved lecturers row is
 * checked field by field. After a rejection, a newly picked ID picture blocks submission until its
 * upload answers, and the resubmission leaves the row pending. Approval locks the form, hides the
 * status line and makes the user a "teacher".
 */
package com.obnoria.zyeducation.teaching;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.personal.SelectCategoryActivity;
import com.obnoria.zyeducation.activity.teacher.AddAuthorActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E2: a user applies for lecturer certification with teaching categories; the administrator rejects, then approves it. */
public class LecturerCertifyTest extends TeachingTestBase {

    @Test
    public void applyThenRejectedThenApproved() throws Exception {
        // cateMap is static; clearing it keeps categories chosen in earlier tests out of this
        // form.
        AddAuthorActivity.cateMap.clear();
        MainActivity main = teachTab("13950000011");
        main.findViewById(R.id.imgAuth).performClick();
        AddAuthorActivity a = (AddAuthorActivity) follow(main);
        ((EditText) a.findViewById(R.id.editName)).setText("钱明");
        ((EditText) a.findViewById(R.id.editPhone)).setText("13950000011");
        ((EditText) a.findViewById(R.id.editIntro)).setText("十年钢琴教学");
        a.findViewById(R.id.imgZM).performClick();
        pick(a, "front.png");
        a.findViewById(R.id.imgFM).performClick();
        pick(a, "back.png");
        a.findViewById(R.id.imgTeacherBg).performClick();
        pick(a, "bg.png");
        a.findViewById(R.id.linCate).performClick();
        SelectCategoryActivity s = (SelectCategoryActivity) follow(a);
        ViewGroup categories = s.findViewById(R.id.rvCategory);
        waitFor("the categories", () -> categories.getChildCount() > 2);
        click(categories.getChildAt(0), R.id.relaCategory);
        // Picks the categories at rows 0 and 2.
        click(categories.getChildAt(2), R.id.relaCategory);
        // The category screen returns with no data, so the form must take the picks from state
        // that both screens share.
        shadowOf(a).receiveResult(new Intent(a, SelectCategoryActivity.class), 0, null);
        // Compared as sets because the joined order of the categories is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("钢琴", "舞蹈")), new HashSet<>(Arrays.asList(text(a, R.id.tvCate).split(","))));
        choose(a, R.id.linArea, 0);
        video(a, R.id.imgAuthVideo);
        // Each picture's key appears in the form's parameters only once its upload has answered.
        waitFor("the picture uploads", () -> a.getParamMap().keySet().containsAll(Arrays.asList("identityPortrait", "identityEmblem", "img")));
        a.findViewById(R.id.btnRightText).performClick();
        toast("提交成功");

        String me = (String) row("users", "phone", "13950000011").get("id");
        Map<String, Object> l = row("lecturers", "userId", me);
        assertEquals("钱明", l.get("name"));
        assertEquals("成都市", l.get("areaName"));
        // The category text shown in the form is saved as the teachingType.
        assertEquals(text(a, R.id.tvCate), l.get("teachingType"));
        assertTrue(l.get("video").toString().endsWith("clip.mp4"));
        // The state is stored as the string "0", pending review.
        assertEquals("0", l.get("state"));
        waitFor("the pending state", () -> "审核中".equals(text(a, R.id.tvStatus)));
        assertEquals(View.GONE, a.findViewById(R.id.btnRightText).getVisibility());

        server.certify("lecturer", (String) l.get("id"), false, "身份证不清晰");
        AddAuthorActivity b = launch(AddAuthorActivity.class, null);
        waitFor("the rejection", () -> "身份证不清晰".equals(text(b, R.id.tvFailReason)));
        assertEquals("审核失败", text(b, R.id.tvStatus));
        // A new picture counts only once its upload has answered.
        b.findViewById(R.id.imgZM).performClick();
        pick(b, "front2.png");
        b.findViewById(R.id.btnRightText).performClick();
        // A freshly picked ID photo drops the previous one until its upload answers, so submitting
        // now is refused.
        toast("请上传身份证人像面");
        waitFor("the new picture upload", () -> b.getParamMap().containsKey("identityPortrait"));
        b.findViewById(R.id.btnRightText).performClick();
        toast("提交成功");
        // l is the same row map as before, back in the pending state after the resubmission.
        assertEquals("0", l.get("state"));

        server.certify("lecturer", (String) l.get("id"), true, null);
        AddAuthorActivity c = launch(AddAuthorActivity.class, null);
        // Once approved, the form is no longer editable and the status line is hidden.
        waitFor("the approval", () -> !c.findViewById(R.id.editName).isEnabled());
        assertEquals(View.GONE, c.findViewById(R.id.linStatus).getVisibility());
        // Approval sets the user's type to "teacher".
        assertEquals("teacher", row("users", "id", me).get("type"));
    }
}
