// Stand-in for the Umeng share SDK's ShareAction. No platform app is contacted: share() reports
// onStart then onResult to the listener, and open() shows the display list as a plain dialog list.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMShareListener callback;
    private String text;
    private String subject;
    private Object media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    /** Shows the display list; the chosen platform goes to the board listener. */
    public void open() {
        String[] labels = new String[displayList.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = displayList[i].getLabel();
        }
        new AlertDialog.Builder(activity)
                .setItems(labels, (dialog, which) -> {
                    if (boardListener != null) {
                        boardListener.onclick(null, displayList[which]);
                    }
                })
                .show();
    }

    /** Reports onStart and then onResult for the set platform, on the main thread. */
    public void share() {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onStart(platform);
            callback.onResult(platform);
        });
    }
}
