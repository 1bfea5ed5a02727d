/*
 * Tests the organisation's management screens, each test starting from organ(phone), which creates
 * an approved organisation and signs in as it. The hub test checks that each row starts its
 * screen, reading the started intents in order. Other tests cover the commission setting and the
 * deletion of a member teacher, with the notice it sends, and the teacher picker's result. An
 * invitation is accepted from the teacher's side, and courses are listed per category with edit,
 * soft delete and add. The organisation's info is edited, including picture removal and refusal of
 * a long video, and sold offline orders are shown with their detail. Server rows are read back as
 * shared maps, so updates show up in maps fetched earlier.
 */
package com.obnoria.zyeducation.organisation;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.NoticeMessageActivity;
import com.obnoria.zyeducation.activity.organ.*;
import com.obnoria.zyeducation.bean.TeacherBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** F2-F7: the organisation's hub, teachers, invitations, courses, info and sold offline orders. */
public class OrganManageTest extends OrganTestBase {

    @Test
    public void hubRowsOpenTheirScreens() {
        organ("13960000011");
        OrganManagerActivity a = launch(OrganManagerActivity.class, null);
        // The hub has four rows; each label is followed by its arrow text.
        RecyclerView list = rows(a.findViewById(R.id.rvOrganMan), 4);
        assertEquals(List.of("讲师管理", ">", "课程管理", ">", "机构信息", ">", "线下已售", ">"), texts(list));
        String[] screens = {"TeacherManagerActivity", "CourseManagerActivity", "OrganInfoActivity", "PurchasedCourseActivity"};
        for (int i = 0; i < screens.length; i++) {
            // opened(null) takes the next started intent, so each tap must start exactly the
            // screen named at that index.
            click(list, i, R.id.rlItem);
            assertEquals(screens[i], opened(null));
        }
    }

    @Test
    public void teachersCommissionDeleteAndPick() throws Exception {
        String org = organ("13960000021");
        // A teacher who is already a member of the organisation.
        String t = teacher("13960000022", "周老师", org);
        TeacherManagerActivity a = launch(TeacherManagerActivity.class, null);
        RecyclerView list = rows(a.findViewById(R.id.rvTeacherList), 1);
        assertTrue(texts(list).contains("周老师"));
        click(list, 0, R.id.tvSetCommission);
        // follow(a) opens the screen that the commission button started.
        CommissionSettingActivity c = (CommissionSettingActivity) follow(a);
        type(c, R.id.editRatio, "15");
        tap(c, R.id.tvComplete);
        toast("提交成功");
        Map<String, Object> l = row("lecturers", "userId", t);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The commission is stored as the string "15", valid from the start of today until its
        // last second.
        assertEquals(List.of("15", today + " 00:00:00", today + " 23:59:59"), List.of(l.get("commission"), l.get("startTime"), l.get("endTime")));

        click(list, 0, R.id.tvDel);
        confirm();
        toast("提交成功");
        // Deleting a member sends the teacher a system message with sysType "deleteInvite".
        assertTrue(server.rows("messages").stream().anyMatch(m -> t.equals(m.get("toUserId")) && "deleteInvite".equals(m.get("sysType"))));

        TeacherListActivity p = launch(TeacherListActivity.class, null);
        click(rows(p.findViewById(R.id.rvTeachers), 1), 0, R.id.ll);
        tap(p, R.id.btnRightText);
        // Selecting the single row and confirming returns that teacher as a TeacherBean in the
        // "teacher" result extra.
        assertEquals(t, ((TeacherBean) shadowOf(p).getResultIntent().getSerializableExtra("teacher")).getUserId());
    }

