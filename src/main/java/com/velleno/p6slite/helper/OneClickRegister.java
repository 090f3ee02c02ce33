/*
 * Handles a one-tap registration request without registering anyone. register logs the attempt
 * with its start time and shows an unavailable toast. It then calls the listener, if one is set,
 * so the screen can move to another sign-up route.
 */
package com.velleno.p6slite.helper;

import android.content.Context;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;

/**
 * 一键注册（运营商本机号码认证）。
 * 本机号码认证需要运营商的认证 SDK，应用中没有集成，因此一键注册不可用：
 * 提示用户后，有其它注册方式的监听时交给它（如跳转普通注册）。
 */
public class OneClickRegister {
    private static final String TAG = "OneClickRegister";

    /**
     * Optional; while it is null, register ends after the toast.
     */
    private OnOtherRegisterListener mOnOtherRegisterListener;

    public void setOnOtherRegisterListener(OnOtherRegisterListener listener) {
        mOnOtherRegisterListener = listener;
    }

    /**
     * @param context   上下文
     * @param startTime 开始注册的时间（埋点用）
     */
    public void register(Context context, long startTime) {
        LogUtils.e(TAG, "one click register unavailable, start at " + startTime);
        ToastUtil.showToast(context, context.getString(R.string.one_click_register_unavailable));
        // Without a listener the user only sees the toast, and no other action follows.
        if (mOnOtherRegisterListener != null) {
            mOnOtherRegisterListener.onOtherRegister();
        }
    }

    public interface OnOtherRegisterListener {
        /**
         * 使用其它方式注册
         */
        void onOtherRegister();
    }
}
