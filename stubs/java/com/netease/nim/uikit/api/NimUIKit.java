// Stand-in for the NetEase UI kit's NimUIKit: login always succeeds for the account and token
// passed (there is no IM server), and a P2P session opens the plain ChatActivity.
package com.netease.nim.uikit.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

public class NimUIKit {
    private static String account;

    public static void login(LoginInfo info, RequestCallback<LoginInfo> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(info));
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static String getAccount() {
        return account;
    }

    public static void startP2PSession(Context context, String account) {
        Intent intent = new Intent(context, ChatActivity.class).putExtra(ChatActivity.EXTRA_ACCOUNT, account);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
