// Stand-in for the Umeng share SDK's WXCallbackActivity: the plain Activity base of the app's WeChat entry screen.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
