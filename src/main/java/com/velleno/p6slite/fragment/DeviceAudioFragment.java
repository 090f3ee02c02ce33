/*
 * Loads and edits a device's audio stream settings: input method, input and output volume, and a
 * read-only codec label. It works either on the device itself or on one NVR channel. setPosition,
 * setShakingHead and setCurChannel must run before initView and initData, because those read the
 * flags. For a direct device, a GET goes out through cmd902, and the broadcast receiver parses the
 * reply into mAudio and fills the views; on save, a PUT goes out and its ResponseStatus returns
 * through the same receiver. For an NVR channel, the same requests are wrapped in transfer XML and
 * sent with CmdTransferRequest, and their results arrive in CmdSerialCallback overrides. Both
 * paths share mAudio, which the seek bars and spinner edit, and a blocking dialog with a 10-second
 * timeout that closes the activity.
 */
package com.velleno.p6slite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.system.CmdTransferRequest;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.AUDIO;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

public class DeviceAudioFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request lines for the direct path; each doubles as the cmd902 tag.
     */
    private static final String GET_AUDIO = "GET /Streams/AudioStream";
    private static final String PUT_AUDIO = "PUT /Streams/AudioStream";
    /**
     * Resource path used to build the NVR transfer URL and to recognise PUT replies by their
     * requestURL.
     */
    private static final String PUT_AUDIO_XML = "/Streams/AudioStream";
    /**
     * Matched against the reply's root key to recognise a GET reply.
     */
    private static final String GET_AUDIO_XML = "AudioStream";
    /**
     * Assigned in initData from getActivity and used alongside the base class's mActivity.
     */
    private Activity mAcitivity;
    private DeviceInfo dev;

    private RelativeLayout rl_dev_audio_type;
    private TextView tv_dev_audio_type;
    private SeekBar sbInput, sbOutput;
    private Spinner spAudioType;
    private TextView tvAudioFormat, tvInput, tvOutput;
    private Button btnSave;
    private AUDIO mAudio;
    private Dialog defaultDialog;
    private int position;
    /**
     * Flag string; "true", in any letter case, replaces the type spinner with a fixed microphone
     * label.
     */
    private String isShakingHead;

    private static final int TIME_OUT = 0;
    private LinearLayout layoutType;
    private LinearLayout layoutCodec;
    /**
     * 0 targets the device itself; a value of 1 or more is a one-based NVR channel, converted in
     * initView.
     */
    private int curChannel = 0;
    private boolean isNvr = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_audio, container, false);
        rl_dev_audio_type = view.findViewById(R.id.rl_dev_audio_type);
        tv_dev_audio_type = view.findViewById(R.id.tv_dev_audio_type);
        layoutType = view.findViewById(R.id.frag_audio_type_layout);
        layoutCodec = view.findViewById(R.id.frag_audio_codec_layout);
        tvAudioFormat = view.findViewById(R.id.dev_audio_code);
        tvInput = view.findViewById(R.id.dev_audio_tv_input);
        tvOutput = view.findViewById(R.id.dev_audio_tv_output);
        sbInput = view.findViewById(R.id.dev_audio_sb_input);
        sbOutput = view.findViewById(R.id.dev_audio_sb_output);
        spAudioType = view.findViewById(R.id.dev_audio_type);
        btnSave = view.findViewById(R.id.frag_audio_save);
        // A maximum of 100 makes the progress value the volume itself, from 0 to 100.
        sbInput.setMax(100);
        sbOutput.setMax(100);
        // In this branch the spinner gets no adapter and its row is hidden, so AudioInMethod keeps
        // the device's value.
        if("true".equalsIgnoreCase(isShakingHead)){
            tv_dev_audio_type.setVisibility(View.VISIBLE);
            tv_dev_audio_type.setText(getResources().getString(R.string.dev_audio_microphone));
            rl_dev_audio_type.setVisibility(View.GONE);
        }else{
            spAudioType.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_audio)));
            tv_dev_audio_type.setVisibility(View.GONE);
            rl_dev_audio_type.setVisibility(View.VISIBLE);
        }
        // A channel above zero means an NVR channel; convert it to a zero-based index
        if (curChannel >= 1) {
            isNvr = true;
            // Example: setCurChannel(3) sets isNvr and leaves curChannel 2, the index placed in
            // the transfer XML.
            curChannel = curChannel - 1;
        }
        if (isNvr) {
            // NVR channels hide the input-type and codec rows, so only the volumes can be edited.
            layoutType.setVisibility(View.GONE);
            layoutCodec.setVisibility(View.GONE);
        }

        sbInput.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Until a reply has filled mAudio, moving the bar only updates the label. When
                // initViewByDate sets the progress, this listener writes the same value back.
                if (mAudio != null) {
                    mAudio.AudioInVolume = String.valueOf(progress);
                }
                tvInput.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sbOutput.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mAudio != null) {
                    mAudio.AudioOutVolume = String.valueOf(progress);
                }
                tvOutput.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Index 0 means "microphone"; any other index means "line-in".
        spAudioType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mAudio != null) {
                    if (position == 0) {
                        mAudio.AudioInMethod = "microphone";
                    } else {
                        mAudio.AudioInMethod = "line-in";
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    @Override
    protected void initData() {
        mAcitivity = getActivity();
        btnSave.setOnClickListener(this);
        // Must come after setPosition; the device ID taken here filters broadcasts and addresses
        // every request.
        dev = FList.getInstance().get(position);
        regFilter();
        // Picks the load path from curChannel, as converted in initView.
        if (isNvr) {
            getNvrAudio();
        } else {
            DevicesManage.getInstance().cmd902(dev.getDid(), GET_AUDIO, GET_AUDIO);
        }
        if (defaultDialog == null) {
            defaultDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            defaultDialog.setContentView(R.layout.dialog_layout);
            Window window = defaultDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.cache);
            // Not cancelable, so the screen stays blocked until a reply arrives or the timeout
            // closes the activity.
            defaultDialog.setCancelable(false);
        }
        defaultDialog.show();
        // If the dialog is still showing 10 seconds later, the handler reports a timeout and
        // finishes the activity.
        handler.postDelayed(runnable, 10000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_audio_save:
                // With nothing loaded there is nothing to save, so the screen simply closes.
                if (mAudio == null) {
                    mAcitivity.finish();
                    return;
                }

                if (isNvr) {
                    putNvrAudio();

                } else {
                    // The body is the request line, a blank line, then the audio XML built from
                    // the edited mAudio.
                    String msg = PUT_AUDIO + "\r\n\r\n" + PutXMLString.getAudio(mAudio);
                    DevicesManage.getInstance().cmd902(dev.getDid(), msg, PUT_AUDIO);
                }

                defaultDialog.show();
                // Clears the load-time timeout before arming a fresh 10-second one for the save.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 10000);
                break;
        }
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    private void getNvrAudio() {
        String audioUrl = new Cmd(PUT_AUDIO_XML).build();
        // A "Get" transfer carries no parameters, so the params argument is empty.
        String transferGetXML = PutXMLString.getTransferXML(curChannel, "Get", audioUrl, "");
        LogUtils.e("TAG", " CMD_AUDIO URL = " + audioUrl + "  params = " + transferGetXML);
        new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(dev.getDid(), transferGetXML, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                // Dismissing the dialog is what stops the pending timeout, because the runnable
                // checks isShowing.
                defaultDialog.dismiss();
                String httpXML = XmlUtils.parseTransfer(result);
                // A null parse means the channel does not report audio settings, so the user is
                // told and the screen closes.
                mAudio = XmlUtils.parseAudio(httpXML);
                if (mAudio == null) {
                    ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                    mActivity.finish();
                } else {
                    initViewByDate();
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS response, Intent intent) {
                defaultDialog.dismiss();
                // A status of "-1" is consumed here without a message; any other status goes to
                // the base callback's handling.
                if ("-1".equals(response.statusCode)) {
                    return true;
                }
                return super.onResponseStatus(response, intent);
            }
        });
    }

    private void putNvrAudio() {
        String audioPutXml = PutXMLString.getAudio(mAudio);
        // The audio XML is wrapped as the transfer's parameter body.
        String audioParams = CmdTransferRequest.getParamsBody(audioPutXml);
        String audioUrl = new Cmd(PUT_AUDIO_XML).build();
        String transferPutXML = PutXMLString.getTransferXML(curChannel, "Put", audioUrl, audioParams);
        LogUtils.e("TAG", " CMD_AUDIO URL = " + audioUrl + "  params = " + transferPutXML);
        new CmdTransferRequest(mCmdManager).putTransferRequestInfoByCmdId(dev.getDid(), transferPutXML, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                defaultDialog.dismiss();
                String httpXML = XmlUtils.parseTransfer(result);
                RESPONSESTATUS response = XmlUtils.parseResponse(httpXML);
                // Success is a status code of "0", compared without regard to letter case.
                if ("0".equalsIgnoreCase(response.statusCode)) {
                    ToastUtil.showToast(mActivity, getString(R.string.save_ok));
                } else {
                    ToastUtil.showToast(mAcitivity, getString(R.string.save_failed));
                }
                return true;
            }
        });
    }

    private void initViewByDate() {
        // AudioInVolume must be a decimal integer string, or parseInt throws. AudioOutVolume is
        // applied only when it is non-empty.
        tvAudioFormat.setText(mAudio.AudioInCodec);
        sbInput.setProgress(Integer.parseInt(mAudio.AudioInVolume));
        if (mAudio != null) {
            if (mAudio.AudioOutVolume.length() > 0) {
                sbOutput.setProgress(Integer.parseInt(mAudio.AudioOutVolume));
            }
            // Inverse of the spinner mapping: "line-in" selects index 1, and anything else selects
            // index 0.
            if ("line-in".equals(mAudio.AudioInMethod)) {
                spAudioType.setSelection(1);
            } else {
                spAudioType.setSelection(0);
            }
        }
    }

    /**
     * On timeout this shows a toast, dismisses the dialog and closes the activity, whether it was
     * a load or a save that ran out.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mAcitivity, getString(R.string.request_timeout));
                    if (defaultDialog != null) {
                        defaultDialog.dismiss();
                        mActivity.finish();
                    }
                    break;
            }
        }
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A reply that has already dismissed the dialog turns a late run into a no-op.
            if (defaultDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    String http = intent.getStringExtra("http");
                    String did = intent.getStringExtra("deviceId");
                    // Replies for other devices share this action and are skipped.
                    if (did == null || !did.equals(dev.getDid())) {
                        return;
                    }
                    // When HttpUtils.checkInvalid returns false, the device is treated as not
                    // supporting this setting.
                    if (!HttpUtils.checkInvalid(http)) {
                        defaultDialog.dismiss();
                        ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                        mActivity.finish();
                    }
                    String msg = HttpUtils.getResponseXML(http);
                    String key = HttpUtils.getHttpXmlInfo(msg);
                    if (key == null) {
                        return;
                    }
                    // A key containing "AudioStream" is the GET reply. A ResponseStatus whose URL
                    // contains the stream path is the PUT reply.
                    if (key.contains(GET_AUDIO_XML)) {
                        defaultDialog.dismiss();
                        mAudio = XmlUtils.parseAudio(msg);
                        if (mAudio == null) {
                            ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                            mActivity.finish();
                            return;
                        }
                        initViewByDate();
                    } else if (key.contains("ResponseStatus")) {
                        RESPONSESTATUS response = XmlUtils.parseResponse(msg);
                        // Status replies for other resources are ignored, so the dialog stays up
                        // for the awaited one.
                        if (!response.requestURL.contains(PUT_AUDIO_XML)) {
                            return;
                        }
                        defaultDialog.dismiss();
                        // "0" is success; any other code counts as a failed change.
                        if ("0".equals(response.statusCode)) {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                        } else {
                            ToastUtil.showToast(mActivity, getString(R.string.modify_fail));
                        }
                    }
                    break;
                }
            }
        }
    };

    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, intentFilter);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    if(receiver!=null) {
        // Stops broadcasts from reaching the fragment once it is destroyed.
        getActivity().unregisterReceiver(receiver);
    }
    }

    public void setShakingHead(String isShakingHead) {
        this.isShakingHead=isShakingHead;
    }

    @Override
    public void setCurChannel(int curChannel) {
        this.curChannel = curChannel;
    }
}
