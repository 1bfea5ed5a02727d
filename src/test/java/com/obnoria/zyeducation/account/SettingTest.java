/*
 * Checks how a session ends and the settings pages: a confirmed logout from SettingActivity, a
 * logout forced when the server no longer knows the token, and the help and about pages. Each test
 * logs in its own phone through personalTab. The logout tests then check that the token preference
 * is empty, BaseApp.userBean is cleared, the open screens finish and LoginActivity is the last
 * activity started.
 */
package com.obnoria.zyeducation.account;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.LoginActivity;
import com.obnoria.zyeducation.activity.personal.HelpOrAboutActivity;
import com.obnoria.zyeducation.activity.personal.SettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A6 log out (and the forced logout on 401), A7 help and about. */
public class SettingTest extends AccountTestBase {

    /** A6: Setting → log out → confirm: the session is gone, the screens close, LoginActivity opens. */
    @Test
    public void logout() throws Exception {
        MainActivity main = personalTab("13910000005");
        main.findViewById(R.id.rlSetting).performClick();
        Activity setting = follow(main);
        assertTrue(setting instanceof SettingActivity);
        setting.findViewById(R.id.linLogout).performClick();
        // No wait follows the confirm tap: the session must already be cleared when it returns.
        confirm();
        assertEquals("", token());
        assertNull(BaseApp.userBean);
        assertTrue(main.isFinishing() && setting.isFinishing());
        assertStarted(LoginActivity.class);
    }

    /** A6: when the backend answers 401 (the session ended elsewhere), AppReceiver logs out. */
    @Test
    public void forcedLogoutOn401() throws Exception {
        MainActivity main = personalTab("13910000006");
        item(main.findViewById(R.id.rvFun), 5).findViewById(R.id.rlItem).performClick();
        Activity feedback = follow(main);
        synchronized (server.store) {
            // Dropping the token from the server's token set makes the next call that carries it
            // answer 401.
            server.store.tokens.remove(token());
        }
        type(feedback, R.id.editContent, "还在吗");
        feedback.findViewById(R.id.btnRightText).performClick();
        // The feedback submit is the call that meets the 401; MainActivity finishing marks the
        // forced logout.
        waitFor("the forced logout", main::isFinishing);
        assertEquals("", token());
        assertNull(BaseApp.userBean);
        assertTrue(feedback.isFinishing());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        assertTrue((assertStarted(LoginActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** A7: Setting → help and about show the backend's pages. */
    @Test
    public void helpAndAbout() throws Exception {
        MainActivity main = personalTab("13910000007");
        main.findViewById(R.id.rlSetting).performClick();
        Activity setting = follow(main);
        // Each pair is the expected page title and the server parameter that holds its content,
        // matched to links by index.
        String[][] pages = {{"用户帮助", "userAssistance"}, {"关于软件", "aboutSoftware"}};
        int[] links = {R.id.tvHelp, R.id.tvAbout};
        for (int i = 0; i < 2; i++) {
            setting.findViewById(links[i]).performClick();
            Activity page = follow(setting);
            assertTrue(page instanceof HelpOrAboutActivity);
            assertEquals(pages[i][0], text(page, R.id.tvTitle));
            WebView web = page.findViewById(R.id.webView);
            // The page text arrives after the activity starts, so the check waits for a
            // loadDataWithBaseURL call before reading its data.
            waitFor("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            assertEquals(server.store.params.get(pages[i][1]), shadowOf(web).getLastLoadDataWithBaseURL().data);
        }
    }
}
