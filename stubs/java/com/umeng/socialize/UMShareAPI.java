// Stand-in for the Umeng share SDK's UMShareAPI. Authorisation completes at once, without a platform
// app: the profile holds "openid" = "<platform name in lower case>-openid" (e.g. "qq-openid", "weixin-openid").
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Reports onStart, then onComplete (action 2) with the platform's profile. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> data = new HashMap<>();
        data.put("openid", platform.name().toLowerCase(Locale.ROOT) + "-openid");
        main.post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, 2, data);
        });
    }

    /** Reports onComplete (action 1) with no data; the listener may be null. */
    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener != null) {
            main.post(() -> listener.onComplete(platform, 1, new HashMap<>()));
        }
    }

    /** No platform screen is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
