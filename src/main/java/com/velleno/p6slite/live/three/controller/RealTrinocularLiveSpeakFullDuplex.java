/*
 * Adds full-duplex talk to the three-camera live screen, where the landscape speak button gets the
 * inherited click listener. clickSpeak checks audio permission before handing off to
 * LiveSpeakFullDuplex. startAnim and stopAnim mirror the talk state on the adapter's speak item
 * and the landscape icon.
 */
package com.velleno.p6slite.live.three.controller;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.adapter.LiveFuncAdapter;
import com.velleno.p6slite.live.controller.LiveSpeakFullDuplex;
import com.velleno.p6slite.utils.PermissionUtils;

public class RealTrinocularLiveSpeakFullDuplex extends LiveSpeakFullDuplex {
    private LiveFuncAdapter mAdapter;

    public RealTrinocularLiveSpeakFullDuplex(View rootView, LiveFuncAdapter adapter) {
        super(rootView);
        this.mAdapter = adapter;
    }

    @Override
    protected void initView() {
        ivSpeakLand = findViewById(R.id.land_iv_speak);
        btnAudio = findViewById(R.id.btn_live_audio);
        btnAudioLand = findViewById(R.id.land_iv_sound);
    }

    @Override
    public void initData() {
        ivSpeakLand.setOnClickListener(mOnClickListener);
    }

    @Override
    public void clickSpeak() {
        // mContext must be a FragmentActivity for the permission helpers.
        FragmentActivity fragmentActivity = (FragmentActivity) mContext;
        boolean permission = PermissionUtils.hasAudioPermission(fragmentActivity);
        // While the permission request is pending, jumping to the main screen is blocked. The
        // callback re-enables it whatever the answer, and only a grant continues into the base
        // talk logic.
        if (!permission) {
            setCanJumpMain(false);
        }
        PermissionUtils.checkAudioPermission(fragmentActivity, granted -> {
            setCanJumpMain(true);
            if (granted) {
                RealTrinocularLiveSpeakFullDuplex.super.clickSpeak();
            }
        });
    }

    @Override
    protected void startAnim() {
        // "tag_speak" names the speak item in the adapter, and startAnim and stopAnim must use the
        // same tag.
        mAdapter.setItemSel("tag_speak", true);
        ivSpeakLand.setImageResource(R.drawable.ic_trinocular_speak_land_sel);
    }

    @Override
    protected void stopAnim() {
        mAdapter.setItemSel("tag_speak", false);
        ivSpeakLand.setImageResource(R.drawable.ic_trinocular_speak_land_unsel);
    }
}
