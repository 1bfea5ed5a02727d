// Stand-in for the app's customised NetEase AVChatKit OnAVChatStatusCallback: receives call status and call time.
package com.netease.nim.avchatkit.controll;

public interface OnAVChatStatusCallback<T> {
    void callback(T data);
}
