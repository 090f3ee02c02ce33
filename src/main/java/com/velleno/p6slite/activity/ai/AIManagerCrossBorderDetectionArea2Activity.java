/*
 * Lets the user draw a two-point trip line, pick a crossing direction and a detect target, and
 * toggle the alert and target overlay switches for a cross-border detection rule. The rule arrives
 * as the "crossBorder" intent extra in addOtherView and is held in mCrossBounder. Every edit
 * changes that object in place and then sends the whole rule to the device through setCrossBorder
 * or saveSwitch. setBackResult hands the edited object back to the caller. The AI capabilities in
 * mAiCap decide which switches and which target options are shown, and whether the target popup
 * opens at all.
 */
package com.velleno.p6slite.activity.ai;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.alarm.CmdAlarmOverlay;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.fragment.regional.aiot.BaseDetectionAreaActivityAIOT;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.interfaces.AiCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.model.AlarmOverlayInfo;
import com.velleno.p6slite.model.CrossBounderInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.TripLineView;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.ArrowViewNoBg2;
import com.velleno.p6slite.view.component.SwitchView;
import com.velleno.p6slite.view.polygon.Point;

import java.util.ArrayList;
import java.util.List;

public class AIManagerCrossBorderDetectionArea2Activity extends BaseDetectionAreaActivityAIOT implements View.OnClickListener {

    protected ArrowViewNoBg2 mDirectionArrow;
    protected ArrowView mTargetArrow;
    protected int mChannel;
    protected String mDid;
    /**
     * The rule being edited, read from the intent. Line, direction, target and switch edits all
     * change this one object, and it is returned as the activity result.
     */
    private CrossBounderInfo mCrossBounder;
    private TripLineView mTripView;
    /**
     * Holds the most recently shown popup; both popup methods reuse it, and their button lambdas
     * dismiss whatever popup this field holds at click time.
     */
    private PopupWindow window;
    private DeviceInfo mDev;

    /**
     * Orientation values as stored in the rule: "AtoB" maps to TripType.AB (one way), "BtoA" to
     * TripType.BA, and "AB" to TripType.ABA (both ways).
     */
    private static final String ORIENTATION_AB = "AB";
    private static final String ORIENTATION_A2B = "AtoB";
    private static final String ORIENTATION_B2A = "BtoA";

    @Override
    protected View getAreaView() {
        mTripView = new TripLineView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTripView.setLayoutParams(params);
        return mTripView;
    }

    @Override
    protected void addOtherView() {
        // The split layout must be added to flLayout before the findViewById lookups below, since
        // the two arrow views come from that layout.
        super.addOtherView();
        LayoutInflater inflate = LayoutInflater.from(mContext);
        flLayout.addView(inflate.inflate(R.layout.layout_ai_cross_split, null));
        tvTips.setVisibility(View.VISIBLE);
        tvTips.setText(getString(R.string.ai_qy_detect_area_tip2));

        mDirectionArrow = findViewById(R.id.cross_direction);
        mTargetArrow = findViewById(R.id.cross_target);

        mDid = getIntent().getStringExtra("did");
        mDev = FList.getInstance().getDevice(mDid);
        mCrossBounder = (CrossBounderInfo) getIntent().getSerializableExtra("crossBorder");
        // The channel defaults to 1 when the extra is absent; it is used only on the NVR/HVR path
        // of setCrossBorder.
        mChannel = getIntent().getIntExtra("channel",1);

        bgRoundCorner();
        // initAiCap runs here only if capabilities are already loaded; the capability callback in
        // initOverlay stores mAiCap but does not call initAiCap.
        if(mAiCap!=null){
            initAiCap();
        }
    }

    @Override
    protected void initArea() {
        mDirectionArrow.setOnClickListener(this);
        mTargetArrow.setOnClickListener(this);
        // The line is restored first, then the direction and target arrows are filled in from the
        // same mCrossBounder data.
        initTripLine();
        initArrowViewsByData();
    }

