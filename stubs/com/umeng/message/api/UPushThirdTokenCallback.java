// Stand-in for U-Push 6.4+ (not served at this API): vendor-channel token callback.
package com.umeng.message.api;

public interface UPushThirdTokenCallback {
    void onToken(String type, String token);
}
