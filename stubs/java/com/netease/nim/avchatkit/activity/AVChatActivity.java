// Stand-in for the app's customised NetEase AVChatKit call screen. No media is sent: the call counts
// as opened at once and as answered one second later. It reports status type 1 when opened, type 2
// when answered, then the call seconds to the time callback every second, and status type 4 with
// the seconds when the user hangs up. stopCall() ends the call without a status report (its caller
// handles the end itself).
package com.netease.nim.avchatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.avchatkit.controll.OnAVChatStatusCallback;
import com.netease.nim.avchatkit.module.TimeStatusData;

import java.util.Locale;

public class AVChatActivity extends Activity {
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "displayName";

    public static AVChatActivity instance;
    private static OnAVChatStatusCallback<TimeStatusData> statusCallback;
    private static OnAVChatStatusCallback<TimeStatusData> timeCallback;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String courseId;
    private long second;
    private boolean ended;
    private boolean answered;
    private TextView timeView;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (ended) {
                return;
            }
            if (!answered) {
                answered = true;
                handler.postDelayed(this, 1000);
                if (statusCallback != null) {
                    statusCallback.callback(new TimeStatusData(2, 0, courseId));
                }
                return;
            }
            second++;
            timeView.setText(String.format(Locale.ROOT, "%02d:%02d", second / 60, second % 60));
            handler.postDelayed(this, 1000);
            if (timeCallback != null) {
                timeCallback.callback(new TimeStatusData(0, second, courseId));
            }
        }
    };

    public static void setStatusCallback(OnAVChatStatusCallback<TimeStatusData> callback) {
        statusCallback = callback;
    }

    public static void setTimeCallback(OnAVChatStatusCallback<TimeStatusData> callback) {
        timeCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        courseId = getIntent().getStringExtra(EXTRA_ID);
        String name = getIntent().getStringExtra(EXTRA_NAME);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(this);
        nameView.setText(name != null ? name : getIntent().getStringExtra(EXTRA_ACCOUNT));
        timeView = new TextView(this);
        timeView.setText("00:00");
        Button hangUp = new Button(this);
        hangUp.setText("挂断");
        hangUp.setOnClickListener(v -> hangUp());
        root.addView(nameView);
        root.addView(timeView);
        root.addView(hangUp);
        setContentView(root);

        if (statusCallback != null) {
            statusCallback.callback(new TimeStatusData(1, 0, courseId));
        }
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onBackPressed() {
        hangUp();
    }

    private void hangUp() {
        if (ended) {
            return;
        }
        stopCall();
        if (statusCallback != null) {
            statusCallback.callback(new TimeStatusData(4, second, courseId));
        }
    }

    public void stopCall() {
        ended = true;
        handler.removeCallbacks(tick);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
        if (instance == this) {
            instance = null;
        }
    }
}
