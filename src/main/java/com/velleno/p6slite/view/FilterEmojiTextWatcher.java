package com.velleno.p6slite.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ToastUtil;

/**
 * Removes emoji (and other characters outside the Basic Multilingual Plane or in the symbol
 * blocks emoji use) from an EditText as they are typed, with a toast when something was removed.
 */
public class FilterEmojiTextWatcher implements TextWatcher {
    private final Context mContext;
    private boolean mFiltering;

    public FilterEmojiTextWatcher(Context context) {
        mContext = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFiltering) return;
        boolean removed = false;
        mFiltering = true;
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if (isEmojiChar(c)) {
                s.delete(i, i + 1);
                removed = true;
            }
        }
        mFiltering = false;
        if (removed && mContext != null) {
            ToastUtil.showToast(mContext, mContext.getString(R.string.input_emoji_tip));
        }
    }

    private static boolean isEmojiChar(char c) {
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)     // 杂项符号、装饰符号
                || (c >= 0x2B00 && c <= 0x2BFF)     // 箭头、星形
                || (c >= 0xFE00 && c <= 0xFE0F)     // 变体选择符
                || c == 0x200D || c == 0x20E3;      // 零宽连接符、组合键帽
    }
}
