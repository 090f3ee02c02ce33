/*
 * Playback control bar whose buttons (capture, record, choose date, download, sound, quality) do
 * no work themselves: each click sends a broadcast with one of the public action strings through
 * the application context. The host LiveOrBackActivity drives the bar through public methods that
 * toggle icon states and show or hide the download and quality buttons. Those calls can arrive
 * before the views exist, so the download toggle is retried on a main-thread handler, and the
 * sound state is kept in a field for initView to apply.
 */
package com.velleno.p6slite.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;

public class PlayBackChooseFragment extends MyBaseFragment implements View.OnClickListener {
    /**
     * Message code for a deferred download-button update; arg1 is 1 to show the button and 0 to
     * hide it.
     */
    private final static int UPDATE_DOWNLOAD = 0x01;
    private LinearLayout mrlCapture;
    private LinearLayout mrlRecord;
    private ImageView mImgRecord;
    private LinearLayout mrlChooseDate;
    public LinearLayout mrlDownload;
    public LinearLayout mrlVoice;
    public LinearLayout mrlQuality;
    private ImageView mImgQuality;
    private ImageView mImgSound;
    private Intent mIntent;
    /**
     * Last sound state given to changeAudioStatus; initView applies it when that call came before
     * the view existed.
     */
    private boolean isShowSound=false;
    /**
     * Broadcast action names sent on clicks; receivers must match these exact strings.
     */
    public static final String ACTION_CAPTURE="PlayBackChooseFragment_ACTION_CAPTURE";
    public static final String ACTION_RECORD="PlayBackChooseFragment_ACTION_RECORD";
    public static final String ACTION_CHOOSE_DATE="PlayBackChooseFragment_ACTION_CHOOSE_DATE";
    public static final String ACTION_RECORD_DOWNLOAD="PlayBackChooseFragment_ACTION_RECORD_DOWNLOAD";
    public static final String ACTION_RECORD_SOUND="PlayBackChooseFragment_ACTION_RECORD_SOUND";
    public static final String ACTION_RECORD_QUALITY="PlayBackChooseFragment_ACTION_RECORD_QUALITY";
    public static final String ACTION_DOWNLOAD_SHOW="PlayBackChooseFragment_ACTION_DOWNLOAD_SHOW";
    public static final String ACTION_DOWNLOAD_HIDE="PlayBackChooseFragment_ACTION_DOWNLOAD_HIDE";

