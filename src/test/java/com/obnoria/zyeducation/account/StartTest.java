package com.obnoria.zyeducation.account;

import android.app.Activity;
import android.widget.RadioButton;

import com.obnoria.zyeducation.AppTestBase;
import com.obnoria.zyeducation.MainActivity;
import com.obnoria.zyeducation.R;
import com.obnoria.zyeducation.activity.WelcomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A1: the welcome screen opens MainActivity, which shows its five tabs. */
public class StartTest extends AppTestBase {

    @Test
    public void welcomeOpensMainWithFiveTabs() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        welcome.findViewById(R.id.tvExperience).performClick();
        Activity main = follow(welcome);
        assertTrue(main instanceof MainActivity);
        int[] tabs = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5};
        String[] labels = {"首页", "已购", "消息", "授课", "我的"};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(labels[i], ((RadioButton) main.findViewById(tabs[i])).getText().toString());
        }
    }
}
