/*
 * Drives the person-count alarm section: it mirrors the shared person-statistics config from
 * DataController into a collapsible master switch and three display switches, and saves each
 * change back to the device. Each toggle changes the shared config and calls setDataToDevice,
 * which sends the whole config as XML through NVRTransfer or a CmdPersonStatistic command
 * depending on isTransfer. On a successful save, only the master switch raises switch-change type
 * 12. receiveSwitchChange handles type 12 by redrawing from the config, and other nonzero types
 * outside a small ignore set uncheck the master switch.
 */
package com.velleno.p6slite.cctv.alarm.controller.person;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.activity.CCTVPersonQueryActivity;
import com.velleno.p6slite.cctv.alarm.activity.area.CCTVPersonCountAreaActivity;
import com.velleno.p6slite.cctv.alarm.activity.linkage.PersonStatisticsCCTVLinkageActivity;
import com.velleno.p6slite.cctv.alarm.controller.BaseAlarmController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdPersonStatistic;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.component.ArrowView;
import com.velleno.p6slite.view.component.CollapsibleSwitchLayout;
import com.velleno.p6slite.view.component.SwitchView;

public class PersonCountAlarmController extends BaseAlarmController {

    private CollapsibleSwitchLayout collapsibleSwitchLayout;// 人数统计，人数超限则报警

    private ArrowView arrowArea; // 客流统计区域设置
    private SwitchView switchTargetBox;// 目标框
    private SwitchView switchAreaBox;// 检测区域框
    private SwitchView switchPersonCount;// 显示统计人数
    private ArrowView arrowLinkage;//人数统计超限联动
    private ArrowView  avQueryPersonCount;//查询人数统计

    public PersonCountAlarmController(BaseControllerModel rootViewModel, View rootView, DataController dataController) {
        super(rootViewModel, rootView,dataController);
    }

    /**
     * Later methods use these views without null checks, so each id must exist in the inflated
     * layout.
     */
    @Override
    protected void initView() {
        collapsibleSwitchLayout = (CollapsibleSwitchLayout) findViewById(R.id.ai_person_count_switch_layout);
        collapsibleSwitchLayout.showDivideLine(false);
        arrowArea = (ArrowView) findViewById(R.id.ai_person_count_area);
        switchTargetBox = (SwitchView) findViewById(R.id.ai_person_count_target_box);
        switchAreaBox = (SwitchView) findViewById(R.id.ai_person_count_area_box);
        switchPersonCount = (SwitchView) findViewById(R.id.ai_show_person_count);
        arrowLinkage = (ArrowView) findViewById(R.id.ai_person_count_alarm_linkage);
        avQueryPersonCount = (ArrowView) findViewById(R.id.av_query_person_count);
    }

    /**
     * updateUI runs before initListener so the switches show the stored values before any click
     * can write them back.
     */
    @Override
    protected void initData() {
        updateUI();
        initController();
        initListener();
    }

    protected void initController() {

    }

    /**
     * Does nothing while the config is missing, so the views keep their prior state. Once the
     * config is present, Enable feeds both collapse and the master switch's checked state, and the
     * other three switches copy their own flags.
     */
    protected void updateUI() {
        if (dataController != null && dataController.mPersonStatisticsCfg != null) {
            UIUtils.setVisibility(collapsibleSwitchLayout, true);
            collapsibleSwitchLayout.collapse(dataController.mPersonStatisticsCfg.Enable);
            collapsibleSwitchLayout.setChecked(dataController.mPersonStatisticsCfg.Enable);

            switchTargetBox.setChecked(dataController.mPersonStatisticsCfg.TargetFrame);
            switchAreaBox.setChecked(dataController.mPersonStatisticsCfg.DetectArea);
            switchPersonCount.setChecked(dataController.mPersonStatisticsCfg.StatisticalResults);
        }
    }

