/*
 * Presents and edits the person-tracking settings of one device channel: the tracking switch, the
 * zoom-while-tracking switch, the watch-care preset position and the leave-judgement time. On
 * start it opens a busy dialog and fires capability and settings reads, each callback filling its
 * row or setting row visibility; only the tracking read closes the busy dialog. Every read and
 * write takes one of three routes: NVRTransfer when the isTransfer extra is set, otherwise the apk
 * form when methodType is 0 or the channel-aware V1 form for any other value. The fetched
 * IntelligentTrackInfo is shared: switch taps change it, write it back whole, and leaving the
 * screen returns it to the caller.
 */
package com.velleno.p6slite.cctv.alarm.activity.track;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.LiveOrBackActivity;
import com.velleno.p6slite.adapter.NursingPositionListAdapter;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferGetCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.system.CmdIntelligentTrack;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.live.dual.H82LiveActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.IntelligentTrackInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PEOPLE_DETECT_STAY_TIME;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.WATCH_CARE_PRESET;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.CustomDialogFullScreen;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows change only after the device confirms a write: switches, labels and the stored indices
 * stayTime and nursingPosition are updated in success callbacks, while the dialogs hold the
 * pending choice in stayTimeClick and nursingPositionClick.
 */
public class CCTVTrackActivity extends BaseActivity {
    private CollapsibleSwitchLayout cslPeopleTrack;      // 人员跟踪开关
    private ArrowView avPeopleNursing;                   // 看护位置
    private ArrowView avPeopleTime;                      // 离开判定时间
    private SwitchView swTrackZoom;                      // 跟踪时可放大
    protected CustomDialogFullScreen dialog_nursing_position; // 看护位置弹窗
    private NursingPositionListAdapter mAdapter;         // 看护位置适配器

