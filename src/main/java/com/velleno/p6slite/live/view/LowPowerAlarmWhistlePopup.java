/*
 * Shows the alarm-siren popup for a low-power device: a button that reports taps to a listener and
 * a remaining-time label. The caller drives the state. It calls setAlarmWhistleState to reflect
 * whether the siren is on, which also shows or hides the countdown, and setRemainTime to update
 * the label. Both setters use views found in initData, so they are only usable after the views are
 * built.
 */
package com.velleno.p6slite.live.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.UIUtils;

/**
 * <p> 描述 低功耗报警器弹窗</p>
 */
public class LowPowerAlarmWhistlePopup extends BasePopupWindow {

    private TextView tvRemainTime;
    private View btnAlarmWhistle;
    private OnClickAlarmWhistleListener mListener;

    protected View mRootView;

    public LowPowerAlarmWhistlePopup(Context context, View rootView) {
        super(context, rootView);
        mRootView = rootView;
    }

    @Override
    protected void initData() {
        setTitle(mContext.getString(R.string.alarm_siren));

        // Casts to LinearLayout.LayoutParams, so mContent's parent must be a LinearLayout. The
        // content is stretched to fill the popup's height.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mContent.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mContent.setLayoutParams(layoutParams);

        tvRemainTime = (TextView) findViewById(R.id.alarm_whistle_remain_time);
        btnAlarmWhistle = findViewById(R.id.btn_alarm_whistle);

        // Only reports the tap. The button's selected state changes only when the caller calls
        // setAlarmWhistleState.
        btnAlarmWhistle.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onClick();
            }
        });
    }

    /**
     * Formats the value after "0:" and zero-pads it only below 10. For example, 7 shows "0:07" and
     * 42 shows "0:42". Other values are appended as they are.
     */
    public void setRemainTime(int remainTime) {
        String mTime;
        if (remainTime < 10) {
            mTime = "0:0" + remainTime;
        } else {
            mTime = "0:" + remainTime;
        }
        tvRemainTime.setText(mTime);
    }

    /**
     * 设置按钮状态
     */
    public void setAlarmWhistleState(boolean isOpen) {
        btnAlarmWhistle.setSelected(isOpen);
        // The countdown label is visible only while the siren is on.
        UIUtils.setVisibility(tvRemainTime, isOpen);
    }

    public void setOnClickAlarmWhistleListener(OnClickAlarmWhistleListener listener) {
        mListener = listener;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.popup_low_power_alarm_whistle;
    }

    public interface OnClickAlarmWhistleListener {
        void onClick();
    }
}
