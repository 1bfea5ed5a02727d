/*
 * Runs a qualification record through submit, rejection and resubmission. A teacher adds a
 * certificate record with a name, category and two pictures from the teacher centre. The test
 * checks the stored row and the pending label in the list. Then it rejects the record through the
 * stub backend's certify call. It reopens the record, drops the first picture, renames it and
 * resubmits. Finally it checks that the same row is pending again with no reason.
 */
package com.obnoria.zyeducation.teaching;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.teacher.ContinueAddAuthorActivity;
import com.obnoria.zyeducation.activity.teacher.TeacherAuthorActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** E3: a teacher's qualification records; add one, then resubmit it with one picture less after the administrator rejected it. */
public class QualificationTest extends TeachingTestBase {

    @Test
    public void addThenResubmitRejected() throws Exception {
        String me = teacher("13950000021", "冯老师", null);
        MainActivity main = teachTab("13950000021");
        main.findViewById(R.id.imgTeacherCenter).performClick();
        TeacherAuthorActivity records = (TeacherAuthorActivity) follow(main);
        records.findViewById(R.id.tvAddAuthor).performClick();
        ContinueAddAuthorActivity add = (ContinueAddAuthorActivity) follow(records);
        // Submitting with an empty name is refused with a prompt.
        add.findViewById(R.id.btnRightText).performClick();
        toast("请输入资质名称");
        ((EditText) add.findViewById(R.id.editName)).setText("钢琴教师资格证");
        choose(add, R.id.tvCourseType, 0);
        // The picture list starts with a single row, whose linImg opens the picker.
        click(rows(add, R.id.rvImgs, 1).getChildAt(0), R.id.linImg);
        pick(add, "cert1.png", "cert2.png");
        // Two picked pictures bring the list to three rows.
        rows(add, R.id.rvImgs, 3);
        add.findViewById(R.id.btnRightText).performClick();
        toast("提交成功");

        Map<String, Object> q = row("qualifications", "userId", me);
        assertEquals("钢琴教师资格证", q.get("qualificationsName"));
        assertEquals("钢琴", q.get("teachingType"));
        // A new record is stored with state "0" and listed as pending.
        assertEquals("0", q.get("state"));
        String[] certificates = q.get("qualificationsCertificate").toString().split(",");
        assertEquals(2, certificates.length);
        // Sends the OK result back to the records screen so its list reloads.
        shadowOf(records).receiveResult(new Intent(records, ContinueAddAuthorActivity.class), Activity.RESULT_OK, null);
        ViewGroup list = rows(records, R.id.rvAuthor, 1);
        waitFor("the pending record", () -> texts(list).contains("审核中"));

        // Rejects the record on the backend with a reason, which the reopened record must show.
        server.certify("qualification", (String) q.get("id"), false, "证书过期");
        TeacherAuthorActivity again = launch(TeacherAuthorActivity.class, null);
        ViewGroup rejected = rows(again, R.id.rvAuthor, 1);
        waitFor("the rejected record", () -> texts(rejected).contains("审核失败"));
        click(rejected.getChildAt(0), R.id.linContent);
        ContinueAddAuthorActivity fix = (ContinueAddAuthorActivity) follow(again);
        assertEquals("证书过期", text(fix, R.id.tvFailReason));
        // img4 on the first row removes the first picture, so only certificates[1] remains after
        // the save.
        click(rows(fix, R.id.rvImgs, 3).getChildAt(0), R.id.img4);
        rows(fix, R.id.rvImgs, 2);
        ((EditText) fix.findViewById(R.id.editName)).setText("钢琴演奏资格证");
        fix.findViewById(R.id.btnRightText).performClick();
        toast("提交成功");
        assertEquals("钢琴演奏资格证", q.get("qualificationsName"));
        assertEquals(certificates[1], q.get("qualificationsCertificate"));
        // Resubmitting puts the record back to state "0" and clears the rejection reason.
        assertEquals("0", q.get("state"));
        assertNull(q.get("reason"));
    }
}
