/*
 * Android screen for choosing which voice prompt a device plays for one algorithm configuration.
 * setUpListeners reads the device id, the algoType and the matching config object from the intent,
 * and collects the config's supported voice codes. initAdapter turns those codes into list rows
 * and preselects the current one. Tapping a row writes the code into the config and pushes the
 * whole config to the device as XML through CmdAlgoCustom. The "custom" code gets no row; it
 * reveals an entry that opens AlgoAudioCustomActivity. On back, the chosen code is returned to the
 * caller.
 */
package com.velleno.p6slite.mall.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.mall.adapter.VoicePromptSoundAdapter;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.model.AlgoMallFaceRecognitionInfo;
import com.velleno.p6slite.mall.model.AlgoMallFallDetectInfo;
import com.velleno.p6slite.mall.model.AlgoMallFireDetectInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;
import java.util.List;

public class VoicePromptSoundActivity  extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ArrowView av_custom_voice;
    /**
     * Voice codes compared against the content values of the config's supported types; only the
     * five non-custom codes become selectable rows.
     */
    public final String AUDIO_CUSTOM = "custom";
    public final String AUDIO_AMBULANCE = "ambulance";
    public final String AUDIO_FALL = "fall";
    public final String AUDIO_ALARM = "alarm";
    public final String AUDIO_WELCOME = "welcome";
    public final String AUDIO_FIRE = "firealarm";

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);

        setCommonTitle(getResources().getString(R.string.voice_prompt_sound), getResources().getColor(R.color.color_passenger_flow_tv), 18);

        recyclerView = findViewById(R.id.recyclerView);
        av_custom_voice = findViewById(R.id.av_custom_voice);
    }


    private DeviceInfo info;
    public String mDid;
    private String algoType;
    /**
     * Parallel to audioList: index i in both lists is the same row, so an adapter position is used
     * directly as an index here to get the code to save.
     */
    private List<String> audioArray = new ArrayList<>();
    /**
     * Code of the voice currently chosen; it is set from the config, changed by a row tap or a
     * custom result, and returned on back.
     */
    private String selectVoiceType = "";
    private AlgoMallFaceRecognitionInfo algoMallFaceRecognitionInfo;
    private VoicePromptSoundAdapter voicePromptSoundAdapter;
    private ArrayList<String> audioList;
    public AlgoMallFallDetectInfo algoMallFallDetectInfo;
    /**
     * Raw supported codes in config order, before unknown codes are dropped.
     */
    private ArrayList<String> voiceTypeList = new ArrayList<>();
    private AlgoMallFireDetectInfo algoMallFireDetectInfo;

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        algoType = getIntent().getStringExtra("algoType");

        // Without a known device or id the method returns before initAdapter, so no rows or click
        // listener are set up.
        if (info == null || TextUtils.isEmpty(mDid))
            return;

        // "FLAME" uses the fire config; any other value except the two face types, including a
        // null extra, falls through to the fall config; FOLLOWERS and STRANGER go to
        // initVoiceType.
        if ("FLAME".equals(algoType)) {
            algoMallFireDetectInfo = (AlgoMallFireDetectInfo) getIntent().getSerializableExtra("algoMallFireDetectInfo");
            // A missing config extra also ends setup early with an empty screen.
            if (algoMallFireDetectInfo == null)
                return;
            for (AlgoMallFireDetectInfo.SupportVoiceTypeList.VoiceType type : algoMallFireDetectInfo.supportVoiceTypeList.voiceType) {
                voiceTypeList.add(type.content);
            }
        } else if (!"FOLLOWERS".equals(algoType) && !"STRANGER".equals(algoType)) {
            algoMallFallDetectInfo = (AlgoMallFallDetectInfo) getIntent().getSerializableExtra("algoMallFallDetectInfo");
            if (algoMallFallDetectInfo == null)
                return;
            for (AlgoMallFallDetectInfo.FunctionCfg.SupportVoiceTypeList.VoiceType type : algoMallFallDetectInfo.functionCfg.supportVoiceTypeList.voiceType) {
                voiceTypeList.add(type.content);
            }
        }else{
            initVoiceType();
        }

        initAdapter();
        av_custom_voice.setOnClickListener(this);
    }

    /**
     * Fills voiceTypeList from the follow-track or stranger-track part of the face config,
     * whichever algoType names.
     */
    private void initVoiceType() {
        algoMallFaceRecognitionInfo = (AlgoMallFaceRecognitionInfo) getIntent().getSerializableExtra("algoMallFaceRecognitionInfo");
        if (algoMallFaceRecognitionInfo == null)
            return;
        if ("FOLLOWERS".equals(algoType)){
            for (AlgoMallFaceRecognitionInfo.FellowTrackCfg.SupportVoiceTypeList.VoiceType type : algoMallFaceRecognitionInfo.fellowTrackCfg.supportVoiceTypeList.voiceType) {
                voiceTypeList.add(type.content);
            }
        }else {
            for (AlgoMallFaceRecognitionInfo.StrangerTrackCfg.SupportVoiceTypeList.VoiceType type : algoMallFaceRecognitionInfo.strangerTrackCfg.supportVoiceTypeList.voiceType) {
                voiceTypeList.add(type.content);
            }
        }
    }

    /**
     * Builds rows from voiceTypeList: e.g. ["alarm","custom","fall"] gives labels for alarm and
     * fall, audioArray ["alarm","fall"], and shows the custom entry; codes not listed here are
     * skipped.
     */
    private void initAdapter() {
        audioList = new ArrayList<>();
        for (String data : voiceTypeList) {
            if (AUDIO_AMBULANCE.equals(data)) {
                audioList.add(getString(R.string.audio_ambulance));
                audioArray.add(AUDIO_AMBULANCE);
            } else if (AUDIO_ALARM.equals(data)) {
                audioList.add(getString(R.string.audio_alarm));
                audioArray.add(AUDIO_ALARM);
            } else if (AUDIO_WELCOME.equals(data)) {
                audioList.add(getString(R.string.dev_audio_welcome));
                audioArray.add(AUDIO_WELCOME);
            } else if (AUDIO_FALL.equals(data)) {
                audioList.add(getString(R.string.audio_fall));
                audioArray.add(AUDIO_FALL);
            }else if (AUDIO_FIRE.equals(data)) {
                audioList.add(getString(R.string.firealarm));
                audioArray.add(AUDIO_FIRE);
            } else if (AUDIO_CUSTOM.equals(data)) {
                // Custom adds no row, so it never occupies an index in audioArray.
                av_custom_voice.setVisibility(View.VISIBLE);
            }
        }
        voicePromptSoundAdapter = new VoicePromptSoundAdapter(this, audioList);

        // The branch order must mirror setUpListeners so the config read here is the one that was
        // loaded.
        if ("FOLLOWERS".equals(algoType)) {
            selectVoiceType = algoMallFaceRecognitionInfo.fellowTrackCfg.selectVoiceType;
        } else if ("STRANGER".equals(algoType)) {
            selectVoiceType = algoMallFaceRecognitionInfo.strangerTrackCfg.selectVoiceType;
        }else if ("FLAME".equals(algoType)) {
            selectVoiceType = algoMallFireDetectInfo.selectVoiceType;
        } else {
            selectVoiceType = algoMallFallDetectInfo.functionCfg.selectVoiceType;
        }

        // -1 means no row is highlighted, which stays so when the current code is "custom" or not
        // among the rows; if a code repeats, the last matching index wins.
        voicePromptSoundAdapter.selectPosition = -1;
        for (int i = 0; i < audioArray.size(); i++) {
            if (audioArray.get(i).equals(selectVoiceType)) {
                voicePromptSoundAdapter.selectPosition = i;
            }
        }

        voicePromptSoundAdapter.setListener(new VoicePromptSoundAdapter.VoicePromptSoundAListener() {
            @Override
            public void onClick(int position) {
                // The selection changes before the save result is known, so after a failure this
                // new code is still what back returns.
                selectVoiceType = audioArray.get(position);
                // The dialog stays up until the save callback of the chosen put method dismisses
                // it.
                showCommonDialog();
                if ("FOLLOWERS".equals(algoType) || "STRANGER".equals(algoType)){
                    putAlgoMallFaceRecognitionInfo();
                }else if ("FLAME".equals(algoType)) {
                    putAlgoMallFireDetect();
                }else {
                    putAlgoMallFallDetect();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(voicePromptSoundAdapter);

    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.av_custom_voice) {
            return;
        }
        // Request code 1000 is the one onActivityResult checks; the config passed along carries
        // any selection already written into it.
        Intent intent = new Intent(this, AlgoAudioCustomActivity.class);
        intent.putExtra("did", mDid);
        // info is non-null here only because the click listener is registered after the null check
        // in setUpListeners.
        intent.putExtra("audio_format", info.audio_format);
        intent.putExtra("algoType", algoType);
        if ("FOLLOWERS".equals(algoType) || "STRANGER".equals(algoType)) {
            intent.putExtra("algoMallFaceRecognitionInfo", algoMallFaceRecognitionInfo);
        }else if ("FLAME".equals(algoType)) {
            intent.putExtra("algoMallFireDetectInfo", algoMallFireDetectInfo);
        }else {
            intent.putExtra("algoMallFallDetectInfo", algoMallFallDetectInfo);
        }
        startActivityForResult(intent, 1000);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_prompt_sound;
    }

    private void putAlgoMallFallDetect(){
        // The selection is written into the shared config object itself, so later pushes and the
        // custom-audio intent carry it.
        this.algoMallFallDetectInfo.functionCfg.selectVoiceType = selectVoiceType;
        String xml = PutXMLString.putAlgoMallFallDetectInfo(algoMallFallDetectInfo);
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        // Success and failure both close the progress dialog and only differ in the toast shown.
        cmdAlgoCustom.putAlgoMallFallDetect(mDid, xml, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void putAlgoMallFaceRecognitionInfo() {
        // Only the track named by algoType is changed; the other track is sent back as it was
        // received.
        if ("FOLLOWERS".equals(algoType)) {
            this.algoMallFaceRecognitionInfo.fellowTrackCfg.selectVoiceType = selectVoiceType;
        } else {
            this.algoMallFaceRecognitionInfo.strangerTrackCfg.selectVoiceType = selectVoiceType;
        }
        // The whole face config is serialized, not just the changed field.
        String xml = PutXMLString.putAlgoMallFaceRecognitionInfo(algoMallFaceRecognitionInfo);
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.putAlgoMallFaceRecognitionInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void putAlgoMallFireDetect() {
        // The fire config holds the selection at its top level, unlike the fall and face configs,
        // which nest it.
        this.algoMallFireDetectInfo.selectVoiceType = selectVoiceType;
        String xml = PutXMLString.putAlgoMallFireDetectInfo(algoMallFireDetectInfo);
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.putAlgoMallFireDetectInfo(mDid, xml, new CmdSaveCallback(mCmdHandler) {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            // A saved custom audio has no row, so the highlight is cleared and the selection
            // becomes "custom" without another push from this screen.
            voicePromptSoundAdapter.selectPosition = -1;
            voicePromptSoundAdapter.notifyDataSetChanged();
            selectVoiceType = AUDIO_CUSTOM;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is RESULT_OK whether or not a save succeeded; it is "" only if setup ended
        // before a selection was read.
        intent.putExtra("selectVoiceType",selectVoiceType);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void clickLeft() {
        // Routing the title's back arrow through onBackPressed makes it return the same result as
        // the system back key.
        onBackPressed();
    }

    @Override
    protected String[] getActions() {
        // The single action string the base activity is given for this screen.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }
}
