/*
 * Connection page for QR-code setup. If the intent carries a DID, the connection starts at once.
 * Otherwise a QRSearchDid search runs using the port and key from the QR step. When the device is
 * found, its IP is set on WifiAddHttpConnect and the connection starts with the found DID.
 * Stopping the connection also stops any search still running.
 */
package com.velleno.p6slite.activity;

import android.view.WindowManager;

import com.velleno.p6slite.helper.connect.LogAdd;
import com.velleno.p6slite.helper.connect.QRSearchDid;
import com.velleno.p6slite.helper.connect.WifiAddHttpConnect;
import com.velleno.p6slite.utils.CommonUtils;

public class WifiAddQRConnActivity extends WifiAddBaseConnActivity {

    private QRSearchDid mQRSearchDid;

    private String qrKey;
    private int ipPort;

    @Override
    public void setUpListeners() {
        super.setUpListeners();
        // Keeps the screen on for the whole connection attempt.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        qrKey = getIntent().getStringExtra("qrKey");
        // A missing key becomes an empty string before it is passed to the search.
        if (qrKey == null) qrKey = "";
        mDid = getIntent().getStringExtra("qrDid");
        // Defaults to 0 when the intent carries no port.
        ipPort = getIntent().getIntExtra("ipPort", 0);
        if (CommonUtils.isEmpty(mDid)) {
            //没有DID，先搜索获取
            initQrSearchDid();
        } else {
            startConnect(mDid);
        }
    }

    private void initQrSearchDid() {
        mQRSearchDid = new QRSearchDid();
        mQRSearchDid.start(mContext, ipPort, qrKey);
        // On success the found IP is handed to WifiAddHttpConnect before startConnect runs, and
        // mDid is updated so later steps use the found DID.
        mQRSearchDid.setOnQrSearchDidCallback((did, ip) -> {
            mDid = did;
            LogAdd.write("获取DID成功_设备连接页面", did);
            WifiAddHttpConnect.setDeviceIp(ip);
            startConnect(mDid);
        });
    }

    @Override
    protected void stopConnect() {
        super.stopConnect();
        // Null when a DID was supplied, because no search was started.
        if (mQRSearchDid != null) {
            mQRSearchDid.stop();
        }
    }
}
