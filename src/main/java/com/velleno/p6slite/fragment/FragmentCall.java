/*
 * Shows and edits one device's microphone and speaker volumes and its intercom mode. When the view
 * is built it takes the device at `position` in `FList`, sends a GET for the audio stream through
 * `cmd902`, and asks for the device capabilities. The capabilities decide whether the echo-cancel
 * section is shown and whether the mode comes from the device or from `SharedPreferences`. They
 * also decide whether restore asks the device to reset itself or writes fixed defaults. Replies to
 * `cmd902` arrive as broadcasts to `receiver`, which `initData` registers; it fills `mAudio` and
 * reports PUT results. While a request is pending a non-cancelable dialog is shown, and a
 * 10-second runnable raises a timeout toast if the dialog is still open.
 */
package com.velleno.p6slite.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.intercom.CmdIntercom;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.intercom.IntercomMode;
import com.velleno.p6slite.model.xmlconfig.AUDIO;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.IndicatorSeekBar;

public class FragmentCall extends BaseFragment implements View.OnClickListener {

    /**
     * Suffix added to the device ID to form the preferences key for the chosen mode when the
     * device does not report it. true selects the call layout and false selects the speak layout;
     * for example, a device ID "A1" is stored under "A1_call".
     */
    public static final String FRAG_CALL_KEY = "_call";
    private RelativeLayout layoutCall;
    private RelativeLayout layoutSpeak;
    private ImageView ivCall;
    private TextView tvCall;
    private ImageView ivSpeak;
    private TextView tvSpeak;
    private DeviceInfo dev;
    /**
     * Mode last read from preferences under the device ID plus `FRAG_CALL_KEY`; it is passed
     * straight to `viewChange`.
     */
    private boolean isCall = false;
    private Dialog defaultDialog;
    /**
     * The `*_XML` constants are matched by substring against reply data, while the other constants
     * begin the raw request text passed to `cmd902`. `GET_AUDIO_XML` is compared with the key of a
     * reply, and the two PUT paths are compared with the `requestURL` of a status reply.
     */
    private static final String GET_AUDIO_XML = "AudioStream";
    private static final String GET_AUDIO = "GET /Streams/AudioStream";
    private static final String PUT_AUDIO_XML = "/Streams/AudioStream";
    private static final String PUT_AUDIO = "PUT /Streams/AudioStream";
    private static final String PUT_DEVICE_RESET_DEFAULT_XML = "/System/DeviceModuleResetDefault";
    private static final String PUT_DEVICE_RESET_DEFAULT = "PUT /System/DeviceModuleResetDefault";
    /**
     * `what` code of the timeout message that `runnable` sends to `handler`.
     */
    private static final int TIME_OUT = 0;
    /**
     * Volumes written by restore when the device lacks `defaultVolume` support: 90 for the
     * microphone and 95 for the speaker.
     */
    private static final int AUDIO_IN_DEFAULT = 90;
    private static final int AUDIO_OUT_DEFAULT = 95;
    private IndicatorSeekBar sbMicro;
    private IndicatorSeekBar sbTrumpet;
    private Button btnRestore;
    /**
     * Null until the first audio GET reply is parsed. Until then the seek bars and the restore
     * button send nothing.
     */
    private AUDIO mAudio;
    private SharedPreferences session;
    private int position;
    private TextView tvIn;
    private TextView tvOut;
    private LinearLayout layoutAEC;
    /**
     * Copied from the capability reply. When true, restore sends a device-side reset instead of
     * writing `AUDIO_IN_DEFAULT` and `AUDIO_OUT_DEFAULT`.
     */
    private boolean supportDefaultVolume;
    /**
     * Non-null only after the device has answered the intercom query. `onClick` then sends the new
     * mode to the device; otherwise it only stores the choice in preferences.
     */
    private IntercomMode mIntercom;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aiot_call, null);
        layoutAEC = view.findViewById(R.id.dev_call_cap_layout);
        btnRestore = view.findViewById(R.id.frag_call_restore);
        layoutCall = view.findViewById(R.id.frag_call_layout);
        layoutSpeak = view.findViewById(R.id.frag_speak_layout);
        ivCall = view.findViewById(R.id.frag_call_iv);
        tvCall = view.findViewById(R.id.frag_call_tv);
        ivSpeak = view.findViewById(R.id.frag_speak_iv);
        tvSpeak = view.findViewById(R.id.frag_speak_tv);
        sbTrumpet = view.findViewById(R.id.indicator_seek_bar_trumpet);
        sbMicro = view.findViewById(R.id.indicator_seek_bar_speak);
        tvIn = view.findViewById(R.id.dev_call_tv_in);
        tvOut = view.findViewById(R.id.dev_call_tv_out);
        btnRestore.setOnClickListener(this);
        layoutCall.setOnClickListener(this);
        layoutSpeak.setOnClickListener(this);
        // `position` must be set through `setPosition` before the view is built; if the lookup
        // returns null, no requests, listeners or dialog are set up.
        dev = FList.getInstance().get(position);
        if (dev != null) {
            session = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // The reply is not returned here; it arrives later as a broadcast that `receiver`
            // parses into `mAudio`.
            DevicesManage.getInstance().cmd902(dev.getDid(), GET_AUDIO, "");
            DeviceCapManager.INSTANCE.getDeviceCap(dev.getDid(), mCmdManager, mCmdHandler, new DeviceCapCallback() {
                @Override
                public void onSuccess(DEV_CAP cap) {
                    // The mode selector is only driven when AEC is supported. With full duplex the
                    // device is asked for its mode; without it the mode comes from preferences,
                    // and the first visit stores true so call mode is the default.
                    if (cap != null && cap.AECSupport) {
                        layoutAEC.setVisibility(View.VISIBLE);
                        if (cap.FullDuplexTalkback) {
                            getIntercomMode();
                        } else {
                            if (session.contains(dev.getDid() + FRAG_CALL_KEY)) {
                                isCall = session.getBoolean(dev.getDid() + FRAG_CALL_KEY, false);
                                viewChange(isCall);
                            } else {
                                session.edit().putBoolean(dev.getDid() + FRAG_CALL_KEY, true).apply();
                                viewChange(true);
                            }
                        }
                    }
                    // Read whether or not AEC is supported, because restore depends on it
                    // separately.
                    if (cap != null) {
                        supportDefaultVolume = cap.defaultVolume;
                    }
                }
            });
            sbTrumpet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The label follows the thumb while dragging, but the device is only written
                    // when the touch ends.
                    tvOut.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The released position becomes the speaker volume in `mAudio`, and the whole
                    // audio object is PUT.
                    if (mAudio != null) {
                        mAudio.AudioOutVolume = sbTrumpet.getProgress() + "";
                        putAudio();
                    }

                }
            });
            sbMicro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    tvIn.setText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mAudio != null) {
                        mAudio.AudioInVolume = sbMicro.getProgress() + "";
                        putAudio();
                    }

                }
            });
            //初始化dialog
            if (defaultDialog == null) {
                defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
                defaultDialog.setContentView(R.layout.dialog_layout);
                defaultDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                defaultDialog.setCancelable(false);
            }
            defaultDialog.show();
            handler.postDelayed(runnable, 10 * 1000);
        }
        return view;
    }

    /**
     * Builds a request shaped like HTTP: the request line, an empty line (CRLF CRLF), then the XML
     * body made from the current `mAudio`. The pending timeout is removed before a new one is
     * posted, so only the latest request's 10-second window can fire.
     */
    private void putAudio() {
        String xml = PUT_AUDIO + "\r\n\r\n";
        String putAudio = PutXMLString.getAudio(mAudio);
        xml += putAudio;
        DevicesManage.getInstance().cmd902(dev.getDid(), xml, "");
        defaultDialog.show();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 10000);
    }

    @Override
    protected void initData() {
        regFilter();
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly after the previous one are ignored entirely.
        if (!DoubleClickAble.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.frag_call_layout:
                    // The highlight changes at once, before the device confirms. When the device
                    // mode is known, "FullDuplex" is sent with the dialog shown; otherwise true is
                    // only saved locally and success is reported straight away.
                    viewChange(true);
                    if (mIntercom != null) {
                        defaultDialog.show();
                        mIntercom.IntercomMode = "FullDuplex";
                        putInterconMode();
                    } else {
                        if (session != null) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                            session.edit().putBoolean(dev.getDid() + FRAG_CALL_KEY, true).apply();
                        }
                    }
                    break;
                case R.id.frag_speak_layout:
                    // Mirror of the call branch: "HalfDuplex" is sent to the device, or false is
                    // stored locally.
                    viewChange(false);
                    if (mIntercom != null) {
                        defaultDialog.show();
                        mIntercom.IntercomMode = "HalfDuplex";
                        putInterconMode();
                    } else {
                        if (session != null) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                            session.edit().putBoolean(dev.getDid() + FRAG_CALL_KEY, false).apply();
                        }
                    }
                    break;
                case R.id.frag_call_restore:
                    // Restore needs the audio reply first, because both paths rely on `mAudio`
                    // having been loaded.
                    if (mAudio != null) {
                        if (supportDefaultVolume) {
                            putReSetDefault();
                        } else {
                            // Local restore: for example the bars and labels move to 90 and 95,
                            // and then the whole audio object is PUT with those values.
                            mAudio.AudioInVolume = "" + AUDIO_IN_DEFAULT;
                            mAudio.AudioOutVolume = "" + AUDIO_OUT_DEFAULT;
                            initViewByDate();
                            putAudio();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sends a device-side reset request built by `getDefaultRequest`. Unlike `putAudio`, it
     * neither shows the dialog nor arms the timeout. A success reply makes `receiver` request the
     * audio stream again, so the bars pick up the device's restored values.
     */
    private void putReSetDefault() {
        if (dev != null) {
            String xml = PUT_DEVICE_RESET_DEFAULT + "\r\n\r\n";
            String put = xml + PutXMLString.getDefaultRequest(true, false, false, false, false);
            DevicesManage.getInstance().cmd902(dev.getDid(), put, "");
        }
    }

    /**
     * Volumes are held as strings and parsed here; "90" sets progress 90. If a value is null or
     * not numeric, the exception stops the update at that point and is swallowed, so any controls
     * after it keep their old values.
     */
    private void initViewByDate() {
        try {
            sbMicro.setProgress(Integer.parseInt(mAudio.AudioInVolume));
            sbTrumpet.setProgress(Integer.parseInt(mAudio.AudioOutVolume));
            tvIn.setText(mAudio.AudioInVolume);
            tvOut.setText(mAudio.AudioOutVolume);
        } catch (Exception e) {

        }

    }

    /**
     * Handles replies for the device shown here only, because the `deviceId` extra must equal
     * `dev`'s ID. The key taken from the reply XML chooses between an audio GET reply and a status
     * reply to a PUT.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String http = intent.getStringExtra("http");
                    String deviceId = intent.getStringExtra("deviceId");
                    if (deviceId != null && deviceId.equals(dev.getDid())) {
                        // An invalid reply closes the screen with an unsupported message.
                        if (!HttpUtils.checkInvalid(http)) {
                            defaultDialog.dismiss();
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                        }
                        String xml = HttpUtils.getResponseXML(http);
                        String key = HttpUtils.getHttpXmlInfo(xml);
                        if (key != null) {
                            if (key.contains(GET_AUDIO_XML)) {
                                defaultDialog.dismiss();
                                // A reply that cannot be parsed as audio settings also closes the
                                // screen.
                                mAudio = XmlUtils.parseAudio(xml);
                                if (mAudio == null) {
                                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                    mActivity.finish();
                                } else {
                                    initViewByDate();
                                }
                            } else if (key.contains("ResponseStatus")) {
                                RESPONSESTATUS status = XmlUtils.parseResponse(xml);
                                // The status reply's `requestURL` tells which PUT it answers;
                                // `statusCode` "0" means success and any other value means
                                // failure.
                                if (status.requestURL.contains(PUT_AUDIO_XML)) {
                                    defaultDialog.dismiss();
                                    if ("0".equals(status.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                                    }
                                } else if (status.requestURL.contains(PUT_DEVICE_RESET_DEFAULT_XML)) {
                                    defaultDialog.dismiss();
                                    if ("0".equals(status.statusCode)) {
                                        ToastUtil.showToast(mActivity, getString(R.string.ptz_set_success));
                                        // After a successful reset the values are fetched again so
                                        // the seek bars show the device's defaults.
                                        DevicesManage.getInstance().cmd902(dev.getDid(), GET_AUDIO, "");
                                    } else {
                                        ToastUtil.showToast(mActivity, getString(R.string.ptz_set_failed));
                                    }
                                }
                            }

                        }
                    }
                    break;
            }

        }
    };
    /**
     * Receives only `TIME_OUT`: it shows the timeout toast and closes the dialog if one exists.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.request_timeout));
                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Raises the timeout only if the dialog is still showing, so a reply that has already
     * dismissed it suppresses the toast.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (defaultDialog.isShowing())
                handler.sendEmptyMessage(TIME_OUT);
        }
    };

    /**
     * Listens for the same single action that `getActions` returns.
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }

    /**
     * true highlights the call option and dims the speak option, and false does the reverse.
     * Background, icon and text colour are swapped on both options each time.
     */
    private void viewChange(boolean call) {
        if (call) {
            //通话
            layoutCall.setBackgroundResource(R.drawable.shape_dev_call_mode_bg_sel);
            ivCall.setBackgroundResource(R.drawable.dev_call_mode_sel);
            tvCall.setTextColor(mActivity.getResources().getColor(R.color.toolbar_view_landscape_bg));

            layoutSpeak.setBackgroundResource(R.drawable.shape_dev_call_mode_bg);
            ivSpeak.setBackgroundResource(R.drawable.dev_speak_mode);
            tvSpeak.setTextColor(mActivity.getResources().getColor(R.color.color_tv_default));
        } else {
            //对讲
            layoutCall.setBackgroundResource(R.drawable.shape_dev_call_mode_bg);
            ivCall.setBackgroundResource(R.drawable.dev_call_mode);
            tvCall.setTextColor(mActivity.getResources().getColor(R.color.color_tv_default));

            layoutSpeak.setBackgroundResource(R.drawable.shape_dev_call_mode_bg_sel);
            ivSpeak.setBackgroundResource(R.drawable.dev_speak_mode_sel);
            tvSpeak.setTextColor(mActivity.getResources().getColor(R.color.toolbar_view_landscape_bg));
        }
    }

    /**
     * Index into `FList` that selects the device; it is read once, when the view is built.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that `regFilter` registered with the activity.
        super.onDestroy();
        if (receiver != null) {
            mActivity.unregisterReceiver(receiver);
        }
    }

    /**
     * Asks the device for its intercom mode. "FullDuplex" highlights call, and any other mode
     * value highlights speak. On timeout `mIntercom` stays null and the mode falls back to
     * preferences exactly as for devices without full duplex, so later taps are only stored
     * locally.
     */
    private void getIntercomMode() {
        CmdIntercom cmdIntercom = new CmdIntercom(mCmdManager);
        cmdIntercom.getIntercomMode(dev.getDid(), new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                mIntercom = ModelConverter.convertXml(xml, IntercomMode.class);
                if (mIntercom != null) {
                    if ("FullDuplex".equals(mIntercom.IntercomMode)) {
                        viewChange(true);
                    } else {
                        viewChange(false);
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (session.contains(dev.getDid() + FRAG_CALL_KEY)) {
                    isCall = session.getBoolean(dev.getDid() + FRAG_CALL_KEY, false);
                    viewChange(isCall);
                } else {
                    session.edit().putBoolean(dev.getDid() + FRAG_CALL_KEY, true).apply();
                    viewChange(true);
                }
            }
        });
    }

    /**
     * Sends `mIntercom`, whose mode `onClick` has just changed, as XML. The status reply or a
     * timeout closes the dialog that `onClick` opened; `statusCode` "0" is reported as success.
     */
    private void putInterconMode() {
        CmdIntercom intercom = new CmdIntercom(mCmdManager);
        String xml = PutXMLString.putIntercomMode(mIntercom);
        intercom.setIntercomMode(dev.getDid(), xml, new CmdSerialCallback() {
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent intent) {
                defaultDialog.dismiss();
                if ("0".equals(status.statusCode)) {
                    ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                } else {
                    ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                defaultDialog.dismiss();
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.request_timeout));
                super.onTimeOut();
            }

            @Override
            protected boolean onResult(String xml, Intent intent) {
                return false;
            }
        });
    }
}
