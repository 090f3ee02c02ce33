/*
 * Specializes the generic playback screen for multi-channel recorders that play from device
 * storage. It installs NVR-specific speed, record-type, channel-picker and alarm-message
 * controllers, plus an SD-card player whose record-type mapping yields stream type names. State
 * shared with the base class (mChannel, recordType, curStartTime, curEndTime) drives every
 * requery: changing the record type or the channel releases the player on the current channel,
 * shows the loading dialog and asks for that day's record list again. initCap first creates the
 * player and requests records, then queries device capabilities to decide whether the record-type
 * selector is shown.
 */
package com.velleno.p6slite.playback.nvr;

import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.playback.PlaybackActivity;
import com.velleno.p6slite.playback.callback.OnOtherViewCallback;
import com.velleno.p6slite.playback.controller.PlaybackRecordTypeFuc;
import com.velleno.p6slite.playback.controller.sdcard.SDCardPlayer;
import com.velleno.p6slite.playback.nvr.controller.NVRPlaybackOtherViewFuc;
import com.velleno.p6slite.playback.nvr.controller.NVRPlaybackSpeedFuc;
import com.velleno.p6slite.playback.nvr.controller.PlaybackNvrPushFunc;
import com.velleno.p6slite.popupwindow.SelectNVRRecordTypePopupWindow;
import com.velleno.p6slite.popupwindow.SelectRecordTypeNewPopupWindow;
import com.velleno.p6slite.umeng.qtconfig.PlaybackEventUtil;
import com.velleno.p6slite.umeng.qtconfig.QtInitConfig;
import com.velleno.p6slite.utils.UIUtils;

import java.util.Collections;

public class PlaybackNVRActivity extends PlaybackActivity {

    @Override
    protected void initSpeedFunc() {
        mSpeedFuc = new NVRPlaybackSpeedFuc(mRootView, mCmdManager, mCmdHandler, mDid);
        mSpeedFuc.init();
    }

    @Override
    protected void initRecordTypeFunc() {
        // The anonymous subclass only replaces the popup, so the NVR variant of the record-type
        // list opens. PlaybackNVRActivity.this.recordType reads the activity's current selection
        // when the popup is created.
        mRecordTypeFuc = new PlaybackRecordTypeFuc(mRootView, mCmdManager, mCmdHandler, mDid, recordType) {
            @Override
            protected SelectRecordTypeNewPopupWindow createRecordTypePopup() {
                return new SelectNVRRecordTypePopupWindow(mContext, mRootView, PlaybackNVRActivity.this.recordType);
            }
        };

        mRecordTypeFuc.init();
        mRecordTypeFuc.setCallback(type -> {
            // 选择录像类型后，重新查询录像文件
            recordType = type;
            updateRecordTypeText(recordType);
            // Clearing the timeline with an empty list removes the segments of the previous type
            // while the new query is pending.
            if (mTimeLineFuc != null) {
                mTimeLineFuc.setTimeLineView(Collections.emptyList(), middleTimeLong, curStartTime, curEndTime);
            }
            showCommonDialog();
            // The release uses the unchanged mChannel. The query is posted 2000 ms later on the
            // command handler, so it reads whatever recordType and time window hold at that
            // moment.
            getPlayer().release(mChannel);
            mCmdHandler.postDelayed(() -> {
                getPlayer().getRecordInfoByDay(mChannel, curStartTime, curEndTime, recordType);
            }, 2000);
        });
    }

    private void updateRecordTypeText(int recordType) {
        TextView text = mRootView.findViewById(R.id.tv_record_selected);

        // Values are compared exactly, so any other value, such as the combined mask 0x3, falls
        // through to the AI label.
        if (recordType == 0xfff) {
            text.setText(R.string.all_record);
        } else if (recordType == 0x1) {
            text.setText(R.string.cloud_type_plan);
        } else if (recordType == 0x2) {
            text.setText(R.string.move_record);
        } else if (recordType == 0x4) {
            text.setText(R.string.alarm_record);
        } else {
            text.setText(R.string.ai_record);
        }
    }

    @Override
    protected void initCap() {
        initPlayer();
        queryDeviceCap();
    }

