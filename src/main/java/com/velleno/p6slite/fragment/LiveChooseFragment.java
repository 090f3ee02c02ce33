/*
 * Button strip for a live view: capture, sound, record, PTZ, talk and quality. Clicks do no work
 * themselves; each sends an app-wide broadcast carrying one of the ACTION_ constants. The host
 * pushes state back through the public change and start/stop methods, which toggle each icon's
 * selected state or drawable. The talk button has its own listener: holding it starts and
 * releasing it stops talking, while in full-duplex mode a tap starts it. That listener casts the
 * hosting activity to LiveOrBackActivity and reads its fields.
 */
package com.velleno.p6slite.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.utils.DoubleClickAble;

/**
 * 实况选择的fragment
 */
public class LiveChooseFragment extends MyBaseFragment implements
        View.OnClickListener {

    public LinearLayout mllCapture;
    private LinearLayout mllSound, mllRecord, mllPtz, mllSpeak,
            mllQuality;
    /**
     * Broadcast actions sent by this strip; speak start and stop are separate actions because
     * talking follows the press and release of the talk button.
     */
    public static final String ACTION_CAPTURE = "LiveChooseFragment_ACTION_CAPTURE";
    public static final String ACTION_SOUND = "LiveChooseFragment_ACTION_SOUND";
    public static final String ACTION_RECORD = "LiveChooseFragment_ACTION_RECORD";
    public static final String ACTION_PTZ = "LiveChooseFragment_ACTION_PTZ";
    public static final String ACTION_SPEAK_START = "LiveChooseFragment_ACTION_SPEAK_START";
    public static final String ACTION_SPEAK_STOP = "LiveChooseFragment_ACTION_SPEAK_STOP";
    public static final String ACTION_QUALITY = "LiveChooseFragment_ACTION_QUALITY";
    private ImageView mImgSound, mImgRecord, mImgPtz, mImgSpeak, mImgQuality;

    private Intent mIntent;
    private AnimationDrawable animation;
    /**
     * Checked on touch release: ACTION_SPEAK_STOP is sent only while this is true, and it is set
     * from outside this class.
     */
    public boolean isSpeak = false;
    /**
     * Kept so a sound state set before the view exists is applied when initView runs.
     */
    private boolean isShowSound = false;
    /**
     * Lets hidePtz be called before the view exists; initView then hides the PTZ button.
     */
    private boolean hidePtz = false;

    @Override
    protected View initView(LayoutInflater mInflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View mView = mInflater.inflate(R.layout.fragment_liveview_choose,
                container, false);
        mllCapture = (LinearLayout) mView.findViewById(R.id.rl_capture);

        mllSound = (LinearLayout) mView.findViewById(R.id.rl_sound);

        mllRecord = (LinearLayout) mView.findViewById(R.id.rl_record);

        mllPtz = (LinearLayout) mView.findViewById(R.id.rl_ptz);
        if (hidePtz) {
            mllPtz.setVisibility(View.GONE);
        }
        mllSpeak = (LinearLayout) mView.findViewById(R.id.rl_speak);
        mllQuality = (LinearLayout) mView.findViewById(R.id.rl_quality);
        mImgSound = (ImageView) mView.findViewById(R.id.iv_sound);
        mImgRecord = (ImageView) mView.findViewById(R.id.iv_record);
        mImgPtz = (ImageView) mView.findViewById(R.id.iv_ptz);
        mImgSpeak = (ImageView) mView.findViewById(R.id.iv_speak);
        mImgQuality = (ImageView) mView.findViewById(R.id.iv_quality);
        mImgSound.setSelected(isShowSound);

        return mView;
    }


    /**
     * Safe to call at any point in the lifecycle: the flag covers a later initView and the null
     * check covers the case where the view is not built yet.
     */
    public void hidePtz() {
        hidePtz = true;
        if (mllPtz != null) {
            mllPtz.setVisibility(View.GONE);
        }
    }

    /**
     * Talk uses one SpeakListener for both click and touch so that full-duplex taps and
     * hold-to-talk presses are handled together.
     */
    @Override
    protected void initData() {
        mllCapture.setOnClickListener(this);
        mllSound.setOnClickListener(this);
        mllRecord.setOnClickListener(this);
        mllPtz.setOnClickListener(this);
        mllQuality.setOnClickListener(this);

        SpeakListener speakListener = new SpeakListener();
        mllSpeak.setOnClickListener(speakListener);
        mllSpeak.setOnTouchListener(speakListener);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped for every button handled here; the talk button is not
        // covered because it has its own listener.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_capture:
                mIntent = new Intent();
                mIntent.setAction(ACTION_CAPTURE);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            case R.id.rl_sound:
                mIntent = new Intent();
                mIntent.setAction(ACTION_SOUND);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            case R.id.rl_record:
                mIntent = new Intent();
                mIntent.setAction(ACTION_RECORD);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            case R.id.rl_ptz:
                mIntent = new Intent();
                mIntent.setAction(ACTION_PTZ);
                MyApplication.app.sendBroadcast(mIntent);
                break;
            case R.id.rl_quality:
                mIntent = new Intent();
                mIntent.setAction(ACTION_QUALITY);
                MyApplication.app.sendBroadcast(mIntent);
                break;
        }
    }

    /**
     * Also stores the state so initView can restore it if the view is rebuilt.
     */
    public void changeAudioStatus(boolean isSelected) {
        isShowSound = isSelected;
        if (mImgSound != null)
            mImgSound.setSelected(isSelected);
    }

    public void startVideoImage() {
        mImgRecord.setSelected(true);

    }

    public void stopVideoImage() {
        mImgRecord.setSelected(false);

    }

    public void changePtzStatus(boolean isSelect) {
        if (mImgPtz != null)
            mImgPtz.setSelected(isSelect);
    }

    /**
     * Full duplex changes the talk icon's background drawable, while changeSpeakStatus only
     * changes its selected state.
     */
    public void handleFullDuplex(boolean isOpen) {
        if (isOpen) {
            mImgSpeak.setBackgroundResource(R.drawable.live_full_duplex_sel);
        } else {
            mImgSpeak.setBackgroundResource(R.drawable.liveview_new_speak_selector);
        }
    }

    public void changeSpeakStatus(boolean isOpen) {
        if (mImgSpeak != null)
            mImgSpeak.setSelected(isOpen);
    }

    /**
     * Selects the quality icon when isVerifyP30 is true.
     */
    public void changeQualityStatus(boolean isVerifyP30) {
        if (mImgQuality != null) {
            mImgQuality.setSelected(isVerifyP30);
        }
    }

    class SpeakListener implements View.OnClickListener, View.OnTouchListener {

        @Override
        public void onClick(View v) {

            // A tap starts talking only in full-duplex mode; otherwise a tap does nothing here and
            // onTouch handles the press.
            if (((LiveOrBackActivity) getActivity()).isFullDuplex()) {
                mIntent = new Intent();
                mIntent.setAction(ACTION_SPEAK_START);
                MyApplication.app.sendBroadcast(mIntent);
            }

        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // In full-duplex mode touches are ignored so that only the click path runs.
            if (((LiveOrBackActivity) getActivity()).isFullDuplex()) {
                return false;
            }
            if (v.getId() == R.id.rl_speak && event.getAction() == MotionEvent.ACTION_DOWN) {
                // On press, a multi-channel device whose NVR talk panel is hidden and whose
                // channel type is not ONE opens the activity's speak flow instead. In any other
                // case ACTION_SPEAK_START is broadcast directly.
                if (!((LiveOrBackActivity) getActivity()).nvrSpeakIsShow
                        && (((LiveOrBackActivity) getActivity()).curDeviceInfo.channelSize > 1)
                        && (((LiveOrBackActivity) getActivity()).channelType != LiveOrBackActivity.ChannelType.ONE)) {
                    ((LiveOrBackActivity) getActivity()).speak();
                } else {
                    mIntent = new Intent();
                    mIntent.setAction(ACTION_SPEAK_START);
                    MyApplication.app.sendBroadcast(mIntent);
                }
            } else {
                // Release or cancel sends ACTION_SPEAK_STOP, but only while isSpeak is true, so a
                // press that never started talking sends no stop.
                if (isSpeak) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mIntent = new Intent();
                            mIntent.setAction(ACTION_SPEAK_STOP);
                            MyApplication.app.sendBroadcast(mIntent);
                            break;
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the view's click handling still runs
            // after a touch.
            return false;
        }
    }

}
