// Stand-in for the Umeng share SDK's SHARE_MEDIA: the platforms the app names, with the label the share board shows.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), QZONE("QQ空间");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