    private AnimationDrawable recordAnimation;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_playback_choose,container,false);

        mrlCapture= (LinearLayout) view.findViewById(R.id.rl_back_capture);
        mrlRecord= (LinearLayout) view.findViewById(R.id.rl_back_record);
        mImgRecord= (ImageView) view.findViewById(R.id.iv_back_record);
        mrlChooseDate= (LinearLayout) view.findViewById(R.id.rl_back_date);
        mrlDownload= (LinearLayout) view.findViewById(R.id.rl_back_download);
        mrlVoice= (LinearLayout) view.findViewById(R.id.rl_playback_sound);
        mrlQuality= (LinearLayout) view.findViewById(R.id.rl_playback_quality);
        mImgSound= (ImageView) view.findViewById(R.id.iv_playback_sound);
        mImgQuality= (ImageView) view.findViewById(R.id.iv_playback_quality);

        mImgSound.setSelected(isShowSound);
        return view;
    }

    @Override
    protected void initData() {
        mrlCapture.setOnClickListener(this);
        mrlRecord.setOnClickListener(this);
        mrlChooseDate.setOnClickListener(this);
        mrlDownload.setOnClickListener(this);
        mrlVoice.setOnClickListener(this);
        mrlQuality.setOnClickListener(this);

        // Sound, quality and download each take a third of the screen width and the full row
        // height; for example, 1080 px gives 360 px each.
        int itemWidth = ScreenUtils.getScreenWidth(mActivity) / 3;
        mrlVoice.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,LinearLayout.LayoutParams.MATCH_PARENT));
        mrlQuality.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,LinearLayout.LayoutParams.MATCH_PARENT));
        mrlDownload.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,LinearLayout.LayoutParams.MATCH_PARENT));

        // The host must be a LiveOrBackActivity whose curDeviceInfo is set by the time initData
        // runs.
        LiveOrBackActivity mActivity= (LiveOrBackActivity) getActivity();
        DeviceInfo deviceInfo = mActivity.curDeviceInfo;
        // The quality button is made visible only for devices that support a history stream;
        // otherwise it keeps the visibility from its layout.
        if(deviceInfo.isHistoryStreamSupport){
            mrlQuality.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断下载按钮的显示
     */
    public void showOrHideDownload(boolean show){
        // Before initView runs the button is null, so the request is reposted 1.5 s later; the
        // handler calls back in here, so the request repeats every 1.5 s until the view exists.
        if(mrlDownload==null){
            Message msg=Message.obtain();
            msg.what=UPDATE_DOWNLOAD;
            if(show){
                msg.arg1=1;
            }else{
                msg.arg1=0;
            }
            updateHandler.sendMessageDelayed(msg,1500);
            return;
        }
        // Once the view exists, pending deferred requests are dropped, so an older show or hide
        // cannot override this call later.
        updateHandler.removeMessages(UPDATE_DOWNLOAD);
        if(show){
            mrlDownload.setVisibility(View.VISIBLE);
        }else{
            mrlDownload.setVisibility(View.GONE);
        }
    }

    /**
     * Bound to the main looper, so deferred updates touch the views on the UI thread no matter
     * which thread called showOrHideDownload.
     */
    private Handler updateHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(1==msg.arg1){
                showOrHideDownload(true);
            }else{
                showOrHideDownload(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Taps too close together are ignored, so one tap sends one broadcast.
        if(!DoubleClickAble.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.rl_back_capture :
                    // 截图
                    mIntent=new Intent();
                    mIntent.setAction(ACTION_CAPTURE);
                    // Sent through the application context; the action string alone tells
                    // receivers which button was pressed.
                    MyApplication.app.sendBroadcast(mIntent);
                    break;
                case R.id.rl_back_record:
                    // 录像
                    mIntent=new Intent();
                    mIntent.setAction(ACTION_RECORD);
                    MyApplication.app.sendBroadcast(mIntent);
                    break;
                case R.id.rl_back_date:
                    mIntent=new Intent();
                    mIntent.setAction(ACTION_CHOOSE_DATE);
                    MyApplication.app.sendBroadcast(mIntent);
                    break;
                case R.id.rl_back_download:
                    mIntent=new Intent();
                    mIntent.setAction(ACTION_RECORD_DOWNLOAD);
                    MyApplication.app.sendBroadcast(mIntent);
                    break;
                case R.id.rl_playback_sound:
                    mIntent=new Intent();
                    mIntent.setAction(ACTION_RECORD_SOUND);
                    MyApplication.app.sendBroadcast(mIntent);
                    break;
                case R.id.rl_playback_quality:
                    mIntent=new Intent();
                    mIntent.setAction(ACTION_RECORD_QUALITY);
                    MyApplication.app.sendBroadcast(mIntent);
                    break;
            }
        }
    }

    /**
     * The state is stored as well as shown, so a call made before the view exists still takes
     * effect when initView runs.
     */
    public void changeAudioStatus(boolean show){
        isShowSound=show;
        if(mImgSound!=null) {
            mImgSound.setSelected(show);
        }
    }

    /**
     * The quality state is not kept in a field, so this only changes an icon that already exists.
     */
    public void changeQualityStatus(boolean show){
        if(mImgQuality!=null) {
            mImgQuality.setSelected(show);
        }
    }

    /**
     * Reflects recording start or stop in the record icon's selected state; unlike the other
     * toggles, it expects initView to have run.
     */
    public void recordImgChange(boolean start){
        if(start){
            mImgRecord.setSelected(true);
        }else{
            mImgRecord.setSelected(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the bar is shown, the device is looked up again in FList by id to read its
        // current SD-card flag; a card shows the download button, but nothing here hides it.
        if(!hidden){
            LiveOrBackActivity mActivity= (LiveOrBackActivity) getActivity();
            DeviceInfo deviceInfo = mActivity.curDeviceInfo;
            String did= deviceInfo.getDid();
            DeviceInfo deviceInfo1 = FList.getInstance().getDeviceInfoById(did);
            if(deviceInfo1.isSDCard){
                mrlDownload.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showOrHideQuality(boolean show){
      UIUtils.setVisibility(mrlQuality,show);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
