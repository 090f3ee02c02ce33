/*
 * Edits an electronic fence alarm: the alarm mode (by direction or by position), the trigger
 * direction, the intrusion duration from 0 to 600 seconds, and, through another activity, its
 * linkage. setUpView reads the config object, the AI capability and a multi-channel flag from the
 * intent, then fills the rows with updateUi. Each popup or dialog writes one field into the config
 * object and calls updateData at once. updateData builds XML and picks an endpoint from the method
 * type, the fence capability version, the transfer flag and the multi-channel flag. A successful
 * save refreshes the rows. The linkage result under request 1001 replaces the object, and pressing
 * back returns it.
 */
package com.velleno.p6slite.cctv.alarm.activity.alarm;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.cctv.alarm.activity.linkage.ElectronicCCTVLinkageActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ElectronicCCTVAlarmActivity extends BaseCCTVAlarmActivity {
    /**
     * Edited in place by every dialog and sent whole on each save.
     */
    protected ElectronicDenceUIDesignCfgInfo mElectronicDenceUIDesignCfgInfo;
    private ArrowView arrowMode;
    private ArrowView arrowDirection;
    private ArrowView arrowIntrusionTime;
    private ArrowView arrowLinkage;
    /**
     * Its electronic-fence version decides whether the V2 XML and endpoints are used.
     */
    private AiCap mAiCap;
    /**
     * This flag only matters for version-2 fences on the direct path, where it selects the
     * per-channel V2 command.
     */
    private boolean isMultiChannelCap;

    @Override
    public void setUpView() {
        // The rows are looked up here before updateUi uses them. The listeners set in
        // setUpListeners also depend on these fields.
        super.setUpView();
        arrowMode = findViewById(R.id.arrow_alarm_mode);
        arrowDirection = findViewById(R.id.arrow_alarm_direction);
        arrowIntrusionTime = findViewById(R.id.arrow_alarm_intrusion_time);
        arrowLinkage = findViewById(R.id.arrow_alarm_linkage);

        mElectronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) getIntent().getSerializableExtra("obj");
        mAiCap = (AiCap) getIntent().getSerializableExtra("mAiCap");
        isMultiChannelCap = getIntent().getBooleanExtra("isMultiChannelCap", false);
        updateUi();
    }

    @Override
    public void setUpListeners() {
        arrowMode.setOnClickListener(v -> {
            showModeDialog();
        });

        arrowDirection.setOnClickListener(v -> {
            showDirectionDialog();
        });

        arrowIntrusionTime.setOnClickListener(v -> {
            showEditTimeDialog();
        });

        arrowLinkage.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, ElectronicCCTVLinkageActivity.class);
            intent.putExtra("obj", mElectronicDenceUIDesignCfgInfo);
            intent.putExtra("did", mDid);
            intent.putExtra("channel", mChannel);
            intent.putExtra("methodType", mMethodType);
            intent.putExtra("isTransfer",isTransfer);
            startActivityForResult(intent, 1001);
        });
    }

    /**
     * Does nothing when the object is null. "ByDirection" shows the direction row and hides the
     * intrusion-time row, and "ByPosition" does the reverse. Any other mode leaves visibility and
     * the mode label as they were.
     */
    protected void updateUi() {
        if (mElectronicDenceUIDesignCfgInfo != null) {
            String alarmMode = mElectronicDenceUIDesignCfgInfo.alarmMode;
            switch (alarmMode) {
                case "ByDirection":
                    arrowDirection.setVisibility(View.VISIBLE);
                    arrowIntrusionTime.setVisibility(View.GONE);

                    arrowMode.setValue(getString(R.string.ai_alarm_direction));
                    break;
                case "ByPosition":
                    arrowDirection.setVisibility(View.GONE);
                    arrowMode.setValue(getString(R.string.ai_alarm_area));
                    arrowIntrusionTime.setVisibility(View.VISIBLE);
                    break;
            }

            String detectDirection = this.mElectronicDenceUIDesignCfgInfo.detectDirection;
            // "in" and "out" get their own labels. Every other value, "outAndin" included, shows
            // the bidirectional label.
            switch (detectDirection) {
                case "in":
                    arrowDirection.setValue(getString(R.string.entry_trigger));
                    break;
                case "out":
                    arrowDirection.setValue(getString(R.string.leave_trigger));
                    break;
                case "outAndin":
                default:
                    arrowDirection.setValue(getString(R.string.bidirectional_trigger));
                    break;
            }

            // For example, a duration of 30 shows "30s", with the accepted range as extra text.
            arrowIntrusionTime.setValue(mElectronicDenceUIDesignCfgInfo.intrusionDuration + "s");
            arrowIntrusionTime.setExtra("(0~600s)");
        }
    }

    private void showModeDialog() {
        List<SelectBean> list = new ArrayList<>();
        // Position 0 is by direction and position 1 is by position. The callback maps 0 to
        // "ByDirection" and any other position to "ByPosition".
        list.add(new SelectBean(mContext.getString(R.string.ai_alarm_direction), "ByDirection".equalsIgnoreCase(mElectronicDenceUIDesignCfgInfo.alarmMode)));
        list.add(new SelectBean(mContext.getString(R.string.ai_alarm_area), "ByPosition".equalsIgnoreCase(mElectronicDenceUIDesignCfgInfo.alarmMode)));
        SelectNewPopupWindow window = new SelectNewPopupWindow(mContext, arrowMode);
        window.setShowDimWindow(true);
        window.setCallback(position -> {
            window.dismissPopupWindow();
            if (position == 0) {
                mElectronicDenceUIDesignCfgInfo.alarmMode = "ByDirection";
            } else {
                mElectronicDenceUIDesignCfgInfo.alarmMode = "ByPosition";
            }

            updateData();
        });
        window.show();
        window.setTextSelMode(true);
        window.setList(true, list);
    }

    private void showDirectionDialog() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(mContext.getString(R.string.entry_trigger), "in".equalsIgnoreCase(mElectronicDenceUIDesignCfgInfo.detectDirection)));
        list.add(new SelectBean(mContext.getString(R.string.leave_trigger), "out".equalsIgnoreCase(mElectronicDenceUIDesignCfgInfo.detectDirection)));
        list.add(new SelectBean(mContext.getString(R.string.bidirectional_trigger), "outAndin".equalsIgnoreCase(mElectronicDenceUIDesignCfgInfo.detectDirection)));
        SelectNewPopupWindow window = new SelectNewPopupWindow(mContext, arrowMode);
        window.setShowDimWindow(true);
        window.setCallback(position -> {
            window.dismissPopupWindow();

            // The positions follow the list order: in, out, outAndin. A position outside 0 to 2
            // leaves the direction unchanged, but the object is still saved.
            switch (position) {
                case 0:
                    mElectronicDenceUIDesignCfgInfo.detectDirection = "in";
                    break;
                case 1:
                    mElectronicDenceUIDesignCfgInfo.detectDirection = "out";
                    break;
                case 2:
                    mElectronicDenceUIDesignCfgInfo.detectDirection = "outAndin";
                    break;
            }
            updateData();
        });
        window.show();
        window.setTextSelMode(true);
        window.setList(true, list);
    }

    /**
     * Empty input, text that is not a number, and values outside 0 to 600 each show the range
     * toast and keep the dialog open. For example, "600" is accepted, while "601" and "-1" are
     * rejected. Only a valid value closes the dialog and saves.
     */
    protected void showEditTimeDialog() {
        BottomEditDialog dialog = new BottomEditDialog(mContext);
        dialog.setTitle(getString(R.string.cctv_intrusion_time_setting));
        dialog.setTips(getString(R.string.cctv_intrusion_time_range) + "0~600s");
        dialog.setEditHint("");
        dialog.setEditText(mElectronicDenceUIDesignCfgInfo.intrusionDuration + "");
        dialog.setConfirm(getString(R.string.save));
        dialog.setCallback((dialog1, time) -> {
            if (TextUtils.isEmpty(time)) {
                showToast(getString(R.string.cctv_intrusion_time_range) + "0~600s");
                return;
            }

            int intrusionDuration;
            try {
                intrusionDuration = Integer.parseInt(time);
            } catch (NumberFormatException e) {
                // not a number or too large for an int
                showToast(getString(R.string.cctv_intrusion_time_range) + "0~600s");
                return;
            }

            if (intrusionDuration < 0 || intrusionDuration > 600) {
                showToast(getString(R.string.cctv_intrusion_time_range) + "0~600s");
                return;
            }

            // The dialog is closed only once the value has passed every check, so bad input can be
            // corrected in place.
            dialog1.dismiss();
            mElectronicDenceUIDesignCfgInfo.intrusionDuration = intrusionDuration;
            updateData();
        });
        dialog.show();
    }

    /**
     * With method type 0, a version-2 fence gets V2 XML and the V2 path, and any other fence keeps
     * the first XML and the base path. Any non-zero method type uses the first XML and a path
     * built with the fixed value 1, which gives "/System/1/ElectronicDenceUIDesignCfg".
     */
    protected void updateData() {
        showCommonDialog();
        String xmlStr = PutXMLString.putElectronicInfoXML(mElectronicDenceUIDesignCfgInfo);
        boolean isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        String path = "";
        if (mMethodType == 0) {
            if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                xmlStr = PutXMLString.putElectronicInfoXMLV2(mElectronicDenceUIDesignCfgInfo);
                path = "/System/ElectronicDenceUIDesignCfgV2";
            } else {
                path = "/System/ElectronicDenceUIDesignCfg";
            }

        } else {
            path = String.format(String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceUIDesignCfg", 1));
        }


        if (isTransfer) {
            // Transfer sends to the path chosen above. On success, the rows are refreshed before
            // success is reported.
            NVRTransfer.put(mCmdManager, mDid, mChannel, path, xmlStr, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent data) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                public void onTransferFailed(int result) {
                    // Only the -1001 case dismisses the progress dialog here, and it shows a
                    // timeout toast. Other results go to saveFailed.
                    if (result == -1001){
                        dismissCommonDialog();
                        showToast(R.string.request_timeout);
                    }else
                        saveFailed();
                }
            });
            return;
        }

        // Without transfer, the command is chosen instead of the path, but by the same version
        // test. The XML was already switched to V2 above when the version is 2.
        if (mMethodType == 0) {

            // One callback is shared by the three method-type-0 commands below.
            CmdSaveCallback cmdCallback = new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    saveFailed();
                }
            };

            if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null && mAiCap.smartDetect.electronicFence.version == 2) {
                // A multi-channel capability sends the channel with the V2 command. Otherwise the
                // V2 command goes without a channel.
                if (isMultiChannelCap) {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, xmlStr, cmdCallback);
                } else {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xmlStr, cmdCallback);
                }
            } else {
                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, xmlStr, cmdCallback);
            }
        } else {
            // A non-zero method type uses the V1 command, which carries the channel.
            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV1(mDid, mChannel, xmlStr, new CmdSaveCallback() {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                    updateUi();
                    saveSuccess();
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                    saveFailed();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001: {
                    // When no data comes back, the previous object is kept.
                    if (data != null) {
                        mElectronicDenceUIDesignCfgInfo = (ElectronicDenceUIDesignCfgInfo) data.getSerializableExtra("obj");
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void clickLeft() {
        // The caller gets back the possibly edited config object under "obj".
        Intent intent = new Intent();
        intent.putExtra("obj", mElectronicDenceUIDesignCfgInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cctv_alarm;
    }
}
