/*
 * Covers the wallet screens against seeded backend rows. The tests check the balance after a
 * course ends, and the Monday-only withdrawal entry with its amount checks and bank-card form.
 * They check the income list from both sides of a split, the withdrawal records in each state tab,
 * and unfollowing teachers and organisations. That includes two unfollows sent before the app
 * shows the first answer. Each test signs in as the user it seeded and then opens the screen.
 */
package com.obnoria.zyeducation.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.personal.*;
import com.obnoria.zyeducation.http.HttpManager;
import com.obnoria.zyeducation.organisation.OrganTestBase;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** G1-G5: wallet balance, withdrawal, income list, withdrawal records, my follows. */
public class WalletTest extends OrganTestBase {

    @Test
    public void balanceFromSoldCourse() {
        String t = teacher("13960000071", "郑老师", null);
        signIn("13960000071");
        Map<String, Object> c = add("courses", "courseName", "吉他入门", "price", 100.0, "courseMode", "upper", "courseDuration", 30, "organTeacher", t, "state", 1);
        Map<String, Object> o = add("orders", "courseId", c.get("id"), "userId", "1", "teacherUserId", t, "courseMode", "upper",
                "courseNumber", 1, "payMoney", 100.0, "state", 3, "useTime", 0);
        // Ends the paid order through the app's own HTTP client; the teacher's share of the 100.00
        // payment shows as a 90.00 balance.
        assertTrue(HttpManager.INSTANCE.request().endCourse((String) o.get("id"), "1800").blockingFirst().isSuccess());
        MyWalletActivity w = launch(MyWalletActivity.class, null);
        waitFor("the balance", () -> "90.00".equals(text(w, R.id.tvBalance)));
    }

    @Test
    public void withdrawOnlyMondayToBankCard() throws Exception {
        String u = user("13960000081", "钱先生", "teacher");
        row("users", "id", u).put("balance", 100.0);
        signIn("13960000081");
        MyWalletActivity w = launch(MyWalletActivity.class, null);
        waitFor("the balance", () -> "100.00".equals(text(w, R.id.tvBalance)));
        tap(w, R.id.tvToWithdrawal);
        // The withdrawal entry opens its screen only on Mondays; on other days nothing starts and
        // the entry text is white.
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            assertEquals("WalletWithdrawalActivity", opened(null));
        } else {
            assertNull(shadowOf(w).getNextStartedActivity());
            assertEquals(Color.WHITE, ((TextView) w.findViewById(R.id.tvToWithdrawal)).getCurrentTextColor());
        }

        // The withdrawal screen is launched directly so the rest of the test runs on any day.
        WalletWithdrawalActivity a = launch(WalletWithdrawalActivity.class, null);
        assertEquals("余额¥100.00，", text(a, R.id.tvBalance));
        EditText price = a.findViewById(R.id.editPrice);
        // Checks an empty amount, 100.5 above the 100.00 balance, and 0.5 below the 1 yuan
        // minimum.
        for (String[] bad : new String[][]{{"", "请输入提现金额"}, {"100.5", "余额不足"}, {"0.5", "提现金额不能低于1元"}}) {
            price.setText(bad[0]);
            tap(a, R.id.tvNext);
            toast(bad[1]);
        }
        tap(a, R.id.rb2);
        price.setText("60");
        tap(a, R.id.tvNext);
        // The request is peeked rather than taken, so follow() can still open it and the result
        // can be sent back later.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        WithdrawalNextActivity n = (WithdrawalNextActivity) follow(a);
        assertEquals("银行卡", text(n, R.id.tvType));
        int[] fields = {R.id.editBank, R.id.editCardNo, R.id.editCardNo2, R.id.editNickname};
        String[] values = {"建设银行", "6222000011112222", "6222000011112223", "钱先生"};
        for (int i = 0; i < fields.length; i++) type(n, fields[i], values[i]);
        tap(n, R.id.tvSubmit);
        // The two card numbers differ in their last digit, so the submit is refused until they
        // match.
        toast("卡号输入不一致");
        type(n, R.id.editCardNo2, values[1]);
        tap(n, R.id.tvSubmit);
        toast("提交成功");
        Map<String, Object> r = row("withdrawals", "userId", u);
        // The withdrawal is stored with the bank card type, the confirmed number, the amount and
        // state 0.
        assertEquals(List.of("bankCard", "建设银行", values[1], 60.0, 0), List.of(r.get("cashType"), r.get("openingBank"), r.get("cashAccount"), r.get("cashMoney"), r.get("state")));

        // Returning the form's result code makes the withdrawal screen reload: 100 − 60 leaves
        // 40.00.
        shadowOf(a).receiveResult(request, shadowOf(n).getResultCode(), null);
        waitFor("the new balance", () -> "余额¥40.00，".equals(text(a, R.id.tvBalance)));

