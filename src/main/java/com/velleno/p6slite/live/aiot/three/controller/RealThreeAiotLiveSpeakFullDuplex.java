/*
 * Drives the landscape talk button for full-duplex speaking: it binds the speak and audio views,
 * puts the base speak action behind the audio permission check, and switches the button between
 * its idle image and an animated drawable. startAnim and stopAnim also report true and false to
 * the optional listener that setListener installs.
 */
package com.velleno.p6slite.live.aiot.three.controller;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.aiot.controller.AiotLiveSpeakFullDuplex;
import com.velleno.p6slite.utils.PermissionUtils;

public class RealThreeAiotLiveSpeakFullDuplex extends AiotLiveSpeakFullDuplex {
    public void setListener(OnSpeakFullDuplexListener onSpeakFullDuplexListener) {
        this.mOnSpeakFullDuplexListener = onSpeakFullDuplexListener;
    }


    public RealThreeAiotLiveSpeakFullDuplex(View root) {
        super(root);
    }

    @Override
    protected void initView() {

        // Only the landscape speak view is bound here, and updateSpeak, initData, startAnim and
        // stopAnim all dereference ivSpeakLand, so this must have run before any of them.
        ivSpeakLand = findViewById(R.id.land_iv_speak);
        btnAudio = findViewById(R.id.btn_live_audio);
        btnAudioLand = findViewById(R.id.land_iv_sound);
    }

    @Override
    public void updateSpeak() {
        ivSpeakLand.setImageResource(R.mipmap.dianh_moren);
    }

    @Override
    public void initData() {
        ivSpeakLand.setOnClickListener(mOnClickListener);
        ivSpeakLand.setImageResource(R.mipmap.dianh_moren);
    }

    @Override
    public void clickSpeak() {
        // mContext must be a FragmentActivity, or this cast throws ClassCastException.
        FragmentActivity activity = (FragmentActivity) mContext;
        // When permission is missing, canJumpMain is cleared before the request. The callback sets
        // it back to true whatever the outcome, and it runs the base speak action only when the
        // callback reports true.
        if (!PermissionUtils.hasAudioPermission(activity)) {
            setCanJumpMain(false);
        }
        PermissionUtils.checkAudioPermission(activity, aBoolean -> {
            setCanJumpMain(true);
            if (aBoolean) {
                RealThreeAiotLiveSpeakFullDuplex.super.clickSpeak();
            }
        });
    }

    @Override
    protected void startAnim() {
        if (mOnSpeakFullDuplexListener != null) {
            mOnSpeakFullDuplexListener.onSpeakFullDuplex(true);
        }
        // The listener hears true before the animated drawable replaces the idle image, and
        // stopAnim reverses both steps in the same order.
        ivSpeakLand.setImageResource(R.drawable.anim_aiot_live_speak_full_duplex);
    }

    @Override
    protected void openAudio(){
        // Both sound views are looked up again on each call instead of being kept in fields.
        // land_iv_sound is the same id that initView stores in btnAudioLand.
        ImageView ivSound = findViewById(R.id.iv_sound);
        ImageView ivLandSound = findViewById(R.id.land_iv_sound);
        ivSound.setSelected(true);
        ivLandSound.setImageResource(R.mipmap.preview_land_sound_open);
    }

    @Override
    protected void stopAnim() {
        if (mOnSpeakFullDuplexListener != null) {
            mOnSpeakFullDuplexListener.onSpeakFullDuplex(false);
        }
        ivSpeakLand.setImageResource(R.mipmap.dianh_moren);
    }

    @Override
    protected void setSpeakSel() {

    }

    private OnSpeakFullDuplexListener mOnSpeakFullDuplexListener;

    public interface OnSpeakFullDuplexListener {
        void onSpeakFullDuplex(boolean isSpeaking);
    }
}
