/*
 * Settings panel for an NVR device. Each row is an ArrowView, and a click on a row is mapped to a
 * tag. start2Activity turns the tag into an Intent that opens the matching screen, or, for upgrade
 * and reboot, hands the click to the OnCloudUpdateClick listener set by the owner. initView binds
 * the rows that initListener and the upgrade-row setters use. initListener also asks the device
 * over the command channel whether it supports push, and shows the push row only if it does.
 */
package com.velleno.p6slite.control;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ChannelsManager;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.activity.VoiceBroadcastSetActivityHVR;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.push.NVRPushActivity;
import com.velleno.p6slite.cmd.network.CmdP2PV2;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;

public class NVREditControl extends BaseViewControl implements View.OnClickListener {
    public ArrowView btnVoice;
    protected String mDid;
    protected CanBackByBaseActivity backActivity;
    private ArrowView btnVideo;
    private ArrowView btnSend;//远程推送
    private ArrowView btnTime;//时间配置
    public ArrowView btnUpgrade;//云端升级
    private ArrowView btnInformation;//设备信息
    private ArrowView btnRestart;//设备重启
    private CmdManager mCmdManager;
    /**
     * Given to CmdSerialCallback for the push-support query.
     */
    private Handler mCmdHandler;

    /**
     * The activity serves as base context through super and also starts every screen opened from
     * this panel.
     */
    public NVREditControl(CanBackByBaseActivity activity, String mDid, CmdManager cmdManager, Handler handler) {
        super(activity);
        this.backActivity = activity;
        this.mDid = mDid;
        this.mCmdManager = cmdManager;
        this.mCmdHandler = handler;
    }

    @Override
    public int getLayoutId() {
        return R.layout.control_n_v_r_edit;
    }

    @Override
    protected void initView() {
        btnVideo = getBaseView().findViewById(R.id.btnVideo);
        btnSend = getBaseView().findViewById(R.id.btnSend);
        btnTime = getBaseView().findViewById(R.id.btnTime);
        btnUpgrade = getBaseView().findViewById(R.id.btnUpgrade);
        btnInformation = getBaseView().findViewById(R.id.btnInformation);
        btnVoice = getBaseView().findViewById(R.id.btnVoice);
        btnRestart = getBaseView().findViewById(R.id.btnRestart);
    }

    @Override
    protected void initListener() {
        btnVideo.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        btnTime.setOnClickListener(this);
        btnUpgrade.setOnClickListener(this);
        btnInformation.setOnClickListener(this);
        btnVoice.setOnClickListener(this);
        btnRestart.setOnClickListener(this);
        // The push row's visibility depends on the device's reply, so it can change after the
        // panel is shown.
        isSupportPush();
    }

    private void isSupportPush() {
        CmdP2PV2 cmdP2PV2 = new CmdP2PV2(mCmdManager);
        cmdP2PV2.getUUID(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xmlString, Intent intent) {
                // The reply XML is parsed into P2P data, and DeviceUtils decides from it whether
                // push is supported.
                boolean push = DeviceUtils.isSupportPush(XmlUtils.parseP2p(xmlString));
                UIUtils.setVisibility(btnSend, push);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap that follows the previous one too fast is dropped, so a double tap cannot open a
        // screen twice.
        if (!DoubleClickAble.isFastDoubleClick()) {
            // Time and information have no branch of their own in start2Activity and end up in
            // DeviceConfigActivity with their tag.
            switch (v.getId()) {
                case R.id.btnVideo:
                    start2Activity("tag_channel");
                    break;
                case R.id.btnSend:
                    start2Activity("tag_push");
                    break;
                case R.id.btnTime:
                    start2Activity("tag_time");
                    break;
                case R.id.btnUpgrade:
                    start2Activity("tag_update");
                    break;
                case R.id.btnInformation:
                    start2Activity("tag_info");
                    break;
                case R.id.btnVoice:
                    start2Activity("tag_voice");
                    break;
                case R.id.btnRestart:
                    start2Activity("tag_reboot");
                    break;
            }
        }
    }

    protected void start2Activity(String tag) {
        // Channel, push and voice screens get the device id; the fallback screen gets the device's
        // position in FList instead, together with the tag.
        if (TextUtils.equals("tag_channel", tag)) {
            Intent intent = new Intent(backActivity, ChannelsManager.class);
            intent.putExtra("did", mDid);
            backActivity.startActivity(intent);
        } else if (TextUtils.equals("tag_push", tag)) {
            Intent intent = new Intent(backActivity, NVRPushActivity.class);
            intent.putExtra("did", mDid);
            backActivity.startActivity(intent);
        } else if (TextUtils.equals("tag_update", tag)) {
            // Upgrade and reboot open nothing here; without a listener the tap has no effect.
            if (onCloudUpdateClickListener != null) {
                onCloudUpdateClickListener.onUpgradeCallback();
            }
        } else if (TextUtils.equals("tag_reboot", tag)) {
            if (onCloudUpdateClickListener != null) {
                onCloudUpdateClickListener.onRebootCallback();
            }
        } else if (TextUtils.equals("tag_voice", tag)) {
            Intent intent = new Intent(backActivity, VoiceBroadcastSetActivityHVR.class);
            intent.putExtra("did", mDid);
            // MaxVoice is added only when FList has capability data for the device.
            if (FList.getInstance().getCap(mDid)!=null){
                intent.putExtra("MaxVoice", FList.getInstance().getCap(mDid).MaxVoiceCustom);
            }
            backActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(backActivity, DeviceConfigActivity.class);
            intent.putExtra("tag", tag);
            intent.putExtra("position", FList.getInstance().getPosition(mDid));
            backActivity.startActivity(intent);
        }
    }

    /**
     * Null until setOnCloudUpdateClickListener is called, so upgrade and reboot taps do nothing
     * before then.
     */
    OnCloudUpdateClick onCloudUpdateClickListener;

    public void setOnCloudUpdateClickListener(OnCloudUpdateClick listener) {
        this.onCloudUpdateClickListener = listener;
    }

    public interface OnCloudUpdateClick {
        void onUpgradeCallback();

        void onRebootCallback();
    }

    public void showRedDot(boolean isShow) {
        btnUpgrade.showRedDot(isShow);
    }

    public void setVersion(String version) {
        // Shows the given version text as the value of the upgrade row.
        btnUpgrade.setValue(version);
    }

    public void setUpgradeVisibility() {
        // This class never hides the upgrade row again once it is made visible here.
        btnUpgrade.setVisibility(View.VISIBLE);
    }
}
