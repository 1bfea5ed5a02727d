/*
 * Checks the Messages tab end to end against the test server. It seeds a personal notice, an
 * organisation's invitation notice and a platform message, and puts unread IM counts into
 * MsgService's unread map. It then checks the main screen's badge and section counts, reading,
 * declining, accepting and deleting in the notice list, and deleting in the platform list. Each
 * sub-screen's result is fed back into MainActivity so its counts refresh. A second test checks
 * that the platform list's load-more keeps its own page when another list screen loads in between.
 * The unread map is static, so it is cleared after every test.
 */
package com.obnoria.zyeducation.messages;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.NoticeMessageActivity;
import com.obnoria.zyeducation.activity.PlatformMessageActivity;
import com.obnoria.zyeducation.buying.OwnTestBase;

import org.junit.After;
import org.junit.Test;

import java.util.Collection;
import java.util.Map;

import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** D1: the Messages tab and its badge; notice messages (read, delete, decline and accept an invitation); platform messages. */
public class MessagesTest extends OwnTestBase {

    /**
     * True only when the message's field holds a collection that contains the user. It locks
     * server.store because the server side writes these rows while the test thread reads them.
     */
    static boolean by(Map<String, Object> message, String key, String user) {
        synchronized (server.store) {
            return message.get(key) instanceof Collection && ((Collection<?>) message.get(key)).contains(user);
        }
    }

    /**
     * Empties the unread-chat map so counts set in one test cannot leak into another test's badge.
     */
    @After
    public void noUnreadChats() {
        NIMClient.getService(MsgService.class).unread.clear();
    }

