// Stand-in for the NetEase UI kit's LogUtil: writes to android.util.Log.
package com.netease.nim.uikit.common.util.log;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }
}
