package com.obnoria.zyeducation.wallet;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.personal.IncomeListActivity;
import com.obnoria.zyeducation.activity.personal.WithdrawalRecordActivity;
import com.obnoria.zyeducation.organisation.OrganTestBase;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertTrue;

/** G3, G4: the income list (own share) and the withdrawal records in their three states. */
public class WalletListsTest extends OrganTestBase {

    @Test
    public void incomeShowsTeacherAndOrganisationShares() {
        String org = user("13960000091", "机构0091", "mechanism");
        String t = user("13960000092", "孙老师", "organTeacher");
        add("incomes", "title", "孙老师舞蹈", "teacherUserId", t, "organUserId", org, "teacherIncomeMoney", 72.0,
                "organIncomeMoney", 18.0, "platformRoyalty", 10.0);
        signIn("13960000092");
        IncomeListActivity a = launch(IncomeListActivity.class, null);
        assertTrue(texts(rows(a, R.id.rvIncomeList, 1)).containsAll(java.util.List.of("孙老师舞蹈", "+72.00")));
        signIn("13960000091");
        IncomeListActivity b = launch(IncomeListActivity.class, null);
        assertTrue(texts(rows(b, R.id.rvIncomeList, 1)).contains("+18.00"));
    }

    @Test
    public void withdrawalRecordsByState() {
        String u = user("13960000101", "冯先生", "teacher");
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++)
            ids[i] = (String) add("withdrawals", "userId", u, "cashType", "alipay", "cashMoney", 10.0 * (i + 1), "payee", "冯先生",
                    "cashAccount", "feng@example.com", "state", 0).get("id");
        server.withdrawalState(ids[1], 1, null);
        server.withdrawalState(ids[2], 2, "账号有误");
        signIn("13960000101");
        WithdrawalRecordActivity a = launch(WithdrawalRecordActivity.class, null);
        assertTrue(texts(tab(a, "0")).contains("¥10.00"));
        assertTrue(texts(tab(a, "1")).contains("¥20.00"));
        a.findViewById(R.id.tvApplyFail).performClick();
        assertTrue(texts(tab(a, "2")).contains("¥30.00"));
    }

    /** The one record row of the tab's fragment (param1 = state). */
    private static ViewGroup tab(WithdrawalRecordActivity a, String state) {
        Fragment[] found = new Fragment[1];
        waitFor("tab " + state, () -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments())
                if (state.equals(f.getArguments().getString("param1")) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return (ViewGroup) rows((RecyclerView) found[0].getView().findViewById(R.id.rvRecords), 1).getChildAt(0);
    }
}
