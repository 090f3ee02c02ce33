/*
 * Builds a services screen with two entries, license-plate recognition and face recognition. Each
 * entry is shown only when at least one device in the global FList qualifies and is hidden
 * otherwise. initView scans the devices once when the view is created, so later changes to the
 * device list show up only after the view is rebuilt. Tapping a visible entry starts its activity,
 * and isNVR adds the test that keeps multi-channel recorders out of the plate entry.
 */
package com.velleno.p6slite.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.license_plate_recognition.CarDetectionActivity;
import com.velleno.p6slite.cctv.face.activity.CCTVFaceDetectionActivity;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.CommonUtils;

public class SystemServerFragment extends BaseFragment {
    private View ll_car;
    private View ll_face;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_server, container, false);
        
        // 为Android V及以上版本添加EdgeToEdge支持
        if (Build.VERSION.SDK_INT >= 35) {
            // On API 35 and up the root stops applying system-window insets as padding, so content
            // can draw edge to edge.
            view.setFitsSystemWindows(false);
        }
        
        ll_car = view.findViewById(R.id.ll_car);
        ll_face = view.findViewById(R.id.ll_face);

        // A device counts for an entry when its flag is true and it is either not shared or shared
        // with attr3 exactly "0"; the plate entry also excludes devices that isNVR reports.
        // Example: a shared device whose attr3 is "1" or empty counts for neither entry.
        boolean hasCar = false;
        boolean hasFace = false;
        for (DeviceInfo deviceInfo : FList.getInstance().list()) {
            if (CommonUtils.isTrue(deviceInfo.LPSurveillance) &&
                    !isNVR(deviceInfo) &&
                    !(deviceInfo.isDeviceShared && (TextUtils.isEmpty(deviceInfo.getAttr3()) || !"0".equals(deviceInfo.getAttr3())))) {
                hasCar = true;
            }
            if (CommonUtils.isTrue(deviceInfo.faceReco) &&
                    !(deviceInfo.isDeviceShared && (TextUtils.isEmpty(deviceInfo.getAttr3()) || !"0".equals(deviceInfo.getAttr3())))) {
                hasFace = true;
            }
        }
        if (hasCar) {
            ll_car.setVisibility(View.VISIBLE);
            // This looks up the same view as ll_car; the click listener is set only when the entry
            // is visible.
            view.findViewById(R.id.ll_car).setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, CarDetectionActivity.class);
                startActivity(intent);
            });
        } else {
            ll_car.setVisibility(View.GONE);
        }

        if (hasFace) {
            ll_face.setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_face).setOnClickListener(v -> {
                Intent intent = new Intent(mActivity, CCTVFaceDetectionActivity.class);
                startActivity(intent);
            });

        } else {
            ll_face.setVisibility(View.GONE);
        }
        return view;
    }

    public boolean isNVR(DeviceInfo deviceInfo) {
        // 通道数 >=2 且 dtype 或设备类型中不包含“IPC”（不区分大小写）时为NVR
        if (deviceInfo == null) {
            return false; // 空值直接返回非NVR
        }
        // Either type string being non-empty without "IPC" (case-insensitive) is enough. Example:
        // with channelSize 4, a dtype of "ipc-x" fails the first test, but an attr5 type of
        // "NVR16" still returns true; with both strings empty the result is false.
        if (deviceInfo.channelSize >= 2) {
            if (!TextUtils.isEmpty(deviceInfo.dtype)) {
                String dtypeUpper = deviceInfo.dtype.toUpperCase(); // 转大写，避免大小写问题
                if (!dtypeUpper.contains("IPC")) {
                    return true; // 条件满足，是NVR
                }
            }
            String devType = deviceInfo.getAttr5DevType();
            if (!TextUtils.isEmpty(devType)) {
                String dtypeUpper = devType.toUpperCase(); // 转大写，避免大小写问题
                if (!dtypeUpper.contains("IPC")) {
                    return true; // 条件满足，是NVR
                }
            }
        }
        return false;
    }

    /**
     * Nothing to load here; all setup happens in initView.
     */
    @Override
    protected void initData() {

    }
}