    @Test
    public void inviteThenTeacherAccepts() {
        String org = organ("13960000031");
        // A teacher with no organisation, so the invitation screen offers them.
        String t = teacher("13960000032", "吴老师", null);
        InviteTeacherActivity a = launch(InviteTeacherActivity.class, null);
        // More than one free teacher is listed before the search, so the search must narrow the
        // list.
        waitFor("the free teachers", () -> a.getTeacherList().size() > 1);
        EditText search = a.findViewById(R.id.editSearch);
        search.setText("吴老师");
        // The IME search action sends the search rather than a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> a.getTeacherList().size() == 1);
        click(rows(a.findViewById(R.id.rvTeacher), 1), 0, R.id.tvAdd);
        confirm();
        toast("提交成功");

        // Switches to the invited teacher to answer the notice.
        signIn("13960000032");
        NoticeMessageActivity n = launch(NoticeMessageActivity.class, null);
        RecyclerView notices = rows(n.findViewById(R.id.rvNoticeMsg), 1);
        click(notices, 0, R.id.linContent);
        // Waits for the notice to be read (state 1) before confirming, so reading and accepting
        // reach the server in that order.
        waitFor("the notice read", () -> n.getMsgList().get(0).getState() == 1);
        confirm();
        // Accepting removes the notice, leaving the empty row.
        rows(notices, 0);
        assertEquals(org, row("lecturers", "userId", t).get("organUserId"));
        // Joining turns the teacher's user type into "organTeacher".
        assertEquals("organTeacher", row("users", "id", t).get("type"));
    }

    @Test
    public void coursesByCategoryEditDeletePublish() throws Exception {
        String org = organ("13960000041");
        // One online and one offline course of the same type, both owned by the organisation.
        Map<String, Object> upper = add("courses", "courseName", "机构线上舞蹈", "price", 70.0, "courseMode", "upper", "type", "103",
                "courseDuration", 60, "organUserId", org, "state", 1);
        Map<String, Object> lower = add("courses", "courseName", "机构线下舞蹈", "price", 90.0, "courseMode", "lower", "courseTag", "groupCourse",
                "type", "103", "courseDuration", 60, "organUserId", org, "state", 1);
        CourseManagerActivity a = launch(CourseManagerActivity.class, null);
        // The category list loads ten categories.
        waitFor("the categories", () -> a.getTypeList().size() == 10);
        RecyclerView categories = a.findViewById(R.id.rvCourseType);
        waitFor("the rows", () -> categories.getChildCount() > 2);
        assertEquals("舞蹈", texts(categories.getChildAt(2)).get(0));
        // Tapping the row at index 2 opens the course list in which both seeded courses appear.
        click(categories, 2, R.id.rlItem);
        CourseManagerListActivity l = (CourseManagerListActivity) follow(a);

        // The list screen keeps its online and offline lists in fragments tagged "online" and
        // "offline".
        RecyclerView online = rows(fragment(l, "online").findViewById(R.id.rvCourseMan), 1);
        assertTrue(texts(online).contains("机构线上舞蹈"));
        click(online, 0, R.id.tvEdit);
        // Editing starts CourseEditActivity with the course id as the "id" extra.
        assertEquals("CourseEditActivity" + upper.get("id"), opened("id"));
        tap(l, R.id.tvOffline);
        RecyclerView offline = rows(fragment(l, "offline").findViewById(R.id.rvCourseMan), 1);
        assertTrue(texts(offline).contains("机构线下舞蹈"));
        click(offline, 0, R.id.tvDel);
        confirm();
        rows(offline, 0);
        // Deleting is a soft delete: the same row map gets delFlag "1".
        assertEquals("1", lower.get("delFlag"));

        tap(a, R.id.btnRightImg);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Choosing offline mode in the popup and then adding starts the editor with mode "lower".
        tap(popup, R.id.linLower);
        tap(popup, R.id.tvAddCourse);
        assertEquals("CourseEditActivitylower", opened("mode"));
    }

