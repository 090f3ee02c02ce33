/*
 * Push-to-talk intercom for the three-lens live view, run by the touch listener inherited from
 * AiotLiveSpeak. When talking starts, startAnim switches the bar and landscape icons to their
 * active look and stops auto-hide. It also shows a centred animated overlay on the monitor layout
 * and turns off the audio indicator. stopSpeak undoes each step: it restores the icons, restarts
 * auto-hide and sends the stop commands through DevicesManage. It also stops and hides both
 * overlays and turns the audio indicator back on. The landscape and portrait overlays are
 * separate, each built the first time it is needed and reused after that.
 */
package com.velleno.p6slite.live.aiot.three.controller;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.AiotLiveSpeak;
import com.velleno.p6slite.utils.ScreenUtils;

public class RealThreeAiotLiveSpeak extends AiotLiveSpeak {

    public RealThreeAiotLiveSpeak(View view) {
        super(view);
    }

    @Override
    protected void initView() {
        ivSpeakLand = (ImageView) findViewById(R.id.land_iv_speak);
        vgMonitor = (ViewGroup) findViewById(R.id.layout_live_monitor);

        ivAudio = findViewById(R.id.btn_live_audio);
        // 横屏按钮
        ivAudioLand = (ImageView) findViewById(R.id.land_iv_sound);

        ivSpeakLand.setImageResource(R.mipmap.preview_land_speak);
    }

    @Override
    public void initData() {
        // The same mTouchListener is placed on the bar's speak item by the controller, so both
        // controls drive one talk session.
        ivSpeakLand.setOnTouchListener(mTouchListener);
    }

    @Override
    public void updateSpeak() {
        ivSpeakLand.setImageResource(R.mipmap.preview_land_speak);
    }

    /**
     * Set from outside; it decides which of the two overlays startAnim shows.
     */
    private boolean isLand;

    @Override
    public void setLand(boolean land) {
        isLand = land;
    }

    @Override
    protected void startAnim(View view) {
        // view is the control that was touched. The bar item contains item_live_func_icon but the
        // landscape button does not, hence the null check.
        ImageView imgSpeak = view.findViewById(R.id.item_live_func_icon);
        if (imgSpeak != null) {
            imgSpeak.setImageResource(R.drawable.ic_three_speak_sel);
        }
        ivSpeakLand.setImageResource(R.drawable.ic_trinocular_speak_land_sel);

        stopAutoHide();
        setSpeak(true);
        if (isLand) {
            // The overlay is added to vgMonitor only once and later just made visible again.
            // bringToFront keeps it above the video.
            if (mAnimImageLand == null) {
                mAnimImageLand = getAnimImage();
                vgMonitor.addView(mAnimImageLand);
            } else {
                mAnimImageLand.setVisibility(View.VISIBLE);
            }
            mAnimImageLand.bringToFront();
            // The cast relies on the image set in getAnimImage being an animation-list drawable.
            mAnimationLand = (AnimationDrawable) mAnimImageLand.getDrawable();
            mAnimationLand.start();
        } else {
            if (mAnimImage == null) {
                mAnimImage = getAnimImage();
                vgMonitor.addView(mAnimImage);
            } else {
                mAnimImage.setVisibility(View.VISIBLE);
            }
            mAnimImage.bringToFront();
            mAnimation = (AnimationDrawable) mAnimImage.getDrawable();
            mAnimation.start();
        }
        closeAudio();
    }

    private ImageView mAnimImageLand;
    protected AnimationDrawable mAnimationLand;

    @Override
    protected ImageView getAnimImage() {
        ImageView imageView = new ImageView(mContext);
        // An 80dp square centred in its parent with 10dp padding, over a half-transparent black
        // background.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dip2px(mContext, 80), ScreenUtils.dip2px(mContext, 80));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);//居中
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.m_fg_speak);
        imageView.setBackgroundColor(Color.parseColor("#80000000"));
        imageView.setPadding(ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10), ScreenUtils.dip2px(mContext, 10));
        return imageView;
    }

    @Override
    protected void stopSpeak(View view) {
        ImageView imgSpeak = view.findViewById(R.id.item_live_func_icon);
        if (imgSpeak != null) {
            imgSpeak.setImageResource(R.drawable.ic_three_speak);
        }
        ivSpeakLand.setImageResource(R.drawable.ic_trinocular_speak_land_unsel);

        startAutoHide();
        isSpeak = false;
        setSpeak(false);
        // Device-side teardown for mDid runs on every stop, whichever overlay was shown.
        DevicesManage.getInstance().openAudioStream(mDid, "0");
        DevicesManage.getInstance().stopTalkByChannel(mDid, 0);
        DevicesManage.getInstance().speak(mDid, "stop");
        DevicesManage.getInstance().closeRemoteSpeakStream(mDid, false);
        // Both overlays are stopped whatever isLand is now, because orientation can change while
        // talking.
        if (mAnimation != null && mAnimation.isRunning())
            mAnimation.stop();
        if (mAnimImage != null) {
            mAnimImage.setVisibility(View.GONE);
        }
        if (mAnimationLand != null && mAnimationLand.isRunning())
            mAnimationLand.stop();
        if (mAnimImageLand != null) {
            mAnimImageLand.setVisibility(View.GONE);
        }
        openAudio();
    }

    @Override
    protected void openAudio() {
        // The indicator is changed only while audio is on, so a user who muted audio does not see
        // it switch back on. No device call is made here.
        if (isAudioOpen()) {
            if (ivAudio != null) {
                if (ivAudio.findViewById(R.id.iv_sound) != null) {
                    ((ImageView) ivAudio.findViewById(R.id.iv_sound)).setSelected(true);
                }
            }
            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.mipmap.preview_land_sound_open);//横屏点亮静音按钮
            }

        }
    }

    @Override
    protected void closeAudio() {
        if (isAudioOpen()) {
            if (ivAudio != null) {
                if (ivAudio.findViewById(R.id.iv_sound) != null) {
                    ((ImageView) ivAudio.findViewById(R.id.iv_sound)).setSelected(false);
                }
            }
            if (ivAudioLand != null) {
                ivAudioLand.setImageResource(R.mipmap.preview_land_sound_close);//横屏熄灭静音按钮
            }
        }
    }
}
