/*
 * Shows the intelligent-analysis alarm settings for one device channel and connects a group of
 * per-feature controllers to one shared data controller. setUpView reads the intent extras and
 * calls initModel. initModel builds a shared BaseControllerModel, picks a data controller for the
 * device, registers a callback and starts the load. When the load succeeds, initController creates
 * each feature controller from the same model, root view and data controller. The callback then
 * passes switch changes to every controller that exists. Results from the screens this one opens
 * come back through onActivityResult, which either forwards them to the matching controller or
 * writes them into the data controller.
 */
package com.velleno.p6slite.cctv.alarm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cctv.activity.CCTVSetControlPersonActivity;
import com.velleno.p6slite.cctv.alarm.callback.DataControllerCallback;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.controller.H82DataController;
import com.velleno.p6slite.cctv.alarm.controller.MessageController;
import com.velleno.p6slite.cctv.alarm.controller.NVRDataController;
import com.velleno.p6slite.cctv.alarm.controller.car.CarAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.car.CarFlowController;
import com.velleno.p6slite.cctv.alarm.controller.car.CarSnapshotController;
import com.velleno.p6slite.cctv.alarm.controller.cross.CrossAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.electricVehicle.ElectricVehicleAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.electronic.ElectronicAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.face.FaceAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.face.FaceSnapAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.fire.FireDetectController;
import com.velleno.p6slite.cctv.alarm.controller.offDuty.OffDutyAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.passenger.PassengerAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.person.PersonCountAlarmController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.model.CarFlowInfo;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.EBikeDetectCfg;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.FireDetectInfo;
import com.velleno.p6slite.model.LicensePlateSurveillanceConfig;
import com.velleno.p6slite.model.OffDutyDetectUIDesignCfg;
import com.velleno.p6slite.model.PassengerFlowInfo;
import com.velleno.p6slite.model.ai.AiCarSnap;
import com.velleno.p6slite.model.ai.AiFace;
import com.velleno.p6slite.model.xmlconfig.FACE;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CCTVAlarmSettingActivity extends BaseActivity {

    /**
     * Request codes that identify which screen a result came from; values used as case labels must
     * stay distinct, and the bare 1001 case in onActivityResult also shares this number space.
     */
    public static final int AREA_TIME = 1000;

    public static final int MOVE_TIME = 500;

    public static final int CROSS_TIME = 2000;

    public static final int PASSENGER_TIME = 3000;

    public static final int OFF_DUTY_TIME = 4000;

    public static final int FACE_TIME = 8000;

    public static final int AREA_TRACK = 5000;
    public static final int CROSS_TRACK = 6000;

    public static final int AI_FACE_TIME = 7000;

    public static final int AI_FACE_CONTROL = 9000;

    public static final int AI_CAR_CONTROL = 13000;

    public static final int AI_CAR_SNAP_TIME = 10000;

    public static final int CAR_FLOW_TIME = 11000;

    public static final int FIRE_TIME = 12000;

    public static final int EBIKE_TIME = 14000;
    /**
     * Like the other feature controllers, this stays null until initController runs after a
     * successful load, which is why onSwitchChanged checks each one for null.
     */
    private ElectricVehicleAlarmController electricVehicleAlarmController;


    /**
     * Device id from the "did" extra; it is copied into the shared model and passed on to the
     * face-control screen.
     */
    protected String mDid;

    /**
     * Channel given to every controller; it stays 1 unless the screen is in transfer mode, where
     * initModel replaces it with the "channel" extra (default 1).
     */
    protected int mChannel = 1;

    /**
     * Device record looked up by mDid; only its PreviewVersion is read, and only on the
     * non-transfer path.
     */
    protected DeviceInfo info;

    protected MessageController messageController;
    protected ElectronicAlarmController electronicAlarmController;
    protected CrossAlarmController crossAlarmController;

    protected OffDutyAlarmController offDutyAlarmController;

    protected PassengerAlarmController passengerAlarmController;

    protected FaceSnapAlarmController faceSnapAlarmController;

    /**
     * Shared command context: initModel fills it once, and the same instance goes to the data
     * controller and to every feature controller.
     */
    protected BaseControllerModel model;
    /**
     * Holds the loaded configuration (faceList, mLicensePlateConfig, mDeviceCap) that is handed to
     * each controller and that onActivityResult writes back into.
     */
    protected DataController dataController;
    /**
     * Root layout view, passed to the data controller and to every feature controller.
     */
    protected View parent;
    protected FaceAlarmController faceAlarmController;
    protected CarSnapshotController carSnapshotController;

    protected CarFlowController carFlowController;

    protected FireDetectController fireController;
    private CarAlarmController carAlarmController;


    /**
     * Sets up the title bar: back arrow, white status bar with automatic dark-mode font handling,
     * white title background and the intelligent-analysis title at size 18.
     */
    private void initTitle() {
        this.setLeftImage(R.mipmap.push_left_back);
        // The base class's status bar view is removed from the decor view before ImmersionBar
        // colours the status bar itself.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.intelligent_analysis), getResources().getColor(R.color.color_passenger_flow_tv), 18);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctvalarm_setting;
    }

    /**
     * 1 selects the method variant for devices whose PreviewVersion is 1. It is set in initModel
     * on the H82 path and again in initController from the loaded capabilities, and nothing resets
     * it to 0.
     */
    private int methodType = 0;
    /**
     * Transfer mode, from the "isTransfer" extra: it selects NVRDataController and the "channel"
     * extra, and it is forwarded to every controller and to the face-control screen.
     */
    private boolean isTransfer = false;

    @Override
    public void setUpView() {
        // initTitle and the intent reads have to come before initModel, which uses mDid,
        // isTransfer, info and parent.
        initTitle();
        mDid = getIntent().getStringExtra("did");
        isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        info = FList.getInstance().getDevice(mDid);
        parent = findViewById(R.id.parent);
        initModel();

        ((findViewById(R.id.ai_face_control_set))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the face-control screen; its result returns under AI_FACE_CONTROL and
                // replaces dataController.faceList.
                Intent intent = new Intent(mContext, CCTVSetControlPersonActivity.class);
                intent.putExtra("did", mDid);
                Bundle bundle = new Bundle();
                // The cast needs the runtime class of faceList to be Serializable, otherwise it
                // throws ClassCastException; a click during the load sends whatever faceList holds
                // at that moment.
                bundle.putSerializable("faceList", (Serializable) dataController.faceList);
                intent.putExtra("bundle", bundle);
                intent.putExtra("channel", mChannel);
                intent.putExtra("isTransfer", isTransfer);
                startActivityForResult(intent, AI_FACE_CONTROL);
            }
        });

    }

    /**
     * Builds the shared model, chooses and configures the data controller, and starts the load
     * that leads to initController.
     */
    protected void initModel() {
        model = new BaseControllerModel();
        model.mCmdManager = mCmdManager;
        model.mCmdHandler = mCmdHandler;
        model.mContext = this;
        model.mDid = mDid;
        // The loading dialog stays up until the data controller calls dismissDialog on the
        // callback.
        showCommonDialog();
        // Transfer mode always uses NVRDataController, whatever the device record says. Otherwise
        // PreviewVersion 1 gives H82DataController and methodType 1, and any other value gives the
        // base DataController. Example: isTransfer false, PreviewVersion 2 → DataController, and
        // methodType stays 0.
        if (isTransfer) {
            mChannel = getIntent().getIntExtra("channel", 1);
            dataController = new NVRDataController(model, parent);
        } else {
            if (info.PreviewVersion == 1) {
                methodType = 1;
                dataController = new H82DataController(model, parent);
            } else {
                dataController = new DataController(model, parent);
            }
        }

        // The channel is set before the callback and init, so the load targets the chosen channel.
        dataController.setmChannel(mChannel);
        // The callback is registered before init() runs, so results reported by the load reach
        // this activity.
        dataController.setCallback(new DataControllerCallback() {
            @Override
            public void onSuccess() {
                // Feature controllers are built only here, so each one receives a data controller
                // whose load has already succeeded.
                CCTVAlarmSettingActivity.this.initController();
            }

            @Override
            public void onFailed(String msg) {
                CCTVAlarmSettingActivity.this.showToast(msg);
            }

            @Override
            public void dismissDialog() {
                CCTVAlarmSettingActivity.this.dismissCommonDialog();
            }

            @Override
            public void showDefaultView() {
                CCTVAlarmSettingActivity.this.showDefault();
            }

            // Passes a switch change to every feature controller; the null checks skip controllers
            // that are not built yet, for example a change reported before onSuccess.
            @Override
            public void onSwitchChanged(int type) {
                if (electronicAlarmController != null)
                    electronicAlarmController.receiveSwitchChange(type);
                if (crossAlarmController != null)
                    crossAlarmController.receiveSwitchChange(type);
                if (offDutyAlarmController != null)
                    offDutyAlarmController.receiveSwitchChange(type);
                if (passengerAlarmController != null)
                    passengerAlarmController.receiveSwitchChange(type);
                if (faceSnapAlarmController != null)
                    faceSnapAlarmController.receiveSwitchChange(type);
                if (faceAlarmController != null)
                    faceAlarmController.receiveSwitchChange(type);
                if (carSnapshotController != null)
                    carSnapshotController.receiveSwitchChange(type);
                if (carFlowController != null)
                    carFlowController.receiveSwitchChange(type);
                if (fireController != null)
                    fireController.receiveSwitchChange(type);
                if (carAlarmController != null)
                    carAlarmController.receiveSwitchChange(type);

                if (electricVehicleAlarmController != null)
                    electricVehicleAlarmController.receiveSwitchChange(type);

                if (personCountAlarmController != null)
                    personCountAlarmController.receiveSwitchChange(type);


            }
        });
        // Starts the load; success leads to initController, and failure shows the message as a
        // toast.
        dataController.init();
    }

    /**
     * Creates and starts one controller per alarm feature. Each one follows the same order:
     * construct it with the shared model, root view and data controller, set channel, methodType
     * and transfer flag, and only then call init, so init runs with those values.
     */
    protected void initController() {
        // Checks again against the capabilities the load reported; on the transfer path this is
        // the only place methodType can become 1. Example: an NVR channel reporting PreviewVersion
        // 1 → every controller below gets methodType 1.
        if (dataController.mDeviceCap.PreviewVersion == 1) {
            methodType = 1;
        }
        // Follows the same setup pattern as the feature controllers, but onSwitchChanged does not
        // forward switch changes to it.
        messageController = new MessageController(model, parent, dataController);
        messageController.setmChannel(mChannel);
        messageController.setMethodType(methodType);
        messageController.setIsTransfer(isTransfer);
        messageController.init();

        electronicAlarmController = new ElectronicAlarmController(model, parent, dataController);
        electronicAlarmController.setmChannel(mChannel);
        electronicAlarmController.setMethodType(methodType);
        electronicAlarmController.setIsTransfer(isTransfer);
        electronicAlarmController.init();

        crossAlarmController = new CrossAlarmController(model, parent, dataController);
        crossAlarmController.setmChannel(mChannel);
        crossAlarmController.setMethodType(methodType);
        crossAlarmController.setIsTransfer(isTransfer);
        crossAlarmController.init();

        offDutyAlarmController = new OffDutyAlarmController(model, parent, dataController);
        offDutyAlarmController.setmChannel(mChannel);
        offDutyAlarmController.setMethodType(methodType);
        offDutyAlarmController.setIsTransfer(isTransfer);
        offDutyAlarmController.init();

        passengerAlarmController = new PassengerAlarmController(model, parent, dataController);
        passengerAlarmController.setmChannel(mChannel);
        passengerAlarmController.setMethodType(methodType);
        passengerAlarmController.setIsTransfer(isTransfer);
        passengerAlarmController.init();

        faceSnapAlarmController = new FaceSnapAlarmController(model, parent, dataController);
        faceSnapAlarmController.setmChannel(mChannel);
        faceSnapAlarmController.setMethodType(methodType);
        faceSnapAlarmController.setIsTransfer(isTransfer);
        faceSnapAlarmController.init();

        faceAlarmController = new FaceAlarmController(model, parent, dataController);
        faceAlarmController.setmChannel(mChannel);
        faceAlarmController.setMethodType(methodType);
        faceAlarmController.setIsTransfer(isTransfer);
        faceAlarmController.init();

        carSnapshotController = new CarSnapshotController(model, parent, dataController);
        carSnapshotController.setmChannel(mChannel);
        carSnapshotController.setMethodType(methodType);
        carSnapshotController.setIsTransfer(isTransfer);
        carSnapshotController.init();

        carFlowController = new CarFlowController(model, parent, dataController);
        carFlowController.setmChannel(mChannel);
        carFlowController.setMethodType(methodType);
        carFlowController.setIsTransfer(isTransfer);
        carFlowController.init();

        fireController = new FireDetectController(model, parent, dataController);
        fireController.setmChannel(mChannel);
        fireController.setMethodType(methodType);
        fireController.setIsTransfer(isTransfer);
        fireController.init();

        carAlarmController = new CarAlarmController(model, parent, dataController);
        carAlarmController.setmChannel(mChannel);
        carAlarmController.setMethodType(methodType);
        carAlarmController.setIsTransfer(isTransfer);
        carAlarmController.init();


        electricVehicleAlarmController = new ElectricVehicleAlarmController(model, parent, dataController);
        electricVehicleAlarmController.setmChannel(mChannel);
        electricVehicleAlarmController.setMethodType(methodType);
        electricVehicleAlarmController.setIsTransfer(isTransfer);
        electricVehicleAlarmController.init();


        personCountAlarmController = new PersonCountAlarmController(model, parent, dataController);
        personCountAlarmController.setmChannel(mChannel);
        personCountAlarmController.setMethodType(methodType);
        personCountAlarmController.setIsTransfer(isTransfer);
        personCountAlarmController.init();


    }

    /**
     * Nothing is registered here; the only click handler is set in setUpView.
     */
    @Override
    public void setUpListeners() {

    }

    @Override
    protected String[] getActions() {
        // The single action string this screen declares to BaseActivity.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"
        };
    }

    private PersonCountAlarmController personCountAlarmController;

    /**
     * Routes results from the opened screens back into controller or data state by request code.
     * Anything other than RESULT_OK with a non-null Intent is ignored, and so are unknown codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                // Time results share one pattern: a "record" list of exactly 7 strings goes to the
                // controller with a null config. Any other size, or no list, makes it take the
                // config object from "info" instead. Example: 7 entries → list path; 6 entries or
                // none → info path, where a missing "info" extra passes null.
                case AREA_TIME:
                    ArrayList<String> timeList = data.getStringArrayListExtra("record");
                    // "type" falls back to 0 when the extra is absent.
                    int type = data.getIntExtra("type", 0);
                    if (timeList != null && timeList.size() == 7) {
                        electronicAlarmController.receiveTimeChange(type, timeList, null);
                    } else {
                        ElectronicDenceUIDesignCfgInfo info = (ElectronicDenceUIDesignCfgInfo) data.getSerializableExtra("info");
                        electronicAlarmController.receiveTimeChange(type, null, info);
                    }

                    break;
                // The returned "obj" goes to the data controller only; unlike the track cases, no
                // controller UI is refreshed.
                case 1001:
                    if (data != null) {
                        Serializable result1 = data.getSerializableExtra("obj");
                        dataController.update(result1);
                    }
                    break;
                // Same time pattern, routed to the passenger controller with a PassengerFlowInfo.
                case PASSENGER_TIME:
                    ArrayList<String> timeList2 = data.getStringArrayListExtra("record");
                    int type2 = data.getIntExtra("type", 0);
                    if (timeList2 != null && timeList2.size() == 7) {
                        passengerAlarmController.receiveTimeChange(type2, timeList2, null);
                    } else {
                        PassengerFlowInfo info = (PassengerFlowInfo) data.getSerializableExtra("info");
                        passengerAlarmController.receiveTimeChange(type2, null, info);
                    }

                    break;
                // Same time pattern, routed to the cross controller with a CrossBounderInfo.
                case CROSS_TIME:
                    ArrayList<String> timeList3 = data.getStringArrayListExtra("record");
                    int type3 = data.getIntExtra("type", 0);
                    if (timeList3 != null && timeList3.size() == 7) {
                        crossAlarmController.receiveTimeChange(type3, timeList3, null);
                    } else {
                        CrossBounderInfo info = (CrossBounderInfo) data.getSerializableExtra("info");
                        crossAlarmController.receiveTimeChange(type3, null, info);
                    }
                    break;
                // Same time pattern, routed to the off-duty controller with an
                // OffDutyDetectUIDesignCfg.
                case OFF_DUTY_TIME:
                    ArrayList<String> timeList4 = data.getStringArrayListExtra("record");
                    int type4 = data.getIntExtra("type", 0);
                    if (timeList4 != null && timeList4.size() == 7) {
                        offDutyAlarmController.receiveTimeChange(type4, timeList4, null);
                    } else {
                        OffDutyDetectUIDesignCfg info = (OffDutyDetectUIDesignCfg) data.getSerializableExtra("info");
                        offDutyAlarmController.receiveTimeChange(type4, null, info);
                    }
                    break;
                // The data controller is updated first so that updateUI redraws from the new
                // object; swapping the two calls would show the old data.
                case AREA_TRACK:
                    if (data != null) {
                        Serializable result3 = data.getSerializableExtra("obj");
                        dataController.update(result3);
                        electronicAlarmController.updateUI();
                    }
                    break;
                // Same order as AREA_TRACK, refreshing the cross controller instead.
                case CROSS_TRACK:
                    if (data != null) {
                        Serializable result2 = data.getSerializableExtra("obj");
                        dataController.update(result2);
                        crossAlarmController.updateUI();
                    }
                    break;

                // Same time pattern, routed to the face-snap controller with an AiFace.
                case AI_FACE_TIME:
                    ArrayList<String> timeList7 = data.getStringArrayListExtra("record");
                    int type7 = data.getIntExtra("type", 0);
                    if (timeList7 != null && timeList7.size() == 7) {
                        faceSnapAlarmController.receiveTimeChange(type7, timeList7, null);
                    } else {
                        AiFace info = (AiFace) data.getSerializableExtra("info");
                        faceSnapAlarmController.receiveTimeChange(type7, null, info);
                    }
                    break;

                // Overwrites only entry 0 of faceList with the returned FACE, so faceList must
                // already hold at least one entry or set throws IndexOutOfBoundsException.
                case FACE_TIME:
                    FACE defense = (FACE) data.getSerializableExtra("obj");
                    dataController.faceList.set(0, defense);
                    break;

                // Replaces the whole face list with the one in the "bundle" extra; if that bundle
                // is absent, the old list is kept.
                case AI_FACE_CONTROL:
                    if (data != null) {
                        Bundle bundle2 = data.getBundleExtra("bundle");
                        if (bundle2 != null) {
                            // Unchecked cast: a list with other element types is not caught here,
                            // only later when entries are read as FACE.
                            dataController.faceList = (List<FACE>) bundle2.getSerializable("faceList");
                        }
                    }
                    // The face control result is also checked for a license plate config
                    LicensePlateSurveillanceConfig faceControlPlateConfig = (LicensePlateSurveillanceConfig) data.getSerializableExtra("extra_config");
                    if (faceControlPlateConfig != null) {
                        dataController.mLicensePlateConfig = faceControlPlateConfig;
                    }
                    break;
                // Same time pattern, routed to the car-snapshot controller with an AiCarSnap.
                case AI_CAR_SNAP_TIME:
                    ArrayList<String> timeList8 = data.getStringArrayListExtra("record");
                    int type8 = data.getIntExtra("type", 0);
                    if (timeList8 != null && timeList8.size() == 7) {
                        carSnapshotController.receiveTimeChange(type8, timeList8, null);
                    } else {
                        AiCarSnap info = (AiCarSnap) data.getSerializableExtra("info");
                        carSnapshotController.receiveTimeChange(type8, null, info);
                    }
                    break;
                // Only a non-null "extra_config" replaces the license plate config; otherwise the
                // current one is kept.
                case AI_CAR_CONTROL:
                    LicensePlateSurveillanceConfig licensePlateSurveillanceConfig = (LicensePlateSurveillanceConfig) data.getSerializableExtra("extra_config");
                    if (licensePlateSurveillanceConfig != null) {
                        dataController.mLicensePlateConfig = licensePlateSurveillanceConfig;
                    }
                    break;
                // Same time pattern, routed to the car-flow controller with a CarFlowInfo.
                case CAR_FLOW_TIME:
                    ArrayList<String> timeList9 = data.getStringArrayListExtra("record");
                    int type9 = data.getIntExtra("type", 0);
                    if (timeList9 != null && timeList9.size() == 7) {
                        carFlowController.receiveTimeChange(type9, timeList9, null);
                    } else {
                        CarFlowInfo info = (CarFlowInfo) data.getSerializableExtra("info");
                        carFlowController.receiveTimeChange(type9, null, info);
                    }
                    break;
                // Same time pattern, routed to the fire controller with a FireDetectInfo.
                case FIRE_TIME:
                    ArrayList<String> timeList10 = data.getStringArrayListExtra("record");
                    int type10 = data.getIntExtra("type", 0);
                    if (timeList10 != null && timeList10.size() == 7) {
                        fireController.receiveTimeChange(type10, timeList10, null);
                    } else {
                        FireDetectInfo info = (FireDetectInfo) data.getSerializableExtra("info");
                        fireController.receiveTimeChange(type10, null, info);
                    }
                    break;
                // Same time pattern, routed to the electric-vehicle controller with an
                // EBikeDetectCfg.
                case EBIKE_TIME:
                    ArrayList<String> timeList11 = data.getStringArrayListExtra("record");
                    int type11 = data.getIntExtra("type", 0);
                    if (timeList11 != null && timeList11.size() == 7) {
                        electricVehicleAlarmController.receiveTimeChange(type11, timeList11, null);
                    } else {
                        EBikeDetectCfg info = (EBikeDetectCfg) data.getSerializableExtra("info");
                        electricVehicleAlarmController.receiveTimeChange(type11, null, info);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
