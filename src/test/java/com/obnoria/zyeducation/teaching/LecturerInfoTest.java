package com.obnoria.zyeducation.teaching;

import android.widget.EditText;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.teacher.TeacherAuthorActivity;
import com.obnoria.zyeducation.activity.teacher.TeacherAuthorInfoActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** E4: a teacher edits the lecturer info from the teacher centre: intro, background picture and video. */
public class LecturerInfoTest extends TeachingTestBase {

    @Test
    public void editIntroBackgroundAndVideo() throws Exception {
        Map<String, Object> l = row("lecturers", "userId", teacher("13950000031", "褚老师", null));
        l.put("synopsis", "旧简介");
        l.put("img", "uploadFile/seed-fecaca.png");
        login("13950000031");
        TeacherAuthorActivity centre = launch(TeacherAuthorActivity.class, null);
        centre.findViewById(R.id.tvTeacherInfo).performClick();
        TeacherAuthorInfoActivity info = (TeacherAuthorInfoActivity) follow(centre);
        waitFor("the info", () -> "旧简介".equals(text(info, R.id.editIntro)));
        assertEquals("褚老师", text(info, R.id.editName));
        assertFalse(info.findViewById(R.id.editName).isEnabled());
        ((EditText) info.findViewById(R.id.editIntro)).setText("新简介");
        info.findViewById(R.id.imgTeacherBg).performClick();
        pick(info, "newbg.png");
        waitFor("the background upload", () -> info.getParamMap().containsKey("img"));
        video(info, R.id.imgVideo);
        info.findViewById(R.id.btnRightText).performClick();
        toast("提交成功");
        assertEquals("新简介", l.get("synopsis"));
        assertNotEquals("uploadFile/seed-fecaca.png", l.get("img"));
        assertTrue(l.get("video").toString().endsWith("clip.mp4"));
        assertTrue(info.isFinishing());
    }
}
