/*
 * Lets the user draw an electronic fence region as a polygon and sends it to the device. The
 * intent supplies the fence config ("Electronic") and the AI capabilities ("mAiCap"). Stored
 * points are copied into a PolygonDragView, and saving or clearing rewrites the config's point
 * list and sends it as XML. updateData picks the path and XML format from the methodType and
 * isTransfer extras and the fence capability version. It then sends through NVRTransfer or one of
 * several CmdElectronicDenceUIDesignCfg setters, with a progress dialog shown until a callback
 * arrives.
 */
package com.velleno.p6slite.cctv.alarm.activity.area;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.callback.TransferPutCallback;
import com.velleno.p6slite.cmd.system.CmdElectronicDenceUIDesignCfg;
import com.velleno.p6slite.helper.NVRTransfer;
import com.velleno.p6slite.model.ElectronicDenceUIDesignCfgInfo;
import com.velleno.p6slite.model.PolygonConfig;
import com.velleno.p6slite.model.devicecap.AiCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.polygon.Point;
import com.velleno.p6slite.view.polygon.PolygonDragView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CCTVElectronicDetectionAreaActivity extends BaseCCTVAreaActivity {
    /**
     * Created only in getAreaView, which must run before initArea, clearArea or saveArea.
     */
    private PolygonDragView polygonDragView;
    /**
     * Edited in place and returned as "obj"; when it is null, saves and clears never reach the
     * device.
     */
    private ElectronicDenceUIDesignCfgInfo electronicInfo;
    /**
     * Read for smartDetect.electronicFence.version, where version 2 switches to the V2 XML and the
     * V2 paths.
     */
    private AiCap mAiCap;

    @Override
    protected void initData() {
        setCommonTitle(getString(R.string.cctv_detect_area_setting));
        tvTips.setText(getString(R.string.cctv_operate_area_tip1));
        mAiCap = (AiCap) getIntent().getSerializableExtra("mAiCap");
        electronicInfo = (ElectronicDenceUIDesignCfgInfo) getIntent().getSerializableExtra("Electronic");
    }

    @Override
    protected void initArea() {
        // Skips restoring when the list is null or every point is at or below zero, so an all-zero
        // stored region shows an empty view.
        if(electronicInfo != null && electronicInfo.polygon.point!=null && !isNoPoint(electronicInfo.polygon.point)) {
            List<PolygonConfig.PointBean> pointBeans = new ArrayList<>();
            for(ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean point : electronicInfo.polygon.point) {
                PolygonConfig.PointBean pointBean = new PolygonConfig.PointBean();
                pointBean.PosX = point.posX;
                pointBean.PosY = point.posY;
                pointBeans.add(pointBean);
            }
            polygonDragView.initPoints(pointBeans);
        }
    }

    @Override
    protected void clearArea() {
        // The view is cleared first; the null point list is then serialized and sent by
        // updateData.
        polygonDragView.clear();

        if(electronicInfo != null && electronicInfo.polygon != null) {
            electronicInfo.polygon.point = null;
        }

        updateData();
    }

    @Override
    protected void saveArea() {
        List<Point> points = polygonDragView.getAllPoint();
        // A null list from the view is reported as an overlapping shape.
        if(points == null) {
            showToast(R.string.area_overlap);
            return;
        }
        // Only 3 to 8 points are accepted, matching setMaxPoint(8). For example, 9 points shows
        // the maximum message and nothing is saved.
        if(points.size() < 3) {
            showToast(R.string.zone_arming_point_suppor_3);
            return;
        }
        if(points.size() > 8) {
            showToast(R.string.zone_arming_point_suppor);
            return;
        }

        // Reached only after validation passes; without a config or polygon the save ends with no
        // message.
        if(electronicInfo == null || electronicInfo.polygon == null) {
            return;
        }

        if(electronicInfo.polygon.point == null) {
            electronicInfo.polygon.point = new ArrayList<>();
        } else {
            electronicInfo.polygon.point.clear();
        }
        for(int i = 0; i < points.size(); i++) {
            ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean point = new ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean();
            // Coordinates are truncated by the int cast, so 99.9 becomes 99.
            point.posX = (int) points.get(i).getX();
            point.posY = (int) points.get(i).getY();
            // Ids are stored as strings of the 0-based index: "0", "1", "2" and so on.
            point.id = i + "";
            electronicInfo.polygon.point.add(point);
        }

        updateData();
    }

    @Override
    protected View getAreaView() {
        polygonDragView = new PolygonDragView(mContext);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        polygonDragView.setMaxPoint(8);
        polygonDragView.setLayoutParams(lp);
        return polygonDragView;
    }

    private void updateData() {
        updateData(true);
    }
    /**
     * Builds the v1 XML first, and it stays the payload unless methodType 0 with fence version 2
     * replaces it with V2 XML. Both intent extras are read again on every call.
     */
    private void updateData(boolean showToast) {
        if(electronicInfo == null) {
            return;
        }
        showCommonDialog();
        final String eDenceUIDesignCfgXmlStr = PutXMLString.putElectronicInfoXML(electronicInfo);
        LogUtils.e("TAG", eDenceUIDesignCfgXmlStr + " ");
        boolean isTransfer = getIntent().getBooleanExtra("isTransfer", false);
        int methodType = getIntent().getIntExtra("methodType", 0);
        String url;
        String xmlData = eDenceUIDesignCfgXmlStr;
        // For methodType 0, version 2 gives /System/ElectronicDenceUIDesignCfgV2 with V2 XML. A
        // missing capability or any other version keeps /System/ElectronicDenceUIDesignCfg with v1
        // XML.
        if (methodType == 0) {
            url = "/System/ElectronicDenceUIDesignCfg";
            if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null) {
                if (mAiCap.smartDetect.electronicFence.version == 2) {
                    xmlData = PutXMLString.putElectronicInfoXMLV2(electronicInfo);
                    url = "/System/ElectronicDenceUIDesignCfgV2";
                }
            }
        } else {
            // Any other methodType produces /System/1/ElectronicDenceUIDesignCfg with the v1 XML.
            url = String.format(String.format(Locale.ENGLISH, "/System/%s/ElectronicDenceUIDesignCfg", 1));
        }

        // Only the transfer branch uses url; the direct-command branch below chooses its setter on
        // its own.
        if (isTransfer) {
            NVRTransfer.put(mCmdManager, mDid, mChannel, url, xmlData, new TransferPutCallback(mCmdHandler) {
                @Override
                public void onTransferSuccess(Intent intent) {
                    dismissCommonDialog();
                    if(showToast){
                        ToastUtil.showToast(getString(R.string.ptz_set_success));
                    }
                }

                @Override
                public void onTransferFailed(int errorCode) {
                    dismissCommonDialog();
                    if (showToast) {
                        // Error code -1001 shows the timeout message; any other code shows the
                        // generic failure message.
                        if (errorCode == -1001) {
                            ToastUtil.showToast(getString(R.string.request_timeout));
                        } else {
                            ToastUtil.showToast(getString(R.string.ptz_set_failed));
                        }
                    }
                }
            });
        } else {
            if (methodType == 0) {
                // One callback object serves all three setters in the methodType 0 branch, and
                // each outcome dismisses the dialog.
                CmdSaveCallback cmdSaveCallback = new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        dismissCommonDialog();
                        if(showToast){
                            ToastUtil.showToast(getString(R.string.request_timeout));
                        }
                    }

                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                        dismissCommonDialog();
                        if(showToast){
                            ToastUtil.showToast(getString(R.string.ptz_set_success));
                        }
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                        super.onSaveFailure(data, intent);
                        dismissCommonDialog();
                        if(showToast){
                            ToastUtil.showToast(getString(R.string.ptz_set_failed));
                        }
                    }
                };
                if (mAiCap != null && mAiCap.smartDetect != null && mAiCap.smartDetect.electronicFence != null) {
                    if (mAiCap.smartDetect.electronicFence.version == 2) {
                        // Version 2 devices whose mCap reports MultiChannelCap get the
                        // channel-aware V2 setter. Other version 2 devices get the V2 setter
                        // addressed by device id only.
                        if (mCap != null && mCap.MultiChannelCap) {
                            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgWithChannelV2(mDid, mChannel, xmlData, cmdSaveCallback);
                        } else {
                            new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV2(mDid, xmlData, cmdSaveCallback);
                        }
                    } else {
                        // Here xmlData still equals the v1 string, so passing
                        // eDenceUIDesignCfgXmlStr sends the same payload.
                        new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, eDenceUIDesignCfgXmlStr, cmdSaveCallback);
                    }
                } else {
                    new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfg(mDid, eDenceUIDesignCfgXmlStr, cmdSaveCallback);
                }
            } else {
                // A non-zero methodType sends the v1 XML with mChannel, whatever the fence
                // version.
                new CmdElectronicDenceUIDesignCfg(mCmdManager).setElectronicDenceUIDesignCfgV1(mDid, mChannel, eDenceUIDesignCfgXmlStr, new CmdSaveCallback(mCmdHandler) {
                    @Override
                    protected void onTimeOut() {
                        super.onTimeOut();
                        dismissCommonDialog();
                        if(showToast){
                            ToastUtil.showToast(getString(R.string.request_timeout));
                        }
                    }

                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS data, Intent intent) {
                        dismissCommonDialog();
                        if(showToast){
                            ToastUtil.showToast(getString(R.string.ptz_set_success));
                        }
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS data, Intent intent) {
                        super.onSaveFailure(data, intent);
                        dismissCommonDialog();
                        if(showToast){
                            ToastUtil.showToast(getString(R.string.ptz_set_failed));
                        }
                    }
                });
            }
        }
    }

    /**
     * True when every point has posX and posY at or below zero, and also for an empty list. For
     * example, [(0,0)] gives true and [(3,0)] gives false.
     */
    private boolean isNoPoint(List<ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean> polygonBeans) {
        for(ElectronicDenceUIDesignCfgInfo.PolygonBean.PointBean point : polygonBeans) {
            if((point.posX > 0 || point.posY > 0)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void setBackResult() {
        // Returns the edited config under "obj", although it arrived under "Electronic".
        Intent intent = new Intent();
        intent.putExtra("obj", electronicInfo);
        setResult(RESULT_OK, intent);
    }
}
