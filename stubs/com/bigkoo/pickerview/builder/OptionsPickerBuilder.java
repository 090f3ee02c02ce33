// Stand-in for Android-PickerView (not served): collects the option picker's settings and builds it.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    private final Context mContext;
    private final OnOptionsSelectListener mListener;
    private int mLayoutRes;
    private CustomListener mCustomListener;
    private boolean mDialog;
    private int mTextColorCenter = Color.rgb(42, 42, 42);
    private int mContentTextSize = 18;
    private boolean mOutSideCancelable = true;
    private int mItemVisibleCount = 9;
    private float mLineSpacingMultiplier = 1.6f;
    private ViewGroup mDecorView;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        mContext = context;
        mListener = listener;
    }

    /** The picker shows this layout; customLayout gets it to bind its buttons. */
    public OptionsPickerBuilder setLayoutRes(int res, CustomListener listener) {
        mLayoutRes = res;
        mCustomListener = listener;
        return this;
    }

    /** true: shown as a dialog; false: laid over setDecorView's view. */
    public OptionsPickerBuilder isDialog(boolean dialog) {
        mDialog = dialog;
        return this;
    }

    public OptionsPickerBuilder setTextColorCenter(int color) {
        mTextColorCenter = color;
        return this;
    }

    /** Text size in sp. */
    public OptionsPickerBuilder setContentTextSize(int size) {
        mContentTextSize = size;
        return this;
    }

    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        mOutSideCancelable = cancelable;
        return this;
    }

    /** Rows visible at once (made odd so one is in the middle). */
    public OptionsPickerBuilder setItemVisibleCount(int count) {
        mItemVisibleCount = count;
        return this;
    }

    /** Row height as a multiple of the text height (1 to 4). */
    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) {
        mLineSpacingMultiplier = multiplier;
        return this;
    }

    public OptionsPickerBuilder setDecorView(ViewGroup decorView) {
        mDecorView = decorView;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(mContext, mListener, mLayoutRes, mCustomListener, mDialog, mTextColorCenter,
                mContentTextSize, mOutSideCancelable, mItemVisibleCount, mLineSpacingMultiplier, mDecorView);
    }
}
