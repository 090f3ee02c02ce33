/*
 * Shows and edits one camera's video stream settings (stream type, codec, resolution, key frame
 * interval, frame rate, bitrate control, image quality and bitrate) for either the main or the sub
 * stream. setUpListeners reads the device id and calls getData, which asks the device for the
 * selected stream's config and, the first time only, for its capabilities. Whichever reply arrives
 * second triggers updateView, so the screen is filled only once both tmpConfig and the capability
 * lists are present. Each picker dialog edits tmpConfig in place, refreshes the rows and calls
 * putData, which sends the whole config back for the current stream. mainResolutionIndex and
 * subResolutionIndex are shared state that later dialogs use to index mCapList.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.video.CmdVideo;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.STREAMS;
import com.velleno.p6slite.popupwindow.EditViewPopupWindows;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CCTVVideoActivity extends CanBackByBaseActivity implements View.OnClickListener {

    /**
     * Order matches the stream type dialog: position 0 is audio plus video and position 1 is video
     * only. The dialog writes STREAM_TYPE[pos], and updateView tests only against element 0.
     */
    private static String[] STREAM_TYPE = {"VideoAndAudio", "Video"};
    /**
     * FixedQuality holds one of these digit strings. updateView and showImageQualityDialog parse
     * it back into an index into six labels, so it has to stay between 0 and 5.
     */
    private static String[] IMAGE_QUALITY = {"0", "1", "2", "3", "4", "5"};
    /**
     * Position 0 (VBR) shows the image quality row and position 1 (CBR) shows the bitrate row. The
     * control dialog writes BITRATE_TCL[pos].
     */
    private static String[] BITRATE_TCL = {"VBR", "CBR"};
    /**
     * Preset main stream bitrates in kbps, in ascending order. The first and last entries also
     * bound custom entry, so a custom main bitrate must be between 256 and 12288.
     */
    private static String[] BITRATE_MAIN = {"256", "512", "1024", "1536", "2048", "3072", "4096", "5120", "6144", "8192", "10240", "12288"};
    /**
     * Preset sub stream bitrates in kbps, in ascending order. Their ends set the custom range for
     * the sub stream, which is 64 to 2048.
     */
    private static String[] BITRATE_SUB = {"64", "128", "256", "512", "1024", "1536", "2048"};

    private ArrowView avStreamType;
    private ArrowView avCodec;
    private ArrowView avResolution;
    private ArrowView avIFrame;
    private ArrowView avFrameRate;
    private ArrowView avBitrateCtl;
    private ArrowView avImageQuality;
    private ArrowView avBitrate;
    private ArrowView avBitrateCustom;
    private LinearLayout layoutImageQuality;
    private LinearLayout layoutBitrate;

    private TextView tvMain;
    private TextView tvSub;

    private View ivMain;
    private View ivSub;


    /**
     * Sent as the channel argument of every get and put request in this class.
     */
    protected  int mChannel = 1;
    /**
     * Device id read from the "did" intent extra in setUpListeners, and passed to every request.
     */
    private String mDid;
    /**
     * Set once a capability reply parses. It gates updateView and stops getData from asking for
     * capabilities again when the tabs are switched.
     */
    protected boolean isCapGet = false;

    /**
     * Working copy of the selected stream's config. Each stream reply replaces it, the dialogs
     * edit it in place, and putData serialises it.
     */
    private STREAMS.StreamConfig tmpConfig = new STREAMS.StreamConfig();

    /**
     * Codec names from the device's shared codec list, with MJPEG left out. This list is used when
     * the current stream has no per-stream list of its own.
     */
    protected List<String> mCodecCapList = new ArrayList<>();
    /**
     * These two lists are filled only when the device reports IsSupportCodecV2. When either is
     * non-empty, it takes priority for its stream in showCodecDialog.
     */
    protected List<String> mCodecCapListV2Main = new ArrayList<>();
    protected List<String> mCodecCapListV2Sub = new ArrayList<>();
    /**
     * Entry i's "main" list has, as its first element, main resolution i. That entry's other keys
     * list the sub stream resolutions offered together with that main resolution.
     */
    protected List<Map<String, List<STREAMS.Capability>>> mCapList = new ArrayList<>();

    /**
     * Index into mCapList of the current main resolution. Sub stream resolution and frame rate
     * lookups read it, so it keeps the value left by the last main stream load or pick.
     */
    private int mainResolutionIndex = 0;
    /**
     * Index into the sub stream capability list of the current main entry. showFrameRateDialog
     * uses it to read the sub stream frame rate ceiling.
     */
    private int subResolutionIndex = 0;

    //main：主码流  sub：辅码流  sec：3码流
    private String mStreamChannel = "main";

    @Override
    public void setUpView() {
        avStreamType = findViewById(R.id.cctv_stream_type);
        avCodec = findViewById(R.id.cctv_stream_codec);
        avResolution = findViewById(R.id.cctv_stream_resolution);
        avIFrame = findViewById(R.id.cctv_stream_i);
        avFrameRate = findViewById(R.id.cctv_stream_frame);
        avBitrateCtl = findViewById(R.id.cctv_stream_bitrate_ctl);
        avImageQuality = findViewById(R.id.cctv_stream_image_quality);
        avBitrate = findViewById(R.id.cctv_stream_bitrate);
        avBitrateCustom = findViewById(R.id.cctv_stream_bitrate_custom);
        layoutImageQuality = findViewById(R.id.cctv_stream_bitrate_image_quality_layout);
        layoutBitrate = findViewById(R.id.cctv_stream_bitrate_bitrate_layout);

        tvMain = findViewById(R.id.cctv_stream_main_tv);
        tvSub = findViewById(R.id.cctv_stream_sub_tv);
        ivMain = findViewById(R.id.cctv_stream_main_iv);
        ivSub = findViewById(R.id.cctv_stream_sub_iv);

        avIFrame.setName(getString(R.string.cctv_frame_interval) + "(1-200)");
        initTitle();
        initSelectTitle();
    }

    /**
     * Removes the base status bar view and lets ImmersionBar draw a white status bar with dark
     * text instead, then styles the common title bar.
     */
    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.dev_stream), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpListeners() {
        // The device id has to be read before getData, because both requests that getData sends
        // need it.
        mDid = getIntent().getStringExtra("did");
        avStreamType.setOnClickListener(this);
        avCodec.setOnClickListener(this);
        avResolution.setOnClickListener(this);
        avIFrame.setOnClickListener(this);
        avFrameRate.setOnClickListener(this);
        avImageQuality.setOnClickListener(this);
        avBitrateCtl.setOnClickListener(this);
        avBitrate.setOnClickListener(this);
        avBitrateCustom.setOnClickListener(this);
        tvMain.setOnClickListener(this);
        tvSub.setOnClickListener(this);

        getData();
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cctv_video;
    }

    /**
     * Copies tmpConfig into every row, then recomputes the resolution indexes and the preset or
     * custom bitrate label. It walks mCapList, so callers run it only after capabilities have
     * arrived.
     */
    private void updateView() {
        avStreamType.setValue(getString(tmpConfig.StreamType.equals(STREAM_TYPE[0]) ? R.string.dev_stream_type_va : R.string.dev_stream_type_v));
        avCodec.setValue(tmpConfig.VideoCodecType);
        avResolution.setValue(getStringByResolution(tmpConfig.ResolutionWidth,tmpConfig.ResolutionHeigth));
        avIFrame.setValue(tmpConfig.keyFrameInterval);
        // FrameRate is stored as frames per second times 100, so cutting the last two characters
        // gives the rate, for example "2500" becomes "25fps".
        avFrameRate.setValue(tmpConfig.FrameRate.substring(0, tmpConfig.FrameRate.length() - 2) + "fps");

        // Labels are ordered to match FixedQuality values 0 to 5.
        String[] qList = {getString(R.string.dev_stream_quality_0), getString(R.string.dev_stream_quality_1), getString(R.string.dev_stream_quality_2), getString(R.string.low), getString(R.string.dev_stream_quality_4), getString(R.string.dev_stream_quality_5)};
        avImageQuality.setValue(qList[Integer.parseInt(tmpConfig.FixedQuality)]);

        // VBR shows the image quality row and hides the bitrate row. Any other type is treated as
        // CBR and gets the reverse.
        if (tmpConfig.BitrateType.equals(BITRATE_TCL[0])) {
            avBitrateCtl.setValue(getString(R.string.dev_stream_bitrate_vbr));
            layoutImageQuality.setVisibility(View.VISIBLE);
            layoutBitrate.setVisibility(View.GONE);
        } else {
            avBitrateCtl.setValue(getString(R.string.dev_stream_bitrate_cbr));
            layoutImageQuality.setVisibility(View.GONE);
            layoutBitrate.setVisibility(View.VISIBLE);
        }

        // Tells updateView whether the current bitrate appears in the stream's preset table. This
        // decides whether the bitrate row reads preset or custom.
        boolean findBitrate = false;
        if ("main".equals(mStreamChannel)) {
            // Finds the mCapList entry whose main resolution equals the config's. If several
            // match, the last one wins. If none match, mainResolutionIndex keeps its earlier
            // value.
            for (int i = 0; i < mCapList.size(); i++) {
                List<STREAMS.Capability> list = mCapList.get(i).get("main");
                if (list.get(0).ResolutionWidth.equals(tmpConfig.ResolutionWidth) && list.get(0).ResolutionHeigth.equals(tmpConfig.ResolutionHeigth)) {
                    mainResolutionIndex = i;
                }
            }
            for (int i = 0; i < BITRATE_MAIN.length; i++) {
                if (tmpConfig.Bitrate.equals(BITRATE_MAIN[i])) {
                    findBitrate = true;
                    break;
                }
            }
        } else {
            // For the sub stream, the resolution is searched only among the sub resolutions
            // allowed under the current main resolution.
            List<STREAMS.Capability> list = mCapList.get(mainResolutionIndex).get(mStreamChannel);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).ResolutionWidth.equals(tmpConfig.ResolutionWidth) && list.get(i).ResolutionHeigth.equals(tmpConfig.ResolutionHeigth)) {
                    subResolutionIndex = i;
                }
            }
            for (int i = 0; i < BITRATE_SUB.length; i++) {
                if (tmpConfig.Bitrate.equals(BITRATE_SUB[i])) {
                    findBitrate = true;
                    break;
                }
            }
        }
        // The avBitrate label also acts as the mode switch: onClick compares it to the preset text
        // to choose which editor to open.
        avBitrate.setValue(findBitrate ? getString(R.string.dev_stream_bitrate_pre) : getString(R.string.dev_stream_bitrate_cus));
        // The custom row's name shows the raw bitrate with a unit, for example "1024kbps".
        avBitrateCustom.setName(tmpConfig.Bitrate + "kbps");

    }

    /**
     * 获取视频码流数据
     */
    protected void getData() {
        String streamChannel = mStreamChannel;
        String chn = ("main".equals(streamChannel) ? "1" : "sub".equals(streamChannel) ? "2" :
                ("sec".equals(streamChannel))? "3" : "");
        // Only the stream config reply dismisses this dialog. The capability reply never touches
        // it.
        showCommonDialog();
        new CmdVideo(mCmdManager).getVideoStream(mDid, mChannel, chn, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                dismissCommonDialog();
                // If parsing fails this is null, and the screen is left unchanged.
                tmpConfig = XmlUtils.parseSTREAMSConfig(xml);
                // First half of the join: the rows fill here only if capabilities have already
                // arrived.
                if (tmpConfig != null && isCapGet) {
                    updateView();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                dismissCommonDialog();
                ToastUtil.showToast(CCTVVideoActivity.this, getString(R.string.request_timeout));
                finish();
            }
        });

        // Capabilities are fetched once per activity. After that, switching tabs reloads only the
        // stream config.
        if (!isCapGet) {
            new CmdVideo(mCmdManager).getVideoCap(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String xml, Intent intent) {
                    STREAMS streams = XmlUtils.parseSTREAMS(xml);
                    if (streams != null) {
                        isCapGet = true;
                        mCapList = streams.capList;
                        // MJPEG is dropped in any letter case, so it never appears in the codec
                        // picker.
                        for (int i = 0; i < streams.codecList.size(); i++) {
                            if (!"MJPEG".equalsIgnoreCase(streams.codecList.get(i).Codec)) {
                                mCodecCapList.add(streams.codecList.get(i).Codec);
                            }
                        }

                        // With per-stream codec support, each stream gets its own list. Both lists
                        // are cleared first, then refilled with MJPEG left out.
                        if (streams.IsSupportCodecV2) {
                            //codec在每个码流下
                            mCodecCapListV2Main.clear();
                            mCodecCapListV2Sub.clear();
                            for (int i = 0; i < streams.codecV2MainList.size(); i++) {
                                if (!"MJPEG".equalsIgnoreCase(streams.codecV2MainList.get(i).Codec)) {
                                    mCodecCapListV2Main.add(streams.codecV2MainList.get(i).Codec);
                                }
                            }
                            for (int i = 0; i < streams.codecV2SubList.size(); i++) {
                                if (!"MJPEG".equalsIgnoreCase(streams.codecV2SubList.get(i).Codec)) {
                                    mCodecCapListV2Sub.add(streams.codecV2SubList.get(i).Codec);
                                }
                            }
                        }
                    }
                    // Second half of the join: the rows fill here only if the stream config has
                    // already arrived.
                    if (tmpConfig != null && isCapGet) {
                        updateView();
                    }
                    return true;
                }

                @Override
                protected void onTimeOut() {
                    ToastUtil.showToast(CCTVVideoActivity.this, getString(R.string.request_timeout));
                    finish();
                }
            });
        }
    }

    /**
     * Sends the whole tmpConfig, not just the changed field, to the current stream number, using
     * the same mapping as getData. On success or failure it only shows a toast and does not
     * reload, so the rows keep the local values.
     */
    private void putData() {
        String streamChannel = mStreamChannel;
        String chn = ("main".equals(streamChannel) ? "1" : "sub".equals(streamChannel) ? "2" :
                ("sec".equals(streamChannel))? "3" : "");
        String streamXml = PutXMLString.getStreamXml(tmpConfig);
        showCommonDialog();
        new CmdVideo(mCmdManager).putVideoStream(mDid, mChannel, chn, streamXml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                ToastUtil.showToast(CCTVVideoActivity.this, getString(R.string.ptz_set_success));
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                dismissCommonDialog();
                ToastUtil.showToast(CCTVVideoActivity.this, getString(R.string.ptz_set_failed));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each setting row opens its own editor, and the two tabs switch streams.
        switch (v.getId()) {
            case R.id.cctv_stream_type:
                showStreamTypeDialog();
                break;
            case R.id.cctv_stream_codec:
                showCodecDialog();
                break;
            case R.id.cctv_stream_resolution:
                showResolutionDialog();
                break;
            case R.id.cctv_stream_i:
                showIFrameDialog();
                break;
            case R.id.cctv_stream_frame:
                showFrameRateDialog();
                break;
            case R.id.cctv_stream_bitrate_ctl:
                showBitrateCtlDialog();
                break;
            case R.id.cctv_stream_image_quality:
                showImageQualityDialog();
                break;
            case R.id.cctv_stream_bitrate:
                showBitrateSelectDialog();
                break;
            // The custom row opens the preset list when the bitrate row reads preset. Otherwise it
            // opens a number editor.
            case R.id.cctv_stream_bitrate_custom:if (avBitrate.getValue().equals(getString(R.string.dev_stream_bitrate_pre))) {
                    showBitratePreDialog();
                } else
                    showBitrateCustomDialog();
                break;
            case R.id.cctv_stream_main_tv:
                // Picking the tab that is already shown does nothing. Otherwise the highlight
                // moves and the new stream's config is reloaded.
                if (!"main".equals(mStreamChannel)) {
                    mStreamChannel = "main";
                    initSelectTitle();
                    getData();
                }
                break;
            case R.id.cctv_stream_sub_tv:
                if (!"sub".equals(mStreamChannel)) {
                    mStreamChannel = "sub";
                    initSelectTitle();
                    getData();
                }
                break;
        }
    }

    /**
     * Builds the beans in STREAM_TYPE order so that the picked position maps straight onto
     * STREAM_TYPE[pos]. The current type is marked as shown.
     */
    private void showStreamTypeDialog() {
        List<SelectBean> list = new ArrayList<>();
        SelectBean avType = new SelectBean(getString(R.string.dev_stream_type_va), false);
        SelectBean videoType = new SelectBean(getString(R.string.dev_stream_type_v), false);

        if (tmpConfig.StreamType.equals(STREAM_TYPE[0])) {
            avType.isShow = true;
        } else {
            videoType.isShow = true;
        }
        list.add(avType);
        list.add(videoType);

        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avStreamType);
        dialog.setList(true, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                // Like every picker on this screen, a choice is applied and saved right away, with
                // no confirm step.
                tmpConfig.StreamType = STREAM_TYPE[pos];
                updateView();
                putData();
            }
        });

        dialog.show();
        dialog.setTextSelMode(true);
    }

    /**
     * Uses the current stream's per-stream codec list if it is non-empty, otherwise the shared
     * list. The callback makes the same choice, so pos indexes the same list that was shown.
     */
    private void showCodecDialog() {
        List<SelectBean> list = new ArrayList<>();
        if ("main".equals(mStreamChannel) && mCodecCapListV2Main.size() > 0) {
            for (int i = 0; i < mCodecCapListV2Main.size(); i++) {
                SelectBean codec = new SelectBean(mCodecCapListV2Main.get(i), false);
                if (tmpConfig.VideoCodecType.equals(mCodecCapListV2Main.get(i))) {
                    codec.isShow = true;
                }
                list.add(codec);
            }
        } else if ("sub".equals(mStreamChannel) && mCodecCapListV2Sub.size() > 0){
            for (int i = 0; i < mCodecCapListV2Sub.size(); i++) {
                SelectBean codec = new SelectBean(mCodecCapListV2Sub.get(i), false);
                if (tmpConfig.VideoCodecType.equals(mCodecCapListV2Sub.get(i))) {
                    codec.isShow = true;
                }
                list.add(codec);
            }
        } else {
            for (int i = 0; i < mCodecCapList.size(); i++) {
                SelectBean codec = new SelectBean(mCodecCapList.get(i), false);
                if (tmpConfig.VideoCodecType.equals(mCodecCapList.get(i))) {
                    codec.isShow = true;
                }
                list.add(codec);
            }
        }

        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avStreamType);
        dialog.setList(true, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                if ("main".equals(mStreamChannel) && mCodecCapListV2Main.size() > 0) {
                    tmpConfig.VideoCodecType = mCodecCapListV2Main.get(pos);
                } else if ("sub".equals(mStreamChannel) && mCodecCapListV2Sub.size() > 0) {
                    tmpConfig.VideoCodecType = mCodecCapListV2Sub.get(pos);
                } else {
                    tmpConfig.VideoCodecType = mCodecCapList.get(pos);
                }
                updateView();
                putData();
            }
        });

        dialog.show();
        dialog.setTextSelMode(true);
    }

    /**
     * For main, lists the first capability of each mCapList entry. For sub or sec, lists the sub
     * resolutions under the current main entry. The current resolution is marked.
     */
    private void showResolutionDialog() {
        // The stream is captured when the dialog opens, so the callback writes to the stream the
        // list was built for.
        String streamChannel = mStreamChannel;
        List<SelectBean> list = new ArrayList<>();
        List<String> resoList = new ArrayList<>();
        if ("main".equals(streamChannel)) {
            for (int i = 0; i < mCapList.size(); i++) {
                List<STREAMS.Capability> l = mCapList.get(i).get(streamChannel);
                STREAMS.Capability capability = l.get(0);
                resoList.add(getStringByResolution(capability.ResolutionWidth,capability.ResolutionHeigth));
            }
        } else if ("sub".equals(streamChannel) || "sec".equals(streamChannel)){
            List<STREAMS.Capability> l = mCapList.get(mainResolutionIndex).get(streamChannel);
            for (int i = 0; i < l.size(); i++) {
                resoList.add(getStringByResolution(l.get(i).ResolutionWidth,l.get(i).ResolutionHeigth));
            }
        }

        for (int i = 0; i < resoList.size(); i++) {
            SelectBean reso = new SelectBean(resoList.get(i), false);
            // Entries look like "1920*1080". The "[*]" character class matches a literal asterisk,
            // giving "1920" and "1080".
            String w = reso.value.split("[*]")[0];
            String h = reso.value.split("[*]")[1];
            if (tmpConfig.ResolutionWidth.equals(w) && tmpConfig.ResolutionHeigth.equals(h)) {
                reso.isShow = true;
            }
            list.add(reso);
        }
        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avResolution);
        dialog.setList(true, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                if ("main".equals(streamChannel)) {
                    STREAMS.Capability capability = mCapList.get(pos).get(streamChannel).get(0);
                    tmpConfig.ResolutionWidth = capability.ResolutionWidth;
                    tmpConfig.ResolutionHeigth = capability.ResolutionHeigth;
                    // Changing the main resolution changes which sub resolutions and frame rate
                    // ceilings later lookups in mCapList find.
                    mainResolutionIndex = pos;
                } else if ("sub".equals(streamChannel) || "sec".equals(streamChannel)) {
                    List<STREAMS.Capability> l = mCapList.get(mainResolutionIndex).get(streamChannel);
                    tmpConfig.ResolutionWidth = l.get(pos).ResolutionWidth;
                    tmpConfig.ResolutionHeigth = l.get(pos).ResolutionHeigth;
                    subResolutionIndex = pos;
                }
                updateView();
                putData();
            }
        });

        dialog.show();
        dialog.setTextSelMode(true);
    }

    /**
     * Accepts a whole number from 1 to 200. Text that does not parse, or a number out of range,
     * shows a tip and leaves tmpConfig unchanged.
     */
    private void showIFrameDialog() {
        EditViewPopupWindows ePopW = new EditViewPopupWindows(mContext, avIFrame);
        ePopW.setTitle(getString(R.string.cctv_frame_interval));
        ePopW.setTips("(1~200)");
        ePopW.setHint("");
        ePopW.setValue(tmpConfig.keyFrameInterval);
        ePopW.setInputType(InputType.TYPE_CLASS_NUMBER);
        ePopW.setCallback(new EditViewPopupWindows.OnEditViewCallback() {
            @Override
            public void onEditView(String str) {
                int data;
                try {
                    data = Integer.parseInt(str);
                } catch (Exception e) {
                    showToast(R.string.dev_confg_cap_tips);
                    return;
                }
                if (data > 200 || data < 1) {
                    showToast(R.string.dev_confg_cap_tips);
                } else {
                    tmpConfig.keyFrameInterval = data + "";
                    updateView();
                    putData();
                }
            }
        });

        ePopW.show();
        ePopW.setValueType("");
    }

    /**
     * Lists 1 up to MaxFrameRate fps. The ceiling comes from the main entry's first capability for
     * main, or from the selected sub capability for the other streams.
     */
    private void showFrameRateDialog() {
        String streamChannel = mStreamChannel;
        List<SelectBean> mList = new ArrayList<>();
        int maxFrameBase = 0;
        if ("main".equals(streamChannel)) {
            maxFrameBase = Integer.parseInt(mCapList.get(mainResolutionIndex).get("main").get(0).MaxFrameRate);
        } else if ("sub".equals(streamChannel) || "sec".equals(streamChannel)) {
            maxFrameBase = Integer.parseInt(mCapList.get(mainResolutionIndex).get(streamChannel).get(subResolutionIndex).MaxFrameRate);
        }

        for (int i = 0; i < maxFrameBase; i++) {
            SelectBean frame = new SelectBean((i + 1) + "fps", false);
            // Marks the entry whose hundredths form equals FrameRate, for example entry 25fps
            // matches "2500".
            if (tmpConfig.FrameRate.equals((i + 1) + "00")) {
                frame.isShow = true;
            }
            mList.add(frame);
        }
        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avFrameRate);
        dialog.setList(true, mList);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                String value = mList.get(pos).value.replace("fps", "");
                // Picking a frame rate also resets the key frame interval to four times that rate.
                // For example, position 24 gives 25fps, FrameRate "2500" and interval "100".
                tmpConfig.FrameRate = value + "00";
                tmpConfig.keyFrameInterval = (pos + 1) * 4 + "";
                updateView();
                putData();
            }
        });

        dialog.show();
        dialog.setTextSelMode(true);
    }

    /**
     * Builds the beans in BITRATE_TCL order, so pos maps straight onto the control type. The
     * current type is marked.
     */
    private void showBitrateCtlDialog() {
        List<SelectBean> list = new ArrayList<>();
        SelectBean vbrBean = new SelectBean(getString(R.string.dev_stream_bitrate_vbr), false);
        SelectBean cbrBean = new SelectBean(getString(R.string.dev_stream_bitrate_cbr), false);
        if (tmpConfig.BitrateType.equals(BITRATE_TCL[0])) {
            vbrBean.isShow = true;
        } else {
            cbrBean.isShow = true;
        }
        list.add(vbrBean);
        list.add(cbrBean);

        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avFrameRate);
        dialog.setList(true, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                tmpConfig.BitrateType = BITRATE_TCL[pos];
                updateView();
                putData();
            }
        });

        dialog.show();
        dialog.setTextSelMode(true);
    }

    /**
     * The bean order must match IMAGE_QUALITY, because the pick writes IMAGE_QUALITY[pos] and the
     * current value marks list entry FixedQuality.
     */
    private void showImageQualityDialog() {
        List<SelectBean> list = new ArrayList<>();
        SelectBean q1Bean = new SelectBean(getString(R.string.dev_stream_quality_0), false);
        SelectBean q2Bean = new SelectBean(getString(R.string.dev_stream_quality_1), false);
        SelectBean q3Bean = new SelectBean(getString(R.string.dev_stream_quality_2), false);
        SelectBean q4Bean = new SelectBean(getString(R.string.low), false);
        SelectBean q5Bean = new SelectBean(getString(R.string.dev_stream_quality_4), false);
        SelectBean q6Bean = new SelectBean(getString(R.string.dev_stream_quality_5), false);
        list.add(q1Bean);
        list.add(q2Bean);
        list.add(q3Bean);
        list.add(q4Bean);
        list.add(q5Bean);
        list.add(q6Bean);
        list.get(Integer.parseInt(tmpConfig.FixedQuality)).isShow = true;

        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avImageQuality);
        dialog.setList(true, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                tmpConfig.FixedQuality = IMAGE_QUALITY[pos];
                updateView();
                putData();
            }
        });

        dialog.show();
        dialog.setTextSelMode(true);
    }

    /**
     * Switches only between preset and custom mode. It changes the labels and never edits
     * tmpConfig or saves. The chosen label then decides which editor the custom row opens.
     */
    private void showBitrateSelectDialog() {
        String streamChannel = mStreamChannel;
        List<SelectBean> mList = new ArrayList<>();

        SelectBean preBean = new SelectBean(getString(R.string.dev_stream_bitrate_pre), false);
        SelectBean cusBean = new SelectBean(getString(R.string.dev_stream_bitrate_cus), false);
        mList.add(preBean);

        boolean findBitrate = false;
        if ("main".equals(streamChannel)) {
            mList.add(cusBean);
            for (int i = 0; i < BITRATE_MAIN.length; i++) {
                if (tmpConfig.Bitrate.equals(BITRATE_MAIN[i])) {
                    findBitrate = true;
                    break;
                }
            }
        } else if ("sub".equals(streamChannel) || "sec".equals(streamChannel)) {
            mList.add(cusBean);
            for (int i = 0; i < BITRATE_SUB.length; i++) {
                if (tmpConfig.Bitrate.equals(BITRATE_SUB[i])) {
                    findBitrate = true;
                    break;
                }
            }
        }
        if (findBitrate) {
            preBean.isShow = true;
        } else {
            cusBean.isShow = true;
        }

        // The result is copied into a final local so the anonymous callback can capture it.
        boolean finalFindBitrate = findBitrate;
        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avFrameRate);
        dialog.setList(true, mList);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                avBitrate.setValue(mList.get(pos).value);
                // When the current bitrate is not a preset and the user picks preset mode, the row
                // name is cleared, because no preset matches the current value yet.
                if (!finalFindBitrate && pos == 0) {
                    avBitrateCustom.setName("");
                } else {
                    avBitrateCustom.setName(tmpConfig.Bitrate);
                }
            }
        });

        dialog.show();
        dialog.setTextSelMode(true);
    }

    /**
     * Lists the stream's preset bitrates with a kbps suffix and marks the current one. A pick
     * stores the bare number and saves it.
     */
    private void showBitratePreDialog() {
        String streamChannel = mStreamChannel;
        List<SelectBean> list = new ArrayList<>();
        if ("main".equals(streamChannel)) {
            for (int i = 0; i < BITRATE_MAIN.length; i++) {
                SelectBean bitrate = new SelectBean(BITRATE_MAIN[i] + "kbps", false);
                list.add(bitrate);
                if (tmpConfig.Bitrate.equals(BITRATE_MAIN[i])) {
                    bitrate.isShow = true;
                }
            }
        } else if ("sub".equals(streamChannel) || "sec".equals(streamChannel)) {
            for (int i = 0; i < BITRATE_SUB.length; i++) {
                SelectBean bitrate = new SelectBean(BITRATE_SUB[i] + "kbps", false);
                list.add(bitrate);
                if (tmpConfig.Bitrate.equals(BITRATE_SUB[i])) {
                    bitrate.isShow = true;
                }
            }
        }

        SelectNewPopupWindow dialog = new SelectNewPopupWindow(mContext, avFrameRate);
        dialog.setList(true, list);
        dialog.setCallback(new SelectPopupWindow.OnSelectCallback() {
            @Override
            public void onSelect(int pos) {
                dialog.dismissPopupWindow();
                if ("main".equals(streamChannel)) {
                    tmpConfig.Bitrate = BITRATE_MAIN[pos];
                } else if ("sub".equals(streamChannel) || "sec".equals(streamChannel)) {
                    tmpConfig.Bitrate = BITRATE_SUB[pos];
                }
                // updateView, which runs next, overwrites this name with the bitrate plus "kbps".
                avBitrateCustom.setName(tmpConfig.Bitrate);
                updateView();
                putData();
            }
        });

        dialog.show();
        dialog.setTextSelMode(true);
    }

    /**
     * The bounds are the ends of the stream's preset table, inclusive, so main takes 256 to 12288
     * and any other stream takes 64 to 2048. Anything else shows a tip.
     */
    private void showBitrateCustomDialog() {
        String minBit, maxBit;
        if ("main".equals(mStreamChannel)) {
            minBit = BITRATE_MAIN[0];
            maxBit = BITRATE_MAIN[BITRATE_MAIN.length - 1];
        } else {
            minBit = BITRATE_SUB[0];
            maxBit = BITRATE_SUB[BITRATE_SUB.length - 1];
        }
        EditViewPopupWindows ePopW = new EditViewPopupWindows(mContext, avIFrame);
        ePopW.setTitle(getString(R.string.dev_stream_bitrate));
        ePopW.setTips(minBit + "~" + maxBit + "kbps");
        ePopW.setHint("");
        ePopW.setValue(tmpConfig.Bitrate);
        ePopW.setInputType(InputType.TYPE_CLASS_NUMBER);
        ePopW.setCallback(new EditViewPopupWindows.OnEditViewCallback() {
            @Override
            public void onEditView(String str) {
                int data;
                try {
                    data = Integer.parseInt(str);
                } catch (Exception e) {
                    showToast(R.string.dev_confg_cap_tips);
                    return;
                }
                if (data > Integer.parseInt(maxBit) || data < Integer.parseInt(minBit)) {
                    showToast(R.string.dev_confg_cap_tips);
                } else {
                    tmpConfig.Bitrate = data + "";
                    updateView();
                    putData();
                }
            }
        });

        ePopW.show();
        ePopW.setValueType("Kbps");
    }

    /**
     * Highlights the main tab only for "main". Any other stream value highlights the sub tab.
     */
    private void initSelectTitle() {
        if ("main".equals(mStreamChannel)) {
            tvMain.setTextColor(getResources().getColor(R.color.get_code));
            ivMain.setVisibility(View.VISIBLE);
            tvSub.setTextColor(getResources().getColor(R.color.add_device_color));
            ivSub.setVisibility(View.GONE);
        } else {
            tvMain.setTextColor(getResources().getColor(R.color.add_device_color));
            ivMain.setVisibility(View.GONE);
            tvSub.setTextColor(getResources().getColor(R.color.get_code));
            ivSub.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the "W*H" label that showResolutionDialog later splits back on the asterisk to
     * compare with tmpConfig.
     */
    private String getStringByResolution(String ResolutionWidth, String ResolutionHeigth) {
        return ResolutionWidth + "*" + ResolutionHeigth;
    }

}
