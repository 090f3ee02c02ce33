/*
 * Decodes the raw reply in msg.obj into a code and data through LoginDataUtils, then routes to
 * onSuccess or onFailed. When the subclass leaves a failure unhandled, a toast shows the HttpError
 * text for the numeric code.
 */
package com.velleno.p6slite.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.velleno.p6slite.http.HttpError;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ToastUtil;

/**
 * 发送验证码接口的结果处理（主线程）。Message.obj 为服务器返回的原始内容：
 * code 为 "200" 时回调 onSuccess，否则回调 onFailed，onFailed 返回 false 时提示错误信息。
 */
public abstract class VerifySendApiHandler extends Handler {
    private final Context mContext;

    public VerifySendApiHandler(Context context) {
        // Bound to the main looper, so handleMessage and both callbacks run on the UI thread
        // whichever thread sends the message.
        super(Looper.getMainLooper());
        mContext = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // A missing or non-String obj is treated as a failure with code "-1" and empty data.
        String result = msg.obj instanceof String ? (String) msg.obj : null;
        String code = result == null ? "-1" : LoginDataUtils.getCode(result);
        String data = result == null ? "" : LoginDataUtils.getData(result);
        if ("200".equals(code)) {
            onSuccess(code, data);
            return;
        }
        if (!onFailed(code, data)) {
            int errCode;
            // A code that is not a number, e.g. "abc", falls back to -1, and nothing is shown when
            // HttpError has no text for it.
            try {
                errCode = Integer.parseInt(code);
            } catch (Exception e) {
                errCode = -1;
            }
            String errMsg = HttpError.getErrorMsg(mContext, errCode);
            if (!TextUtils.isEmpty(errMsg)) {
                ToastUtil.showToast(mContext, errMsg);
            }
        }
    }

    /**
     * 验证码发送成功
     */
    public abstract void onSuccess(String requestCode, String data);

    /**
     * 发送失败，返回 true 表示已处理
     */
    public abstract boolean onFailed(String requestCode, String data);
}
