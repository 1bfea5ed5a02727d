/*
 * Covers the personal tab's profile editing, the nickname screen, feedback with pictures and the
 * hotline popup, each started from AccountTestBase.personalTab. Picture choices are answered
 * through pick, which writes small files into the cache folder and returns them, so a test can
 * later compare their bytes with what the server stored under the path saved on the user or
 * feedback row. waitLoaded and waitFor hold each step until the matching backend call has been
 * handled, and the toast is read only after the screen has finished.
 */
package com.obnoria.zyeducation.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.personal.FeedbackActivity;
import com.obnoria.zyeducation.activity.personal.PersonalIntroActivity;
import com.obnoria.zyeducation.activity.personal.UserInfoChangeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A8 profile, A9 feedback, A10 customer-service hotline (all from the personal tab). */
public class PersonalTest extends AccountTestBase {
    /**
     * Granted through personalTab before the tab opens; the picture tests pass them for the image
     * picker.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** A8: new avatar and background (picked and uploaded), nickname and sex are saved. */
    @Test
    public void editProfile() throws Exception {
        String phone = "13910000008";
        MainActivity main = personalTab(phone, CAMERA);
        main.findViewById(R.id.linUserInfo).performClick();
        Activity intro = follow(main);
        assertTrue(intro instanceof PersonalIntroActivity);
        intro.findViewById(R.id.imgHead).performClick();
        // pick answers the picker that the avatar tap started; waitLoaded then holds until the
        // upload's loading dialog closes, before the background tap starts the next picker.
        File head = pick(intro, "head.jpg")[0];
        waitLoaded();
        intro.findViewById(R.id.imgBg).performClick();
        File bg = pick(intro, "bg.jpg")[0];
        waitLoaded();
        type(intro, R.id.editName, "小明");
        intro.findViewById(R.id.linSex).performClick();
        // Item 1 of the sex list; the label and the stored sex of 0 checked after it show what
        // that choice becomes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("女", text(intro, R.id.tvSex));
        intro.findViewById(R.id.btnRightText).performClick();
        waitFor("the save", intro::isFinishing);
        assertEquals("提交成功", toast());
        Map<String, Object> u = user(phone);
        assertEquals("小明", u.get("nickname"));
        assertEquals(0, u.get("sex"));
        // The user row keeps each upload's path; the server's files map must hold, under that
        // path, the exact bytes pick wrote.
        assertArrayEquals(Files.readAllBytes(head.toPath()), server.store.files.get((String) u.get("headImg")));
        assertArrayEquals(Files.readAllBytes(bg.toPath()), server.store.files.get((String) u.get("homeBackground")));
        assertEquals("小明", BaseApp.userBean.getNickname());
    }

    /** A8: the nickname screen, opened from the name row, checks for text and saves the new name. */
    @Test
    public void nicknameScreen() throws Exception {
        String phone = "13910000010";
        MainActivity main = personalTab(phone, CAMERA);
        main.findViewById(R.id.linUserInfo).performClick();
        Activity intro = follow(main);
        intro.findViewById(R.id.linName).performClick();
        Activity change = follow(intro);
        assertTrue(change instanceof UserInfoChangeActivity);
        // A lone space draws the empty-content toast, so blank text counts as empty here.
        type(change, R.id.editName, " ");
        change.findViewById(R.id.btnRightText).performClick();
        assertEquals("内容不能为空", toast());
        type(change, R.id.editName, "阿明");
        change.findViewById(R.id.btnRightText).performClick();
        waitFor("the save", change::isFinishing);
        assertEquals("阿明", user(phone).get("nickname"));
        // The change screen's result arrives as cancelled with no data, yet the name field shows
        // the new name, so the intro screen does not take the name from the returned intent.
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("阿明", text(intro, R.id.editName));
    }

    /** A9: feedback with a type, text and two pictures reaches the backend. */
    @Test
    public void feedbackWithPictures() throws Exception {
        MainActivity main = personalTab("13910000009", CAMERA);
        // Row 5 of the function list opens feedback; item lays the list out 1080 pixels wide first
        // so that row's holder exists.
        item(main.findViewById(R.id.rvFun), 5).findViewById(R.id.rlItem).performClick();
        Activity feedback = follow(main);
        assertTrue(feedback instanceof FeedbackActivity);
        feedback.findViewById(R.id.btnRightText).performClick();
        // Empty text is refused at once; toast(text) also resets the toasts, so a later check
        // cannot match this one again.
        toast("请输入您的建议");
        RecyclerView imgs = feedback.findViewById(R.id.rvImgs);
        item(imgs, 0).findViewById(R.id.linImg).performClick();
        // Two files in one answer: pick puts the first in the intent's data and the second in its
        // clip data.
        File[] picked = pick(feedback, "fb1.jpg", "fb2.jpg");
        // Item 0 was the add cell; two picks bring the count to three, so the add cell stays
        // beside the two pictures.
        waitFor("the grid", () -> imgs.getAdapter().getItemCount() == 3);
        // Type row 2, whose label is checked on the stored feedback row below.
        item(feedback.findViewById(R.id.rvType), 2).findViewById(R.id.linFeedback).performClick();
        // Blank text that the backend refuses keeps the screen open with its message.
        type(feedback, R.id.editContent, "  ");
        feedback.findViewById(R.id.btnRightText).performClick();
        toast("请输入您的建议");
        // Unlike the accepted submit below, the refused one leaves the screen open.
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.editContent, "课程太少");
        feedback.findViewById(R.id.btnRightText).performClick();
        waitFor("the feedback", feedback::isFinishing);
        assertEquals("提交成功", toast());
        String uid = String.valueOf(user("13910000009").get("id"));
        Map<String, Object> row = null;
        // The loop keeps the last match, the newest feedback row of this user.
        for (Map<String, Object> f : server.rows("feedbacks")) if (uid.equals(f.get("userId"))) row = f;
        assertEquals("课程太少", row.get("userContent"));
        assertEquals("购买遇到问题", row.get("type"));
        // imgs holds the stored paths joined by commas, in the order the pictures were picked.
        String[] paths = String.valueOf(row.get("imgs")).split(",");
        for (int i = 0; i < 2; i++) assertArrayEquals(Files.readAllBytes(picked[i].toPath()), server.store.files.get(paths[i]));
    }

    /** A10: the hotline popup lists the backend's numbers; confirming one dials it. */
    @Test
    public void customerHotline() throws Exception {
        MainActivity main = personalTab(null, Manifest.permission.CALL_PHONE);
        // The hotline numbers load into a private field of the personal fragment found by its tag;
        // the popup is opened only after they arrive.
        waitForField(main.getSupportFragmentManager().findFragmentByTag("tag5"), "cutomerPhone");
        main.findViewById(R.id.imgCustomer).performClick();
        RecyclerView rv = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rvPhone);
        // customerPhone is one comma-separated parameter, and the popup must show one row per
        // number.
        String[] numbers = server.store.params.get("customerPhone").split(",");
        assertEquals(numbers.length, rv.getAdapter().getItemCount());
        // Row 1 rather than 0, so the check shows the tapped row's own number is used, not just
        // the first one.
        assertEquals("联系客服:" + numbers[1], String.join("", texts(item(rv, 1))));
        item(rv, 1).findViewById(R.id.linCustomer).performClick();
        confirm();
        // The confirmed tap started an ACTION_CALL intent for that number, which is allowed
        // because personalTab granted CALL_PHONE.
        Intent call = lastStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + numbers[1], call.getDataString());
    }
}
