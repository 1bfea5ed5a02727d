// Stand-in for the Umeng share SDK's ShareBoardlistener: called with the platform chosen on the share board.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface ShareBoardlistener {
    /** snsPlatform is always null in this stand-in; share_media is the chosen platform. */
    void onclick(Object snsPlatform, SHARE_MEDIA share_media);
}
