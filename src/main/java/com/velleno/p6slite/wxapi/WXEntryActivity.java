/*
 * Exposes Umeng's WeChat callback activity in this package without adding behaviour.
 */
package com.velleno.p6slite.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
