/*
 * Edits the video settings of one stream of one device channel by sending HTTP-style text requests
 * through DevicesManage.cmd902 and reading the replies from a broadcast. Loading takes two steps:
 * the stream config reply is parsed first, and on a first load it triggers a capability request;
 * only when both have arrived are the tab buttons and spinners built from the shared tmpConfig,
 * mConfig, dateList and codecList fields. Each spinner listener writes the user's choice back into
 * tmpConfig, and Apply turns tmpConfig into XML and PUTs it. Each request sent from initData, the
 * tab buttons, Apply and callback shows a blocking dialog and arms a ten-second timeout that
 * either closes the screen or restores the previous tab.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceConfigActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.STREAMS;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.HttpUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Registered as the click listener for the three stream tab buttons and the Apply button.
 */
public class DeviceStreamFragment extends BaseFragment implements View.OnClickListener, DeviceConfigActivity.OnSaveIVClickListener, DeviceConfigActivity.OnSaveIVClickListener2 {


    private Button btnMain, btnSub, btnSec;

    /**
     * Values of curOPT naming the last request sent from this screen; OPT_APPLY changes how status
     * replies and timeouts are handled, and OPT_SEC renames one codec entry.
     */
    private static final int OPT_MAIN = 101;
    private static final int OPT_SUB = 103;
    private static final int OPT_SEC = 105;
    private static final int OPT_APPLY = 107;
    /**
     * Handler message code sent by exitRuna when no reply has dismissed the dialog before the
     * deadline.
     */
    private static final int TIME_OUT = 0;

    private int curOPT = OPT_MAIN;

    /**
     * Passed as the last argument of cmd902; the receiver does not read it and tells replies apart
     * by their XML text instead.
     */
    private static final String PUT_CONFIG = "PUT /Streams/1/";
    private static final String GET_CONFIG = "GET /Streams/1/";
    private static final String GET_CAP = "GET /Streams/1/CapabilityV2";
    /**
     * PUT_CONFIG_XML is matched against the requestURL of a ResponseStatus reply; the other two
     * are searched for in the reply text to recognise a stream config or a capability reply.
     */
    private static final String PUT_CONFIG_XML = "/Streams/";
    private static final String GET_CONFIG_XML = "StreamConfig";
    private static final String GET_CAP_XML = "StreamCapability";


    private Spinner spType, spTypeCode, spResolution, spFrame, spBitrate_ctl, spBitrate, spQuality;

    private Dialog exitDialog;

    private Activity mActivity;

    /**
     * Set when the config reply and the capability reply have been received; a first load builds
     * the UI only once both are true.
     */
    private boolean getConfig = false;
    private boolean getCap = false;

    /**
     * Current stream tab, "main", "sub" or "sec"; it also selects the capability key and the
     * stream id 1, 2 or 3 used in URLs. preTag holds the tab shown before the last switch so a
     * timed-out switch can be undone.
     */
    private String tag = "main";

    private String preTag = "main";

    /**
     * True until config and capabilities have both arrived; while true, initSpinner does nothing
     * and a timeout closes the activity.
     */
    private boolean firstLoad = true;

    /**
     * typeList and bitrateCtlList map spinner positions to the values written into tmpConfig, so
     * they must keep the same order as the R.array.dev_stream_type and dev_stream_bitrate_ctl
     * adapters set in initData.
     */
    private List<String> typeList = Arrays.asList("VideoAndAudio", "Video");
    private List<String> resolutionList = new ArrayList<>();
    private List<String> frameList = new ArrayList<>();
    private List<String> bitrateCtlList = Arrays.asList("VBR", "CBR");
    /**
     * Preset CBR bitrates in Kbps; the main list serves the main tab, the sub list serves sub and
     * sec, and their first and last entries also bound a custom bitrate.
     */
    private List<String> bitrate_pre_main = Arrays.asList("256", "512", "1024", "1536", "2048", "3072", "4096", "5120", "6144", "8192", "10240", "12288");
    private List<String> bitrate_pre_sub = Arrays.asList("64", "128", "256", "512", "1024", "1536", "2048");

    /**
     * Display labels for the presets above, one per entry at the same index.
     */
    private List<String> bitrate_pre_main_kbps = Arrays.asList("256Kbps", "512Kbps", "1024Kbps", "1536Kbps", "2048Kbps", "3072Kbps", "4096Kbps", "5120Kbps", "6144Kbps", "8192Kbps", "10240Kbps", "12288Kbps");
    private List<String> bitrate_pre_sub_kbps = Arrays.asList("64Kbps", "128Kbps", "256Kbps", "512Kbps", "1024Kbps", "1536Kbps", "2048Kbps");
    private List<String> codecStringList = new ArrayList<>();

    private List<String> qualityList = Arrays.asList("0", "1", "2", "3", "4", "5");

    /**
     * Capabilities from the last capability reply; each map is one entry keyed by "main", "sub"
     * and "sec", and the first capability under "main" gives that entry's main-stream resolution.
     */
    private List<Map<String, List<STREAMS.Capability>>> dateList = new ArrayList<>();
    private List<STREAMS.CodecCapability> codecList = new ArrayList<>();

