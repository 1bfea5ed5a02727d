// Stand-in for the NetEase IM SDK's MsgService: holds the chat messages of this run in memory
// (no server, so every message is one the user sent) and counts the unread ones.
package com.netease.nimlib.sdk.msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgService {
    /** Messages per account, oldest first. */
    public final Map<String, List<String>> messages = new HashMap<>();
    /** Unread message count per account; opening a chat clears it. */
    public final Map<String, Integer> unread = new HashMap<>();

    public List<String> messagesOf(String account) {
        List<String> list = messages.get(account);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(account, list);
        }
        return list;
    }

    public int getTotalUnreadCount() {
        int total = 0;
        for (int count : unread.values()) {
            total += count;
        }
        return total;
    }
}
