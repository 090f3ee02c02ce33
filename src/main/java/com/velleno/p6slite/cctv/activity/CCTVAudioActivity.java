/*
 * Loads one device's audio stream settings into a screen, shows the input source, codec and
 * input/output volumes, and sends every edit straight back to the device. setUpListeners reads the
 * device id and starts getData. getData fetches the audio stream XML, turns it into the shared
 * mAudioStreamBean, and calls updateView to fill the controls and attach the volume listeners.
 * Each dialog choice or seek changes that bean and then calls putData, which sends the whole bean
 * as XML. In parallel, initDeviceCap decides whether the call/speak intercom buttons appear, and
 * reads the current mode from the device or from a per-device preference.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.alarm.CmdAudioStream;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.intercom.CmdIntercom;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.AudioStreamBean;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.intercom.IntercomMode;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.VerticalSeekBarView;

import java.util.ArrayList;
import java.util.List;

public class CCTVAudioActivity extends CanBackByBaseActivity implements View.OnClickListener {

    /**
     * Appended to the device id to form the preference key that holds the locally chosen mode
     * (true for call, false for speak); for did "abc" the key is "abc_call".
     */
    public final static String FRAG_CALL_KEY = "_call";

    /**
     * Popup row indexes are used directly as indexes into these arrays, so their order must match
     * the row order built in showInputDialog and showCodecDialog.
     */
    public final static String[] AUDIO_INPUT = new String[]{"microphone", "line-in"};
    public final static String[] AUDIO_CODEC = new String[]{"G.711U", "G.711A"};

    private ArrowView avInput;
    private ArrowView avCodec;
    private VerticalSeekBarView sbInputVolume;
    private VerticalSeekBarView sbOutputVolume;
    /**
     * Device id taken from the "did" intent extra; every command and the preference key depend on
     * it.
     */
    private String mDid;

    /**
     * Stays null until the fetch returns XML that converts; onClick, putData and both dialogs
     * return early while it is null.
     */
    private AudioStreamBean mAudioStreamBean;
    /**
     * Set only when the device answers the intercom mode query; while non-null, the call/speak
     * clicks send a device command instead of writing the local preference.
     */
    private IntercomMode mIntercom;
    private LinearLayout layoutAEC;
    private RelativeLayout layoutCall;
    private RelativeLayout layoutSpeak;
    private ImageView ivCall;
    private TextView tvCall;
    private ImageView ivSpeak;
    private TextView tvSpeak;
    private SharedPreferences session;
    private boolean isCall;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cctv_audio;
    }

    @Override
    public void setUpView() {
        avInput = findViewById(R.id.cctv_audio_input);
        avCodec = findViewById(R.id.cctv_audio_codec);
        sbInputVolume = findViewById(R.id.cctv_audio_input_volume);
        sbOutputVolume = findViewById(R.id.cctv_audio_output_volume);

        layoutAEC = findViewById(R.id.dev_call_cap_layout);
        layoutCall = findViewById(R.id.frag_call_layout);
        layoutSpeak = findViewById(R.id.frag_speak_layout);
        ivCall = findViewById(R.id.frag_call_iv);
        tvCall = findViewById(R.id.frag_call_tv);
        ivSpeak = findViewById(R.id.frag_speak_iv);
        tvSpeak = findViewById(R.id.frag_speak_tv);
        layoutCall.setOnClickListener(this);
        layoutSpeak.setOnClickListener(this);

        initTitle();
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.dev_set_audio), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpListeners() {
        // Read before getData runs, because both the audio stream request and the capability
        // lookup use the id.
        mDid = getIntent().getStringExtra("did");
        avInput.setOnClickListener(this);
        avCodec.setOnClickListener(this);
        // Must be assigned before getData, because the capability and intercom callbacks read the
        // preference through it.
        session = PreferenceManager.getDefaultSharedPreferences(this);
        getData();
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    /**
     * Any input method other than "microphone" is shown as line-in, and any codec other than
     * "G.711U" is shown as G.711A, so unknown device values fall to the second option. Pass true
     * only on the first fill, so the seek listeners are attached once; the dialogs pass false just
     * to refresh the labels.
     */
    private void updateView(boolean init) {
        if (AUDIO_INPUT[0].equals(mAudioStreamBean.audioInMethod)) {
            avInput.setValue(getString(R.string.dev_audio_microphone));
        } else {
            avInput.setValue(getString(R.string.dev_audio_linein));
        }
        if (AUDIO_CODEC[0].equals(mAudioStreamBean.audioInCodec)) {
            avCodec.setValue(AUDIO_CODEC[0]);
        } else {
            avCodec.setValue(AUDIO_CODEC[1]);
        }
        // The maximum is set before the progress so volumes up to 100 are not clamped to an older
        // maximum.
        sbInputVolume.setMax(100);
        sbOutputVolume.setMax(100);
        sbInputVolume.setProgress(mAudioStreamBean.audioInVolume);
        sbOutputVolume.setProgress(mAudioStreamBean.audioOutVolume);
        if (!init) {
            return;
        }
        // Every seek change stores the value in the bean and sends the full settings at once, so
        // each drag result becomes its own save request.
        sbInputVolume.setOnSeekListener(new VerticalSeekBarView.OnSeekListener() {
            @Override
            public void onSeek(int progress) {
                mAudioStreamBean.audioInVolume = progress;
                putData();
            }
        });
        sbOutputVolume.setOnSeekListener(new VerticalSeekBarView.OnSeekListener() {
            @Override
            public void onSeek(int progress) {
                mAudioStreamBean.audioOutVolume = progress;
                putData();
            }
        });
    }

    private void getData() {
        showCommonDialog();
        new CmdAudioStream(mCmdManager).getAudioStream(mDid, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent data) {
                dismissCommonDialog();
                // If conversion yields null, the dialog is still dismissed but the controls stay
                // empty and onClick ignores every tap.
                mAudioStreamBean = ModelConverter.convertXml(xml, AudioStreamBean.class);
                if (mAudioStreamBean != null) {
                    updateView(true);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                super.onTimeOut();
                showToast(R.string.request_timeout);
            }
        });

        // 双向语音
        initDeviceCap();
    }

    /**
     * The whole bean is serialized, not just the field that changed, so any field edited earlier
     * is sent again too.
     */
    private void putData() {
        if (mAudioStreamBean == null) {
            return;
        }
        showCommonDialog();
        String xml = PutXMLString.getAudioStreamXml(mAudioStreamBean);
        new CmdAudioStream(mCmdManager).putAudioStream(mDid, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseData, Intent data) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseData, Intent data) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * The intercom layout appears only when the capability is non-null and FullDuplexTalkbackV2 is
     * true. If FullDuplexTalkback is also true, the mode is asked from the device. Otherwise it
     * comes from the preference, and on the first visit the preference is set to call (true) and
     * that button is highlighted.
     */
    private void initDeviceCap() {
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP cap) {
                if (cap != null && cap.FullDuplexTalkbackV2) {
                    layoutAEC.setVisibility(View.VISIBLE);
                    if (cap.FullDuplexTalkback) {
                        getIntercomMode();
                    } else {
                        if (session.contains(mDid + FRAG_CALL_KEY)) {
                            isCall = session.getBoolean(mDid + FRAG_CALL_KEY, false);
                            viewChange(isCall);
                        } else {
                            session.edit().putBoolean(mDid + FRAG_CALL_KEY, true).apply();
                            viewChange(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * An exact "FullDuplex" answer highlights call, and any other non-null mode highlights speak.
     * On timeout it falls back to the preference in the same way as initDeviceCap, including
     * storing true when no value exists yet.
     */
    private void getIntercomMode() {
        new CmdIntercom(mCmdManager).getIntercomMode(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent data) {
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
                if (session.contains(mDid + FRAG_CALL_KEY)) {
                    isCall = session.getBoolean(mDid + FRAG_CALL_KEY, false);
                    viewChange(isCall);
                } else {
                    session.edit().putBoolean(mDid + FRAG_CALL_KEY, true).apply();
                    viewChange(true);
                }
            }
        });
    }

    /**
     * Exactly one of the two buttons is drawn as selected: true selects call, false selects speak.
     */
    private void viewChange(boolean isCall) {
        if (isCall) {
            layoutCall.setBackgroundResource(R.drawable.shape_dev_call_mode_bg_sel);
            ivCall.setBackgroundResource(R.drawable.dev_call_mode_sel);
            tvCall.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
            layoutSpeak.setBackgroundResource(R.drawable.shape_dev_call_mode_bg);
            ivSpeak.setBackgroundResource(R.drawable.dev_speak_mode);
            tvSpeak.setTextColor(getResources().getColor(R.color.color_tv_default));
        } else {
            layoutCall.setBackgroundResource(R.drawable.shape_dev_call_mode_bg);
            ivCall.setBackgroundResource(R.drawable.dev_call_mode);
            tvCall.setTextColor(getResources().getColor(R.color.color_tv_default));
            layoutSpeak.setBackgroundResource(R.drawable.shape_dev_call_mode_bg_sel);
            ivSpeak.setBackgroundResource(R.drawable.dev_speak_mode_sel);
            tvSpeak.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
        }
    }

    /**
     * Every click, including call/speak, is ignored until the audio stream has loaded.
     */
    @Override
    public void onClick(View v) {
        if (mAudioStreamBean == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.cctv_audio_input:
                showInputDialog();
                break;
            case R.id.cctv_audio_codec:
                showCodecDialog();
                break;
            // With a device-reported mode, clicking the mode that is already active (compared
            // ignoring case) does nothing; otherwise a command is sent. Without one, only the
            // preference is written and a success toast is shown.
            case R.id.frag_call_layout:
                if (mIntercom != null) {
                    if ("FullDuplex".equalsIgnoreCase(mIntercom.IntercomMode)) {
                        return;
                    }
                    putInterconMode(true);
                } else {
                    if (session != null) {
                        ToastUtil.showToast(this, getString(R.string.modify_success));
                        session.edit().putBoolean(mDid + FRAG_CALL_KEY, true).apply();
                    }
                }
                break;
            // Mirrors the call branch: "HalfDuplex" is the active-mode check, and false is stored
            // or sent.
            case R.id.frag_speak_layout:
                if (mIntercom != null) {
                    if ("HalfDuplex".equalsIgnoreCase(mIntercom.IntercomMode)) {
                        return;
                    }
                    putInterconMode(false);
                } else {
                    if (session != null) {
                        ToastUtil.showToast(this, getString(R.string.modify_success));
                        session.edit().putBoolean(mDid + FRAG_CALL_KEY, false).apply();
                    }
                }
                break;
        }
    }

    /**
     * The local IntercomMode shadows the field and carries only the requested mode string for the
     * XML. The field is updated only on status code "0", and only if it already exists, so later
     * clicks compare against the mode the device accepted.
     */
    private void putInterconMode(final boolean isCall) {
        showCommonDialog();
        CmdIntercom cmdIntercom = new CmdIntercom(mCmdManager);
        IntercomMode mIntercom = new IntercomMode();
        mIntercom.IntercomMode = isCall ? "FullDuplex" : "HalfDuplex";
        String xml = PutXMLString.putIntercomMode(mIntercom);
        cmdIntercom.setIntercomMode(mDid, xml, new CmdSerialCallback() {
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS status, Intent data) {
                dismissCommonDialog();
                // A non-"0" status leaves both the highlight and the stored mode unchanged and
                // shows a failure toast.
                if ("0".equals(status.statusCode)) {
                    viewChange(isCall);
                    if (CCTVAudioActivity.this.mIntercom != null) {
                        CCTVAudioActivity.this.mIntercom.IntercomMode = isCall ? "FullDuplex" : "HalfDuplex";
                    }
                    ToastUtil.showToast(mContext, getString(R.string.modify_success));
                } else {
                    ToastUtil.showToast(mContext, getString(R.string.modify_fail));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                ToastUtil.showToast(mContext, getString(R.string.request_timeout));
                super.onTimeOut();
            }

            @Override
            protected boolean onResult(String xml, Intent data) {
                return false;
            }
        });
    }

    /**
     * Row 0 is microphone and row 1 is line-in, matching AUDIO_INPUT; picking row 1 stores
     * "line-in". The current value is marked with isShow, using the same fallback as updateView.
     */
    private void showInputDialog() {
        if (mAudioStreamBean == null) {
            return;
        }

        List<SelectBean> list = new ArrayList<>();
        SelectBean microphone = new SelectBean(getString(R.string.dev_audio_microphone), false);
        SelectBean lineIn = new SelectBean(getString(R.string.dev_audio_linein), false);
        if (AUDIO_INPUT[0].equals(mAudioStreamBean.audioInMethod)) {
            microphone.isShow = true;
        } else {
            lineIn.isShow = true;
        }
        list.add(microphone);
        list.add(lineIn);
        SelectNewPopupWindow selectNewPopupWindow = new SelectNewPopupWindow(mContext, avInput);
        selectNewPopupWindow.setList(true, list);
        // The dialog closes, the label is refreshed without re-adding listeners, and then the full
        // settings are saved.
        selectNewPopupWindow.setCallback(index -> {
            selectNewPopupWindow.dismissPopupWindow();
            mAudioStreamBean.audioInMethod = AUDIO_INPUT[index];
            updateView(false);
            putData();
        });
        selectNewPopupWindow.show();
        selectNewPopupWindow.setTextSelMode(true);
    }

    /**
     * Same flow as the input dialog: row 0 is G.711U and row 1 is G.711A, and any stored codec
     * other than G.711U marks the second row.
     */
    private void showCodecDialog() {
        if (mAudioStreamBean == null) {
            return;
        }

        List<SelectBean> list = new ArrayList<>();
        SelectBean g711u = new SelectBean(AUDIO_CODEC[0], false);
        SelectBean g711a = new SelectBean(AUDIO_CODEC[1], false);
        if (AUDIO_CODEC[0].equals(mAudioStreamBean.audioInCodec)) {
            g711u.isShow = true;
        } else {
            g711a.isShow = true;
        }
        list.add(g711u);
        list.add(g711a);
        SelectNewPopupWindow selectNewPopupWindow = new SelectNewPopupWindow(mContext, avCodec);
        selectNewPopupWindow.setList(true, list);
        // The chosen index picks the codec string, which is written to the bean before the refresh
        // and save.
        selectNewPopupWindow.setCallback(index -> {
            selectNewPopupWindow.dismissPopupWindow();
            mAudioStreamBean.audioInCodec = AUDIO_CODEC[index];
            updateView(false);
            putData();
        });
        selectNewPopupWindow.show();
        selectNewPopupWindow.setTextSelMode(true);
    }
}
