/*
 * Shows maintenance actions for one device: factory reset, restore defaults, remote reboot,
 * clearing the remote alarm output and switching to AP mode. The device is taken from FList at the
 * index given by setPosition. Each confirmed action sends a command through DevicesManage, shows
 * one shared non-cancelable progress dialog, and posts a 10-second timeout runnable. The broadcast
 * receiver closes the dialog and shows a toast when a result arrives. If no result arrives, the
 * runnable sends TIME_OUT to the main-thread handler, which shows a timeout toast instead.
 * setPosition and setTag must be called before initData, because initData reads both values.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

public class DeviceSystemFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Each PUT line is passed as both string arguments of cmd902. The receiver matches replies by
     * substrings of these paths.
     */
    private static final String PUT_ALARM_CLEAR = "PUT /System/1/RemoteAlarmOutClear/0";
    private static final String PUT_DEFAULT = "PUT /System/FactoryDefault";
    private static final String PUT_RESET = "PUT /System/FactoryDefaultV2";
    private static final String PUT_REBOOT = "PUT /System/Reboot";
    private static final String PUT_DEFAULT_XML = "/System/FactoryDefault";
    private static final String PUT_RESET_XML = "/System/FactoryDefaultV2";
    private static final String PUT_REBOOT_XML = "/System/Reboot";
    private static final String PUT_ALARM_CLEAR_XML = "/RemoteAlarmOutClear/";
    private static final String RESUME_OK = "ok";
    private static final String RESUME_NEED_REBOOT = "need_reboot";
    /**
     * What code of the handler's timeout message; it is the only value handleMessage reacts to.
     */
    private static final int TIME_OUT = 0;
    private Activity mActivity;
    private LinearLayout btnFactory, btnDefault, btnReboot;
    private Button btnClear, btnAP;
    /**
     * Index into FList that selects dev; it stays 0 unless setPosition is called first.
     */
    private int position;
    private DeviceInfo dev;
    private LinearLayout ll_sys;
    private boolean ipc = true;
    /**
     * One progress dialog shared by every pending request. It is created once in initData and
     * dismissed either by a result broadcast or by the timeout.
     */
    private Dialog defaultDialog;
    /**
     * When true, reboot and alarm-clear are hidden; when false, the restore-default view is hidden
     * instead.
     */
    private boolean tag = false;

    /**
     * Bound to the main looper, so the timeout toast and the dialog dismissal run on the UI thread
     * even though the runnable is posted here.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                    // The dialog is checked again because a result broadcast may have dismissed it
                    // after the message was sent.
                    if (defaultDialog.isShowing()) defaultDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_system, container, false);
        btnFactory = view.findViewById(R.id.frag_dev_info_resume_factory);
        btnDefault = view.findViewById(R.id.frag_dev_info_resume_default);
        btnReboot = view.findViewById(R.id.frag_dev_info_remote_reboot);
        btnClear = view.findViewById(R.id.frag_dev_info_alarm_clear);
        btnAP = view.findViewById(R.id.frag_dev_info_ap);
        // Uses the same id as btnDefault, so ll_sys and btnDefault refer to the same view. Hiding
        // ll_sys hides the restore-default action.
        ll_sys = view.findViewById(R.id.frag_dev_info_resume_default);
        return view;
    }

    @Override
    protected void initData() {
        // mActivity must be set before regFilter and the dialog constructor, because both use it.
        mActivity = getActivity();
        btnFactory.setOnClickListener(this);
        btnDefault.setOnClickListener(this);
        btnReboot.setOnClickListener(this);
        btnAP.setOnClickListener(this);
        dev = FList.getInstance().get(position);
        regFilter();
        // The null check makes later initData calls reuse the existing dialog rather than creating
        // a second one.
        if (defaultDialog == null) {
            defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            defaultDialog.setCancelable(false);
        }
        // A device with more than one channel gets the alarm-clear button. A single-channel device
        // instead requests its network card info and waits, with a timeout, for
        // RET_GET_NETWORK_INFO to dismiss the dialog.
        if (dev.getChannelSize() > 1) {
            btnClear.setVisibility(View.VISIBLE);
            btnClear.setOnClickListener(this);
        } else {
            DevicesManage.getInstance().getNetcardInfo(dev.getDid());
            handler.postDelayed(runnable, 10 * 1000);
            defaultDialog.show();
        }
        // btnClear is set to GONE in both branches, so after this block it is hidden whatever the
        // channel count. Example: tag false with one channel leaves the restore-default view and
        // clear hidden and reboot visible; tag true with two channels hides reboot and clear and
        // leaves restore-default visible.
        if (tag) {
            btnReboot.setVisibility(View.GONE);
            btnClear.setVisibility(View.GONE);
        } else {
            ll_sys.setVisibility(View.GONE);
            btnClear.setVisibility(View.GONE);
        }
        // Runs after the tag block, so a single-channel device shows reboot even when tag is true.
        if (dev.getChannelSize() == 1) {
            btnReboot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_info_ap:
                // Each case first asks for confirmation, and only the positive button starts a
                // request.
                new AlertDialog.Builder(mActivity)
                        .setMessage(this.getText(R.string.tips_switch_ap_confirm))
                        .setTitle(this.getText(R.string.tips_ap_setting))
                        .setPositiveButton(this.getText(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removing the pending runnable before posting a new one stops an
                                // earlier request's timer from firing early against this request's
                                // dialog.
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10 * 1000);
                                defaultDialog.show();
                                // Here the timer and dialog start before the command is sent. In
                                // the other cases the command goes first; the order has no effect
                                // on the timeout because everything runs on the UI thread.
                                DevicesManage.getInstance().enterAPMode(dev.getDid());
                            }
                        })
                        .setNegativeButton(this.getText(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
                break;
            case R.id.frag_dev_info_resume_factory:
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.dev_resume_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // PUT_RESET targets FactoryDefaultV2. Its reply is told apart from
                                // a restore-defaults reply by the order of the substring checks in
                                // the receiver.
                                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_RESET, PUT_RESET);
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10 * 1000);
                                defaultDialog.show();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            case R.id.frag_dev_info_resume_default:
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.dev_default_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_DEFAULT, PUT_DEFAULT);
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10 * 1000);
                                defaultDialog.show();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            case R.id.frag_dev_info_remote_reboot:
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.dev_reboot_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_REBOOT, PUT_REBOOT);
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10 * 1000);
                                defaultDialog.show();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            case R.id.frag_dev_info_alarm_clear:
                new AlertDialog.Builder(mActivity)
                        .setTitle(getString(R.string.dev_cleanAlarm_confirm))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The alarm-clear path is reachable only when btnClear received a
                                // listener, which happens only for multi-channel devices.
                                DevicesManage.getInstance().cmd902(dev.getDid(), PUT_ALARM_CLEAR, PUT_ALARM_CLEAR);
                                handler.removeCallbacks(runnable);
                                handler.postDelayed(runnable, 10 * 1000);
                                defaultDialog.show();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Reacts only to the five actions registered in regFilter. Each result case closes the
     * progress dialog and turns the reply into a toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Read once for every action, but only the RET_* cases use it.
            String result = intent.getStringExtra("result");
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_RESUME_FACTORY":
                    if (defaultDialog != null) defaultDialog.dismiss();
                    // "ok" and "need_reboot" both count as success and show the same toast; any
                    // other value, including null, shows the error toast.
                    if (RESUME_OK.equals(result)) {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
                    } else if (RESUME_NEED_REBOOT.equals(result)) {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_resume_error));
                    }
                    break;
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    // Replies for other devices are ignored and leave this fragment's dialog and
                    // timer as they are.
                    if (deviceId != null && deviceId.equals(dev.getDid())) {
                        if (200 == HttpUtils.getResponseCode(http)) {
                            RESPONSESTATUS response = XmlUtils.parseResponse(HttpUtils.getResponseXML(http));
                            // A reply that cannot be parsed returns without dismissing the dialog,
                            // so the timeout runnable closes it later.
                            if (response == null) return;
                            // This check must stay before the FactoryDefault one. The path
                            // "/System/FactoryDefaultV2" also contains "/System/FactoryDefault",
                            // so the reversed order would report a factory reset as a defaults
                            // restore.
                            if (response.requestURL.contains("/System/FactoryDefaultV2")) {
                                defaultDialog.dismiss();
                                // Status code "0" is treated as success; any other value,
                                // including null, as failure.
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_resume_success));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_resume_error));
                                }
                            } else if (response.requestURL.contains("/System/FactoryDefault")) {
                                defaultDialog.dismiss();
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_resume_default_succ));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_resume_default_error));
                                }
                            } else if (response.requestURL.contains("/System/Reboot")) {
                                defaultDialog.dismiss();
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_success));
                                } else {
                                    // When the HTTP reboot reports a non-zero status, the command
                                    // is retried through remoteReboot and the method returns
                                    // without a toast. The dialog is already dismissed, and the
                                    // outcome arrives later as RET_REMOTE_REBOOT.
                                    DevicesManage.getInstance().remoteReboot(dev.getDid());
                                    return;
                                }
                            } else if (response.requestURL.contains("/RemoteAlarmOutClear/")) {
                                defaultDialog.dismiss();
                                if ("0".equals(response.statusCode)) {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_cleanAlarm_default_succ));
                                } else {
                                    ToastUtil.showToast(mActivity, getString(R.string.dev_cleanAlarm_default_error));
                                }
                            }
                        } else {
                            // A non-200 reply for this device only closes the dialog and shows no
                            // message.
                            defaultDialog.dismiss();
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_REMOTE_REBOOT":
                    if (defaultDialog != null) defaultDialog.dismiss();
                    if (RESUME_OK.equals(result)) {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_success));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.dev_reboot_error));
                    }
                    break;
                case "com.welteren.gcd10000.RET_ENTER_AP_MODE":
                    // Unlike the cases above, this dismissal has no null check and relies on
                    // initData having created the dialog.
                    defaultDialog.dismiss();
                    if (RESUME_OK.equals(result)) {
                        ToastUtil.showToast(mActivity, getString(R.string.enter_ap_mode_successfully));
                    } else {
                        ToastUtil.showToast(mActivity, getString(R.string.enter_ap_mode_failed));
                    }
                    break;
                case "com.welteren.gcd10000.RET_GET_NETWORK_INFO":
                    // Closes the dialog shown by the single-channel branch of initData, whether or
                    // not the query succeeded.
                    defaultDialog.dismiss();
                    if (!RESUME_OK.equals(result)) return;
                    intent.getStringExtra("netcardType");
                    String apMode = intent.getStringExtra("apMode");
                    if ("AP".equals(apMode)) return;
                    if ("unknown".equals(apMode)) return;
                    break;
            }
        }
    };
    /**
     * Posted 10 seconds after each request. It does nothing if a result broadcast has already
     * dismissed the dialog, so a timely reply never produces a timeout toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (defaultDialog.isShowing()) handler.sendEmptyMessage(TIME_OUT);
        }
    };

    /**
     * These actions must match the case labels in the receiver. An action added there but not here
     * is never delivered.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
        filter.addAction("com.welteren.gcd10000.RET_RESUME_FACTORY");
        filter.addAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
        filter.addAction("com.welteren.gcd10000.RET_ENTER_AP_MODE");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * Must be called before initData, which resolves dev from FList with this index.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the hosting activity, which is the context the receiver was registered
        // with in regFilter.
        if (receiver != null) getActivity().unregisterReceiver(receiver);
    }

    /**
     * Must be called before initData, which reads the flag only once to decide which actions are
     * visible.
     */
    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
