// Stand-in for the NetEase UI kit's P2P chat screen: shows the account, the messages held by
// MsgService for it, and a box to send more (kept in memory; there is no IM server).
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import java.util.List;

public class ChatActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        MsgService msgService = NIMClient.getService(MsgService.class);
        msgService.unread.remove(account);
        List<String> messages = msgService.messagesOf(account);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(account);
        TextView log = new TextView(this);
        log.setText(String.join("\n", messages));
        EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (!text.isEmpty()) {
                messages.add(text);
                log.setText(String.join("\n", messages));
                input.setText("");
            }
        });
        root.addView(title);
        root.addView(log, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(input);
        root.addView(send);
        setContentView(root);
    }
}