    @Override
    protected void clearArea() {
        // All-zero begin and end points act as the "no line" marker that initTripLine skips, so
        // clearing both empties the view and the stored rule. The cleared rule is then sent to the
        // device.
        mTripView.clearPoints();
        mCrossBounder.getCrossBorderLine().beginPoint.X = 0;
        mCrossBounder.getCrossBorderLine().beginPoint.Y = 0;
        mCrossBounder.getCrossBorderLine().endPoint.X = 0;
        mCrossBounder.getCrossBorderLine().endPoint.Y = 0;
        setCrossBorder(mCrossBounder);
    }

    @Override
    protected void saveArea() {
        List<Point> points = mTripView.getAllPoint();
        // Two points are needed to form a line, and only the first two are used. Their float
        // coordinates are truncated by the int cast, so x 120.7 is stored as 120.
        if (points.size() > 1) {
            mCrossBounder.getCrossBorderLine().beginPoint.X = (int) points.get(0).getX();
            mCrossBounder.getCrossBorderLine().beginPoint.Y = (int) points.get(0).getY();
            mCrossBounder.getCrossBorderLine().endPoint.X = (int) points.get(1).getX();
            mCrossBounder.getCrossBorderLine().endPoint.Y = (int) points.get(1).getY();
            setCrossBorder(mCrossBounder);
        } else {
            showToast(R.string.zone_arming_point_suppor_2);
        }
    }

