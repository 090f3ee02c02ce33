/*
 * Controls the detection-target row of the cross-border settings: it shows the target stored in
 * dataController.mCrossBounderInfo and lets the user pick a new one through showDetectionDialog.
 * updateUi picks one of three row layouts from the car and human capability flags. getDetection
 * and isShowHumanAndCar supply the current value and the combined-option flag. setDetectionByPop
 * writes the chosen target into the shared config, pushes the whole config to the device, and on
 * success calls updateUi again so the row shows the saved value.
 */
package com.velleno.p6slite.cctv.alarm.controller.cross;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cctv.alarm.controller.BaseDetectionController;
import com.velleno.p6slite.cctv.alarm.controller.DataController;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdCrossBorderDetect;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.component.ArrowView;

import java.util.Locale;

public class CrossDetectionController extends BaseDetectionController {

    public CrossDetectionController(BaseControllerModel model, View rootView, DataController dataController) {
        super(model, rootView, dataController);
    }


    @Override
    protected void updateUi() {
        // If the capabilities are not loaded yet, the row is left exactly as it is.
        if (dataController == null || dataController.mAiCap == null) {
            return;
        }
        // Both targets supported: the row becomes clickable and opens the dialog. Neither
        // supported: the row is hidden. Exactly one supported: the arrow is removed and no
        // listener is attached here, so the row only displays the value.
        if (dataController.mAiCap.smartDetect.traversePlane.detectTarget.car && dataController.mAiCap.smartDetect.traversePlane.detectTarget.human) {
            mRootView.setOnClickListener(v -> showDetectionDialog(getDetection()));
            if ((mRootView instanceof ArrowView)) {
                ((ArrowView) mRootView).setValue(parseDetection(getDetection()));
            }
        } else if (!dataController.mAiCap.smartDetect.traversePlane.detectTarget.car && !dataController.mAiCap.smartDetect.traversePlane.detectTarget.human) {
            mRootView.setVisibility(View.GONE);
        } else {
            if (mRootView instanceof ArrowView) {
                ((ArrowView) mRootView).showRightArrowIcon(false);
                ((ArrowView) mRootView).setValue(parseDetection(getDetection()));
            }
        }
    }

    @Override
    protected boolean isShowHumanAndCar() {
        // Controls whether the combined human-and-car choice is offered; it reads false when data
        // or capabilities are missing.
        return dataController != null && dataController.mAiCap != null && dataController.mAiCap.smartDetect.traversePlane.detectTarget.humanAndcar;
    }

    @Override
    protected String getDetection() {
        // Returns null when the controller or its config is missing, so callers get no value in
        // that case.
        if (dataController != null && dataController.mCrossBounderInfo != null) {
            return dataController.mCrossBounderInfo.getDetectTarget();
        }
        return null;
    }

    @Override
    protected void setDetectionByPop(String target) {
        // The target is stored in the shared config before the request, so other controllers see
        // it whatever the device answers.
        if (dataController != null && dataController.mCrossBounderInfo != null) {
            dataController.mCrossBounderInfo.setDetectTarget(target);
            String xmlInfo = PutXMLString.putCrossBorderNvrXML(dataController.mCrossBounderInfo);
            // The path is used only by NVRTransfer; the direct commands below choose their method
            // by methodType instead.
            String methodStr = methodType == 0 ? "/System/CrossBorderDetectUIDesignInfo" :
                    String.format(String.format(Locale.ENGLISH, "/System/%s/CrossBorderDetectUIDesignInfo", 1));
            if (isTransfer) {
                NVRTransfer.put(mCmdManager, mDid, mChannel, methodStr, xmlInfo,
                        new TransferPutCallback(mCmdHandler) {
                            @Override
                            public void onTransferSuccess(Intent intent) {
                                saveSuccess();
                                updateUi();
                            }

                            @Override
                            public void onTransferFailed(int errCode) {
                                // Error -1001 closes the dialog and shows the timeout toast
                                // instead of going through saveFailed.
                                if (errCode == -1001) {
                                    dismissCommonDialog();
                                    showToast(R.string.request_timeout);
                                } else {
                                    saveFailed();
                                }
                            }
                        });
                return;
            }
            // methodType 0 sends through setCrossBorder and any other value through
            // setCrossBorderV1; both refresh the row on success.
            if (methodType == 0) {
                new CmdCrossBorderDetect(mCmdManager).setCrossBorder(mDid, mChannel, xmlInfo,
                        new CmdSaveCallback() {
                            @Override
                            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                                saveSuccess();
                                updateUi();
                            }

                            @Override
                            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                                saveFailed();
                            }
                        });
            } else {
                new CmdCrossBorderDetect(mCmdManager).setCrossBorderV1(mDid, mChannel, xmlInfo,
                        new CmdSaveCallback() {
                            @Override
                            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                                saveSuccess();
                                updateUi();
                            }

                            @Override
                            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                                saveFailed();
                            }
                        });
            }
        }
    }

}
