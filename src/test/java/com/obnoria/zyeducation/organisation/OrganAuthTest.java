/*
 * Walks the organisation certification form from empty to approved. The test picks a logo, a
 * licence, two venue pictures, the legal person's two ID photos and a video, fills in the name,
 * area and address, submits, and checks the saved organs row and the pending state. After a
 * rejection with a reason, a newly launched screen must show the reason and stay editable.
 * Resubmitting with one venue picture removed saves only the one left. Approval then turns the
 * user's type into "mechanism". Each status check launches a new activity because the screen reads
 * the certification state when it loads.
 */
package com.obnoria.zyeducation.organisation;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.organ.OrganAddAuthorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1: a user applies for organisation certification; the stand-in's administrator rejects, then approves it. */
public class OrganAuthTest extends OrganTestBase {

    @Test
    public void applyThenRejectedThenApproved() throws Exception {
        signIn("13960000001");
        // The picture and video pickers need these permissions granted before they are tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OrganAddAuthorActivity a = launch(OrganAddAuthorActivity.class, null);
        tap(a, R.id.imgLogo);
        pick(a, "logo.png");
        type(a, R.id.editName, "晨星学堂");
        tap(a, R.id.imgZZ);
        pick(a, "licence.png");
        // Uploads answer asynchronously; the URL getters stay empty until the server replies.
        waitFor("the uploads", () -> !a.getLogoUrl().isEmpty() && !a.getZzUrl().isEmpty());
        tap(a, R.id.linArea);
        // The area dialog's first item must fill the area field with 成都市.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("成都市", text(a, R.id.tvArea));
        // Submitting without an address is refused with a toast before anything is sent.
        tap(a, R.id.btnRightText);
        toast("请输入具体地址");
        type(a, R.id.editAddress, "人民路8号");
        // The picture list holds only its add cell (1 row); tapping it opens the picker for two
        // venue pictures at once.
        click(rows(a.findViewById(R.id.rvImgs), 1), 0, R.id.linImg);
        pick(a, "hall.png", "room.png");
        type(a, R.id.editUserName, "钱法人");
        tap(a, R.id.imgZM);
        pick(a, "front.png");
        tap(a, R.id.imgFM);
        pick(a, "back.png");
        // All four ID uploads must be answered and both venue pictures must be in the select list
        // before the video step.
        waitFor("the ID photos", () -> !a.getZmUrl().isEmpty() && !a.getFmUrl().isEmpty() && a.getSelectList().size() == 2);
        tap(a, R.id.imgVideo);
        // The video popup's album option starts a picker for a result, which is answered below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvAlbum).performClick();
        File clip = new File(a.getCacheDir(), "clip.mp4");
        // Writes a tiny file so the returned Uri points at a file that exists.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        // -1 is Activity.RESULT_OK; the result carries the video file's Uri.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, -1, new Intent().setData(Uri.fromFile(clip)));
        tap(a, R.id.btnRightText);
        toast("提交成功");

        String me = (String) row("users", "phone", "13960000001").get("id");
        Map<String, Object> o = row("organs", "userId", me);
        // State 0 is the pending state after submission.
        assertEquals("晨星学堂|人民路8号|成都市|钱法人|0", String.join("|", "" + o.get("mechanismName"), "" + o.get("mechanismAddress"),
                "" + o.get("areaName"), "" + o.get("name"), "" + o.get("state")));
        // Venue pictures are saved as one comma-separated string, two entries here.
        assertEquals(2, o.get("mechanismImgs").toString().split(",").length);
        assertTrue(o.get("video").toString().endsWith("clip.mp4"));
        waitFor("the state", () -> "审核中".equals(text(a, R.id.tvStatus)));
        // While the application is under review, the submit button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btnRightText).getVisibility());

        server.certify("organ", (String) o.get("id"), false, "执照不清晰");
        OrganAddAuthorActivity b = launch(OrganAddAuthorActivity.class, null);
        waitFor("the rejection", () -> "执照不清晰".equals(text(b, R.id.tvFailReason)));
        assertEquals("审核失败", text(b, R.id.tvStatus));
        // The reloaded screen shows both saved venue pictures.
        assertEquals(2, b.getSelectList().size());
        // After a rejection the form is editable again.
        assertTrue(b.findViewById(R.id.editAddress).isEnabled());
        // Resubmitting with a picture removed saves the one left, shown once when reloaded.
        click(rows(b.findViewById(R.id.rvImgs), 3), 0, R.id.imgClose);
        waitFor("the removal", () -> b.getSelectList().size() == 1);
        tap(b, R.id.btnRightText);
        toast("提交成功");
        // The saved string now holds a single picture.
        assertEquals(1, row("organs", "userId", me).get("mechanismImgs").toString().split(",").length);
        waitFor("the reload", () -> "审核中".equals(text(b, R.id.tvStatus)));
        // Reloading after the resubmission shows that one picture once, not twice.
        assertEquals(1, b.getSelectList().size());

        server.certify("organ", (String) o.get("id"), true, null);
        OrganAddAuthorActivity c = launch(OrganAddAuthorActivity.class, null);
        waitFor("the approval", () -> "审核成功".equals(text(c, R.id.tvStatus)));
        // Approval changes the user's type to "mechanism".
        assertEquals("mechanism", row("users", "id", me).get("type"));
    }
}
