/*
 * Shows and edits a camera's on-screen display (OSD) settings for the device whose id arrives in
 * the "did" intent extra. Once the listeners are set up, the device record is loaded and two
 * independent requests go out: one for the device time configuration and one for its capability
 * set. The time reply fills mTime, starts a ticking time label and builds the date- and
 * time-format selectors, each of which edits mTime in place and writes the whole object back
 * through saveTime. The capability reply picks one of three OSD controllers and initialises it.
 * onDestroy releases whichever of the controller and the time display were created.
 */
package com.velleno.p6slite.cctv.activity;

import android.content.Intent;
import android.view.ViewGroup;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.osd.BaseCCTVOsdController;
import com.velleno.p6slite.cctv.osd.CCTVMatrixOsd;
import com.velleno.p6slite.cctv.osd.CCTVMultiOsd;
import com.velleno.p6slite.cctv.osd.CCTVOsd;
import com.velleno.p6slite.cctv.osd.OsdTimeDisplay;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.time.CmdTime;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.TIME;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.MoveTextView;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SelectArrowView;

import java.util.ArrayList;
import java.util.List;

public class CCTVOsdActivity extends CanBackByBaseActivity {
    public String mDid;
    /**
     * Channel 1 is fixed here; it is sent with the version-1 time commands and handed to the OSD
     * controller.
     */
    protected int mChannel = 1;
    private Monitor mMonitor;
    protected CollapsibleSwitchLayout slName;
    private MoveTextView tvName;
    private MoveTextView tvTime;
    private ViewGroup llOsdName;
    protected CollapsibleSwitchLayout slTime;
    private ArrowView avDateFormat, avTimeFormat, avExtraInfo;
    protected BaseCCTVOsdController mOsdController;
    public DEV_CAP mDevCap;
    private CollapsibleSwitchLayout swPictureOsd;
    private OsdTimeDisplay mTimeDisplay;
    private TIME mTime;
    private DeviceInfo mDev;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_osd;
    }

    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    @Override
    public void setUpView() {
        mMonitor = findViewById(R.id.cctv_osd_monitor);
        tvName = findViewById(R.id.cctv_osd_name_text);
        tvTime = findViewById(R.id.cctv_osd_time_text);
        swPictureOsd = findViewById(R.id.cctv_osd_picture);
        slName = findViewById(R.id.cctv_osd_name_switch_layout);
        llOsdName = findViewById(R.id.osd_edit_layout);
        slTime = findViewById(R.id.cctv_osd_time_switch_layout);
        avDateFormat = findViewById(R.id.cctv_osd_date_format);
        avTimeFormat = findViewById(R.id.cctv_osd_time_format);
        avExtraInfo = findViewById(R.id.cctv_osd_extra_overlay_info);
    }

    @Override
    public void setUpListeners() {
        initTitle();
        // mDev must be found in FList, because sendCmd and saveTime read mDev.PreviewVersion
        // without a null check.
        mDid = getIntent().getStringExtra("did");
        mDev = FList.getInstance().getDevice(mDid);
        sendCmd();
    }

    private void initTitle() {
        setLeftImage(R.mipmap.push_left_back);
        // The shared status bar view is removed so ImmersionBar can colour the real status bar
        // white with dark icons to match the white title bar.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.dev_set_osd),
                getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both can still be null if the screen closes before the time or capability replies
        // arrive, since they are only created in those callbacks.
        if (mOsdController != null) mOsdController.onDestroy();
        if (mTimeDisplay != null) mTimeDisplay.stop();
    }

    protected void sendCmd() {
        // 获取系统时间（日期格式、时间格式）
        if (mDev.PreviewVersion == 1) {
            new CmdTime(mCmdManager).getTimeV1(mDid, mChannel, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String resultString, Intent resultIntent) {
                    // The display is started before the selectors are built, and all three read
                    // the same mTime parsed from this reply.
                    mTime = EasyGson.fromXml(resultString, TIME.class);
                    startTimeDisplay();
                    initDateFormat();
                    initTimeFormat();
                    return true;
                }
            });
        } else {
            new CmdTime(mCmdManager).getTime(mDid, new CmdSerialCallback(mCmdHandler) {
                @Override
                protected boolean onResult(String resultString, Intent resultIntent) {
                    mTime = EasyGson.fromXml(resultString, TIME.class);
                    startTimeDisplay();
                    initDateFormat();
                    initTimeFormat();
                    return true;
                }
            });
        }
        // 设备能力集
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler,
                new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP devCap) {
                        mDevCap = devCap;
                        // The matrix OSD is chosen only when every level of the capability tree
                        // exists and the first channel entry reports matrixOSD.Support; only this
                        // branch shows the picture OSD switch.
                        if (mDevCap != null && mDevCap.DEV_CAP_AboutChannel != null
                                && mDevCap.DEV_CAP_AboutChannel.functionListAboutChannel != null
                                && mDevCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList != null
                                && mDevCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList != null
                                && !mDevCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.isEmpty()
                                && mDevCap.DEV_CAP_AboutChannel.functionListAboutChannel.channelList.chList.get(0).matrixOSD.Support) {
                            UIUtils.setVisibility(swPictureOsd, true);
                            mOsdController = new CCTVMatrixOsd(mRootView);
                        } else {
                            UIUtils.setVisibility(swPictureOsd, false);
                            // Without matrix support, the multi-channel controller is used when
                            // isSupportMultiOSD allows it, and the single OSD controller
                            // otherwise.
                            if (isSupportMultiOSD(devCap)) {
                                mOsdController = new CCTVMultiOsd(mRootView);
                            } else {
                                mOsdController = new CCTVOsd(mRootView);
                            }
                        }
                        // The channel is handed to the controller before init is called.
                        mOsdController.setmChannel(mChannel);
                        mOsdController.init();
                    }

                });
    }

    private void startTimeDisplay() {
        // The label in tvTime is seeded with the device's reported SystemTime rather than the
        // phone's clock, and stopped in onDestroy.
        mTimeDisplay = new OsdTimeDisplay(tvTime, mTime.SystemTime);
        mTimeDisplay.start();
    }

    private void initDateFormat() {
        if (mTime == null) return;
        List<SelectBean> mData = new ArrayList<>();
        // Each option pairs a shown label with a format string; the selector is seeded with the
        // current mTime.DateTimeFormat.
        mData.add(new SelectBean("YY-MM-DD", "YYYYMMDDWhhmmss"));
        mData.add(new SelectBean("MM-DD-YY", "MMDDYYYYWhhmmss"));
        mData.add(new SelectBean("DD-MM-YY", "DDMMYYYYWhhmmss"));
        SelectArrowView mDateFormat = new SelectArrowView(avDateFormat);
        mDateFormat.setSelectBeanList(mData);
        mDateFormat.init(mTime.DateTimeFormat, format -> {
            // The pick changes mTime in place before saving, so it stays changed even if the save
            // fails, and the full TIME object, time format included, is resent.
            mTime.DateTimeFormat = format;
            saveTime(mTime);
        });
    }

    private void initTimeFormat() {
        if (mTime == null) return;
        List<SelectBean> mData = new ArrayList<>();
        // Labels join "12" or "24" with the localized hour word, while the stored values are
        // "12hour" and "24hour".
        mData.add(new SelectBean("12" + mContext.getString(R.string.Hour_), "12hour"));
        mData.add(new SelectBean("24" + mContext.getString(R.string.Hour_), "24hour"));
        SelectArrowView mHRFormat = new SelectArrowView(avTimeFormat);
        mHRFormat.setSelectBeanList(mData);
        mHRFormat.init(mTime.TimeFormat, format -> {
            mTime.TimeFormat = format;
            saveTime(mTime);
        });
    }

    private void saveTime(TIME time) {
        // The dialog is dismissed in both the success and the failure callback, so each save
        // closes it once.
        showCommonDialog();
        String saveTimeXml = PutXMLString.getTimeXml(time);
        // The same PreviewVersion split as in sendCmd decides between the channel-scoped V1 put
        // and the device-level put.
        if (mDev.PreviewVersion == 1) {
            new CmdTime(mCmdManager).putTimeV1(mDid, mChannel, saveTimeXml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                    dismissCommonDialog();
                    showToast(R.string.ptz_set_success);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                    dismissCommonDialog();
                    showToast(R.string.ptz_set_failed);
                }
            });
        } else {
            new CmdTime(mCmdManager).putTime(mDid, saveTimeXml, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS response, Intent intent) {
                    dismissCommonDialog();
                    showToast(R.string.ptz_set_success);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS response, Intent intent) {
                    dismissCommonDialog();
                    showToast(R.string.ptz_set_failed);
                }
            });
        }
    }

    /**
     * Panel devices never get the multi OSD controller, whatever the capability says; this looks
     * the device up with getDeviceInfoById, and if none is found the decision falls to the
     * capability's multiOsd flag.
     */
    private boolean isSupportMultiOSD(DEV_CAP devCap) {
        DeviceInfo info = FList.getInstance().getDeviceInfoById(mDid);
        if (info != null && info.isPanel) {
            return false;
        }
        return devCap != null && devCap.multiOsd;
    }

}