    private void initListener() {
        // Stores the inverse of the master switch's current state in Enable but does not flip the
        // switch itself. The view catches up only when updateUI runs again, for example for type
        // 12 in receiveSwitchChange after a successful save, since isClicked is true here.
        collapsibleSwitchLayout.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mPersonStatisticsCfg != null) {
                dataController.mPersonStatisticsCfg.Enable = !collapsibleSwitchLayout.isChecked();
                setDataToDevice(true);
            }
        });

        // The sub-switches flip the view first, then copy the new checked state into the config.
        // They save with isClicked false, so a success raises no type-12 change and the view is
        // not redrawn.
        switchTargetBox.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mPersonStatisticsCfg != null) {
                switchTargetBox.setChecked(!switchTargetBox.isChecked());
                dataController.mPersonStatisticsCfg.TargetFrame = switchTargetBox.isChecked();
                setDataToDevice(false);
            }
        });

        switchAreaBox.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mPersonStatisticsCfg != null) {
                switchAreaBox.setChecked(!switchAreaBox.isChecked());
                dataController.mPersonStatisticsCfg.DetectArea = switchAreaBox.isChecked();
                setDataToDevice(false);
            }
        });

        switchPersonCount.setOnSwitchClickListener(view -> {
            if (dataController != null && dataController.mPersonStatisticsCfg != null) {
                switchPersonCount.setChecked(!switchPersonCount.isChecked());
                dataController.mPersonStatisticsCfg.StatisticalResults = switchPersonCount.isChecked();
                setDataToDevice(false);
            }
        });

        // The area and linkage screens both receive the shared config object and share request
        // code 1001, so results from either arrive under the same code. The query screen below
        // opens without expecting a result.
        arrowArea.setOnClickListener(view -> {
           Intent intent = new Intent(mContext, CCTVPersonCountAreaActivity.class);
           intent.putExtra("person_statistics_cfg",dataController.mPersonStatisticsCfg);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType",methodType);
            intent.putExtra("isTransfer",isTransfer);
            mContext.startActivityForResult(intent,1001);
        });

        arrowLinkage.setOnClickListener(view -> {
           Intent intent = new Intent(mContext, PersonStatisticsCCTVLinkageActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("obj",dataController.mPersonStatisticsCfg);
           intent.putExtra("isTransfer",isTransfer);
            mContext.startActivityForResult(intent,1001);
        });

        avQueryPersonCount.setOnClickListener(view -> {
            Intent intent = new Intent(mContext, CCTVPersonQueryActivity.class);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            mContext.startActivity(intent);
        });

    }

    /**
     * Serializes the whole config, not just the changed flag, every time. It sends to
     * /System/PeopleStatisticsUIDesignCfg via NVRTransfer when isTransfer is set, else via
     * CmdPersonStatistic with device id and channel. isClicked only adds sendSwitchChanged(12)
     * before saveSuccess on a successful save; a failure never sends it.
     */
    protected void setDataToDevice(boolean isClicked) {
        if (dataController != null && dataController.mPersonStatisticsCfg != null) {
            showCommonDialog();
            String xml = PutXMLString.putPersonStatisticsCfg(dataController.mPersonStatisticsCfg);
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, "/System/PeopleStatisticsUIDesignCfg", xml,new TransferPutCallback(mCmdHandler) {
                    @Override
                    public void onTransferSuccess(Intent intent) {
                        if (isClicked) {
                            PersonCountAlarmController.this.sendSwitchChanged(12);
                        }
                        PersonCountAlarmController.this.saveSuccess();
                    }

                    @Override
                    public void onTransferFailed(int responseCode) {
                        // -1001: request timed out
                        if (responseCode == -1001) {
                            PersonCountAlarmController.this.dismissCommonDialog();
                            PersonCountAlarmController.this.showToast(R.string.request_timeout);
                        } else {
                            PersonCountAlarmController.this.saveFailed();
                        }
                    }
                });
            } else {
                CmdPersonStatistic cmdObj = new CmdPersonStatistic(mCmdManager);
                cmdObj.setPersonStatistic(mDid, mChannel, xml, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                        if (isClicked) {
                            PersonCountAlarmController.this.sendSwitchChanged(12);
                        }
                        PersonCountAlarmController.this.saveSuccess();
                    }
                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                        PersonCountAlarmController.this.saveFailed();
                    }
                });
            }
        }
    }

    /**
     * Type 12 redraws the section from the config, and types 0, 5, 6, 7 and 10 leave it alone. Any
     * other type, for example 3, unchecks the master switch if it is on. That changes only the
     * view: Enable in the config keeps its value.
     */
    @Override
    public void receiveSwitchChange(int type) {
        if (type == 12) {
            updateUI();
        } else if (type != 0 && type != 6 && type != 7 && type != 5 && type!= 10){
            if (collapsibleSwitchLayout.isChecked()) {
                collapsibleSwitchLayout.setChecked(false);
            }
        }
    }

}
