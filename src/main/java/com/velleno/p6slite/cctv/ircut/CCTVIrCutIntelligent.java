/*
 * Builds the intelligent-night part of the IR-cut settings screen, with a sensitivity segment bar,
 * a delay-time row and a threshold seek bar. Each control is hidden when CCTVIrCutCheck reports no
 * support for it. Otherwise it is filled from mMove or mIrCut and wired so that a user change
 * writes back into that object and saves it. A sensitivity change goes through saveMove, which
 * sends motion XML through CmdMotion, while delay and threshold changes go through the inherited
 * saveIrCut. initData uses the views that initView looks up, so initView must run first.
 */
package com.velleno.p6slite.cctv.ircut;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdMotion;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.LightWarningPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.SegmentLayout;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能模式
 */
public class CCTVIrCutIntelligent extends BaseCCTVIrCutSettingController {

    /**
     * Segment bar for sensitivity; its segment index is an index into the two parallel lists
     * below.
     */
    private SegmentLayout slSensitive;
    /**
     * Display labels, kept index-aligned with mSensitiveList, so entry i of each describes the
     * same level.
     */
    private List<String> mSensitiveTextList = new ArrayList<>();
    /**
     * Level strings written into mMove.senstive, such as "low" or "middle", in ascending order.
     */
    private List<String> mSensitiveList = new ArrayList<>();

    private ArrowView avDelayTime;
    /**
     * Delay bounds in seconds; 3 and 600 are kept when mLightCap is null, and capability values
     * replace them otherwise.
     */
    private int mMinDelay = 3;
    private int mMaxDelay = 600;

    private VerticalSeekBarView sbThreshold;

    public CCTVIrCutIntelligent(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        slSensitive = findViewById(R.id.cctv_ircut_intelligent_sensitive);
        avDelayTime = findViewById(R.id.cctv_ircut_intelligent_delay_time);
        sbThreshold = findViewById(R.id.cctv_ircut_intelligent_threshold);
    }

    @Override
    protected void initData() {
        initSensitive();
        initDelayTime();
        initThreshold();
    }

    private void initSensitive() {
        // Hidden either when the capability check fails or when the built list turns out empty, so
        // a bar with zero segments is never shown.
        if (!CCTVIrCutCheck.isSupportIntelligentSensitive(mLightCap)) {
            slSensitive.setVisibility(View.GONE);
            return;
        }
        initSensitiveList();
        if (mSensitiveList.isEmpty()) {
            slSensitive.setVisibility(View.GONE);
            return;
        }
        slSensitive.setValueNames(mSensitiveTextList);
        slSensitive.setSegmentNum(mSensitiveList.size());
        // indexOf gives -1 when the device's current value is not among the offered levels, and
        // that -1 is passed on as is.
        slSensitive.setSegmentIndex(mSensitiveList.indexOf(mMove.senstive));
        slSensitive.setOnSelectedListener(index -> {
            // Maps the chosen segment back to its level string before saving the whole motion
            // object.
            mMove.senstive = mSensitiveList.get(index);
            saveMove();
        });
    }

    private void initSensitiveList() {
        // Both lists are cleared first so that a repeated call does not append duplicate levels.
        mSensitiveList.clear();
        mSensitiveTextList.clear();
        // With a capability set, the full seven-level table is sliced from MinLevel to MaxLevel
        // inclusive; for example MinLevel 2 and MaxLevel 4 give low, middle and high. Levels
        // outside 0 to 6 would make get throw.
        if (mLightCap != null) { // 能力集配置
            List<String> senstiveTexts = new ArrayList<>();
            List<String> senstives = new ArrayList<>();
            senstiveTexts.add(mContext.getString(R.string.dev_stream_quality_5));
            senstiveTexts.add(mContext.getString(R.string.dev_stream_quality_4));
            senstiveTexts.add(mContext.getString(R.string.low));
            senstiveTexts.add(mContext.getString(R.string.dev_alarm_move_mid));
            senstiveTexts.add(mContext.getString(R.string.High));
            senstiveTexts.add(mContext.getString(R.string.dev_stream_quality_1));
            senstiveTexts.add(mContext.getString(R.string.dev_stream_quality_0));
            senstives.add("lowest");
            senstives.add("lower");
            senstives.add("low");
            senstives.add("middle");
            senstives.add("high");
            senstives.add("higher");
            senstives.add("highest");
            int minLevel = mLightCap.LightMode.IntelligentNight.Sensitivity.MinLevel;
            int maxLevel = mLightCap.LightMode.IntelligentNight.Sensitivity.MaxLevel;
            for (int i = minLevel; i <= maxLevel; i++) {
                mSensitiveTextList.add(senstiveTexts.get(i));
                mSensitiveList.add(senstives.get(i));
            }
        } else {
            // Without a capability set, each true flag on mDevCap adds its level in ascending
            // order, so the offered levels can have gaps, such as only lowest and high.
            if (mDevCap.Lowest) {
                mSensitiveTextList.add(mContext.getString(R.string.dev_stream_quality_5));
                mSensitiveList.add("lowest");
            }
            if (mDevCap.Lower) {
                mSensitiveTextList.add(mContext.getString(R.string.dev_stream_quality_4));
                mSensitiveList.add("lower");
            }
            if (mDevCap.Low) {
                mSensitiveTextList.add(mContext.getString(R.string.low));
                mSensitiveList.add("low");
            }
            if (mDevCap.Middle) {
                mSensitiveTextList.add(mContext.getString(R.string.dev_alarm_move_mid));
                mSensitiveList.add("middle");
            }
            if (mDevCap.High) {
                mSensitiveTextList.add(mContext.getString(R.string.High));
                mSensitiveList.add("high");
            }
            if (mDevCap.Higher) {
                mSensitiveTextList.add(mContext.getString(R.string.dev_stream_quality_1));
                mSensitiveList.add("higher");
            }
            if (mDevCap.Highest) {
                mSensitiveTextList.add(mContext.getString(R.string.dev_stream_quality_0));
                mSensitiveList.add("highest");
            }
        }
    }

