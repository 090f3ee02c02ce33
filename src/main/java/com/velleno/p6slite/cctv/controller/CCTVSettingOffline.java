/*
 * Fills an offline device's settings page with its model, version, serial number and MAC. The
 * ICCID and IMEI rows are shown only when those values exist. The page also has buttons to copy
 * the details and to delete the device. It relies on the base constructor having found the device
 * info and on init() calling initView before initData. The copy action joins the non-empty values
 * into labeled lines, puts the text on the clipboard and shows a toast.
 */
package com.velleno.p6slite.cctv.controller;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.Attr5DeviceInfoTypeBean;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;

public class CCTVSettingOffline extends BaseCCTVSettingController {
    private TextView tvModel, tvVersion, tvSn, tvMac, tv4gIccid, tv4gImei;
    private RelativeLayout layout4gIccid, layout4gImei;

    public CCTVSettingOffline(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        tvModel = findViewById(R.id.cctv_setting_device_model);
        tvVersion = findViewById(R.id.cctv_setting_device_version);
        tvSn = findViewById(R.id.cctv_setting_device_serial_number);
        tvMac = findViewById(R.id.cctv_setting_device_mac);
        layout4gIccid = findViewById(R.id.cctv_setting_iccid_layout);
        layout4gImei = findViewById(R.id.cctv_setting_imei_layout);
        tv4gIccid = findViewById(R.id.cctv_setting_iccid_tv);
        tv4gImei = findViewById(R.id.cctv_setting_imei_tv);
    }

    @Override
    protected void initData() {
        super.initData();
        // mDeviceInfo is used without a null check, so the root view's context must be
        // CCTVSettingActivity and the device must be found.
        tvModel.setText(mDeviceInfo.getModel());
        setDeviceVersion();
        tvSn.setText(mDeviceInfo.serial_no);
        tvMac.setText(mDeviceInfo.mac);
        findViewById(R.id.btn_cctv_setting_offline_copy).setOnClickListener(v -> copyDeviceInfo());
        findViewById(R.id.btn_cctv_setting_offline_delete).setOnClickListener(v -> deleteDevice());
        // The text "No Sim Card" counts as no ICCID. This code only makes the rows visible and
        // never hides them.
        if(!TextUtils.isEmpty(mDeviceInfo.iccid) && !"No Sim Card".equals(mDeviceInfo.iccid)){
            layout4gIccid.setVisibility(View.VISIBLE);
            tv4gIccid.setText(mDeviceInfo.iccid);
        }
        if(!TextUtils.isEmpty(mDeviceInfo.imei)){
            layout4gImei.setVisibility(View.VISIBLE);
            tv4gImei.setText(mDeviceInfo.imei);
        }
    }

    private void setDeviceVersion(){
        // If there is no devInfo JSON or it fails to parse to an object, the plain version field
        // is shown.
        if(mDeviceInfo.getDevInfo()!=null){
            Attr5DeviceInfoTypeBean devInfo = GsonUtils.fromJson(mDeviceInfo.getDevInfo(),Attr5DeviceInfoTypeBean.class);
            // The custom version is used only when isCustom is exactly "1" and the custom version
            // is non-empty. For example, isCustom "0" falls back to the plain version.
            if(devInfo != null && devInfo.getIsCustom() != null && "1".equals(devInfo.getIsCustom()) && !TextUtils.isEmpty(devInfo.getCustomVersion())){
                tvVersion.setText(devInfo.getCustomVersion());
                return;
            }
        }
        tvVersion.setText(mDeviceInfo.version);
    }

    private void copyDeviceInfo() {
        StringBuilder info = new StringBuilder();
        // The DID line has no leading newline, but every later value does, giving text like
        // "DID:abc\nVersion:1.2". With no DID, the text begins with a newline.
        if (!TextUtils.isEmpty(mDid)) {
            info.append("DID:").append(mDid);
        }
        copyValue(info, "Version:", mDeviceInfo.version);
        copyValue(info, "Model:", mDeviceInfo.getModel());
        copyValue(info, "Mac:", mDeviceInfo.mac);
        // Unlike the display, the ICCID is copied even when it reads "No Sim Card".
        copyValue(info, "ICCID:", mDeviceInfo.iccid);
        copyValue(info, "IMEI:", mDeviceInfo.imei);
        // Only shared devices add a Host line. It holds the signed-in account when this user is
        // the host, or the stored host when this user is a guest.
        if(mDeviceInfo.isDeviceShared){
            if(DeviceUtils.isHost(mDeviceInfo.attr3)){
                copyValue(info,"Host:", UserUtil.getAccount(mContext));
            }else if(DeviceUtils.isGuest(mDeviceInfo.attr3)){
                copyValue(info,"Host:", mDeviceInfo.host);
            }
        }
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        String deviceInfo = info.toString();
        cmb.setText(deviceInfo);
        cmb.setPrimaryClip(ClipData.newPlainText(null, deviceInfo));
        ToastUtil.showToast(mContext.getString(R.string.dev_info_copy_success));
    }

    /**
     * Null or empty values add nothing, not even the newline separator.
     */
    private void copyValue(StringBuilder stringBuilder, String key, String value) {
        if (!CommonUtils.isEmpty(value)) {
            stringBuilder.append("\n");
            stringBuilder.append(key);
            stringBuilder.append(value);
        }
    }
}