    @Override
    protected void initOverlay() {
        super.initOverlay();
        // Two independent async requests follow. The capability callback shows the alert switch
        // only when traversePlane.overlayArea is 1, and the target switch only when overlayObject
        // is 1.
        DeviceCapManager.INSTANCE.getAiCap(mDid, mCmdManager, mCmdHandler, new AiCapCallback() {
            @Override
            public void onSuccess(AiCap aiCap) {
                mAiCap = aiCap;
                UIUtils.setVisibility(svAlert,aiCap.smartDetect.traversePlane.overlayArea == 1);
                UIUtils.setVisibility(svTarget,aiCap.smartDetect.traversePlane.overlayObject == 1);
            }
        });

        new CmdAlarmOverlay(mCmdManager).getAlarmOverlayInfoByCmdId(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // The parsed overlay info is stored before initAiOverlayInfo runs, so the base
                // class version can use it.
                mAlarmOverlayInfo = ModelConverter.convertXml(xml, AlarmOverlayInfo.class);
                initAiOverlayInfo();
                return false;
            }
        });
    }

    @Override
    protected void initAiOverlayInfo(){
        super.initAiOverlayInfo();

        // The switch states come from the rule's WarningFrame and TargetFrame flags, not from the
        // overlay info response.
        boolean warningFrame = mCrossBounder.WarningFrame;
        svAlert.setChecked(warningFrame);
        svAlert.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new value is written into the rule right away. The switch itself only flips
                // in saveSwitch once the device confirms, so after a timeout it still shows the
                // old state.
                boolean b = !svAlert.isChecked();
                mCrossBounder.WarningFrame  = b;
                saveSwitch(svAlert,mCrossBounder,b);
            }
        });

        boolean targetFrame = mCrossBounder.TargetFrame;
        svTarget.setChecked(targetFrame);
        svTarget.setOnSwitchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean b = !svTarget.isChecked();
                mCrossBounder.TargetFrame = b;
                saveSwitch(svTarget,mCrossBounder,b);
            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // 方向
            case R.id.cross_direction:
                showDirectionPop();
                break;
            // 目标
            case R.id.cross_target:
                showTargetPop();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the drawn line from the stored rule. If all four coordinates are zero, it returns
     * and leaves the view empty.
     */
    private void initTripLine() {
        List<Point> l = new ArrayList<>();
        if(mCrossBounder.getCrossBorderLine().beginPoint.X==0&&mCrossBounder.getCrossBorderLine().beginPoint.Y==0
        &&mCrossBounder.getCrossBorderLine().endPoint.X==0&&mCrossBounder.getCrossBorderLine().endPoint.Y==0){
            return;
        }
        // A point with a negative coordinate is dropped. For example, begin (10,20) with end
        // (-1,5) yields a single point.
        if(mCrossBounder.getCrossBorderLine().beginPoint.X>=0&&mCrossBounder.getCrossBorderLine().beginPoint.Y>=0){
            l.add(new Point(mCrossBounder.getCrossBorderLine().beginPoint.X,
                    mCrossBounder.getCrossBorderLine().beginPoint.Y));
        }
        if(mCrossBounder.getCrossBorderLine().endPoint.X>=0&&mCrossBounder.getCrossBorderLine().endPoint.Y>=0){
            l.add(new Point(mCrossBounder.getCrossBorderLine().endPoint.X,
                    mCrossBounder.getCrossBorderLine().endPoint.Y));
        }
        // The view type follows the orientation string, matched case-insensitively; an unknown
        // string leaves the current type unchanged.
        if(l.size()>0) {
            if (ORIENTATION_A2B.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                mTripView.setType(TripLineView.TripType.AB);
            } else if (ORIENTATION_B2A.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                mTripView.setType(TripLineView.TripType.BA);
            } else if (ORIENTATION_AB.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                mTripView.setType(TripLineView.TripType.ABA);
            }
            mTripView.initPoints(l);
        }
    }

    // 初始化箭头
    private void initArrowViewsByData() {
        if (mCrossBounder != null) {
            // 设置方向
            if (ORIENTATION_A2B.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                mDirectionArrow.setValue1("A");
                mDirectionArrow.setValue2("B");
                mDirectionArrow.setValueIv(R.drawable.ai_out_arrow_gray_1);
            } else if (ORIENTATION_B2A.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                mDirectionArrow.setValue1("B");
                mDirectionArrow.setValue2("A");
                mDirectionArrow.setValueIv(R.drawable.ai_out_arrow_gray_1);
            } else if (ORIENTATION_AB.equalsIgnoreCase(mCrossBounder.getOrientation())) {
                mDirectionArrow.setValue1("A");
                mDirectionArrow.setValue2("B");
                mDirectionArrow.setValueIv(R.drawable.ai_out_arrow_gray_2);
            }
            // 设置目标
            if ("human".equalsIgnoreCase(mCrossBounder.getDetectTarget())) {
                mTargetArrow.setValue(getString(R.string.record_mode_people));
            } else if ("car".equalsIgnoreCase(mCrossBounder.getDetectTarget())) {
                mTargetArrow.setValue(getString(R.string.car_mode));
            } else if ("humanAndcar".equalsIgnoreCase(mCrossBounder.getDetectTarget())) {
                mTargetArrow.setValue(getString(R.string.human_and_car_mode));
            }
        }
    }

    // 显示方向pop
    private void showDirectionPop() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.popwindow_ai_cross_direction, null);
        window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        window.setOutsideTouchable(true);
        window.setFocusable(true);
        // The offset returned by the helper is negated in showAtLocation, which moves the
        // bottom-anchored popup up by that amount.
        int adjust = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, popView, mDirectionArrow);
        window.showAtLocation(mDirectionArrow, Gravity.BOTTOM, 0, -adjust);
        ScreenUtils.dimWindow(getWindow());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ScreenUtils.recoverWindow(getWindow());
            }
        });

        popView.findViewById(R.id.pop_cross_cancel).setOnClickListener(view -> window.dismiss());
        // A<->B
        popView.findViewById(R.id.pop_cross_ab_layout).setOnClickListener(view -> {
            mCrossBounder.setOrientation(ORIENTATION_AB);
            initArrowViewsByData();
            mTripView.setType(TripLineView.TripType.ABA);
            window.dismiss();
            setCrossBorder(mCrossBounder);
        });
        // A->B
        popView.findViewById(R.id.pop_cross_a2b_layout).setOnClickListener(v -> {
            mCrossBounder.setOrientation(ORIENTATION_A2B);
            mTripView.setType(TripLineView.TripType.AB);
            initArrowViewsByData();
            window.dismiss();
            setCrossBorder(mCrossBounder);
        });
        // B->A
        popView.findViewById(R.id.pop_cross_b2a_layout).setOnClickListener(v -> {
            mCrossBounder.setOrientation(ORIENTATION_B2A);
            mTripView.setType(TripLineView.TripType.BA);
            initArrowViewsByData();
            window.dismiss();
            setCrossBorder(mCrossBounder);
        });
    }

    // 显示目标pop
    private void showTargetPop() {
        if (DeviceUtils.ipcShowCarDetect(mDeviceInfo, mCap) && isShowRightArrowIcon()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popView = inflater.inflate(R.layout.popwindow_ai_cross_target, null);
            window = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable());
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setAnimationStyle(R.style.mypopwindow_anim_style);
            window.setOutsideTouchable(true);
            window.setFocusable(true);
            int adjust = BasePopupWindow.prepareBottomPopupForAndroid16(this, window, popView, mDirectionArrow);
            window.showAtLocation(mDirectionArrow, Gravity.BOTTOM, 0, -adjust);
            ScreenUtils.dimWindow(getWindow());
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ScreenUtils.recoverWindow(getWindow());
                }
            });

            // Rows are adjusted by capability only when checkBoardType is false and the full
            // capability chain is present. Unsupported human or car rows are hidden, and the
            // human-and-car row is shown only when supported, so its starting visibility comes
            // from the layout.
            if (!DeviceUtils.checkBoardType(mDeviceInfo, mCap) && (mAiCap != null
                    && mAiCap.smartDetect != null
                    && mAiCap.smartDetect.electronicFence != null
                    && mAiCap.smartDetect.electronicFence.detectTarget != null
            )) {
                if (!mAiCap.smartDetect.electronicFence.detectTarget.human) {
                    popView.findViewById(R.id.cross_target_human).setVisibility(View.GONE);
                }

                if (!mAiCap.smartDetect.electronicFence.detectTarget.car) {
                    popView.findViewById(R.id.cross_target_car).setVisibility(View.GONE);
                }

                if (mAiCap.smartDetect.electronicFence.detectTarget.humanAndcar) {
                    popView.findViewById(R.id.cross_target_human_and_car).setVisibility(View.VISIBLE);

                }
            }
            popView.findViewById(R.id.ai_target_cancel).setOnClickListener(v -> {
                window.dismiss();
            });


            // The target values sent are "human", "car" and "humanAndcar", the same strings
            // initArrowViewsByData matches when it shows the label.
            popView.findViewById(R.id.cross_target_human).setOnClickListener(v -> {
                mCrossBounder.setDetectTarget("human");
                initArrowViewsByData();
                window.dismiss();
                setCrossBorder(mCrossBounder);
            });

            popView.findViewById(R.id.cross_target_car).setOnClickListener(v -> {
                mCrossBounder.setDetectTarget("car");
                initArrowViewsByData();
                window.dismiss();
                setCrossBorder(mCrossBounder);
            });

            popView.findViewById(R.id.cross_target_human_and_car).setOnClickListener(v -> {
                mCrossBounder.setDetectTarget("humanAndcar");
                initArrowViewsByData();
                window.dismiss();
                setCrossBorder(mCrossBounder);
            });
        }
    }
    /**
     * Sends the whole rule, not just the toggled flag, with a fixed channel argument of 1 and a
     * 12000 ms timeout. The switch is set to the new value only in onSuccess. A timeout reports
     * the failure and then runs the callback's default timeout handling.
     */
    public void saveSwitch(SwitchView switchView, CrossBounderInfo crossBounderInfo, boolean checked){
        showCommonDialog(true);
        CmdCrossBorderDetect cmd = new CmdCrossBorderDetect(mCmdManager);
        String  aiCapStr = PutXMLString.putCrossBorderNvrXML(crossBounderInfo);
        cmd.setCrossBorder(mDid,1, aiCapStr,new ResponseStatusCallback(mCmdHandler,12000L) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                saveSuccess();
                switchView.setChecked(checked);
                return true;
            }

            @Override
            protected void onTimeOut() {
                saveFailed();
                super.onTimeOut();
            }
        });
    }
    public void setCrossBorder(CrossBounderInfo crossBounderInfo) {
        showCommonDialog(true);
        // NVR and HVR devices get the rule through NVRTransfer at the
        // CrossBorderDetectUIDesignInfo path using mChannel. Other devices use
        // CmdCrossBorderDetect with a fixed 1 and the callback's default timeout. Both paths build
        // the XML with putCrossBorderNvrXML.
        if (DeviceUtils.isNVR(mDev)||DeviceUtils.isHVR(mDev)) {
            String putCrossBorderXML = PutXMLString.putCrossBorderNvrXML(crossBounderInfo);
            NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/CrossBorderDetectUIDesignInfo", putCrossBorderXML, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    // On the transfer path this callback closes the progress dialog and shows the
                    // result toast itself, instead of using saveSuccess or saveFailed.
                    dismissCommonDialog();
                    showToast(R.string.ptz_set_success);
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    dismissCommonDialog();
                    // -1001: request timed out
                    if(errorCode == -1001) {
                        showToast(R.string.request_timeout);
                    }else{
                        showToast(R.string.ptz_set_failed);
                    }
                }
            });
        } else {
            CmdCrossBorderDetect cmd = new CmdCrossBorderDetect(mCmdManager);
            String aiCapStr = PutXMLString.putCrossBorderNvrXML(crossBounderInfo);
            cmd.setCrossBorder(mDid, 1, aiCapStr, new ResponseStatusCallback(mCmdHandler) {
            @Override
            public boolean onSuccess(RESPONSESTATUS status, Intent intent) {
                // The direct-command path reports through the shared saveSuccess and saveFailed
                // handlers, like saveSwitch.
                saveSuccess();
                return true;
            }

            @Override
            protected void onTimeOut() {
                saveFailed();
                super.onTimeOut();
            }
        });
        }
    }

    @Override
    protected void setBackResult() {
        // Returns the edited rule under the same "crossBorder" key it was read from, so the caller
        // can pick up the new line, direction, target and switch values.
        Intent intent = new Intent();
        intent.putExtra("crossBorder", mCrossBounder);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void initAiCap() {
        // It can be called before addOtherView has found the arrow views, so it does nothing until
        // they exist.
        if (mTargetArrow == null) {
            return;
        }
        // The right-arrow hint is shown only when car detection is supported and
        // isShowRightArrowIcon agrees, which matches the condition under which showTargetPop
        // opens.
        if (!DeviceUtils.ipcShowCarDetect(mDeviceInfo, mCap)) {
            mTargetArrow.showRightArrowIcon(false);
        } else {
            mTargetArrow.showRightArrowIcon(isShowRightArrowIcon());
        }
    }

    private boolean isShowRightArrowIcon() {
        // Counts the supported targets (human, car, human-and-car). It returns false only when the
        // capability chain is complete, checkBoardType is false and fewer than two targets are
        // supported. For example, human only gives a count of 1 and returns false. Missing
        // capabilities, or checkBoardType returning true, give true.
        int count = 0;
        if (mAiCap != null
                && mAiCap.smartDetect != null
                && mAiCap.smartDetect.electronicFence != null
                && mAiCap.smartDetect.electronicFence.detectTarget != null
        ) {
            if (mAiCap.smartDetect.electronicFence.detectTarget.human) {
                count += 1;
            }
            if (mAiCap.smartDetect.electronicFence.detectTarget.car) {
                count += 1;
            }
            if (mAiCap.smartDetect.electronicFence.detectTarget.humanAndcar) {
                count += 1;
            }

            if (!DeviceUtils.checkBoardType(mDeviceInfo, mCap) && count < 2) {
                return false;
            }
        }

        return true;
    }
}