    private void saveMove() {
        // The dialog opens before the asynchronous command is sent, and both the success and
        // failure callbacks dismiss it.
        showCommonDialog();
        String xml = PutXMLString.getAlarmMoveXml(mMove);
        CmdMotion cmdMotion = new CmdMotion(mCmdManager);
        // Sends the XML built from the whole mMove object for this device; the callback runs with
        // mCmdHandler.
        cmdMotion.putMotionByCmdId(mDeviceInfo.did, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                CCTVIrCutIntelligent.this.dismissCommonDialog();
                CCTVIrCutIntelligent.this.showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                // The base failure handling runs first, then the dialog is closed and a failure
                // toast is shown.
                super.onSaveFailure(responseStatus, intent);
                CCTVIrCutIntelligent.this.dismissCommonDialog();
                CCTVIrCutIntelligent.this.showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void initDelayTime() {
        if (!CCTVIrCutCheck.isSupportIntelligentDelayTime(mLightCap)) {
            avDelayTime.setVisibility(View.GONE);
            return;
        }
        // The capability range is also shown next to the row, for example min 5 and max 300 give
        // "(5~300s)"; without capabilities the defaults 3 to 600 apply with no hint.
        if (mLightCap != null) {
            mMinDelay = mLightCap.LightMode.IntelligentNight.DelayTime.MinDelay;
            mMaxDelay = mLightCap.LightMode.IntelligentNight.DelayTime.MaxDelay;

            String extra = "(" + mMinDelay + "~" + mMaxDelay + "s" + ")";
            avDelayTime.setExtra(extra);
        }
        // Clamps the stored delay into range before display, for example 700 becomes 600 and 1
        // becomes 3; the clamped value is only written into mIrCut here, not saved.
        if (mIrCut.ColorLastTime > mMaxDelay) {
            mIrCut.ColorLastTime = mMaxDelay;
        } else if (mIrCut.ColorLastTime < mMinDelay) {
            mIrCut.ColorLastTime = mMinDelay;
        }
        avDelayTime.setValue(mIrCut.ColorLastTime + "s");
        avDelayTime.setOnClickListener(v -> {
            showDelayTimePopup();
        });
    }

    private void showDelayTimePopup() {
        // The popup gets the same min and max used for clamping, so a picked value stays inside
        // the displayed range.
        LightWarningPopupWindow lightWarningPopupWindow = new LightWarningPopupWindow(mContext, avDelayTime, mMinDelay, mMaxDelay);
        lightWarningPopupWindow.show();
        lightWarningPopupWindow.setBtnText(R.string.save);
        lightWarningPopupWindow.setTitle(mContext.getString(R.string.delay_time_set));
        // The current delay is set on the popup after show() is called.
        lightWarningPopupWindow.setDelayTime(mIrCut.ColorLastTime);
        lightWarningPopupWindow.setOnSureClickListener(delayTime -> {
            // The model is updated first, then the label, then the whole IR-cut object is saved.
            mIrCut.ColorLastTime = delayTime;
            avDelayTime.setValue(delayTime + "s");
            saveIrCut();
        });
    }

    private void initThreshold() {
        if (!CCTVIrCutCheck.isSupportIntelligentThreshold(mLightCap)) {
            sbThreshold.setVisibility(View.GONE);
            return;
        }
        // The seek bar shows IntelligentThreshold directly, and every seek stores the new progress
        // and saves.
        sbThreshold.setProgress(mIrCut.IntelligentThreshold);
        sbThreshold.setOnSeekListener(progress -> {
            mIrCut.IntelligentThreshold = progress;
            saveIrCut();
        });
    }
}
