// Stand-in for the app's customised NetEase AVChatKit: an outgoing call opens the plain AVChatActivity.
package com.netease.nim.avchatkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.nim.avchatkit.activity.AVChatActivity;

public class AVChatKit {
    private static String account;
    private static boolean mainTaskLaunching;

    public static void setAccount(String account) {
        AVChatKit.account = account;
    }

    public static void setMainTaskLaunching(boolean launching) {
        mainTaskLaunching = launching;
    }

    /** callType and source are not used by the stand-in call screen. */
    public static void outgoingCall(Context context, String account, String id, String displayName, int callType, int source) {
        Intent intent = new Intent(context, AVChatActivity.class)
                .putExtra(AVChatActivity.EXTRA_ACCOUNT, account)
                .putExtra(AVChatActivity.EXTRA_ID, id)
                .putExtra(AVChatActivity.EXTRA_NAME, displayName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
