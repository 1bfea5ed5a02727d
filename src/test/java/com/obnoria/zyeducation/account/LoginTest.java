/*
 * Exercises LoginActivity end to end against the StubServer backend: phone and SMS-code login,
 * WeChat, Alipay and QQ login, binding a phone after a 406 answer, and the agreement page. Each
 * test drives widgets by id, lets AppTestBase.waitFor pump the main looper until the backend's
 * answer lands, then compares the saved preferences with the server's user rows. The pref helper
 * reads a Constance entry through ShareUtils the same way token() does, with an empty default, so
 * an unset value reads as an empty string and never as null.
 */
package com.obnoria.zyeducation.account;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.BindPhoneActivity;
import com.obnoria.zyeducation.activity.LoginActivity;
import com.obnoria.zyeducation.activity.WebActivity;
import com.obnoria.zyeducation.enumer.Constance;
import com.obnoria.zyeducation.http.ShareUtils;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A2-A5: phone login, third-party login, binding a phone, the user agreement. */
public class LoginTest extends AccountTestBase {

    private static String pref(Constance c) {
        return ShareUtils.INSTANCE.getStr(BaseApp.instance, c.getLabel(), c.getKey(), "");
    }

    /** A2: a login-gated tap opens LoginActivity; the SMS code logs in and the session is saved. */
    @Test
    public void phoneLoginFromGatedTap() throws Exception {
        // A null phone keeps the user logged out, so the user-info row is login-gated and its tap
        // starts LoginActivity.
        MainActivity main = personalTab(null);
        main.findViewById(R.id.linUserInfo).performClick();
        Activity login = follow(main);
        assertTrue(login instanceof LoginActivity);
        String phone = "13910000001";
        type(login, R.id.editPhone, phone);
        login.findViewById(R.id.tvValidCode).performClick();
        // The code is read back from the server's store, which keeps the code it sent for each
        // phone.
        waitFor("the SMS code", () -> server.smsCode(phone) != null);
        type(login, R.id.editValidCode, server.smsCode(phone));
        login.findViewById(R.id.btnLogin).performClick();
        // The login screen finishing marks success; the asserts after it compare each saved
        // preference with the server's user row, and phone login saves login type 0.
        waitFor("the login", login::isFinishing);
        Map<String, Object> u = user(phone);
        assertEquals(u.get("token"), token());
        assertEquals(u.get("id"), pref(Constance.USER_ID));
        assertEquals(u.get("imAccid"), pref(Constance.IM_USERNAME));
        assertEquals("0", pref(Constance.LOGIN_TYPE));
    }

    /** A2 checks: empty phone, a bad phone and an empty code stop at their toasts. */
    @Test
    public void loginInputChecks() {
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入手机号", toast());
        // A number starting with 12 is refused at the code request; the next number differs only
        // in its second digit and passes that check.
        type(login, R.id.editPhone, "12910000002");
        login.findViewById(R.id.tvValidCode).performClick();
        assertEquals("请输入正确的手机号", toast());
        type(login, R.id.editPhone, "13910000002");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("请输入验证码", toast());
    }

    /**
     * A3: WeChat login (Umeng stand-in) of an account bound to that WeChat. Alipay: the backend's auth info
     * arrives without error, but the real AuthTask answers 4000 with no Alipay servers, so no login follows.
     */
    @Test
    public void thirdPartyLogin() throws Exception {
        String phone = "13910000003";
        // Logging in gives the phone a user row, which the WeChat id is then attached to.
        login(phone);
        synchronized (server.store) {
            // Only this user may carry the WeChat id, because rows from earlier tests stay in the
            // server that is started once for all tests.
            for (Map<String, Object> u : server.rows("users")) u.remove("wechat");
            user(phone).put("wechat", "weixin-openid");
        }
        // Clearing the preferences drops the token, so the wait below can only pass on a token the
        // WeChat login saved.
        ShareUtils.INSTANCE.clear(BaseApp.instance);
        launch(LoginActivity.class, null).findViewById(R.id.btnWxlogin).performClick();
        waitFor("the WeChat login", () -> !token().isEmpty());
        assertEquals(user(phone).get("token"), token());
        assertEquals("2", pref(Constance.LOGIN_TYPE));

        ShareUtils.INSTANCE.clear(BaseApp.instance);
        launch(LoginActivity.class, null).findViewById(R.id.btnZfblogin).performClick();
        // waitLoaded holds until the auth-info call's loading dialog closes; a null toast means no
        // error was shown, and the empty token shows no login followed.
        waitLoaded();
        assertNull(toast());
        assertEquals("", token());
    }

    /** A4: QQ login of an account with no phone (406) → BindPhoneActivity binds one, logs in, opens MainActivity. */
    @Test
    public void bindPhoneAfter406() throws Exception {
        // With no user holding the QQ id, the QQ login finds no account with a phone and gets the
        // 406 that starts the bind screen.
        synchronized (server.store) {
            for (Map<String, Object> u : server.rows("users")) u.remove("qq");
        }
        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.btnQQlogin).performClick();
        waitFor("the bind screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity bind = follow(login);
        assertTrue(bind instanceof BindPhoneActivity);
        String phone = "13910000004";
        type(bind, R.id.editPhone, phone);
        bind.findViewById(R.id.tvGetValidCode).performClick();
        // The bind screen fills the code in by itself; six characters mark that it arrived.
        waitFor("the code filled in", () -> text(bind, R.id.editValidCode).length() == 6);
        bind.findViewById(R.id.btnRightText).performClick();
        waitFor("the login", () -> !token().isEmpty());
        assertEquals("qq-openid", user(phone).get("qq"));
        assertEquals(user(phone).get("token"), token());
        assertEquals("1", pref(Constance.LOGIN_TYPE));
        // Both the login and bind screens finish, and MainActivity is the last activity started.
        assertTrue(login.isFinishing() && bind.isFinishing());
        assertStarted(MainActivity.class);
    }

    /** A5: the agreement link opens WebActivity with the backend's userAgreement text. */
    @Test
    public void userAgreement() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // Holds until the private agreementContent field is filled, so the link's click has the
        // backend's text to pass on.
        waitForField(login, "agreementContent");
        TextView agreement = login.findViewById(R.id.tvAgreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        Activity web = follow(login);
        assertTrue(web instanceof WebActivity);
        assertEquals("用户协议", text(web, R.id.tvTitle));
        WebView page = web.findViewById(R.id.webView);
        // The page is checked through the last loadDataWithBaseURL call, whose data must equal the
        // userAgreement parameter exactly.
        assertEquals(server.store.params.get("userAgreement"), shadowOf(page).getLastLoadDataWithBaseURL().data);
    }
}
