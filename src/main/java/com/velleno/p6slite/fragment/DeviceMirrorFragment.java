/*
 * Shows a live preview of one device and lets the user pick one image mirror mode from three
 * switches, or none. initData takes the device from FList at the index given to setPosition,
 * registers for mirror-mode result broadcasts, asks the device for its current mode, shows a
 * blocking dialog and starts the video stream on a background thread. The receiver checks the
 * switch that matches the reply and clears isFirst, so only toggles made after that send
 * setMirrorMode requests. Each request shows the dialog again, and the handler turns a reply that
 * does not arrive in time into a timeout toast that finishes the activity. Incoming YUV frames
 * resize the preview container to the frame's aspect ratio.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the IAVListener callbacks, only updateMoreYUVFrame does any work; the others are empty.
 */
public class DeviceMirrorFragment extends BaseFragment implements IAVListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Hidden in initData when isShakingHead is "true".
     */
    private LinearLayout ll_shaking_head;

    /**
     * The RESULT_ strings are compared against the "result" extra of the mirror-mode broadcasts.
     */
    private static final String RESULT_UNSUPPORT = "unsupport";

    private static final String RESULT_OTHER_ERROR = "other error";

    /**
     * The MODE_ strings are both sent to setMirrorMode and compared against the "mode" extra of
     * the get reply.
     */
    private static final String MODE_DISABLE = "disable";


    private static final String MODE_UP_DOWN = "up-down";

    private static final String MODE_LEFT_RIGHT = "left-right";

    private static final String MODE_CENTER = "center";

    private static final String RESULT_OK = "ok";

    /**
     * The two handler message codes: SET_MIRROR_PREPARE re-arms the wait dialog, and TIME_OUT (0)
     * aborts the screen.
     */
    private static final int SET_MIRROR_PREPARE = 1;

    private static final int TIME_OUT = 0;

    private Switch sbUpDown;

    private Switch sbLeftRight;

    private Switch sbCenter;
    private TextView tv_center;
    private Dialog exitDialog;

    /**
     * Set to true in onCheckedChanged once past the isFirst guard, and never reset here; the
     * delayed check scheduled by SET_MIRROR_PREPARE sends TIME_OUT only while it is false.
     */
    private boolean isSet = false;

    /**
     * Suppresses onCheckedChanged until the first successful RET_GET_MIRROR_MODE has applied the
     * device's mode, so checking a switch from that reply does not send a setMirrorMode back to
     * the device.
     */
    private boolean isFirst = true;
    private SharedPreferences session;

    private Monitor mMonitor;
    private DeviceInfo dev;
    /**
     * Set through setShakingHead before initData runs; the literal "true", in any case, hides the
     * mode switches row and relabels the centre row.
     */
    private String isShakingHead = "";
    /**
     * Last frame width divided by height; starting at 0 makes the first frame always trigger a
     * resize.
     */
    private float liveXYRatio = 0;
    private LinearLayout monitorContent;
    private Activity mAcitivity;
    /**
     * Index into FList; it must be set through setPosition before initData reads it.
     */
    private int position;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_mirror, container, false);
        sbUpDown = view.findViewById(R.id.frag_dev_mirror_up_down);
        sbLeftRight = view.findViewById(R.id.frag_dev_mirror_left_right);
        sbCenter = view.findViewById(R.id.frag_dev_mirror_center);
        mMonitor = view.findViewById(R.id.frag_dev_mirror_monitor);
        ll_shaking_head = view.findViewById(R.id.ll_shaking_head);
        tv_center = view.findViewById(R.id.tv_center);
        monitorContent = view.findViewById(R.id.mirror_monitor_content);
        return view;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        sbUpDown.setOnCheckedChangeListener(this);
        sbLeftRight.setOnCheckedChangeListener(this);
        sbCenter.setOnCheckedChangeListener(this);
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // commit writes the flag synchronously, before the device request goes out.
        session.edit().putBoolean("set_reconn", true).commit();
        dev = FList.getInstance().get(position);
        // The receiver is registered before the mode is requested, so the reply cannot arrive
        // unheard.
        regFilter();
        DevicesManage.getInstance().getMirrorMode(dev.getDid(), "0");
        // The dialog is built once and is not cancelable, so the switches cannot be used until a
        // reply dismisses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If no get-mode reply has dismissed the dialog after 10 seconds, TIME_OUT toasts and
        // finishes the activity.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (exitDialog.isShowing()) {
                    handler.sendEmptyMessage(TIME_OUT);
                }
            }
        }, 10000);

        // startPlay reads the DID back from the monitor and does nothing if it is empty, so it
        // must be set first.
        mMonitor.setDID(dev.getDid());
        startPlay(mMonitor);
        // Calling equalsIgnoreCase on the literal keeps this false when isShakingHead was set to
        // null.
        if ("true".equalsIgnoreCase(isShakingHead)) {
            ll_shaking_head.setVisibility(View.GONE);
            tv_center.setText(getResources().getString(R.string.rotate_image));
        }
        DevicesManage.getInstance().unregAVListener(dev.getDid(), 10000, this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isFirst) {
            return;
        }

        isSet = true;
        // Each case unchecks the other two switches. Unchecking a switch that was on re-enters
        // this method, and that inner call unchecks the switch just turned on and sends
        // MODE_DISABLE. The explicit setChecked(isChecked) turns it back on, so the last request
        // sent carries this switch's mode.
        switch (buttonView.getId()) {

            case R.id.frag_dev_mirror_up_down:
                sbLeftRight.setChecked(false);
                sbCenter.setChecked(false);
                if (isChecked) {
                    sbUpDown.setChecked(isChecked);
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_UP_DOWN);
                } else {
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_DISABLE);
                }
                break;
            case R.id.frag_dev_mirror_left_right:
                sbUpDown.setChecked(false);
                sbCenter.setChecked(false);
                if (isChecked) {
                    sbLeftRight.setChecked(isChecked);
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_LEFT_RIGHT);
                } else {
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_DISABLE);
                }

                break;
            case R.id.frag_dev_mirror_center:
                sbUpDown.setChecked(false);
                sbLeftRight.setChecked(false);
                if (isChecked) {
                    sbCenter.setChecked(isChecked);
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_CENTER);
                } else {
                    DevicesManage.getInstance().setMirrorMode(dev.getDid(), "0", MODE_DISABLE);
                }
                break;
        }

        // Posting defers showing the dialog until the current (possibly re-entrant) toggle
        // handling has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(SET_MIRROR_PREPARE);
            }
        });
    }


    /**
     * Created without a Looper argument, so it uses the looper of the thread that builds the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Closes the whole screen rather than leaving the switches in a state the device
                // may not hold.
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                    exitDialog.dismiss();
                    mAcitivity.finish();
                    break;
                // Shows the wait dialog again for a set request and schedules the same 10-second
                // check, here also gated on isSet.
                case SET_MIRROR_PREPARE:
                    exitDialog.show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (exitDialog.isShowing() && !isSet) {
                                handler.sendEmptyMessage(TIME_OUT);
                            }
                        }
                    }, 10000);
                    break;
            }
        }

    };

    /**
     * Listens for both the get reply and the set reply; onReceive tells them apart by action.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");
        filter.addAction("com.welteren.gcd10000.RET_SET_MIRROR_MODE");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            String mode = intent.getStringExtra("mode");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_GET_MIRROR_MODE":
                    // On success the dialog closes and the matching switch is checked. For
                    // "disable", or for an unknown mode, no switch changes, but isFirst is still
                    // cleared.
                    if (RESULT_OK.equals(result)) {
                        exitDialog.dismiss();
                        if (MODE_DISABLE.equals(mode)) {
                            // mirroring off: all switches stay unchecked
                        } else if (MODE_UP_DOWN.equals(mode)) {
                            sbUpDown.setChecked(true);
                        } else if (MODE_LEFT_RIGHT.equals(mode)) {
                            sbLeftRight.setChecked(true);
                        } else if (MODE_CENTER.equals(mode)) {
                            sbCenter.setChecked(true);
                        }
                        isFirst = false;

                    } else {
                        // A failed read ends the screen, with a specific message when the device
                        // reports the feature unsupported.
                        if (RESULT_UNSUPPORT.equals(result)) {
                            ToastUtil.showToast(mAcitivity, getString(R.string.mirror_toast_unsupport));
                        } else {
                            ToastUtil.showToast(mAcitivity, getString(R.string.channel_status_get_config_failed));
                        }
                        exitDialog.dismiss();
                        mAcitivity.finish();
                    }

                    break;
                case "com.welteren.gcd10000.RET_SET_MIRROR_MODE":
                    // A failed set also finishes the activity; a successful one only closes the
                    // dialog and leaves the switches as the user set them.
                    if (RESULT_OK.equals(result)) {
                        ToastUtil.showToast(mAcitivity, getString(R.string.modify_suc));
                        exitDialog.dismiss();
                    } else {
                        if (RESULT_UNSUPPORT.equals(result)) {
                            ToastUtil.showToast(mAcitivity, getString(R.string.mirror_toast_unsupport));
                        } else {
                            ToastUtil.showToast(mAcitivity, getString(R.string.modify_fail));
                        }
                        exitDialog.dismiss();
                        mAcitivity.finish();
                    }
                    break;
            }
        }

    };

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // Uses the device's channel count and mask flag to decide which channel string
        // closeVideoStream receives.
        closeSingleVideo(mMonitor, dev.getChannelSize(), dev.isOpenMask());
        DevicesManage.getInstance().unregAVListener(dev.getDid(), 10000, this);
    }

    /**
     * Always uses channel 0. The monitor is registered as the AV listener before the stream is
     * opened, so the first frames reach it.
     */
    private void startPlay(Monitor monitor) {
        if (!TextUtils.isEmpty(monitor.getDID())) {
            String did = monitor.getDID();
            int channel = 0;
            if (monitor != null) {
                DevicesManage.getInstance().regAVListener(did, channel, monitor);
                // Quality is passed as the string "5" via openVideoStream.
                openVideoStream(did, String.valueOf(channel), 5);
            }
        }
    }

    private void openVideoStream(String did, String channel, int quality) {
        // The open call runs on a new thread each time, so it does not block the caller.
        Thread starVideoThread = new Thread(new StartVideo(did, channel, String.valueOf(quality)));
        starVideoThread.start();
    }

    public void setShakingHead(String setting_shaking_head) {
        isShakingHead = setting_shaking_head;
    }

    /**
     * Unregisters the monitor, closes its stream and clears its frame size and YUV buffer. Does
     * nothing if the monitor is null or has no DID.
     */
    private void closeSingleVideo(Monitor monitor, int channelSize, boolean isOpenMask) {
        if (monitor == null || TextUtils.isEmpty(monitor.getDID())) {
            return;
        }
        String did = monitor.getDID();
        int channel = monitor.getMchannel();
        String channelInfo = String.valueOf(channel);
        DevicesManage.getInstance().unregAVListener(did, channel, monitor);
        // For multi-channel devices with the mask open, the close targets a mask string instead of
        // the bare channel number.
        if (channelSize > 1 && isOpenMask) {
            List<Integer> channelList = new ArrayList<>();
            channelList.add(channel);
            channelInfo = getChannel(channelList, channelSize);
        }
        DevicesManage.getInstance().closeVideoStream(did, channelInfo);
        monitor.m_height = 0;
        monitor.m_width = 0;
        monitor.m_yuvDatas = null;
    }

    /**
     * Builds "mask" followed by one digit per channel index from 0 to channelSize-1, with 1 where
     * the index is in channels; for example, channels [0] with size 4 gives "mask1000", and [2]
     * with size 3 gives "mask001".
     */
    private String getChannel(List<Integer> channels, int channelSize) {
        StringBuffer result = new StringBuffer("mask");
        for (int i = 0; i < channelSize; i++) {
            if (channels.contains(i)) {
                result.append("1");
            } else {
                result.append("0");
            }
        }
        return result.toString();
    }

    @Override
    public void updateAVInfo(String did, int mchannel, int width, int heigth, String codeType) {

    }

    @Override
    public void updateMoreYUVFrame(String did, final int channel, byte[] data, int width, int heigth, int len, String type) {
        // For example, a 1280x720 frame gives 1.777..., and the container is resized only when
        // this ratio changes.
        float nowRatio = (float) width / (float) heigth;
        if (liveXYRatio != nowRatio) {
            liveXYRatio = nowRatio;
            // The layout change is posted to the UI thread, because views must be modified there.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    int liveWidth = monitorContent.getWidth();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) monitorContent.getLayoutParams();
                    lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    // Height follows the container's current width, for example 1080 / 1.777...
                    // gives 607 pixels.
                    lp.height = (int) (liveWidth / liveXYRatio);
                    monitorContent.setLayoutParams(lp);

                }
            });

        }
    }

    @Override
    public void updateMoreDataAVInfo(String did, int param1, byte[] audioByte, int param2, int param3, int length, int codeId,
                                     int param5, int timpStamp) {
    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int param2, int dpi, byte voltage) {
    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap vFrame) {

    }

    /**
     * Carries the stream arguments into the background thread started by openVideoStream; the
     * fourth argument to DevicesManage.openVideoStream is null.
     */
    public final class StartVideo implements Runnable {
        private String did;
        private String channel;
        private String quality;

        public StartVideo(String did, String channel, String quality) {
            this.did = did;
            this.channel = channel;
            this.quality = quality;
        }

        @Override
        public void run() {
            DevicesManage.getInstance().openVideoStream(did, channel, quality, null);
        }
    }

}
