// Stand-in for the app's customised NetEase AVChatKit TimeStatusData: what a call reports.
// type: 1 = call opened, 2 = answered, 4 = hung up (status callback), 0 = a time tick (time callback); second = call seconds so far; courseId = the id passed to outgoingCall.
package com.netease.nim.avchatkit.module;

public class TimeStatusData {
    public int type;
    public long second;
    public String courseId;

    public TimeStatusData(int type, long second, String courseId) {
        this.type = type;
        this.second = second;
        this.courseId = courseId;
    }

    @Override
    public String toString() {
        return "TimeStatusData{type=" + type + ", second=" + second + ", courseId=" + courseId + "}";
    }
}