    /**
     * mConfig holds the config parsed on the first load and is used to find capIndex; tmpConfig
     * holds the config of the tab shown and receives every edit. After a first load both fields
     * point to the same object until the next config reply replaces tmpConfig.
     */
    private STREAMS.StreamConfig mConfig = new STREAMS.StreamConfig();
    private STREAMS.StreamConfig tmpConfig = new STREAMS.StreamConfig();

    /**
     * Spinner positions found while building; clearLists sets them to 0, which is also what a
     * spinner shows when no match is found.
     */
    private int capIndex, typeIndex, typeCodecIndex, resolutionIndex, bitrateCtlIndex, bitrateIndex, qualityIndex;

    private int channelSize = 0;

    /**
     * Frame spinner position to restore after a resolution change; -1 means not yet recorded, so
     * the next initFrameSpinner stores the position it computes.
     */
    private int framP = -1;

    /**
     * Index into FList of the device being edited; set through setPosition before initData reads
     * it.
     */
    private int position;
    private DeviceInfo dev;

    /**
     * Highest frame rate allowed for the chosen resolution, kept as the decimal string from the
     * capability data and parsed by initFrameSpinner.
     */
    private String maxFrameRate;

    private LinearLayout layoutQuality, ll_save, ll_verify_info, ll_line;
    private LinearLayout layoutBitrate;
    private LinearLayout layoutBitrate_cus;

    private Button btnApply;

    private EditText etBitrateCus;
    private TextView tvBitrateInfo,tv_kbps,tvNoConnect;
    private RelativeLayout rL_frag_dev_stream_bitrate_pre;
    /**
     * Lower and upper custom bitrate bounds as text, filled by initBitrateSpinnner and shown in
     * the custom hint and in error toasts.
     */
    String[] str;