    @Test
    public void messagesTab() throws Exception {
        // The organisation user is typed "mechanism" and the signed-in user is a teacher, so an
        // accepted invitation can link the two.
        String organ = user("13930000072", "mechanism"), me = user("13930000071", "teacher");
        Map<String, Object> notice = server.postMessage(me, "JCD系统通知");
        // An invitation notice from the organisation to me; accepting it must set my lecturer
        // row's organUserId.
        Map<String, Object> invitation = server.store.notice(me, "invitation", "机构「JCD0072」邀请您入驻", organ);
        server.postMessage(null, "JCD平台消息");
        // Counts every "sys" message in the store, including seeded ones, so the expected numbers
        // follow the data rather than a constant.
        int platform = (int) server.rows("messages").stream().filter(m -> "sys".equals(m.get("type"))).count();
        // Clears the map first so the badge starts from exactly the 2 unread chats put in below.
        noUnreadChats();
        NIMClient.getService(MsgService.class).unread.put("im" + organ, 2);
        signIn("13930000071");
        grant(Manifest.permission.RECORD_AUDIO);

        MainActivity main = launch(MainActivity.class, null);
        // Badge = 2 unread notices + platform messages + 2 unread chats; with 3 platform messages
        // it must read "7".
        waitFor("the badge", () -> String.valueOf(2 + platform + 2).equals(text(main, R.id.tvMsgNum)));
        main.findViewById(R.id.rb3).performClick();
        // After switching to the Messages tab (rb3), the three section counts are compared as one
        // string, such as "2 3 2".
        waitFor("the counts", () -> (2 + " " + platform + " " + 2).equals(text(main, R.id.tvNoticeNum) + " " + text(main, R.id.tvPlatformNum) + " " + text(main, R.id.tvConsultNum)));

        main.findViewById(R.id.linNotice).performClick();
        // The intent is kept so the notice screen's result can be delivered back to MainActivity
        // later.
        Intent toNotices = next();
        NoticeMessageActivity notices = launch(NoticeMessageActivity.class, toNotices);
        RecyclerView list = notices.findViewById(R.id.rvNoticeMsg);
        // The invitation and the system notice; the invitation must be first, with its unread
        // marker shown.
        waitFor("the notices", () -> rows(list) == 2);
        assertEquals("邀请消息", text(item(list, 0), R.id.tvType));
        assertEquals(View.VISIBLE, item(list, 0).findViewById(R.id.vAlert).getVisibility());
        // Declined: only read. Then accepted.
        item(list, 0).findViewById(R.id.linContent).performClick();
        // Tapping the content marks the invitation read on the server before the dialog is
        // answered.
        waitFor("the read invitation", () -> by(invitation, "readBy", me));
        // Declining only reads the invitation: the unread marker goes away and no organisation is
        // linked.
        answer(false);
        assertEquals(View.GONE, item(list, 0).findViewById(R.id.vAlert).getVisibility());
        assertNull(find("lecturers", "userId", me).get("organUserId"));
        // A second tap reopens the invitation's dialog.
        item(list, 0).findViewById(R.id.linContent).performClick();
        long readSent = System.currentTimeMillis();
        // Lets more than 300 ms of wall time pass before answering, so the read request sent by
        // the tap can come back first.
        waitFor("the read answer", () -> System.currentTimeMillis() > readSent + 300);
        answer(true);
        // Accepting removes the invitation from the list, which leaves only the system notice.
        waitFor("the accepted invitation", () -> rows(list) == 1);
        assertEquals(organ, find("lecturers", "userId", me).get("organUserId"));
        // The system notice: read, then deleted.
        assertEquals("提醒", text(item(list, 0), R.id.tvType));
        // Reading the system notice records me in its readBy collection.
        item(list, 0).findViewById(R.id.linContent).performClick();
        waitFor("the read notice", () -> by(notice, "readBy", me));
        // Deleting asks for confirmation, then shows a toast and empties the list; the server
        // records me in deletedBy.
        item(list, 0).findViewById(R.id.tvDel).performClick();
        answer(true);
        toast("删除成功");
        assertEquals(0, rows(list));
        assertTrue(by(notice, "deletedBy", me));
        // Hands the notice screen's result code to MainActivity as if that screen had returned, so
        // it reloads its counts; no unread notices shows as empty text.
        shadowOf(main).receiveResult(toNotices, shadowOf(notices).getResultCode(), null);
        waitFor("no unread notices", () -> "".equals(text(main, R.id.tvNoticeNum)));

        main.findViewById(R.id.linPlatform).performClick();
        Intent toPlatform = next();
        PlatformMessageActivity platformScreen = launch(PlatformMessageActivity.class, toPlatform);
        RecyclerView messages = platformScreen.findViewById(R.id.rvPlatformMsg);
        waitFor("the platform messages", () -> rows(messages) == platform);
        // The message posted in this test must be the first row.
        assertEquals("JCD平台消息", text(item(messages, 0), R.id.tvMsg));
        item(messages, 0).findViewById(R.id.tvDel).performClick();
        answer(true);
        toast("删除成功");
        assertEquals(platform - 1, rows(messages));
        shadowOf(main).receiveResult(toPlatform, shadowOf(platformScreen).getResultCode(), null);
        // With notices and platform messages all read or deleted, only the 2 unread chats are left
        // in the badge.
        waitFor("only the chat count", () -> "".equals(text(main, R.id.tvPlatformNum)) && "2".equals(text(main, R.id.tvMsgNum)));
    }

    /** Each list keeps its own page: another screen's list between two load-mores shifts nothing. */
    @Test
    public void platformPages() {
        // 45 extra messages make three pages of 20; the page 3 wait holds only when the total of
        // sys messages is from 41 to 60.
        for (int i = 1; i <= 45; i++) server.postMessage(null, "JCD分页" + i);
        int platform = (int) server.rows("messages").stream().filter(m -> "sys".equals(m.get("type"))).count();
        user("13930000073", "student");
        signIn("13930000073");
        PlatformMessageActivity screen = launch(PlatformMessageActivity.class, null);
        RecyclerView messages = screen.findViewById(R.id.rvPlatformMsg);
        waitFor("page 1", () -> rows(messages) == 20);
        loadMore(messages);
        waitFor("page 2", () -> rows(messages) == 40);
        // Another list screen loads its own first page here; the platform list must still ask for
        // its page 3 next.
        launch(NoticeMessageActivity.class, null);
        loadMore(messages);
        waitFor("page 3", () -> rows(messages) == platform);
        // Removes the 45 extra messages under the store lock so later tests count platform
        // messages as before.
        synchronized (server.store) {
            server.rows("messages").removeIf(m -> String.valueOf(m.get("content")).startsWith("JCD分页"));
        }
    }

    /**
     * Scrolling to the last item triggers the list's load-more; idling the main looper lets its
     * request go out and its callbacks run.
     */
    private static void loadMore(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
    }
}