        // With a decimal comma in the device's language the balance still compares as a number.
        Locale before = Locale.getDefault();
        // In German the decimal separator is a comma; the full balance must still reach the next
        // screen's price extra as 40.00.
        Locale.setDefault(Locale.GERMANY);
        try {
            WalletWithdrawalActivity g = launch(WalletWithdrawalActivity.class, null);
            tap(g, R.id.linBalanceAll);
            tap(g, R.id.tvNext);
            assertEquals("WithdrawalNextActivity40.00", opened("price"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void incomeShowsTeacherAndOrganisationShares() {
        String org = user("13960000091", "机构0091", "mechanism");
        String t = user("13960000092", "孙老师", "organTeacher");
        // One income row carries a 72.00 teacher share and an 18.00 organisation share; each user
        // sees only their own.
        add("incomes", "title", "孙老师舞蹈", "teacherUserId", t, "organUserId", org, "teacherIncomeMoney", 72.0, "organIncomeMoney", 18.0);
        signIn("13960000092");
        IncomeListActivity a = launch(IncomeListActivity.class, null);
        assertTrue(texts(rows(a.findViewById(R.id.rvIncomeList), 1)).containsAll(List.of("孙老师舞蹈", "+72.00")));
        signIn("13960000091");
        IncomeListActivity b = launch(IncomeListActivity.class, null);
        assertTrue(texts(rows(b.findViewById(R.id.rvIncomeList), 1)).contains("+18.00"));
    }

    @Test
    public void withdrawalRecordsByState() {
        String u = user("13960000101", "冯先生", "teacher");
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++)
            ids[i] = (String) add("withdrawals", "userId", u, "cashType", "alipay", "cashMoney", 10.0 * (i + 1), "state", 0).get("id");
        // Moves the second record to state 1 and the third to state 2 with a reason, leaving the
        // first at 0.
        server.withdrawalState(ids[1], 1, null);
        server.withdrawalState(ids[2], 2, "账号有误");
        signIn("13960000101");
        WithdrawalRecordActivity a = launch(WithdrawalRecordActivity.class, null);
        assertTrue(texts(record(a, "0")).contains("¥10.00"));
        assertTrue(texts(record(a, "1")).contains("¥20.00"));
        // The failed tab is opened so its fragment is created before it is looked up.
        tap(a, R.id.tvApplyFail);
        assertTrue(texts(record(a, "2")).contains("¥30.00"));
    }

    /** The one record list of the tab's fragment (param1 = state). */
    private static RecyclerView record(WithdrawalRecordActivity a, String state) {
        // The one-element array lets the lambda hand back the fragment it found.
        Fragment[] tab = new Fragment[1];
        waitFor("tab " + state, () -> (tab[0] = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> state.equals(f.getArguments().getString("param1")) && f.getView() != null).findFirst().orElse(null)) != null);
        return rows(tab[0].getView().findViewById(R.id.rvRecords), 1);
    }

    @Test
    public void followsOpenAndUnfollow() {
        String u = user("13960000111", "陈同学", "user");
        // One teacher follow and one organisation follow, each shown in its own tab.
        add("follows", "userId", u, "coverFollowId", "2", "type", "teacher");
        add("follows", "userId", u, "coverFollowId", "4", "type", "mechanism");
        signIn("13960000111");
        MyCollectionActivity a = launch(MyCollectionActivity.class, null);
        RecyclerView teachers = follows(a, "teacher", R.id.rvTeacher, "张老师", R.id.ll_teacher, "TeacherDetailActivity2");
        // Unfollowing removes the row from the list.
        click(teachers, 0, R.id.tv_collect);
        rows(teachers, 0);
        tap(a, R.id.tvOrgan);
        // The selected tab is shown in bold.
        assertEquals(Typeface.BOLD, ((TextView) a.findViewById(R.id.tvOrgan)).getTypeface().getStyle());
        RecyclerView organs = follows(a, "organ", R.id.rvOrgan, "星光艺术培训中心", R.id.llOrganLayout, "OrganizationDetailActivity4");
        click(organs, 0, R.id.tvCollect);
        rows(organs, 0);
        // Both unfollows deleted the backend rows, so none remain for the user.
        assertNull(row("follows", "userId", u));
    }

    @Test
    public void unfollowTwoTeachersBeforeTheFirstAnswer() throws Exception {
        String u = user("13960000112", "林同学", "user");
        String t = teacher("13960000113", "吴老师", null);
        add("follows", "userId", u, "coverFollowId", "2", "type", "teacher");
        Map<String, Object> newest = add("follows", "userId", u, "coverFollowId", t, "type", "teacher");
        signIn("13960000112");
        MyCollectionActivity a = launch(MyCollectionActivity.class, null);
        RecyclerView teachers = rows(fragment(a, "teacher").findViewById(R.id.rvTeacher), 2);
        click(teachers, 0, R.id.tv_collect);
        // The second row is tapped once the backend took the first tap, before the app shows its answer.
        for (int i = 0; i < 500 && row("follows", "coverFollowId", t) == newest; i++) Thread.sleep(20);
        click(teachers, 1, R.id.tv_collect);
        // Both rows must go, so the second tap was not lost while the first was pending.
        rows(teachers, 0);
        assertNull(row("follows", "userId", u));
    }

    /** The tab's one followed row shows the name and opens the screen with the followed user's id. */
    private static RecyclerView follows(MyCollectionActivity a, String tag, int id, String name, int open, String screenAndId) {
        // Waits for the tab's list to hold exactly one row.
        RecyclerView list = rows(fragment(a, tag).findViewById(id), 1);
        assertTrue(texts(list).contains(name));
        click(list, 0, open);
        // Opening the row must start the named screen with the followed user's id, given here
        // joined into one string.
        assertEquals(screenAndId, opened("id"));
        return list;
    }
}