    /**
     * Only inflates the layout and looks up views; listeners and adapters are attached in initData
     * and the spinner builders.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_streams, container, false);
        spType = (Spinner) view.findViewById(R.id.frag_dev_stream_type);
        spTypeCode = (Spinner) view.findViewById(R.id.frag_dev_stream_type_code);
        spResolution = (Spinner) view.findViewById(R.id.frag_dev_stream_resolution);
        spFrame = (Spinner) view.findViewById(R.id.frag_dev_stream_frame);
        spBitrate_ctl = (Spinner) view.findViewById(R.id.frag_dev_stream_bitrate_ctl);
        spBitrate = (Spinner) view.findViewById(R.id.frag_dev_stream_bitrate);
        rL_frag_dev_stream_bitrate_pre = (RelativeLayout) view.findViewById(R.id.rL_frag_dev_stream_bitrate_pre);
        spQuality = (Spinner) view.findViewById(R.id.frag_dev_stream_quality);
        btnApply = (Button) view.findViewById(R.id.frag_dev_stream_apply);

        btnMain = (Button) view.findViewById(R.id.frag_dev_stream_btn_main);
        btnSub = (Button) view.findViewById(R.id.frag_dev_stream_btn_sub);
        btnSec = (Button) view.findViewById(R.id.frag_dev_stream_btn_sec);

        layoutQuality = (LinearLayout) view.findViewById(R.id.dev_set_stream_quality_layout);
        layoutBitrate = (LinearLayout) view.findViewById(R.id.frag_dev_stream_bitrate_layout);
        layoutBitrate_cus = (LinearLayout) view.findViewById(R.id.frag_dev_stream_quality_pre_cus_layout);
        tvBitrateInfo = (TextView) view.findViewById(R.id.frag_dev_stream_bitrate_cus_tv);
        etBitrateCus = (EditText) view.findViewById(R.id.frag_dev_stream_bitrate_cus_et);
        tv_kbps = (TextView) view.findViewById(R.id.tv_kbps);
        ll_save = (LinearLayout) view.findViewById(R.id.ll_save);
        ll_verify_info = (LinearLayout) view.findViewById(R.id.ll_verify_info);
        ll_line = (LinearLayout) view.findViewById(R.id.ll_line);
        tvNoConnect = (TextView) view.findViewById(R.id.tv_no_connect);
        return view;
    }

    @Override
    protected void initData() {
        mActivity = this.getActivity();

        btnApply.setOnClickListener(this);
        btnMain.setOnClickListener(this);
        btnSub.setOnClickListener(this);
        btnSec.setOnClickListener(this);
        // The receiver is registered before the first request is sent so its reply is not missed.
        regFilter();
        dev = FList.getInstance().get(position);
        channelSize = dev.getChannelSize();//得到通道数
        // The first load always asks for stream 1, the main stream, of the current channel; the
        // reply is handled in receiver.
        String url = "GET /Streams/" + curChannel + "/1";
        DevicesManage.getInstance().cmd902(dev.getDid(), url, GET_CONFIG);
        // One dialog is created and reused for every request; it cannot be cancelled, so it stays
        // until a reply, the timeout or onPause dismisses it.
        if (exitDialog == null) {
            exitDialog = new Dialog(mActivity, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(false);
        }
        exitDialog.show();
        // If the dialog is still showing after ten seconds, exitRuna reports a timeout.
        handler.postDelayed(exitRuna, 10 * 1000);

        // Codec, resolution and frame spinners start with R.array.dev_default and get new adapters
        // when built; type, bitrate control and quality keep these resource arrays, whose
        // positions map to typeList, bitrateCtlList and qualityList.
        spType.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_stream_type)));
        spTypeCode.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_default)));
        spResolution.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_default)));
        spFrame.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_default)));
        spBitrate_ctl.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_stream_bitrate_ctl)));
        spQuality.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.dev_stream_quality)));

    }

    /**
     * Runs on the main thread and handles only the timeout message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_OUT:
                    ToastUtil.showToast(mActivity, getString(R.string.code_request_timeout));
                    exitDialog.dismiss();
                    // A first load that times out has nothing to show, so the hosting activity is
                    // closed.
                    if (firstLoad)
                        mActivity.finish();
                    // A tab switch that timed out is undone by restoring the previous tab and its
                    // button colours; the spinners were not rebuilt because no config reply
                    // arrived.
                    if (curOPT != OPT_APPLY) {
                        tag = preTag;
                        resetButton();
                    }
                    break;
            }
        }
    };

    /**
     * Switches between the settings and save area and the not-connected text; in this class it is
     * only called with true, once the spinners are being built.
     */
    private void showLayout(boolean isShow) {
        if (isShow) {
            ll_verify_info.setVisibility(View.VISIBLE);
            ll_save.setVisibility(View.VISIBLE);
            tvNoConnect.setVisibility(View.GONE);
        } else {
            ll_verify_info.setVisibility(View.GONE);
            ll_save.setVisibility(View.GONE);
            tvNoConnect.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Handles every HTTP reply broadcast; the kind of reply is judged from its XML text, not from
     * which request is pending.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP":
                    String result = intent.getStringExtra("http");
                    LogUtils.e("STREAM", result);
                    String xml = null;
                    String deviceID = intent.getStringExtra("deviceId");
                    // The action is shared by all devices, so replies carrying another device id
                    // are ignored.
                    if (deviceID != null) {
                        if (deviceID.equals(dev.getDid())) {
                            // A reply that HttpUtils.checkInvalid rejects is treated as an
                            // unsupported request, and the screen is closed with a toast.
                            if (!HttpUtils.checkInvalid(result)) {
                                exitDialog.dismiss();
                                ToastUtil.showToast(mActivity, getString(R.string.mirror_toast_unsupport));
                                mActivity.finish();
                            }
                            // The XML body is cut out of the raw reply, and getHttpXmlInfo gives
                            // the text searched for the root names below.
                            xml = HttpUtils.getResponseXML(result);
                            String str = HttpUtils.getHttpXmlInfo(xml);
                            if (str != null) {
                                if (str.contains(GET_CONFIG_XML) || str.contains(GET_CAP_XML) || str.contains("ResponseStatus")) {
                                    // On a first load the dialog stays up until both config and
                                    // capabilities have arrived; after that any recognised reply
                                    // dismisses it.
                                    if (!firstLoad) {
                                        exitDialog.dismiss();
                                    }
                                }

                                // After Apply, a status reply for a /Streams/ PUT ends the screen,
                                // toasting success for status code "0" and failure for any other
                                // code.
                                if (OPT_APPLY == curOPT) {
                                    if (str.contains("ResponseStatus")) {
                                        RESPONSESTATUS r = XmlUtils.parseResponse(xml);
                                        if (r.requestURL.contains(PUT_CONFIG_XML)) {
                                            if ("0".equals(r.statusCode)) {
                                                ToastUtil.showToast(mActivity, getString(R.string.modify_success));
                                            } else
                                                ToastUtil.showToast(mActivity, getString(R.string.modify_error));
                                            getActivity().finish();
                                        }
                                    }

                                }

                                if (str.contains(GET_CONFIG_XML)) {
                                    // Every config reply empties the lists first, because the
                                    // spinner builders append to them.
                                    clearLists();
                                    getConfig = true;
                                    tmpConfig = XmlUtils.parseSTREAMSConfig(xml);
                                    if (tmpConfig == null) {
                                        ToastUtil.showToast(mActivity, getString(R.string.param_error));
                                        mActivity.finish();
                                        return;
                                    }
                                    // Only a first load keeps this config as mConfig and asks for
                                    // the same channel's capabilities; later config replies reuse
                                    // the stored capability data.
                                    if (firstLoad) {
                                        mConfig = tmpConfig;
                                        String url = "GET /Streams/" + curChannel + "/CapabilityV2";
                                        DevicesManage.getInstance().cmd902(dev.getDid(), url, GET_CAP);
                                    }
                                    // On a first load this returns at once and the build waits for
                                    // the capability reply; otherwise it rebuilds every spinner
                                    // for the tab just fetched.
                                    initSpinner(firstLoad);
                                } else if (str.contains(GET_CAP_XML)) {
                                    // A capability reply replaces the data used for resolutions,
                                    // frame limits and codecs; a reply that cannot be parsed
                                    // closes the screen.
                                    getCap = true;
                                    STREAMS s = XmlUtils.parseSTREAMS(xml);
                                    if (s == null) {
                                        ToastUtil.showToast(mActivity, getString(R.string.request_timeout));
                                        mActivity.finish();
                                        return;
                                    }
                                    dateList = s.capList;
                                    codecList = s.codecList;
                                }
                                // Example first load: the config reply sets getConfig, then the
                                // capability reply sets getCap; with both true, firstLoad is
                                // cleared before initSpinner so the call actually builds.
                                if (getConfig && getCap) {
                                    if (firstLoad) {
                                        exitDialog.dismiss();
                                        firstLoad = false;
                                        initButton();
                                        initSpinner(firstLoad);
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
     * Posted ten seconds after each request and raises a timeout only if the dialog is still
     * showing; each later request removes a pending one before posting, so only the newest
     * deadline counts.
     */
    private Runnable exitRuna = new Runnable() {
        @Override
        public void run() {
            if (exitDialog.isShowing()) {
                handler.sendEmptyMessage(TIME_OUT);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frag_dev_stream_btn_main:
                // preTag keeps the tab being left so a timeout can switch back to it.
                preTag = tag;
                curOPT = OPT_MAIN;
                // framP is cleared so the frame position of the new tab is recorded afresh.
                framP = -1;
                tag = "main";
                resetButton();
                // Stream id 1 is the main stream; once the first load is done, the config reply
                // rebuilds the spinners through receiver.
                String url = "GET /Streams/" + curChannel + "/1";
                DevicesManage.getInstance().cmd902(dev.getDid(), url, GET_CONFIG);
                exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10 * 1000);
                break;
            case R.id.frag_dev_stream_btn_sub:
                preTag = tag;
                framP = -1;
                curOPT = OPT_SUB;
                tag = "sub";
                resetButton();
                // Stream id 2 is fetched for the sub tab.
                String url2 = "GET /Streams/" + curChannel + "/2";
                DevicesManage.getInstance().cmd902(dev.getDid(), url2, GET_CONFIG);
                exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10 * 1000);
                break;
            case R.id.frag_dev_stream_btn_sec:
                preTag = tag;
                curOPT = OPT_SEC;
                tag = "sec";
                resetButton();
                // Stream id 3 is fetched for the sec tab.
                String url3 = "GET /Streams/" + curChannel + "/3";
                DevicesManage.getInstance().cmd902(dev.getDid(), url3, GET_CONFIG);
                exitDialog.show();
                handler.removeCallbacks(exitRuna);
                handler.postDelayed(exitRuna, 10 * 1000);
                break;
            case R.id.frag_dev_stream_apply:
                // Apply validates the bitrate and sends tmpConfig; nothing is sent when validation
                // fails.
                putValue();
                break;
        }

    }

    /**
     * Listens only for the HTTP reply action, which carries the raw reply in the "http" extra and
     * the device id in "deviceId".
     */
    private void regFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        BroadcastUtils.regBroadcastReceiver(mActivity, receiver, filter);
    }


    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Shows as many tab buttons as stream kinds an entry holds: a map with main and sub (size 2)
     * shows Sub, one with all three also shows Sec, and size 1 leaves both as the layout sets
     * them.
     */
    private void initButton() {
        if (dateList == null || dateList.size() == 0) {
            return;
        }
        int size = dateList.get(0).size();
        if (size == 2) {
            btnSub.setVisibility(View.VISIBLE);
        }
        if (size == 3) {
            btnSub.setVisibility(View.VISIBLE);
            btnSec.setVisibility(View.VISIBLE);
        }
        resetButton();
    }

    private void initSpinner(boolean load) {
        // Does nothing during a first load, because the capabilities may not have arrived yet.
        if (load)
            return;
        String tmpResWid = mConfig.ResolutionWidth;
        String tmpResHe = mConfig.ResolutionHeigth;
        // Without a main resolution or capability data no entry can be matched, so nothing is
        // built.
        if (tmpResWid == null || tmpResHe == null)
            return;
        if (dateList == null || dateList.size() == 0)
            return;
        showLayout(true);

        // capIndex becomes the entry whose first main capability has mConfig's resolution; with no
        // match it stays at the 0 set by clearLists.
        for (int i = 0; i < dateList.size(); i++) {
            STREAMS.Capability tmpCap = dateList.get(i).get("main").get(0);
            if (tmpResWid.equals(tmpCap.ResolutionWidth) && tmpResHe.equals(tmpCap.ResolutionHeigth)) {
                capIndex = i;
                break;
            }
        }
        // For sub and sec the frame limit comes from the capability in that entry's list with the
        // tab's current resolution, keeping the previous limit if none matches; the main tab uses
        // the entry's first main capability.
        if (!"main".equals(tag)) {
            String tmpWid = tmpConfig.ResolutionWidth;
            String tmpHe = tmpConfig.ResolutionHeigth;
            for (int i = 0; i < dateList.get(capIndex).get(tag).size(); i++) {
                STREAMS.Capability tmpCap = dateList.get(capIndex).get(tag).get(i);
                if (tmpWid.equals(tmpCap.ResolutionWidth) && tmpHe.equals(tmpCap.ResolutionHeigth)) {
                    maxFrameRate = tmpCap.MaxFrameRate;
                    break;
                }
            }
        } else {
            maxFrameRate = dateList.get(capIndex).get(tag).get(0).MaxFrameRate;
        }

        // Order matters: initFrameSpinner parses the maxFrameRate found above, and
        // initBitrateSpinnner fills str before the bitrate spinner's custom hint reads it.
        initTypeSpinner();
        initCodecTypeSpinner();
        initFrameSpinner();
        initResolutionSpinner();
        initBitrateCtlSpinner();
        initQualitySpinner();
        initBitrateSpinnner();
        initBitratePreSpinner();
        resetButton();
    }

    /**
     * Selects the position of the stream's StreamType in typeList, so "Video" gives 1 and an
     * unknown value leaves position 0.
     */
    private void initTypeSpinner() {
        for (int i = 0; i < typeList.size(); i++) {
            if (tmpConfig.StreamType.equals(typeList.get(i))) {
                typeIndex = i;
                break;
            }
        }
        spType.setSelection(typeIndex);
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tmpConfig.StreamType = typeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initCodecTypeSpinner() {
        for (int i = 0; i < codecList.size(); i++) {
            String s = codecList.get(i).Codec;
            // For the sec tab the third codec capability is named MJPEG whatever name it reports.
            if (OPT_SEC == curOPT) {
                if (i == 2)
                    s = "MJPEG";
            }
            codecStringList.add(s);
            // There is no break, so the last match wins; the index counts entries before MJPEG is
            // removed.
            if (tmpConfig.VideoCodecType.equals(s)) {
                typeCodecIndex = i;
            }
        }
        // Removal walks a copy because removing from the list being iterated would throw
        // ConcurrentModificationException. Example for sec with codecs A, B, C: the list becomes
        // A, B, MJPEG and the spinner shows A, B.
        List<String> m = new ArrayList<>();
        m.addAll(codecStringList);
        for (String s : m) {
            if ("MJPEG".equals(s))
                codecStringList.remove(s);
        }
        spTypeCode.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, codecStringList));
        spTypeCode.setSelection(typeCodecIndex);
        spTypeCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position maps into the filtered list, so MJPEG can never be written from
                // this spinner.
                tmpConfig.VideoCodecType = codecStringList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initResolutionSpinner() {
        List<STREAMS.Capability> list;
        // Main tab: one option per capability entry, taken from its first main capability and
        // formatted as width*height.
        if ("main".equals(tag)) {
            for (int i = 0; i < dateList.size(); i++) {
                STREAMS.Capability tmpCap = dateList.get(i).get(tag).get(0);
                String tmpResolutionWidth = tmpCap.ResolutionWidth;
                String tmpResolutionHeigth = tmpCap.ResolutionHeigth;
                resolutionList.add(tmpResolutionWidth + "*" + tmpResolutionHeigth);
            }
        } else if ("sub".equals(tag) || "sec".equals(tag)) {
            list = dateList.get(capIndex).get(tag);
            for (int i = 0; i < list.size(); i++) {
                String tmpResolutionWidth = list.get(i).ResolutionWidth;
                String tmpResolutionHeigth = list.get(i).ResolutionHeigth;
                resolutionList.add(tmpResolutionWidth + "*" + tmpResolutionHeigth);
            }
        }
        spResolution.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, resolutionList));
        for (int i = 0; i < resolutionList.size(); i++) {
            // Selects the option equal to tmpConfig's resolution; with no match resolutionIndex
            // keeps the 0 from clearLists.
            String tmpStr = tmpConfig.ResolutionWidth + "*" + tmpConfig.ResolutionHeigth;
            if (tmpStr.equals(resolutionList.get(i))) {
                resolutionIndex = i;
                break;
            }
        }
        spResolution.setSelection(resolutionIndex);
        spResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // split takes a regex, so the star sits in a character class; "1280*720" gives
                // width "1280" and height "720".
                tmpConfig.ResolutionWidth = resolutionList.get(position).split("[*]")[0];
                tmpConfig.ResolutionHeigth = resolutionList.get(position).split("[*]")[1];
                // For main, capIndex is looked up from mConfig's resolution; while mConfig and
                // tmpConfig are the same object this is the resolution just chosen, and the frame
                // limit is taken from that entry.
                if ("main".equals(tag)) {
                    for (int i = 0; i < dateList.size(); i++) {
                        String wid = mConfig.ResolutionWidth;
                        String he = mConfig.ResolutionHeigth;
                        STREAMS.Capability tmp = dateList.get(i).get("main").get(0);
                        if (wid.equals(tmp.ResolutionWidth) && he.equals(tmp.ResolutionHeigth)) {
                            capIndex = i;
                            break;
                        }
                    }
                    STREAMS.Capability tmpCap = dateList.get(capIndex).get(tag).get(0);
                    maxFrameRate = tmpCap.MaxFrameRate;
                } else {
                    String wid = tmpConfig.ResolutionWidth;
                    String he = tmpConfig.ResolutionHeigth;
                    for (int i = 0; i < dateList.get(capIndex).get(tag).size(); i++) {
                        STREAMS.Capability tmp = dateList.get(capIndex).get(tag).get(i);
                        if (wid.equals(tmp.ResolutionWidth) && he.equals(tmp.ResolutionHeigth)) {
                            maxFrameRate = tmp.MaxFrameRate;
                            break;
                        }
                    }
                }
                // The frame options depend on the limit, so they are rebuilt; framP restores the
                // earlier frame position when the new list is long enough, otherwise position 0,
                // full frame, is shown.
                initFrameSpinner();
                int max = 0;
                spFrame.setSelection(framP < frameList.size() ? framP : max);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    private void initFrameSpinner() {
        // Frame options are full frame at position 0 and then 1 to max-1, so the list has max
        // entries; for max 25, positions 1 to 24 show "1" to "24".
        final int max = Integer.parseInt(maxFrameRate);
        if (frameList.size() > 0) {
            frameList.clear();
        }
        frameList.add(getResources().getString(R.string.full_frame));
        for (int i = 1; i < max; i++) {
            String st = String.valueOf(i);
            frameList.add(st);
        }
        spFrame.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, frameList));
        // FrameRate holds frames per second times 100. With max 25: "1500" gives 14, then 15, the
        // option "15"; "2500" gives 24, then 25, which equals max and maps to full frame; "3000"
        // exceeds the list size, is capped at 24, then 25, full frame again; "0" gives -1, then 0.
        int tmpNum = Integer.parseInt(tmpConfig.FrameRate);
        int frame = 0;
        if (tmpNum / 100 > frameList.size()) {
            frame = frameList.size() - 1;
        } else
            frame = tmpNum / 100 - 1;
        frame += 1;
        frame = frame == max ? 0 : frame;
        // framP keeps only the first position computed since its last reset, so rebuilds after a
        // resolution change can restore it.
        if (framP == -1)
            framP = frame;
        // Keeps the selection within the list.
        int set = frame >= frameList.size() ? frameList.size() - 1 : frame;
        spFrame.setSelection(set);
        spFrame.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Full frame writes the maximum rate, e.g. max 25 gives "2500"; any other option
                // writes its label times 100, e.g. "15" gives "1500".
                if (position == 0) {
                    tmpConfig.FrameRate = max + "00";
                } else if (position < frameList.size())
                    tmpConfig.FrameRate = frameList.get(position) + "00";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    private void initBitrateCtlSpinner() {
        // VBR selects position 0; any other value, including CBR, selects 1.
        if (tmpConfig.BitrateType.equals(bitrateCtlList.get(0))) {
            bitrateCtlIndex = 0;
        } else
            bitrateCtlIndex = 1;
        spBitrate_ctl.setSelection(bitrateCtlIndex);
        spBitrate_ctl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // VBR shows the fixed quality row; CBR hides it and shows the bitrate preset and
                // custom rows.
                if (position == 0) {
                    layoutQuality.setVisibility(View.VISIBLE);
                    layoutBitrate.setVisibility(View.GONE);
                    layoutBitrate_cus.setVisibility(View.GONE);
                } else {
                    layoutQuality.setVisibility(View.GONE);
                    layoutBitrate.setVisibility(View.VISIBLE);
                    layoutBitrate_cus.setVisibility(View.VISIBLE);
                }
                tmpConfig.BitrateType = bitrateCtlList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initQualitySpinner() {
        // FixedQuality is matched against "0" to "5"; with no match the position stays 0.
        for (int i = 0; i < qualityList.size(); i++) {
            if (tmpConfig.FixedQuality.equals(qualityList.get(i))) {
                qualityIndex = i;
            }
        }
        spQuality.setSelection(qualityIndex);
        spQuality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                tmpConfig.FixedQuality = qualityList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initBitrateSpinnner() {
        // Range for a custom bitrate on this tab: 256 to 12288 for main and 64 to 2048 for sub and
        // sec, the upper bound being the last preset.
        str = new String[2];
        if ("main".equals(tag)) {
            str[0] = "256";
            str[1] = bitrate_pre_main.get(bitrate_pre_main.size() - 1);
        } else {
            str[0] = "64";
            str[1] = bitrate_pre_sub.get(bitrate_pre_sub.size() - 1);
        }
    }

    /**
     * curList holds the spinner labels plus a final custom entry; kbpsList holds the matching
     * numbers without that entry, so it is one shorter and the two share indices for presets.
     */
    List<String> curList = null, kbpsList = null;

    private void initBitratePreSpinner() {
        int defaultIndex = 0;
        if ("main".equals(tag)) {
            curList = new ArrayList<>(bitrate_pre_main_kbps);
            kbpsList = new ArrayList<>(bitrate_pre_main);
        } else {
            curList = new ArrayList<>(bitrate_pre_sub_kbps);
            kbpsList = new ArrayList<>(bitrate_pre_sub);
        }

        curList.add(getResources().getString(R.string.dev_stream_bitrate_cus));
        spBitrate.setAdapter(new ArrayAdapter(getActivity(), R.layout.simple_spinner_item, curList));
        // Position 0 is selected first; the matching position is set at the end once known.
        spBitrate.setSelection(defaultIndex);
        spBitrate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The last option is custom: its range hint, input field and unit are shown, and
                // Bitrate is blanked until Apply reads the field.
                if (position == curList.size() - 1) {
                    tvBitrateInfo.setVisibility(View.VISIBLE);
                    tvBitrateInfo.setText(str[0] + "-" + str[1] + "(Kbps)");
                    etBitrateCus.setVisibility(View.VISIBLE);
                    tv_kbps.setVisibility(View.VISIBLE);
                    rL_frag_dev_stream_bitrate_pre.setVisibility(View.GONE);
                    ll_line.setVisibility(View.VISIBLE);

                } else {
                    tvBitrateInfo.setVisibility(View.GONE);
                    etBitrateCus.setVisibility(View.GONE);
                    tv_kbps.setVisibility(View.GONE);
                    rL_frag_dev_stream_bitrate_pre.setVisibility(View.GONE);
                    ll_line.setVisibility(View.GONE);
                }

                if (position == curList.size() - 1) {
                    tmpConfig.Bitrate = "";
                } else {
                    // Any other option writes its numeric value, e.g. "512Kbps" writes "512".
                    tmpConfig.Bitrate = kbpsList.get(position);
                }
                bitrateIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A device bitrate equal to a preset selects that preset; the loop stops there, so it
        // never reaches the custom index, which has no entry in kbpsList.
        if (curList.contains(tmpConfig.Bitrate + "Kbps")) {
            for (int i = 0; i < curList.size(); i++) {
                if (tmpConfig.Bitrate.equals(kbpsList.get(i))) {
                    bitrateIndex = i;
                    break;
                }
            }
        } else {
            // Otherwise custom is chosen and the field shows the device value when it is in range;
            // on main "300" is filled in, an empty value clears the field, while "20000" is above
            // 12288, so the method returns and the spinner stays on the first preset.
            bitrateIndex = curList.size() - 1;
            int maxL = Integer.parseInt(kbpsList.get(kbpsList.size() - 1));
            int minL = Integer.parseInt(kbpsList.get(0));
            String tmpbl = "";
            if (!TextUtils.isEmpty(tmpConfig.Bitrate)) {
                int bl = Integer.parseInt(tmpConfig.Bitrate);
                if (bl < minL || bl > maxL)
                    return;
                tmpbl = tmpConfig.Bitrate;
            }
            etBitrateCus.setText(tmpbl);
        }

        if (bitrateIndex >= 0) {
            spBitrate.setSelection(bitrateIndex);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 检查码率数据合法性
     */
    private int[] checkBitrateValue() {
        // Returns {value, min, max}, where a value of 0 means the field failed and a toast with
        // the str range was shown. On sub, "100" returns {100, 64, 2048}, "30" and "abc" return
        // {0, 64, 2048}, and an empty field returns {0, 0, 0}.
        int min, max;
        if ("main".equals(tag)) {
            min = 256;
            max = Integer.parseInt(bitrate_pre_main.get(bitrate_pre_main.size() - 1));
        } else {
            min = 64;
            max = Integer.parseInt(bitrate_pre_sub.get(bitrate_pre_sub.size() - 1));
        }
        int value = 0;
        if (etBitrateCus.getText().toString().length() > 0) {
            try {
                value = Integer.parseInt(etBitrateCus.getText().toString());
            } catch (Exception e) {
                ToastUtil.showToast(mActivity, getString(R.string.dev_stream_bitrate) + str[0] + "-" + str[1] + "(Kbps)");
                return new int[]{0, min, max};
            }
            if (value < min || value > max) {
                ToastUtil.showToast(mActivity, getString(R.string.dev_stream_bitrate) + str[0] + "-" + str[1] + "(Kbps)");
                return new int[]{0, min, max};
            }
        } else {
            ToastUtil.showToast(mActivity, getString(R.string.dev_stream_bitrate) + str[0] + "-" + str[1] + "(Kbps)");
            return new int[]{0, 0, 0};
        }
        return new int[]{value, min, max};
    }

    private boolean getBitrate() {
        // Only CBR needs a bitrate; for VBR tmpConfig is sent as it stands and true is returned.
        if ("CBR".equals(tmpConfig.BitrateType)) {
            // An ArrayAdapter reports an item's position as its id, so this detects the custom
            // option.
            if (spBitrate.getSelectedItemId() == curList.size() - 1) {
                // The check runs a second time to read the value; it toasts only on failure, which
                // the first run has already ruled out.
                if (checkBitrateValue()[0] == 0) {
                    return false;
                } else {
                    tmpConfig.Bitrate = String.valueOf(checkBitrateValue()[0]);
                }
            } else {
                // A preset's numeric value is read at the position recorded in bitrateIndex.
                if ("main".equals(tag)) {
                    tmpConfig.Bitrate = bitrate_pre_main.get(bitrateIndex);
                } else {
                    tmpConfig.Bitrate = bitrate_pre_sub.get(bitrateIndex);
                }

            }
        }
        return true;
    }

    private void putValue() {
        curOPT = OPT_APPLY;
        // Stream id follows the tab: main 1, sub 2, sec 3.
        String streamId = "main".equals(tag) ?
                "1" : ("sub".equals(tag) ? "2" : ("sec".equals(tag) ? "3" : ""));
        if (!getBitrate())
            return;
        String url = "PUT /Streams/" + curChannel + "/" + streamId;
        String xml = PutXMLString.getStreamXml(tmpConfig);
        // The request line and the XML body are joined by a blank line, CRLF CRLF, as in an HTTP
        // message; receiver expects a ResponseStatus reply for it.
        DevicesManage.getInstance().cmd902(dev.getDid(), url + "\r\n\r\n" + xml, PUT_CONFIG);
        exitDialog.show();
        handler.removeCallbacks(exitRuna);
        handler.postDelayed(exitRuna, 10 * 1000);
    }

    /**
     * Empties the lists the builders append to and resets every selected position and the custom
     * field, so a rebuild reflects only the new config.
     */
    private void clearLists() {
        resolutionList.clear();
        frameList.clear();
        codecStringList.clear();
        etBitrateCus.setText("");
        capIndex = 0;
        typeIndex = 0;
        typeCodecIndex = 0;
        resolutionIndex = 0;
        bitrateCtlIndex = 0;
        bitrateIndex = 0;
        qualityIndex = 0;
    }

    /**
     * Gives the current tab's button the toolbar colour with white text and the other two the
     * reverse; a tag outside the three leaves the colours unchanged.
     */
    private void resetButton() {
        if ("main".equals(tag)) {
            btnMain.setBackgroundColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
            btnSub.setBackgroundColor(getResources().getColor(R.color.white));
            btnSec.setBackgroundColor(getResources().getColor(R.color.white));
            btnMain.setTextColor(getResources().getColor(R.color.white));
            btnSub.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
            btnSec.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
        } else if ("sub".equals(tag)) {
            btnSub.setBackgroundColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
            btnMain.setBackgroundColor(getResources().getColor(R.color.white));
            btnSec.setBackgroundColor(getResources().getColor(R.color.white));
            btnMain.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
            btnSub.setTextColor(getResources().getColor(R.color.white));
            btnSec.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
        } else if ("sec".equals(tag)) {
            btnSec.setBackgroundColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
            btnSub.setBackgroundColor(getResources().getColor(R.color.white));
            btnMain.setBackgroundColor(getResources().getColor(R.color.white));

            btnMain.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
            btnSub.setTextColor(getResources().getColor(R.color.toolbar_view_landscape_bg));
            btnSec.setTextColor(getResources().getColor(R.color.white));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing the dialog also keeps a pending exitRuna from reporting a timeout, since it
        // checks isShowing.
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Reply broadcasts stop being handled once the fragment is destroyed.
        super.onDestroy();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void callback(int channel) {
        // The channel index is zero-based, so channel 0 becomes curChannel 1, and reselecting the
        // current channel does nothing. A new channel loads like a first load: firstLoad is set
        // and getCap cleared so capabilities are fetched again, and a timeout closes the screen.
        if (this.curChannel != channel + 1) {
            framP = -1;
            this.curChannel = channel + 1;
            firstLoad = true;
            getCap = false;
        } else {
            return;
        }
        // A channel switch always returns to the main tab, so stream id 1 is requested.
        tag = "main";
        String url = "";
        switch (tag) {
            case "main":
                url = "GET /Streams/" + curChannel + "/1";
                break;
            case "sub":
                url = "GET /Streams/" + curChannel + "/2";
                break;
            case "sec":
                url = "GET /Streams/" + curChannel + "/3";
                break;
        }
        // An empty last argument is passed; the receiver still recognises the reply by its XML
        // text.
        DevicesManage.getInstance().cmd902(dev.getDid(), url, "");
        exitDialog.show();
        handler.removeCallbacks(exitRuna);
        handler.postDelayed(exitRuna, 10 * 1000);
    }

    /**
     * The second listener method; nothing happens here.
     */
    @Override
    public void callback() {

    }

}
