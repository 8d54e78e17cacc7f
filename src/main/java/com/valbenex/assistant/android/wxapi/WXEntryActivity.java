/*
 * Inherits all WeChat callback handling unchanged, adding only this package and name.
 */
package com.valbenex.assistant.android.wxapi;

import com.elbbbird.android.socialsdk.sso.wechat.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
