// Stand-in for the NetEase IM SDK's UserService: keeps the logged-in user's info fields in memory.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

import java.util.HashMap;
import java.util.Map;

public class UserService {
    public final Map<UserInfoFieldEnum, Object> myInfo = new HashMap<>();

    public void updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        myInfo.putAll(fields);
    }
}
