/*
 * Prompts the user to replace a device password flagged as insecure, reusing the tips layout of
 * BasePasswordNotSecureActivity. setUpView looks up the device from the "did" extra. modifyPwd
 * then sends a CmdModifyPwd command with the current credentials. On an "ok" reply the new
 * password is stored in the matching DeviceInfo and synced through DeviceHttp.modifyDevice, and
 * the screen finishes once that server call succeeds.
 */
package com.velleno.p6slite.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.p2p.CmdModifyPwd;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ToastUtil;

public class DevicePasswordNotSecureActivity extends BasePasswordNotSecureActivity {
    
    private String did;
    /**
     * Null when the did extra is empty or FList has no such device; modifyPwd then does nothing.
     */
    private DeviceInfo info;
    
    @Override
    public void setUpView() {
        super.setUpView();
        tv_tips01.setText(getString(R.string.device_pwd_not_secure_tips1));
        tv_tips02.setText(getString(R.string.device_pwd_not_secure_tips2));
        
        Intent intent = getIntent();
        did = intent.getStringExtra("did");
        if (!TextUtils.isEmpty(did)) {
            info = FList.getInstance().getDeviceInfoById(did);
        }
    }
    
    @Override
    protected String[] getActions() {
        return new String[]{
                "com.welteren.gcd10000.RET_MODIFY_PWD"
        };
    }
    
    @Override
    protected void modifyPwd(Context context, String newPassword) {
        if (info == null)
            return;
        new CmdModifyPwd(mCmdManager).modifyPwd(info.getDid(), info.getUsername(),
                info.getPassword(),
                newPassword,
                new CmdSerialCallback() {
                    @Override
                    public boolean onSuccess(String responseXml, Intent intent) {
                        // The outcome comes from the intent extras; responseXml is not read.
                        String result = intent.getStringExtra("result");
                        String deviceDid = intent.getStringExtra("DID");
                        if ("ok".equals(result)) {
                            // The device is looked up by the DID in the reply, not by this
                            // screen's did, and nothing happens if FList does not know it.
                            DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(deviceDid);
                            if (deviceInfo != null){
                                deviceInfo.setPassword(newPassword);
                                editDevice(deviceInfo.getDid(), deviceInfo.getUsername(), deviceInfo.getPassword(), deviceInfo.getNickName());
                            }
                        } else {
                            ToastUtil.showToast(mContext, getString(R.string.modify_fail));
                        }
                        // Returns true for both the success and the failure branch.
                        return true;
                    }

                    @Override
                    protected boolean onResult(String responseXml, Intent intent) {
                        return false;
                    }
                });
    }
    
    private void editDevice(String did, String userName, String password, String alias) {
        EasyCallBack callBack = new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                //更新apk里的设备信息
                FList.getInstance()
                        .setDevNewInfo(info.getDid(), info.getNickName(), info.getUsername(), info.getPassword());
                ToastUtil.showToast(mContext, getText(R.string.modify_suc).toString());
                // The screen closes only after the server update succeeds.
                finish();
            }
        };
        DeviceHttp.modifyDevice(mContext, did, userName, password, alias, null, callBack);
    }
    
}
