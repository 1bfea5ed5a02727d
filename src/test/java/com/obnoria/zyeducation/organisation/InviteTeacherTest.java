package com.obnoria.zyeducation.organisation;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.NoticeMessageActivity;
import com.obnoria.zyeducation.activity.organ.InviteTeacherActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F4: the organisation finds a free teacher and invites them; the teacher accepts in the notice messages. */
public class InviteTeacherTest extends OrganTestBase {

    @Test
    public void inviteThenTeacherAccepts() throws Exception {
        String org = organ("13960000031");
        String t = teacher("13960000032", "吴老师", null);
        InviteTeacherActivity a = launch(InviteTeacherActivity.class, null);
        waitFor("the free teachers", () -> a.getTeacherList().size() > 1);
        EditText search = a.findViewById(R.id.editSearch);
        search.setText("吴老师");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the search", () -> a.getTeacherList().size() == 1);
        click(rows(a, R.id.rvTeacher, 1).getChildAt(0), R.id.tvAdd);
        confirm();
        toast("提交成功");
        assertEquals("invitation", row("messages", "toUserId", t).get("sysType"));

        login("13960000032");
        NoticeMessageActivity n = launch(NoticeMessageActivity.class, null);
        assertTrue(texts(rows(n, R.id.rvNoticeMsg, 1)).contains("邀请消息"));
        click(((android.view.ViewGroup) n.findViewById(R.id.rvNoticeMsg)).getChildAt(0), R.id.linContent);
        confirm();
        waitFor("the acceptance", () -> n.getMsgList().isEmpty());
        assertEquals(org, row("lecturers", "userId", t).get("organUserId"));
        assertEquals("organTeacher", row("users", "id", t).get("type"));
    }
}
