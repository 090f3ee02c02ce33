/*
 * Drives the motion-detection section of a CCTV alarm settings screen. It binds an enable switch
 * and three arrow rows, and fills the switch from the motion settings held by the shared
 * DataController. Sensitivity and schedule are handed to two child controllers that share the same
 * DataController. Toggling the switch writes the requested state into the motion object,
 * serializes the whole object to XML and sends it with putMotion. The switch itself is not flipped
 * on click; receiveSwitchChange flips it when a type-0 change arrives, and a successful
 * switch-initiated save sends exactly that change.
 */
package com.velleno.p6slite.cctv.alarm.controller.move;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.activity.CCTVAlarmSettingActivity;
import com.velleno.p6slite.cctv.alarm.activity.linkage.MoveCCTVLinkageActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.CmdPictureByCallback;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;

public class MoveAlarmController extends BaseAlarmController {
    private ArrowView arrowSharp;
    private ArrowView arrowTime;
    private ArrowView arrowLinkage;
    private CollapsibleSwitchLayout collapsibleSwitchLayout;

    public MoveAlarmController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }

    @Override
    protected void initView() {
        // The four views must be bound here, because initData and initListener dereference them
        // without null checks.
        collapsibleSwitchLayout = findViewById(R.id.ai_move_alarm_switch_layout);
        arrowSharp = findViewById(R.id.ai_move_alarm_sharp);
        arrowTime = findViewById(R.id.ai_move_alarm_time);
        arrowLinkage = findViewById(R.id.ai_move_alarm_linkage);
    }

    @Override
    protected void initData() {
        // With no motion data the switch is left in its layout state, but the child controllers
        // and listeners are still set up below.
        if (dataController != null && dataController.move != null) {
            UIUtils.setVisibility(collapsibleSwitchLayout, true);
            // Collapse state and checked state are both driven by the same stored enable flag, so
            // an enabled alarm starts expanded and checked.
            collapsibleSwitchLayout.collapse(dataController.move.enable);
            collapsibleSwitchLayout.setChecked(dataController.move.enable);
        }
        initController();
        initListener();
    }

    protected void initController() {
        // The sensitivity controller is only a local variable. The schedule controller is stored
        // in the inherited timeController field so the base class can reach it later.
        MoveSensitiveController moveSensitiveController = new MoveSensitiveController(model, arrowSharp, dataController);
        // The channel and method type are copied into each child before its init() call.
        moveSensitiveController.setmChannel(mChannel);
        moveSensitiveController.setMethodType(methodType);
        moveSensitiveController.init();

        timeController = new MoveTimeController(model, arrowTime, dataController);
        timeController.setmChannel(mChannel);
        timeController.setMethodType(methodType);
        timeController.init();

    }

    private void initListener() {
        // Each click attempts a device save; the visible switch state is left to
        // receiveSwitchChange.
        collapsibleSwitchLayout.setOnSwitchClickListener(v -> {
            if (dataController != null && dataController.move != null) {
                // The switch has not been toggled yet, so the requested state is the inverse of
                // what it shows. For example, checked (true) stores enable = false.
                dataController.move.enable = !collapsibleSwitchLayout.isChecked();
                showCommonDialog();
                // Passing true marks this save as switch-initiated, so success broadcasts change
                // type 0.
                setDataToDevice(true);
            }
        });

        arrowLinkage.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, MoveCCTVLinkageActivity.class);
            intent.putExtra("did", mDid);
            // The motion object travels as the "obj" extra under request code 1001. The cast
            // requires mContext to be a CCTVAlarmSettingActivity.
            intent.putExtra("obj", dataController.move);
            ((CCTVAlarmSettingActivity) mContext).startActivityForResult(intent, 1001);
        });
    }

    /**
     * No progress dialog is opened here; the switch listener opens it before calling.
     */
    protected void setDataToDevice(boolean isClicked) {
        if (dataController != null && dataController.move != null) {
            String xml = PutXMLString.getAlarmMoveXml(dataController.move);
            new CmdPictureByCallback(mCmdManager).putMotion(mDid, mChannel, xml, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                    if (isClicked) {
                        // Only switch-initiated saves broadcast type 0, which is what makes the
                        // visible switch follow a confirmed change.
                        sendSwitchChanged(0);
                    }
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                    // Failure only calls saveFailed(); the enable value written by the listener
                    // stays in memory.
                    saveFailed();
                }
            });
        }

    }

    @Override
    public void receiveSwitchChange(int type) {
        // Only change type 0 belongs to this section; every other type is ignored.
        if (type == 0) {
            collapsibleSwitchLayout.setChecked(!collapsibleSwitchLayout.isChecked());
        }
    }
}