    /**
     * The selector stays hidden unless the capability query succeeds with FilterRecordType true.
     * On failure it remains hidden.
     */
    private void queryDeviceCap() {
        // 不同的设备根据能力集显示隐藏录像类型选择
        UIUtils.setVisibility(mRootView.findViewById(R.id.linear_select_record), false);
        // 查询设备能力集
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP devCap) {
                mDevCap = devCap;
                UIUtils.setVisibility(mRootView.findViewById(R.id.linear_select_record), mDevCap.FilterRecordType);
            }

            @Override
            public void onFailed() {
            }
        });
    }

    @Override
    protected void initOtherViewFuc() {
        mOtherViewFuc = new NVRPlaybackOtherViewFuc(mRootView, mCmdManager, mCmdHandler, mDid, mChannel);
        mOtherViewFuc.init();
        mOtherViewFuc.setCallback(new OnOtherViewCallback() {
            @Override
            public void onChangeNvrChannel(int channel) {
                // nvr回放需要切换播放通道
                getPlayer().release(mChannel);
                mChannel = channel;
                if (mPushFunc != null) {
                    mPushFunc.setChannel(mChannel + "");
                    mPushFunc.updatePushMsg(curStartTime);
                }

                if (mSpeedFuc != null) {
                    mSpeedFuc.updateMonitorView(mChannel);
                }

                // Reapplies the current cloud/device mode for the new channel.
                setObs(isObs);
                showCommonDialog();
                getPlayer().getRecordInfoByDay(channel, curStartTime, curEndTime, recordType);
            }
        });
    }

    @Override
    protected void createSdcardPlayer() {
        mSdCardPlayer = new SDCardPlayer(mRootView, mCmdManager, mCmdHandler, mDid) {
            @Override
            public String getStreamRecordType(int type) {
                String streamRecordType;
                // For example, 4095 gives "all" and 2 gives "motion". 0x10 gives "ai" because 0x10
                // & 0x78 is non-zero, and 0x80 gives "" because no case matches. Exact matches are
                // tested before the mask, so 4 maps to "alarm".
                if (type == 4095) {
                    streamRecordType = "all";
                } else if (type == 1) {
                    // 定时
                    streamRecordType = "normal";
                } else if (type == 2) {
                    streamRecordType = "motion";
                } else if (type == 4) {
                    // 报警
                    streamRecordType = "alarm";
                } else if ((type & 0x78) != 0) {
                    streamRecordType = "ai";
                } else {
                    streamRecordType = "";
                }
                return streamRecordType;
            }
        };
        mSdCardPlayer.setCallback(callback);
        mSdCardPlayer.init();
    }

    @Override
    protected void initPlayer() {
        createSdcardPlayer();
        // Starts in device-storage mode before the first day query on the current channel.
        setObs(false);
        getPlayer().getRecordInfoByDay(mChannel, curStartTime, curEndTime, recordType);
    }

    @Override
    protected void initPushFunc() {
        mPushFunc = new PlaybackNvrPushFunc(mRootView, mCmdManager, mCmdHandler, mDid);
        mPushFunc.init();
        // The channel is passed as a decimal string; PlaybackNvrPushFunc parses it back to a
        // number when it builds the request.
        mPushFunc.setChannel(mChannel + "");
        mPushFunc.updatePushMsg(curStartTime);

        mPushFunc.setCallback(time -> {
            // 点击报警消息列表item
            showCommonDialog();

            // When nothing is playing, the dialog just shown is dismissed and the text of
            // mDataContent is shown as a toast instead of seeking.
            if (!isPlaying) {
                dismissCommonDialog();
                showToast(mDataContent.getText().toString());
                mPushFunc.updateNotPlaying();
                return;
            }
            // 回放跳转到对应时间
            getPlayer().seek(time);
            // Flags the timeline so it treats the next position update as coming from this seek.
            if (mTimeLineFuc != null)
                mTimeLineFuc.setSeek(true);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // qt埋点，页面开始
        QtInitConfig.getInstance().onPageStart("replay_pg");
        PlaybackEventUtil.setPlaybackPageProperty(1, "卡回放", mDeviceInfo);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // qt埋点，页面结束
        QtInitConfig.getInstance().onPageEnd("replay_pg");
    }
}
