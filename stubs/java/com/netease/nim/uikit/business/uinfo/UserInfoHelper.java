// Stand-in for the NetEase UI kit's UserInfoHelper: the logged-in user's own name if one was set
// through UserService, otherwise the account itself.
package com.netease.nim.uikit.business.uinfo;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;

public class UserInfoHelper {
    public static String getUserDisplayName(String account) {
        Object name = NIMClient.getService(UserService.class).myInfo.get(UserInfoFieldEnum.Name);
        if (account != null && account.equals(NimUIKit.getAccount()) && name != null) {
            return name.toString();
        }
        return account;
    }
}
