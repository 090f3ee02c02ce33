/*
 * Adds the player layer on top of the controller. It binds the no-data panel, the Obs purchase
 * image, the fullscreen layout and the portrait and landscape play buttons, and declares the
 * playback operations (record queries, start, seek, pause, close, release) that a concrete source
 * supplies. Both play buttons share one rule: they refuse while recording; otherwise they pass the
 * current playing flag to controlPlayPause and mirror it on the buttons. Results reach the screen
 * through a RecordCallback that the caller sets. The panel helpers post their view changes to the
 * view's queue, so network callbacks can call them.
 */
package com.velleno.p6slite.playback.four.controller;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.playback.callback.RecordCallback;
import com.velleno.p6slite.utils.LogUtils;

public abstract class BaseFourPlaybackPlayer extends BaseFourPlaybackController {
    protected Monitor monitor;
    protected LinearLayout noDataLayout;
    protected TextView tvNoData;
    protected TextView tvHelp;
    protected TextView tvObs;
    protected TextView tvSdcard;
    protected LinearLayout fullscreenLayout;
    protected ImageView imgBuyObs;
    protected RecordCallback callback;
    protected ImageView ivPlayer;
    protected ImageView ivLandPlayer;

    public BaseFourPlaybackPlayer(View rootView, Monitor monitor, CmdManager cmdManager, Handler cmdHandler, String did, int channel) {
        super(rootView, cmdManager, cmdHandler, did, channel);
        this.monitor = monitor;
    }

    @Override
    protected void initView() {
        noDataLayout = findViewById(R.id.no_playback_control);
        fullscreenLayout = findViewById(R.id.ll_full_screen);
        imgBuyObs = findViewById(R.id.img_obs_tips);
        tvObs = findViewById(R.id.tv_sdcard);
        tvSdcard = findViewById(R.id.tv_obs);
        tvNoData = findViewById(R.id.tv_data_content);
        tvHelp = findViewById(R.id.tv_data_help);
        ivPlayer = findViewById(R.id.img_play);
        ivLandPlayer = findViewById(R.id.img_land_play);
    }

    @Override
    protected void initData() {
        super.initData();
        // Recording blocks toggling. The playing flag is passed as the pause request, so true asks
        // to pause and false asks to resume, and the same flag then sets the buttons' selected
        // state.
        ivPlayer.setOnClickListener(v->{
            if(isRecording()){
                showToast(mContext.getString(R.string.record_ing));
                return;
            }
            controlPlayPause(isPlaying());
            showPlayerImage(isPlaying());
        });

        // The landscape button repeats the portrait logic so both orientations behave the same.
        ivLandPlayer.setOnClickListener(v->{
            if(isRecording()){
                showToast(mContext.getString(R.string.record_ing));
                return;
            }
            controlPlayPause(isPlaying());
            showPlayerImage(isPlaying());
        });
    }

    public abstract void insertPlayback();

    public abstract void getRecordInfoByDay(long start,long end,int type);

    public abstract void getRecordInfoByMonth(int year, int month);

    public abstract void seek(long position);
    /**
     * isPause true表示暂停，
     * isPause false表示播放，
     *
     */
    public abstract void controlPlayPause(boolean isPause);

    public abstract void playbackRemove(boolean flag);

    public abstract void release(boolean flag);

    public abstract void playbackClose(boolean flag);

    public abstract void startPlayback(long start,long end,long seekTime);

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds a comma-separated code list from a bit mask. The set bits 0x01, 0x04, 0x02, 0x08,
     * 0x10, 0x20 and 0x40 add 2 through 8 in that order, and 0x100, 0x80, 0x400 and 0x800 add
     * 10101, 10102, 10110 and 10117. For example, 0x05 has bits 0x01 and 0x04 and yields "2,3,"
     * with a trailing comma. Only the exact value 0xfff returns null.
     */
    public String getStreamRecordType(int type) {
        if (type == 0xfff) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        if (isSelectType(0x01,type)) {
            sb.append(2+",");
        }
        if (isSelectType(0x04,type)) {
            sb.append(3+",");
        }
        if (isSelectType(0x02,type)) {
            sb.append(4+",");
        }
        if (isSelectType(8,type)) {
            sb.append(5+",");
        }
        if (isSelectType(0x10,type)) {
            sb.append(6+",");
        }
        if (isSelectType(0x20,type)) {
            sb.append(7+",");
        }
        if (isSelectType(0x40,type)) {
            sb.append(8+",");
        }

        if (isSelectType(0x100,type)) {
            sb.append(10101+",");
        }
        if (isSelectType(0x80,type)) {
            sb.append(10102+",");
        }
        if (isSelectType(0x400,type)) {
            sb.append(10110+",");
        }
        if (isSelectType(0x800,type)) {
            sb.append(10117+",");
        }

        LogUtils.e("TAG", "" + sb.toString());

        return sb.toString();
    }


    /**
     * True only when every bit of type is also set in curtype. For type 0x04 and curtype 0x05,
     * 0x05 & 0x04 is 0x04, so the result is true; a type of 0 is always true.
     */
    public boolean isSelectType(int type,int curtype) {
        return (curtype & type) == type;
    }

    /**
     * Replaces the fullscreen layout and the no-data panel with the purchase image. buyAgain picks
     * the buy-again drawable; otherwise the buy-now one is shown.
     */
    protected void showObsImage(boolean buyAgain) {
        noDataLayout.post(() -> {
            noDataLayout.setVisibility(View.GONE);
            imgBuyObs.setVisibility(View.VISIBLE);
            fullscreenLayout.setVisibility(View.GONE);

            if (buyAgain) {
                imgBuyObs.setImageDrawable(mContext.getResources().getDrawable(R.drawable.obs_buy_again));
            } else {
                imgBuyObs.setImageDrawable(mContext.getResources().getDrawable(R.drawable.obs_buy_now));
            }
        });
    }

    /**
     * Shows msg in the no-data panel and hides both the purchase image and the fullscreen layout.
     */
    protected void showNoData(String msg) {
        fullscreenLayout.post(() -> {
            imgBuyObs.setVisibility(View.GONE);
            fullscreenLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            tvNoData.setText(msg);
        });
    }

    /**
     * Brings back the fullscreen layout and hides the no-data panel; the purchase image's
     * visibility is left as it was.
     */
    protected void hideNoData() {
        fullscreenLayout.post(() -> {
            fullscreenLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        });
    }

    protected void dismissDialog() {
        if(mPlaybackActivity != null){
            mPlaybackActivity.dismissCommonDialog();
        }
    }

    /**
     * Here the selected state stands for paused, and it is kept in step on both buttons.
     */
    public void showPlayerImage(boolean isPause){
        ivPlayer.post(()->{
            ivPlayer.setSelected(isPause);
            ivLandPlayer.setSelected(isPause);
        });
    }
}