    @Test
    public void editInfo() throws Exception {
        String org = organ("13960000051");
        OrganInfoActivity a = launch(OrganInfoActivity.class, null);
        // The organisation created by organ() has one seeded picture.
        waitFor("the info", () -> a.getSelectList().size() == 1);
        // The name comes from organ(): "13960000051".substring(7) is "0051".
        assertEquals("审核成功|机构0051", text(a, R.id.tvStatus) + "|" + text(a, R.id.editName));
        type(a, R.id.editIntro, "少儿舞蹈与美术");
        type(a, R.id.editAddress, "人民路9号");
        // Two rows are the seeded picture and the add cell; row 1 is the add cell.
        click(rows(a.findViewById(R.id.rvImgs), 2), 1, R.id.linImg);
        pick(a, "stage.png");
        waitFor("the picture", () -> a.getSelectList().size() == 2);
        tap(a, R.id.btnRightText);
        toast("提交成功");
        assertTrue(a.isFinishing());
        Map<String, Object> o = row("organs", "userId", org);
        assertEquals("少儿舞蹈与美术|人民路9号", o.get("synopsis") + "|" + o.get("mechanismAddress"));
        // The seeded path stays first and the new upload follows, comma-separated.
        assertTrue(o.get("mechanismImgs").toString().matches("uploadFile/seed-bbf7d0.png,uploadFile/\\S+\\.jpg"));

        // Removing a picture with none added sends the pictures left, with no upload.
        String kept = o.get("mechanismImgs").toString().split(",")[1];
        OrganInfoActivity again = launch(OrganInfoActivity.class, null);
        waitFor("the saved pictures", () -> again.getSelectList().size() == 2);
        // Three rows are two pictures plus the add cell; closing row 0 removes the seeded picture.
        click(rows(again.findViewById(R.id.rvImgs), 3), 0, R.id.imgClose);
        waitFor("the removal", () -> again.getSelectList().size() == 1);
        // A video longer than 20 seconds is refused and not sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(again, R.id.imgVideo);
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tvAlbum);
        File clip = new File(again.getCacheDir(), "long.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        // Registers a 30 000 ms duration for the file so the media player reports 30 s, over the
        // 20-second limit.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(30_000, 0));
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, -1, new Intent().setData(Uri.fromFile(clip)));
        toast("视频时长不能大于20秒");
        tap(again, R.id.btnRightText);
        toast("提交成功");
        // The saved string is exactly the picture left, with no upload in between.
        assertEquals(kept, row("organs", "userId", org).get("mechanismImgs"));
        // The refused video is never saved.
        assertNull(row("organs", "userId", org).get("video"));

        // After a rejection the address can be corrected.
        server.certify("organ", (String) o.get("id"), false, "地址有误");
        OrganInfoActivity failed = launch(OrganInfoActivity.class, null);
        waitFor("the rejection", () -> "审核失败".equals(text(failed, R.id.tvStatus)));
        // The address field is editable again after the rejection.
        assertTrue(failed.findViewById(R.id.editAddress).isEnabled());
    }

    @Test
    public void soldOfflineOrdersAndDetail() throws Exception {
        String org = organ("13960000061");
        String buyer = user("13960000062", "买家甲", "user");
        Map<String, Object> c = add("courses", "courseName", "线下书法", "price", 40.0, "courseMode", "lower", "courseTag", "educationCourse",
                "courseDuration", 60, "organUserId", org, "state", 1);
        add("orders", "orderNo", "JFG0061", "courseId", c.get("id"), "userId", buyer, "organUserId", org, "courseMode", "lower",
                "courseTag", "educationCourse", "courseNumber", 2, "payMoney", 80.0, "state", 2);
        PurchasedCourseActivity a = launch(PurchasedCourseActivity.class, null);
        RecyclerView list = rows(a.findViewById(R.id.rvCourseList), 1);
        // The row shows the order number, course, buyer, formatted price, lesson count and the
        // label for educationCourse.
        assertTrue(texts(list).containsAll(List.of("JFG0061", "线下书法", "买家：买家甲", "¥ 80.00", "x2", "私教课")));
        click(list, 0, R.id.linContent);
        SoldDetailActivity d = (SoldDetailActivity) follow(a);
        // The detail screen adds the buyer's phone and repeats the order's fields.
        assertTrue(texts(d.getWindow().getDecorView()).containsAll(List.of("联系方式：13960000062", "订单编号：JFG0061", "购买人：买家甲", "课程标签：私教课", "80.00")));
    }
}