    private String mDid;
    private int mChannel;
    private int mMethodType;                             // 0-apk 其他-驱动
    private WATCH_CARE_PRESET preset;
    protected int nursingPosition = -1;                  // 之前选中看护位置
    private int nursingPositionClick = -1;               // 此次选中看护位置
    private PEOPLE_DETECT_STAY_TIME detectStayTime;
    /**
     * Zero-based index into list, 0 to 9, meaning stayTime+1 minutes; until a device reply arrives
     * it is 1, the second entry.
     */
    private int stayTime = 1;
    private CustomDialogFullScreen dialog_retention_period;
    /**
     * Ten labels for one to ten minutes in order, so index i stands for i+1 minutes; the stay-time
     * row and the inner Adapter both read it.
     */
    private ArrayList<String> list = new ArrayList<>();
    private int stayTimeClick = 1;                       // 此次选中
    private Adapter adapter;
    private DatabaseManager manager = null;
    /**
     * Last tracking config read from the device; null until the read succeeds, and both switch
     * listeners do nothing while it is null.
     */
    private IntelligentTrackInfo intelligentTrackInfo;
    private boolean isTransfer;//是否透传

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        // The base status bar view is removed so ImmersionBar can paint a white bar whose font
        // follows dark mode.
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.smart_tracking), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    public void setUpView() {
        // The reads at the end of this method run after the views are found, because their
        // callbacks write into those views.
        initTitle();
        mDid = getIntent().getStringExtra("did");
        // The channel defaults to 1 and methodType to 0, the apk route, when the extras are
        // absent.
        mChannel = getIntent().getIntExtra("channel", 1);
        mMethodType = getIntent().getIntExtra("methodType", 0);
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        cslPeopleTrack = findViewById(R.id.ai_alarm_track_switch_layout);
        avPeopleNursing = findViewById(R.id.ai_alarm_position);
        avPeopleTime = findViewById(R.id.ai_alarm_time);
        swTrackZoom = findViewById(R.id.track_zoom_switch_view);

        // The ten labels must be in place before the stay-time reply arrives, since its callback
        // indexes list by the parsed minutes.
        list.add(getResources().getString(R.string.dev_mail_set_min_1));
        list.add(getResources().getString(R.string.dev_mail_set_min_2));
        list.add(getResources().getString(R.string.dev_mail_set_min_3));
        list.add(getResources().getString(R.string.dev_mail_set_min_4));
        list.add(getResources().getString(R.string.dev_mail_set_min_5));
        list.add(getResources().getString(R.string.dev_mail_set_min_6));
        list.add(getResources().getString(R.string.dev_mail_set_min_7));
        list.add(getResources().getString(R.string.dev_mail_set_min_8));
        list.add(getResources().getString(R.string.dev_mail_set_min_9));
        list.add(getResources().getString(R.string.dev_mail_set_min_10));
        manager = new DatabaseManager(this);
        // This busy dialog is closed only by a getIntelligentTrack callback; the capability,
        // preset and stay-time reads never dismiss it.
        showCommonDialog();
        getAiCap();
        getDevCap();
        getWatchCarePreset();
        getPeopleDetectStayTime();
        getIntelligentTrack();
    }

    @Override
    public void setUpListeners() {
        cslPeopleTrack.setOnSwitchClickListener(view -> {//人员跟踪开关
            if (intelligentTrackInfo != null) {
                showCommonDialog();
                // The model gets the opposite of the switch's current state, while the view itself
                // is flipped only in setIntelligentTrack's success callback, so a failed write
                // leaves the switch where it was.
                intelligentTrackInfo.enable = !cslPeopleTrack.isChecked();
                // Type 1 tells setIntelligentTrack to flip the tracking switch on success.
                setIntelligentTrack(intelligentTrackInfo, 1);//人员跟踪
            }
        });
        avPeopleNursing.setOnClickListener(view -> {//看护位置
            showPeopleDialog();
        });

        avPeopleTime.setOnClickListener(view -> {//离开判定时间
            showTimeDialog();
        });

        swTrackZoom.setOnSwitchClickListener(view -> {//跟踪时可放大
            if (intelligentTrackInfo != null) {
                showCommonDialog();
                // Same pattern as the tracking switch, with type 2 so the zoom switch is the one
                // flipped on success.
                intelligentTrackInfo.trackAmplifySwitch = !swTrackZoom.isChecked();
                setIntelligentTrack(intelligentTrackInfo, 2);//跟踪时可放大
            }
        });

    }

    //能力集
    private void getDevCap() {
        // Both branches apply the same visibility rule; only the transport differs, the transfer
        // call also carrying the channel.
        if (isTransfer) {//透传
            DeviceCapManager.INSTANCE.getDeviceCapByTransfer(mDid, mChannel, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                @Override
                public void onSuccess(DEV_CAP cap) {
                    // Nursing position and leave time are shown only when the device reports a
                    // motor or an isShakingHead of "true" in any letter case; a null cap hides
                    // both rows.
                    if (null != cap && (cap.Motor || "true".equalsIgnoreCase(cap.isShakingHead))) {
                        avPeopleTime.setVisibility(View.VISIBLE);
                        avPeopleNursing.setVisibility(View.VISIBLE);
                    } else {
                        avPeopleTime.setVisibility(View.GONE);
                        avPeopleNursing.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
                @Override
                public void onSuccess(DEV_CAP cap) {
                    if (null != cap && (cap.Motor || "true".equalsIgnoreCase(cap.isShakingHead))) {
                        avPeopleTime.setVisibility(View.VISIBLE);
                        avPeopleNursing.setVisibility(View.VISIBLE);
                    } else {
                        avPeopleTime.setVisibility(View.GONE);
                        avPeopleNursing.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    private void getAiCap() {
        if (isTransfer) {
            DeviceCapManager.INSTANCE.getAiCapByTransfer(mDid, mChannel, mCmdManager, mCmdHandler, new AiCapCallback() {
                @Override
                public void onSuccess(AiCap cap) {
                    // The zoom switch is made visible only when smartDetect.objectTrack.zoomIn is
                    // set; nothing here hides it, so in every other case it keeps the visibility
                    // it already had.
                    if (null != cap) {
                        if (null != cap.smartDetect && null != cap.smartDetect.objectTrack) {
                            if (cap.smartDetect.objectTrack.zoomIn) {
                                swTrackZoom.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        } else {
            DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
                @Override
                public void onSuccess(AiCap cap) {
                    if (null != cap) {
                        if (null != cap.smartDetect && null != cap.smartDetect.objectTrack) {
                            if (cap.smartDetect.objectTrack.zoomIn) {
                                swTrackZoom.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    protected String[] getActions() {
        // The single action name this screen hands to the base class.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    // 人员跟踪的设置
    protected void getIntelligentTrack() {
        // The path is "/AI/IntelligentTrack" for methodType 0; any other value formats the literal
        // 1, giving "/AI/1/IntelligentTrack" whatever mChannel is.
        String path = mMethodType == 0 ? "/AI/IntelligentTrack" : String.format("/AI/%s/IntelligentTrack", 1);
        if (isTransfer) {
            NVRTransfer.get(mCmdManager, mDid, mChannel, path, new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String ack, Intent action) {
                    // Dismissing first ends the busy dialog from setUpView whatever the parse
                    // yields; a null parse leaves both switches untouched.
                    dismissCommonDialog();
                    intelligentTrackInfo = ModelConverter.convertXml(ack, IntelligentTrackInfo.class);
                    if (intelligentTrackInfo != null) {
                        cslPeopleTrack.setChecked(intelligentTrackInfo.enable);
                        swTrackZoom.setChecked(intelligentTrackInfo.trackAmplifySwitch);
                    }
                }

                @Override
                public void onTransferFailed(int error) {
                    dismissCommonDialog();
                    // Error -1001 is treated as a timeout and gets a toast; any other transfer
                    // error just closes the dialog.
                    if (error == -1001) {
                        showToast(R.string.request_timeout);
                    }
                }
            });
        } else {
            // The apk form takes only the device id; the V1 form below also passes the channel.
            if (mMethodType == 0) {// apk方式对接
                new CmdIntelligentTrack(mCmdManager).getIntelligentTrack(mDid, new CmdSerialCallback(mCmdHandler) {
                    @Override
                    protected boolean onResult(String ack, Intent action) {
                        dismissCommonDialog();
                        intelligentTrackInfo = ModelConverter.convertXml(ack, IntelligentTrackInfo.class);
                        if (intelligentTrackInfo != null) {
                            cslPeopleTrack.setChecked(intelligentTrackInfo.enable);
                            swTrackZoom.setChecked(intelligentTrackInfo.trackAmplifySwitch);
                        }
                        return true;
                    }

                    @Override
                    protected boolean onResponseStatus(RESPONSESTATUS status, Intent action) {
                        // A status reply instead of config data only closes the busy dialog,
                        // leaving intelligentTrackInfo as it was.
                        dismissCommonDialog();
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        ToastUtil.showToast(getString(R.string.request_timeout));
                        dismissCommonDialog();
                    }
                });
            } else {// 驱动方式对接
                new CmdIntelligentTrack(mCmdManager).getIntelligentTrackV1(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
                    @Override
                    protected boolean onResult(String ack, Intent action) {
                        dismissCommonDialog();
                        intelligentTrackInfo = ModelConverter.convertXml(ack, IntelligentTrackInfo.class);
                        if (intelligentTrackInfo != null) {
                            cslPeopleTrack.setChecked(intelligentTrackInfo.enable);
                            swTrackZoom.setChecked(intelligentTrackInfo.trackAmplifySwitch);
                        }
                        return true;
                    }

                    @Override
                    protected boolean onResponseStatus(RESPONSESTATUS status, Intent action) {
                        dismissCommonDialog();
                        return true;
                    }

                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        ToastUtil.showToast(getString(R.string.request_timeout));
                        dismissCommonDialog();
                    }
                });
            }
        }
    }

    /**
     * type == 1 人员跟踪
     * type == 2 跟踪时可放大
     */
    //设置人员跟踪的
    protected void setIntelligentTrack(IntelligentTrackInfo info, int type) {
        if (info != null) {
            showCommonDialog();
            // The whole model is serialised, so a write for one switch also resends the current
            // value of the other.
            String xml = PutXMLString.putIntelligentTrackXML(info);
            // Same path rule as getIntelligentTrack: methodType 0 gives "/AI/IntelligentTrack",
            // any other value "/AI/1/IntelligentTrack".
            String path = mMethodType == 0 ? "/AI/IntelligentTrack" : String.format("/AI/%s/IntelligentTrack", 1);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, path, xml, new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent action) {
                        // Success flips the view chosen by type, 1 the tracking switch and any
                        // other value the zoom switch; this is the moment the switch visibly
                        // changes.
                        if (type == 1) {
                            cslPeopleTrack.setChecked(!cslPeopleTrack.isChecked());
                        } else {
                            swTrackZoom.setChecked(!swTrackZoom.isChecked());
                        }
                        dismissCommonDialog();
                        saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int error) {
                        dismissCommonDialog();
                        // A -1001 error reports a timeout; any other failure goes through
                        // saveFailed.
                        if (error == -1001) {
                            showToast(R.string.request_timeout);
                        } else {
                            saveFailed();
                        }
                    }
                });
            } else {
                if (mMethodType == 0) {// apk方式对接
                    // On the apk and V1 routes CmdSaveCallback decides the outcome and calls
                    // onSaveSuccess or onSaveFailure.
                    new CmdIntelligentTrack(mCmdManager).setIntelligentTrack(mDid, xml, new CmdSaveCallback(mCmdHandler) {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent action) {
                            if (type == 1) {
                                cslPeopleTrack.setChecked(!cslPeopleTrack.isChecked());
                            } else {
                                swTrackZoom.setChecked(!swTrackZoom.isChecked());
                            }
                            saveSuccess();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent action) {
                            saveFailed();
                        }
                    });
                } else {// 驱动方式对接
                    new CmdIntelligentTrack(mCmdManager).setIntelligentTrackV1(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
                        @Override
                        protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent action) {
                            if (type == 1) {
                                cslPeopleTrack.setChecked(!cslPeopleTrack.isChecked());
                            } else {
                                swTrackZoom.setChecked(!swTrackZoom.isChecked());
                            }
                            saveSuccess();
                        }

                        @Override
                        protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent action) {
                            saveFailed();
                        }
                    });
                }
            }
        }
    }

    // 看护位置（看护预置点）
    protected void getWatchCarePreset() {
        // This callback is used only on the non-transfer route; the transfer branch below repeats
        // the same parsing inline.
        CmdSerialCallback callback = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String ack, Intent action) {
                preset = XmlUtils.parseWatchCarePreset(ack);
                // An empty or missing Preset leaves nursingPosition at its old value, -1 before
                // any reply.
                if (preset != null && !TextUtils.isEmpty(preset.Preset)) {
                    nursingPosition = Integer.parseInt(preset.Preset);
                    // Values above 5 are clamped to the last of the six slots: "2" stays slot 2
                    // and is shown as item_scene followed by 3, "9" becomes slot 5 and is shown
                    // with 6. A negative value is kept, but no label is set.
                    if (nursingPosition > 5) {
                        nursingPosition = 5;
                    }
                    if (nursingPosition >= 0) {
                        avPeopleNursing.setValue(mContext.getString(R.string.item_scene) + (nursingPosition + 1));
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        };
        if (isTransfer) {
            // The path keeps its %s placeholder and is passed to NVRTransfer unformatted, unlike
            // the tracking path, which is formatted before the call.
            NVRTransfer.get(mCmdManager, mDid, mChannel, "/PTZ/%s/WatchCarePreset", new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String ack, Intent action) {
                    preset = XmlUtils.parseWatchCarePreset(ack);
                    if (preset != null && !TextUtils.isEmpty(preset.Preset)) {
                        nursingPosition = Integer.parseInt(preset.Preset);
                        if (nursingPosition > 5) {
                            nursingPosition = 5;
                        }
                        if (nursingPosition >= 0) {
                            avPeopleNursing.setValue(mContext.getString(R.string.item_scene) + (nursingPosition + 1));
                        }
                    }
                }

                // Transfer failures are ignored, so the row label and nursingPosition stay
                // unchanged.
                @Override
                public void onTransferFailed(int error) {
                }
            });
        } else {
            new CmdPeopleDetect(mCmdManager).getWatchCarePreset(mDid, mChannel, callback);
        }
    }


    protected void putWatchCarePreset() {
        ResponseStatusCallback callback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent response) {
                dismissCommonDialog();
                // Only status code "0" commits the pending choice; any other code leaves
                // nursingPosition and the label as before, and the nursing dialog stays open
                // either way.
                if (TextUtils.equals(status.statusCode, "0")) {
                    nursingPosition = nursingPositionClick;
                    if (nursingPosition >= 0) {
                        avPeopleNursing.setValue(mContext.getString(R.string.item_scene) + (nursingPosition + 1));
                    } else {
                        avPeopleNursing.setValue("");
                    }
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
            }
        };
        // The pending slot index is sent as a decimal string, so an untapped selection goes out as
        // "-1".
        String xml = PutXMLString.getWatchCarePreset("" + nursingPositionClick);
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/PTZ/%s/WatchCarePreset", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent action) {
                    // The transfer route commits on any success without checking a status code.
                    dismissCommonDialog();
                    nursingPosition = nursingPositionClick;
                    if (nursingPosition >= 0) {
                        avPeopleNursing.setValue(mContext.getString(R.string.item_scene) + (nursingPosition + 1));
                    } else {
                        avPeopleNursing.setValue("");
                    }
                }

                @Override
                public void onTransferFailed(int error) {
                    dismissCommonDialog();
                }
            });
        } else {
            new CmdPeopleDetect(mCmdManager).putWatchCarePreset(mDid, mChannel, xml, callback);
        }
    }

    // 离开判定时间
    private void getPeopleDetectStayTime() {
        CmdSerialCallback callback = new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String ack, Intent action) {
                detectStayTime = XmlUtils.parsePeopleDetectStayTime(ack);
                if (detectStayTime != null && !TextUtils.isEmpty(detectStayTime.StayTime)) {
                    // StayTime is in seconds; integer division gives whole minutes, which are
                    // clamped to 1..10 and turned into a zero-based index. For example "300" gives
                    // 5 minutes and index 4, "30" gives 0, raised to 1, index 0, and "900" gives
                    // 15, lowered to 10, index 9.
                    int time = Integer.parseInt(detectStayTime.StayTime) / 60;
                    if (time <= 0) {
                        time = 1;
                    } else if (time > 10) {
                        time = 10;
                    }
                    // The clamp keeps the index within 0..9, matching the ten entries of list, so
                    // list.get stays in range.
                    stayTime = time - 1;
                    avPeopleTime.setValue(list.get(stayTime));
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        };
        if (isTransfer) {
            NVRTransfer.get(mCmdManager, mDid, mChannel, "/Pictures/%s/PeopleDetectStayTime", new TransferGetCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(String ack, Intent action) {
                    detectStayTime = XmlUtils.parsePeopleDetectStayTime(ack);
                    if (detectStayTime != null && !TextUtils.isEmpty(detectStayTime.StayTime)) {
                        int time = Integer.parseInt(detectStayTime.StayTime) / 60;
                        if (time <= 0) {
                            time = 1;
                        } else if (time > 10) {
                            time = 10;
                        }
                        stayTime = time - 1;
                        avPeopleTime.setValue(list.get(stayTime));
                    }
                }

                // Failures are ignored; the row keeps its label and stayTime keeps its default.
                @Override
                public void onTransferFailed(int error) {
                }
            });
        } else {
            new CmdPeopleDetect(mCmdManager).getPeopleDetectStayTime(mDid, mChannel, callback);
        }

    }

    // 看护位置弹窗
    private void showPeopleDialog() {
        // The dialog is created once and reused, but every call rebinds its buttons and builds a
        // fresh adapter, so the slots reflect the current database content each time it opens.
        if (dialog_nursing_position == null) {
            dialog_nursing_position = new CustomDialogFullScreen(this, R.style.CommonDialogStyle, R.layout.dialog_nursing_position);
            dialog_nursing_position.setCanceledOnTouchOutside(false);
            dialog_nursing_position.setCancelable(true);
        }
        dialog_nursing_position.show();
        RecyclerView recyclerView = dialog_nursing_position.findViewById(R.id.listview);
        // Three columns over six slots lay the presets out as two rows of three.
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        String account = DeviceUtils.getAccount(this);
        // Inside this method this local list of six presets shadows the field of minute labels.
        List<PtzPresetPoint> list = new ArrayList<>();
        // Slot i starts as an empty PtzPresetPoint(i), so positions with no stored preset still
        // appear.
        for (int i = 0; i < 6; i++) {
            list.add(new PtzPresetPoint(i));
        }
        // 用列表覆盖初始化
        List<PtzPresetPoint> tmpList = manager.getPtzList(account, mDid);
        // A stored preset replaces the placeholder whose index equals its position. A stored
        // position outside 0..5 is never placed, and when several presets share a position the
        // last one in tmpList wins.
        for (int i = 0; i < 6; i++) {
            for (PtzPresetPoint presetPoint : tmpList) {
                if (presetPoint.position == i) {
                    list.set(i, presetPoint);
                }
            }
        }
        // Only the committed slot is marked selected, and only if it has an image; the initial -1
        // selects nothing.
        for (int i = 0; i < list.size(); i++) {
            if (i == nursingPosition) {
                list.get(nursingPosition).select = !TextUtils.isEmpty(list.get(nursingPosition).imgUrl);
            } else {
                list.get(i).select = false;
            }
        }
        dialog_nursing_position.findViewById(R.id.tv_sign_out).setOnClickListener(view -> {
            dialog_nursing_position.dismiss();
        });
        // Save sends nursingPositionClick, which only a slot tap sets and which is not reset when
        // the dialog reopens.
        dialog_nursing_position.findViewById(R.id.tv_save).setOnClickListener(view -> {//保存
            showCommonDialog();
            putWatchCarePreset();
        });

        // Opens live view with request code 8000, choosing H82LiveActivity when the device record
        // has PreviewVersion 1 and LiveOrBackActivity otherwise; the result rebuilds this list in
        // onActivityResult.
        dialog_nursing_position.findViewById(R.id.tv_set).setOnClickListener(view -> {//设置
            Intent intent;
            DeviceInfo deviceInfo = FList.getInstance().getDevice(mDid);
            if (deviceInfo != null && deviceInfo.PreviewVersion == 1) {
                intent = new Intent(mContext, H82LiveActivity.class);
            } else {
                intent = new Intent(mContext, LiveOrBackActivity.class);
            }
            intent.putExtra("did", mDid);
            intent.putExtra("isPlayBack", false);
            intent.putExtra("isDeviceAIActivity", true);
            startActivityForResult(intent, 8000);
        });

        mAdapter = new NursingPositionListAdapter(mContext, list);
        // A tap only records the pending slot; nothing is sent until Save.
        mAdapter.setOnItemClickListener((view, status, position) -> {
            mAdapter.notifyDataSetChanged();
            nursingPositionClick = position;
        });
        recyclerView.setAdapter(mAdapter);
    }

    // 离开判定时间
    private void putStayTime() {
        ResponseStatusCallback callback = new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent response) {
                dismissCommonDialog();
                // On status "0" the pending index becomes stayTime, the row label updates and the
                // time dialog closes; any other code keeps the dialog open and shows a failure
                // toast.
                if (TextUtils.equals(status.statusCode, "0")) {
                    stayTime = stayTimeClick;
                    avPeopleTime.setValue(list.get(stayTime));
                    if (dialog_retention_period != null) {
                        dialog_retention_period.dismiss();
                    }
                    showToast(R.string.modify_suc);
                } else {
                    showToast(R.string.modify_fail);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                dismissCommonDialog();
                showToast(R.string.save_failed);
            }
        };
        // The index is turned back into seconds as (index+1)*60, so index 4 sends "300", the
        // inverse of the conversion in getPeopleDetectStayTime.
        String xml = PutXMLString.getPeopleDetectStayTime("" + (stayTimeClick + 1) * 60);

        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/Pictures/%s/PeopleDetectStayTime", xml, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent action) {
                    // Unlike the status-code route, any transfer success commits the choice.
                    dismissCommonDialog();
                    stayTime = stayTimeClick;
                    avPeopleTime.setValue(list.get(stayTime));
                    if (dialog_retention_period != null) {
                        dialog_retention_period.dismiss();
                    }
                    showToast(R.string.modify_suc);
                }

                @Override
                public void onTransferFailed(int error) {
                    dismissCommonDialog();
                    if (error == -1001) {
                        showToast(R.string.request_timeout);
                    } else {
                        showToast(R.string.save_failed);
                    }
                }
            });
        } else {
            new CmdPeopleDetect(mCmdManager).putStayTime(mDid, mChannel, xml, callback);
        }

    }

    // 离开判定时间 弹窗
    protected void showTimeDialog() {
        if (dialog_retention_period == null) {
            dialog_retention_period = new CustomDialogFullScreen(this, R.style.CommonDialogStyle, R.layout.dialog_dev_time_mode);
            dialog_retention_period.setCanceledOnTouchOutside(false);
            dialog_retention_period.setCancelable(true);
        }
        dialog_retention_period.show();
        // The pending choice starts at the committed value, so the check mark sits on the current
        // time each time the dialog opens, and a tap followed by cancel is discarded.
        stayTimeClick = stayTime;
        ((TextView) dialog_retention_period.findViewById(R.id.tv_title)).setText(getResources().getString(R.string.retention_period));
        dialog_retention_period.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_retention_period.dismiss();
            }
        });
        dialog_retention_period.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommonDialog();
                putStayTime();
            }
        });

        // A fresh inner Adapter is bound on every show; it reads list and stayTimeClick directly.
        adapter = new Adapter();
        RecyclerView recyclerView = dialog_retention_period.findViewById(R.id.listView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back goes through clickLeft, so the caller receives the config either way.
        clickLeft();
    }

    @Override
    protected void clickLeft() {
        Intent intent = new Intent();
        // intelligentTrackInfo may still be null here if the read failed; RESULT_OK is set
        // regardless.
        intent.putExtra("obj", intelligentTrackInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the nursing list untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        // After live view returns, the six slots are rebuilt with the same overlay and selection
        // rules as showPeopleDialog and handed to the existing adapter; request 8000 is started
        // only from that dialog, which has created mAdapter by then.
        if (requestCode == 8000) {// 重置列表
            String account = DeviceUtils.getAccount(this);
            List<PtzPresetPoint> list = new ArrayList<>();
            for (int i = 0; i < 6; i++) {
                list.add(new PtzPresetPoint(i));
            }
            // 用列表覆盖初始化
            List<PtzPresetPoint> tmpList = manager.getPtzList(account, mDid);
            for (int i = 0; i < 6; i++) {
                for (PtzPresetPoint presetPoint : tmpList) {
                    if (presetPoint.position == i) {
                        list.set(i, presetPoint);
                    }
                }
            }
            for (int i = 0; i < list.size(); i++) {
                if (i == nursingPosition) {
                    if (!TextUtils.isEmpty(list.get(nursingPosition).imgUrl)) {
                        list.get(nursingPosition).select = true;
                    } else {
                        list.get(nursingPosition).select = false;
                    }
                } else {
                    list.get(i).select = false;
                }
            }
            mAdapter.setList(list);
        }
    }

    /**
     * Binds the ten minute labels to rows and shows the check image only on the row at
     * stayTimeClick; tapping a row moves stayTimeClick and redraws every row.
     */
    class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder viewHolder = new ViewHolder(getLayoutInflater().inflate(R.layout.item_dev_time_mode, parent, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            String tmp = list.get(position);
            holder.tv.setText(tmp);
            if (stayTimeClick == position) {
                holder.iv.setVisibility(View.VISIBLE);
            } else {
                holder.iv.setVisibility(View.GONE);
            }
            holder.ll.setOnClickListener(view -> {
                ArrayList<String> tmplist = new ArrayList<>();
                tmplist.addAll(list);
                list.clear();
                list.addAll(tmplist);
                // Only the pending choice changes here; stayTime is updated only after the device
                // accepts it in putStayTime.
                stayTimeClick = position;
                adapter.notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Holds the label, the check image and the clickable row container of item_dev_time_mode.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv;
            ImageView iv;
            LinearLayout ll;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tv = itemView.findViewById(R.id.tv);
                iv = itemView.findViewById(R.id.iv);
                ll = itemView.findViewById(R.id.ll);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain the four view ids looked up in setUpView.
        return R.layout.activity_cctv_track;
    }
}
