/*
 * Shows the settings menu for one channel of a device whose id and channel details arrive in the
 * launching intent, and opens the matching sub-screen for each menu item. Setup reads the intent,
 * titles the screen, then starts two independent asynchronous lookups: a firmware check that may
 * be skipped for one board type, and a capability query that sets the flags deciding where the
 * alarm item leads. Until those callbacks arrive, the upgrade item ignores taps and the alarm item
 * falls back to the plain channel alarm screen.
 */
package com.velleno.p6slite.activity.channel;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ChannelEditActivity;
import com.velleno.p6slite.activity.DeviceAIActivityNVR;
import com.velleno.p6slite.activity.DeviceAIActivityNVRPeople;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.controller.ChannelUpgradeController;
import com.velleno.p6slite.cctv.alarm.activity.CCTVAlarmSettingActivity;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.helper.AiCapHelper;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.model.ChannelDetailsInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.RegexUtil;
import com.velleno.p6slite.view.component.ArrowView;

/**
 * Fields are filled by the asynchronous callbacks; all boolean flags start false, so each click
 * handler behaves conservatively until results come in.
 */
public class ChannelSettingActivity extends CanBackByBaseActivity {
    protected String mDid;
    protected ChannelDetailsInfo mChannelInfo;
    protected int mPosition;
    protected ArrowView upgradeIpc;
    protected ArrowView avAlarmSetting;
    /**
     * Only meaningful once isUpgradeInit is true.
     */
    protected boolean mHasUpgrade;
    protected ChannelUpgradeController mUpgradeController;

