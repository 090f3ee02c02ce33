/*
 * Shows a popup for entering a whole-number delay within a minimum and maximum, 1 to 60 unless
 * other bounds are passed to the constructor. The sure button parses the text and, for an in-range
 * value, passes it to the listener and closes; otherwise it shows the allowed range in a toast.
 * Showing the popup focuses the field and raises the soft keyboard a little later.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.ToastUtil;

public class LightWarningPopupWindow extends BasePopupWindow {
    EditText mEdit;
    private int mMinDelay = 1;
    private int mMaxDelay = 60;
    public LightWarningPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    public LightWarningPopupWindow(Context context, View anchor, int minDelay, int maxDelay) {
        super(context, anchor);
        mMinDelay = minDelay;
        mMaxDelay = maxDelay;
    }

    @Override
    protected void initData() {
        // The input length is limited to the digit count of the maximum, before any range check
        // runs.
        mEdit = findViewById(R.id.light_warning_delay_time_edit);setEditMaxLength(mEdit, mMaxDelay);
        final TextView tips = findViewById(R.id.delay_range);
        tips.setText(String.format(mContext.getString(R.string.delay_range_tips), mMinDelay, mMaxDelay));
        findViewById(R.id.btn_sure).setOnClickListener(view -> {
            try{
                String sDelayTime = mEdit.getText().toString().trim();
                int iDelay = Integer.parseInt(sDelayTime);
                // Both bounds are inclusive: with 1 and 60, "60" is accepted while "61" or "0"
                // shows the toast. The popup stays open when no listener is set.
                if ((iDelay <= mMaxDelay) && (iDelay >= mMinDelay)) {
                    if (mListener != null) {
                        mListener.onClick(iDelay);
                        dismissPopupWindow();
                    }
                } else {
                    String toast = String.format(mContext.getString(R.string.delay_range_tips), mMinDelay, mMaxDelay);
                    ToastUtil.showToast(mContext,toast);
                }
            } catch (NumberFormatException e) {
                // empty or non-numeric input: show the allowed range
                String toast = String.format(mContext.getString(R.string.delay_range_tips), mMinDelay, mMaxDelay);
                ToastUtil.showToast(mContext,toast);
            }
        });
    }

    /**
     * Allows 2 digits below 100, 3 below 1000 and 4 from there on; a maximum of 60 lets "99" be
     * typed, which the range check then rejects.
     */
    private void setEditMaxLength(EditText mEdit, int maxDelay) {
        int maxLength = 2;
        if (maxDelay >= 1000) maxLength = 4;
        else if (maxDelay >= 100) maxLength = 3;
        else maxLength = 2;

        mEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    @Override
    public void show() {
        super.show();

        mEdit.setFocusable(true);
        mEdit.setFocusableInTouchMode(true);
        mEdit.requestFocus();

        // The keyboard is requested 200 ms after focus, through a Handler on the Looper of the
        // thread that called show.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mEdit
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEdit, 0);
            }
        }, 200);
    }

    /**
     * Needs initData to have found the field; places the cursor after the last digit.
     */
    public void setDelayTime(int delayTime) {
        mEdit.setText("" + delayTime);
        mEdit.setSelection(("" + delayTime).length());
    }

    public void setBtnText(int btnResId) {
        ((TextView) findViewById(R.id.btn_sure)).setText(btnResId);
    }

    public interface OnSureClickListener {
        void onClick(int delaTime);
    }

    private OnSureClickListener mListener;

    public void setOnSureClickListener(OnSureClickListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_light_warning_delay_time;
    }
}
