package com.obnoria.zyeducation.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obnoria.zyeducation.BaseApp;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.personal.MyWalletActivity;
import com.obnoria.zyeducation.activity.personal.WalletWithdrawalActivity;
import com.obnoria.zyeducation.activity.personal.WithdrawalNextActivity;
import com.obnoria.zyeducation.bean.ResultBean;
import com.obnoria.zyeducation.http.HttpManager;
import com.obnoria.zyeducation.organisation.OrganTestBase;

import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G1, G2: the wallet balance from a sold course, and a withdrawal. */
public class WalletTest extends OrganTestBase {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void balanceFromSoldCourse() {
        String t = teacher("13960000071", "郑老师", null);
        signIn("13960000071");
        Map<String, Object> c = add("courses", "courseName", "吉他入门", "price", 100.0, "courseMode", "upper", "courseDuration", 30,
                "organTeacher", t, "state", 1);
        Map<String, Object> o = add("orders", "courseId", c.get("id"), "userId", "1", "teacherUserId", t, "courseMode", "upper",
                "courseNumber", 1, "payMoney", 100.0, "state", 3, "useTime", 0);
        ResultBean<String> end = HttpManager.INSTANCE.request().endCourse((String) o.get("id"), "1800").blockingFirst();
        assertTrue(end.getMsg(), end.isSuccess());
        MyWalletActivity w = launch(MyWalletActivity.class, null);
        waitFor("the balance", () -> "90.00".equals(text(w, R.id.tvBalance)));
        assertEquals(90.0, BaseApp.userBean.getBalance(), 0.001);
    }

    @Test
    public void withdrawToBankCard() throws Exception {
        String u = user("13960000081", "钱先生", "teacher");
        row("users", "id", u).put("balance", 100.0);
        signIn("13960000081");
        MyWalletActivity w = launch(MyWalletActivity.class, null);
        waitFor("the balance", () -> "100.00".equals(text(w, R.id.tvBalance)));
        TextView button = w.findViewById(R.id.tvToWithdrawal);
        button.performClick();
        Intent opened = shadowOf(w).getNextStartedActivity();
        if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            assertEquals(WalletWithdrawalActivity.class.getName(), opened.getComponent().getClassName());
        } else {
            assertNull(opened);
            assertEquals(Color.WHITE, button.getCurrentTextColor());
        }

        WalletWithdrawalActivity a = launch(WalletWithdrawalActivity.class, null);
        assertEquals("余额¥100.00，", text(a, R.id.tvBalance));
        EditText price = a.findViewById(R.id.editPrice);
        String[][] bad = {{"", "请输入提现金额"}, {"100.5", "余额不足"}, {"0.5", "提现金额不能低于1元"}};
        for (String[] b : bad) {
            price.setText(b[0]);
            a.findViewById(R.id.tvNext).performClick();
            toast(b[1]);
        }
        a.findViewById(R.id.rb2).performClick();
        price.setText("60");
        a.findViewById(R.id.tvNext).performClick();
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        WithdrawalNextActivity n = (WithdrawalNextActivity) follow(a);
        assertEquals("银行卡", text(n, R.id.tvType));
        ((EditText) n.findViewById(R.id.editBank)).setText("建设银行");
        ((EditText) n.findViewById(R.id.editCardNo)).setText("6222000011112222");
        ((EditText) n.findViewById(R.id.editCardNo2)).setText("6222000011112223");
        ((EditText) n.findViewById(R.id.editNickname)).setText("钱先生");
        n.findViewById(R.id.tvSubmit).performClick();
        toast("卡号输入不一致");
        ((EditText) n.findViewById(R.id.editCardNo2)).setText("6222000011112222");
        n.findViewById(R.id.tvSubmit).performClick();
        toast("提交成功");
        Map<String, Object> record = row("withdrawals", "userId", u);
        assertEquals("bankCard", record.get("cashType"));
        assertEquals("建设银行", record.get("openingBank"));
        assertEquals("6222000011112222", record.get("cashAccount"));
        assertEquals(60.0, record.get("cashMoney"));
        assertEquals(0, record.get("state"));

        shadowOf(a).receiveResult(request, shadowOf(n).getResultCode(), null);
        waitFor("the new balance", () -> "余额¥40.00，".equals(text(a, R.id.tvBalance)));
        assertEquals("", price.getText().toString());
    }
}