    protected boolean isUpgradeInit;
    protected boolean isSupportAi;
    protected boolean isSupportAiPeople;
    /**
     * True when the capabilities report face snapshot or plate recognition; it takes priority over
     * both AI flags in clickAlarmSetting.
     */
    private boolean isTransfer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_channel_setting;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        upgradeIpc = findViewById(R.id.upgrade_ipc);
        avAlarmSetting = findViewById(R.id.alarm_setting);
    }

    @Override
    public void setUpListeners() {

        mDid = getIntent().getStringExtra("DID");
        mChannelInfo = getIntent().getParcelableExtra("channelInfo");
        mPosition = getIntent().getIntExtra("position", 0);
        // Without channel info or a device id, nothing is requested: the upgrade controller is
        // never built and every flag stays false.
        if (mChannelInfo == null || TextUtils.isEmpty(mDid)) return;

        setCommonTitle(getString(R.string.channel_CH) + getChannel());//通道设置

        initUpgradeInfo();

        getCap();

        setOfflineDid(mDid);
    }

    /**
     * 获取当前通道
     */
    protected int getChannel() {
        if (mChannelInfo != null) {
            try {
                // Example: a channel id of "3" yields 3, while "0" or a non-numeric id with
                // position 2 falls through and yields 3 from the position.
                int channelID = Integer.parseInt(mChannelInfo.getChannelID());
                if (channelID > 0) return channelID;
            } catch (NumberFormatException ignored) {
            }
        }
        // The position is zero-based, so one is added to give a one-based channel.
        return mPosition + 1;
    }

    private void getCap() {
        showCommonDialog();
        int channel = getChannel();
        // The AI capability is requested only after the device capability succeeds, and the dialog
        // is dismissed on every path. If the first request fails, initAlarmSetting never runs and
        // all alarm flags stay false.
        DeviceCapManager.INSTANCE.getDeviceCapFromNetworkByTransferBackup(mDid, channel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                DeviceCapManager.INSTANCE.getAiCapByTransfer(mDid, channel, mCmdManager, mCmdHandler, new AiCapCallback() {
                    @Override
                    public void onSuccess(AiCap aiCap) {
                        dismissCommonDialog();
                        initAlarmSetting(dev_cap, aiCap);
                    }

                    @Override
                    public void onFailed() {
                        dismissCommonDialog();
                        // A failed AI lookup still applies the device capabilities, with AI
                        // support decided from a null AiCap.
                        initAlarmSetting(dev_cap, null);
                    }
                });
            }

            @Override
            public void onFailed() {
                dismissCommonDialog();
            }
        });
    }

    private void initAlarmSetting(DEV_CAP devCap, AiCap aiCap) {
        isSupportAi = AiCapHelper.isSupportAi(aiCap);
        isTransfer = devCap.faceSnapshot || devCap.LPR;
        isSupportAiPeople = AiCapHelper.isSupportAiPeople(devCap);
        // Only the item's label changes here; the target screen is chosen later from the same
        // flags.
        if (isSupportAi || isSupportAiPeople) {
            avAlarmSetting.setName(getString(R.string.ai_smart_setting));
        }
    }

    /**
     * 通道固件升级设置
     */
    private void initUpgradeInfo() {

        upgradeIpc.setValue(mChannelInfo.getSoftwareVersion());
        // When the board check says to skip, no controller is created and isUpgradeInit stays
        // false, so clickChannelUpgrade returns before touching the null controller.
        checkW3C(skipUpgrade -> {
            if (skipUpgrade) return;
            mUpgradeController = new ChannelUpgradeController(mContext, mDid, getChannel(), mChannelInfo, mCmdManager);
            mUpgradeController.initFirmwareUpdate();
            mUpgradeController.setCheckUpgradeCallback(new ChannelUpgradeController.CheckUpgradeCallback() {
                @Override
                public void onUpgrade(boolean hasUpgrade, String newVersion) {
                    isUpgradeInit = true;
                    mHasUpgrade = hasUpgrade;
                    if (hasUpgrade) {
                        upgradeIpc.showRedDot(true);
                    }
                }
            });
        });
    }

    /**
     * 通道信息
     */
    public void clickBaseInfo(View view) {
        Intent intent = new Intent(mContext, ChannelEditActivity.class);
        intent.putExtra("DID", mDid);
        intent.putExtra("channelInfo", mChannelInfo);
        startActivity(intent);
    }

    /**
     * 音频设置
     */
    public void clickAudioSetting(View view) {
        Intent intent = new Intent(mContext, DeviceConfigActivity.class);
        intent.putExtra("position", FList.getInstance().getPosition(mDid));
        intent.putExtra("tag", "tag_audio");
        // DeviceConfigActivity takes a zero-based channel, so channel 1 is sent as 0.
        intent.putExtra("channel", getChannel() - 1);
        startActivity(intent);
    }

    /**
     * osd
     */
    public void clickOSDName(View view) {
        Intent intent = new Intent(mContext, DeviceConfigActivity.class);
        intent.putExtra("position", FList.getInstance().getPosition(mDid));
        intent.putExtra("tag", "tag_osd");
        intent.putExtra("channel", getChannel() - 1);
        startActivity(intent);
    }

    /**
     * 灯光控制
     */
    public void clickLightingControl(View view) {
        Intent intent = new Intent(mContext, DeviceConfigActivity.class);
        intent.putExtra("position", FList.getInstance().getPosition(mDid));
        intent.putExtra("tag", "tag_ircut");
        intent.putExtra("channel", getChannel() - 1);
        startActivity(intent);
    }

    /**
     * 编码
     */
    public void clickCodecSetting(View view) {
        Intent intent = new Intent(mContext, DeviceConfigActivity.class);
        intent.putExtra("position", FList.getInstance().getPosition(mDid));
        intent.putExtra("tag", "tag_stream");
        intent.putExtra("channel", getChannel() - 1);
        startActivity(intent);
    }

    /**
     * 报警设置
     */
    public void clickAlarmSetting(View view) {
        int channel = getChannel();
        // Checks run in a fixed priority order: transfer, general AI, people AI, then the plain
        // alarm screen. The first three receive the one-based channel under lowercase keys; the
        // fallback gets a zero-based value under "position" and the id under "DID".
        if (isTransfer) {
            Intent intent = new Intent(mContext, CCTVAlarmSettingActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", channel);
            intent.putExtra("isTransfer", true);
            startActivity(intent);
        } else if (isSupportAi) {
            Intent intent = new Intent(mContext, DeviceAIActivityNVR.class);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", channel);
            startActivity(intent);
        } else if (isSupportAiPeople) {
            Intent intent = new Intent(mContext, DeviceAIActivityNVRPeople.class);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", channel);
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ChannelAlarmSettingActivity.class);
            intent.putExtra("DID", mDid);
            intent.putExtra("position", channel - 1);
            startActivity(intent);
        }
    }

    /**
     * 通道固件升级
     */
    public void clickChannelUpgrade(final View view) {
        // Taps are ignored until the firmware check has reported, which also covers the case where
        // it was skipped.
        if (!isUpgradeInit) return;
        if (!mHasUpgrade) {
            showToast(R.string.device_already_new);
            return;
        }
        mUpgradeController.clickUpgrade();
    }

    /**
     * skipUpgrade is true only when the device reports the matching board id.
     */
    private interface CheckW3CCallback {
        void onResult(boolean skipUpgrade);
    }

    private void checkW3C(CheckW3CCallback callback) {
        String currentVersion = mChannelInfo.getSoftwareVersion();
        // A non-empty version for which CommonUtils.compareVersion against "1.9.0" returns false
        // resolves immediately without a network request; an empty version, or a true result, goes
        // on to query the device.
        if (!TextUtils.isEmpty(currentVersion) && !(CommonUtils.compareVersion(currentVersion, "1.9.0"))) {
            callback.onResult(false);
            return;
        }
        getDevInfo(callback);
    }

    private void getDevInfo(CheckW3CCallback callback) {
        int channel = getChannel();
        // Reads the device information text for this channel through the NVR transfer channel;
        // every outcome reports through the callback exactly once.
        NVRTransfer.get(mCmdManager, mDid, channel, "/System/DeviceInfo", new TransferGetCallback() {
            @Override
            public void onTransferSuccess(String data, Intent intentCache) {
                String boardStr = RegexUtil.getValueByTag("BoardId", data);
                if (boardStr != null) {
                    // BoardId is read as hexadecimal. For example, "214A" decodes to 0x214A, which
                    // is 8522 in decimal and so means skip.
                    int boardId = Integer.decode("0x" + boardStr);
                    // 8522 是W3C的板子
                    callback.onResult(boardId == 8522);
                } else {
                    // A missing tag or a failed transfer both count as "do not skip", so the
                    // upgrade check still runs.
                    callback.onResult(false);
                }
            }

            @Override
            public void onTransferFailed(int ret) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Unlike the click handlers above, this variant also passes the device id. For the security
     * tag only, it adds the AIOTConfigV1 flag.
     */
    private void start2Activity(String tag) {
        Intent intent = new Intent(mContext, DeviceConfigActivity.class);
        intent.putExtra("tag", tag);
        intent.putExtra("position", FList.getInstance().getPosition(mDid));
        intent.putExtra("did", mDid);
        intent.putExtra("channel", getChannel() - 1);
        if (tag.equals("tag_security")) {
            intent.putExtra("AIOTConfigV1", true);
        }
        startActivity(intent);
    }

}
