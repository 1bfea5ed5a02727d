/*
 * Drives the lecturer info screen end to end against rows seeded through the base class's helpers.
 * In the first case, a certified teacher opens the screen from the teacher centre and sees the
 * stored intro and a locked name. The teacher replaces the intro, background and video, and saves.
 * The test then reads the same lecturer map to check what was stored. In the second case, a phone
 * with no lecturer row added sets area, category and both ID photos directly on the screen.
 */
package com.obnoria.zyeducation.teaching;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.personal.SelectCategoryActivity;
import com.obnoria.zyeducation.activity.teacher.AddAuthorActivity;
import com.obnoria.zyeducation.activity.teacher.TeacherAuthorActivity;
import com.obnoria.zyeducation.activity.teacher.TeacherAuthorInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E4: a teacher edits the lecturer info from the teacher centre: intro, background picture and video. */
public class LecturerInfoTest extends TeachingTestBase {

    @Test
    public void editIntroBackgroundAndVideo() throws Exception {
        // l is the lecturer row; after the save the test reads this same map to see what the
        // backend stored.
        Map<String, Object> l = row("lecturers", "userId", teacher("13950000031", "褚老师", null));
        l.put("synopsis", "旧简介");
        l.put("img", "uploadFile/seed-fecaca.png");
        login("13950000031");
        TeacherAuthorActivity centre = launch(TeacherAuthorActivity.class, null);
        centre.findViewById(R.id.tvTeacherInfo).performClick();
        TeacherAuthorInfoActivity info = (TeacherAuthorInfoActivity) follow(centre);
        // The intro only appears once the screen's load returns, so this wait also covers the name
        // check below.
        waitFor("the info", () -> "旧简介".equals(text(info, R.id.editIntro)));
        assertEquals("褚老师", text(info, R.id.editName));
        assertFalse(info.findViewById(R.id.editName).isEnabled());
        ((EditText) info.findViewById(R.id.editIntro)).setText("新简介");
        info.findViewById(R.id.imgTeacherBg).performClick();
        pick(info, "newbg.png");
        // The background counts as uploaded once the screen's paramMap holds an "img" key, which
        // the submit sends.
        waitFor("the background upload", () -> info.getParamMap().containsKey("img"));
        // The accepted clip is named clip.mp4, the name the final assertion looks for.
        video(info, R.id.imgVideo);
        // A clip longer than 20 s is refused and leaves the earlier one.
        File longClip = new File(info.getCacheDir(), "long.mp4");
        Files.write(longClip.toPath(), new byte[]{0, 0, 0, 24});
        // Registers a 30000 ms duration for the long clip's path, so the media player reports 30 s
        // for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(longClip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(30000, 0));
        info.findViewById(R.id.imgVideo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvAlbum).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(longClip)));
        toast("视频时长不能大于20秒");
        info.findViewById(R.id.btnRightText).performClick();
        toast("提交成功");
        assertEquals("新简介", l.get("synopsis"));
        // The image path must differ from the seeded one, showing that the new upload replaced it.
        assertNotEquals("uploadFile/seed-fecaca.png", l.get("img"));
        // The video still ends in clip.mp4, so the refused 30 s clip did not overwrite it.
        assertTrue(l.get("video").toString().endsWith("clip.mp4"));
        assertTrue(info.isFinishing());
    }

    /** Without a lecturer record yet, the area, the teaching categories and the ID photos are open to edit. */
    @Test
    public void areaCategoryAndIdPhotosWithoutRecord() throws Exception {
        login("13950000032");
        TeacherAuthorInfoActivity info = launch(TeacherAuthorInfoActivity.class, null);
        choose(info, R.id.linArea, 0);
        assertEquals("成都市", text(info, R.id.tvArea));
        // cateMap is static, so a choice left from an earlier test would show up here without this
        // clear.
        AddAuthorActivity.cateMap.clear();
        info.findViewById(R.id.linCate).performClick();
        SelectCategoryActivity s = (SelectCategoryActivity) follow(info);
        ViewGroup categories = s.findViewById(R.id.rvCategory);
        waitFor("the categories", () -> categories.getChildCount() > 0);
        click(categories.getChildAt(0), R.id.relaCategory);
        // The result carries code 0 and no data, so the chosen category reaches the info screen
        // other than through the result intent.
        shadowOf(info).receiveResult(new Intent(info, SelectCategoryActivity.class), 0, null);
        assertEquals("钢琴", text(info, R.id.tvCate));
        info.findViewById(R.id.imgZM).performClick();
        pick(info, "front.png");
        info.findViewById(R.id.imgFM).performClick();
        pick(info, "back.png");
        // Each ID photo lands under its own key once its upload finishes.
        waitFor("the ID photo uploads", () -> info.getParamMap().keySet().containsAll(Arrays.asList("identityPortrait", "identityEmblem")));
    }
}
