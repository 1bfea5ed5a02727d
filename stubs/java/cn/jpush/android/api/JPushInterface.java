// Stand-in for the JPush SDK's JPushInterface: there is no push server, so the alias is only kept in memory.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }
}
