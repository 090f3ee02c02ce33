/*
 * Shows the SIM card details of a 4G device, runs the setting-screen ad, and deletes the device.
 * setUpView reads a stored subscription record to set isSub, and onResume/onPause/onDestroy drive
 * the ad manager. Deleting goes confirm dialog, then progress dialog with a 15 s timeout on
 * mCmdHandler, then an unsubscribe when isSub, then an HTTP delete. On success, after a 300 ms
 * delay, the device is removed from the shared list, the connection layer and the local database,
 * its screenshots are deleted, and the user is sent to MainActivity.
 */
package com.velleno.p6slite.activity.aov.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.controller.subscribe.OnSubResult;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.helper.TrafficStoreManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.model.xmlconfig.Card4GModule;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.ad.NewAdManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AOVVisitorInfoActivity extends AOVInfoActivity{
    private final int TIME_OUT = 101;

    private SharedPreferences session;
    TextView tvDelete;
    /**
     * Set only in setUpView, when a stored subscription record parses and DeviceUtils.isSub
     * agrees; it decides whether deleting also unsubscribes.
     */
    private boolean isSub = false;
    private NewAdManager adManager;
    private RelativeLayout adContainer;
    /**
     * Makes initSettingAd run at most once per activity instance, even though onResume may call
     * ensureSettingAdReady many times.
     */
    private boolean isSettingAdInit = false;
    /**
     * Does nothing, and skips the callback, while adContainer is null. Otherwise it creates the
     * manager if needed, initialises it once, then runs the callback.
     */
    private void ensureSettingAdReady(final Runnable c) {
        if (adContainer == null) return;
        if (adManager == null) {
            adManager = new NewAdManager(mContext, null, adContainer);
        }
        if (!isSettingAdInit) {
            adManager.initSettingAd();
            isSettingAdInit = true;
        }
        if(c != null){
            c.run();
        }
    }


    protected int getLayoutId() {
        return R.layout.activity_aov_4g_visitor;
    }

    @Override
    public void setUpView() {
        super.setUpView();

        tvDelete = findViewById(R.id.tv_delete);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDevice();
            }
        });

        session = PreferenceManager.getDefaultSharedPreferences(this);
        // The key is the device id plus "_sub". The empty default means nothing is stored, so
        // isSub stays false.
        String subInfoStr = session.getString(did+"_sub", "");
        if (!TextUtils.isEmpty(subInfoStr)) {
            SubInfo subInfo = GsonUtils.fromJson(subInfoStr, SubInfo.class);
            if (subInfo != null && DeviceUtils.isSub(this, did)) {
                isSub = true;
            }
        }
        adContainer = findViewById(R.id.ad_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created here as well because qtSettingEventDelay needs a manager even when
        // canSettingAdShow is false and ensureSettingAdReady is never reached.
        if (adManager == null) {
            adManager = new NewAdManager(mContext, null, adContainer);
        }
        adManager.qtSettingEventDelay();
        if (NewAdManager.canSettingAdShow(mContext)) {
            ensureSettingAdReady(new Runnable() {
                @Override
                public void run() {
                    adManager.loadSettingAd();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.onSettingPause();
        }
    }

    /**
     * Entry 0 fills the first SIM row and entry 1 the second; any later entries are ignored. An
     * operator string outside the three cases leaves the operator text unchanged.
     */
    @Override
    protected void showCardsDetail(Card4GModule data, DEV_CAP cap) {
        for (int i = 0; i < data.cardInfoList.size(); i++) {
            Card4GModule.CardInfoBean info = data.cardInfoList.get(i);
            if (i == 0) {
                switch (info.operator){
                    case "CHN-UNICOM":
                        tvOperator.setText(getString(R.string.china_unicom));
                        break;
                    case "CHN-CT":
                        tvOperator.setText(getString(R.string.china_telecom));
                        break;
                    case "CHINA MOBILE":
                        tvOperator.setText(getString(R.string.china_mobile));
                        break;
                }
                // isInUse is compared as the text "true". The in-use card shows its badge, hides
                // the other one and writes the shared version and IMEI fields, so if both cards
                // are flagged, entry 1 wins.
                if ("true".equals(info.isInUse)) {
                    tvUse1.setVisibility(View.VISIBLE);
                    tvUse2.setVisibility(View.GONE);
                    tv4gVersion.setText(info._4GModuleVersion);
                    tvImei.setText(info.imei);
                    // Single-card devices show only the layout of the slot in use.
                    if(cap.CardNumber==1) {
                        layoutSim2.setVisibility(View.GONE);
                        layoutSim1.setVisibility(View.VISIBLE);
                    }
                }
                if (!TextUtils.isEmpty(info.iccid) || DeviceUtils.isImeiDevice(deviceInfo)) {//物联网卡单独判断
                    tvSignal.setText(info.signalStrength + "%");
                }
                tvIccid.setText(info.iccid);
            } else if (i == 1) {
                // A null second entry ends the whole method, not just this iteration.
                if(info==null){
                    return;
                }
                switch (info.operator){
                    case "CHN-UNICOM":
                        tvOperator2.setText(getString(R.string.china_unicom));
                        break;
                    case "CHN-CT":
                        tvOperator2.setText(getString(R.string.china_telecom));
                        break;
                    case "CHINA MOBILE":
                        tvOperator2.setText(getString(R.string.china_mobile));
                        break;
                }
                if ("true".equals(info.isInUse)) {
                    tvUse2.setVisibility(View.VISIBLE);
                    tvUse1.setVisibility(View.GONE);
                    tv4gVersion.setText(info._4GModuleVersion);
                    tvImei.setText(info.imei);
                    if(cap.CardNumber==1) {
                        layoutSim1.setVisibility(View.GONE);
                        layoutSim2.setVisibility(View.VISIBLE);
                    }
                }
                // Unlike the first slot, there is no IMEI-device exception here, so signal shows
                // only with an ICCID.
                if (!TextUtils.isEmpty(info.iccid)) {
                    tvSignal2.setText(info.signalStrength + "%");
                }
                tvIccid2.setText(info.iccid);
            }
        }
    }

    /**
     * Deletes only after the user confirms. The timeout posted on mCmdHandler toasts and dismisses
     * the progress dialog if it is still showing after 15 s. Both HTTP callbacks clear every
     * mCmdHandler callback, so the timeout fires only when the server answers neither way in time.
     */
    private void deleteDevice() {
        String message = getResources().getString(com.velleno.p6slite.R.string.confirm_delete);
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getResources().getString(com.velleno.p6slite.R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                showCommonDialog();
                mCmdHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCommonDialog.isShowing()) {
                            ToastUtil.showToast(getString(R.string.request_timeout));
                            dismissCommonDialog();
                        }
                    }
                }, 15000);
                // The unsubscribe is sent on its own and not awaited; the delete goes ahead
                // whatever its result.
                if (isSub) {//退订套餐包
                    unSubByDelete(deviceInfo.did);
                }
                //云端的删除
                delDeviceNew(deviceInfo.DBID, FList.getInstance().getPosition(deviceInfo.getDid()));
                // The list position passed to delDeviceNew was computed at confirmation time from
                // the device id, and the success handler uses it later.
                dialog.dismiss();
            }

        }).setNegativeButton(getResources().getString(com.velleno.p6slite.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the command receiver so no broadcasts reach this finished activity.
        if (mCmdManager != null)
            mCmdManager.unRegReceiver();
        if (adManager != null) adManager.onDestroy();
    }

    /**
     * Builds a DevSubManager in the subscription language and asks it to unsubscribe the device.
     * Every result callback only logs, and onSubSuccess does nothing.
     */
    private void unSubByDelete(String did) {
        String languageType = LanguageTypeUtils.getSubLanguage(this);
        DevSubManager subManager = new DevSubManager(this, mCmdManager, languageType, new OnSubResult() {
            @Override
            public void onSubSuccess(int serviceStatus) {

            }

            @Override
            public void onSubError(int errorCode) {
                LogUtils.e("TAG", "onSubError = " + errorCode);
            }

            @Override
            public void onUnSubSuccess() {
                LogUtils.e("TAG", "onUnSubSuccess");
            }

            public void onMiddleSubSuccess() {
                LogUtils.e("TAG", "onMiddleSubSuccess");
            }

            @Override
            public void onUnSubError() {
                LogUtils.e("TAG", "onUnSubError");
            }

            @Override
            public void onTimeout() {
                LogUtils.e("TAG", "onTimeout");
            }
        });
        subManager.unSubByDelete(did);
    }

    /**
     * Sends the database id as a string, plus the sn field, as a form delete. Failure only
     * dismisses the dialog and cancels the timeout. Success tells other screens to close swipe
     * items for this did, then runs the local cleanup after 300 ms.
     */
    private void delDeviceNew(final long id, final int position) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", "" + id);
        map.put("sn", "YOUR_APP_SN");
        EasyHttp.getInstance().deleteForm(this, HttpConst.getUrl(HttpConst.Device.DEVICE_DELETE), map, new EasyCallBack() {

            @Override
            public boolean onFail(int code, String e) {
                dismissCommonDialog();
                mCmdHandler.removeCallbacksAndMessages(null);
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Intent intent = new Intent("close_all_swipe_items");
                intent.putExtra("did", did);
                sendBroadcast(intent);

                mCmdHandler.removeCallbacksAndMessages(null);
                dismissCommonDialog();
                LogUtils.e("rzk", "remove-device result: " + result);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The device is taken by the position captured when the delete was
                        // confirmed, so the list must keep that order until this point.
                        DeviceInfo optDevice = FList.getInstance().get(position);
                        DevicesManage.getInstance().deleteSearchCode(optDevice.getDid());
                        FList.getInstance().delete(position);
                        // Link-type UIDs are not disconnected through DevicesManage; every other
                        // device is.
                        if (!LinkDeviceType.isLinkUid(optDevice.getDid())) {
                            DevicesManage.getInstance().disconnectDevice(optDevice.getDid());
                        }
                        String did = optDevice.getDid();
                        DatabaseManager dm = new DatabaseManager(AOVVisitorInfoActivity.this);
                        dm.removePushData(did);
                        dm.removePtzDataByDidAndChannel(did);
                        // Deletes every screenshot whose file name contains the did, then
                        // refreshes the image paths of the remaining devices. Both steps are
                        // skipped if the directory cannot be listed.
                        String path = getExternalFilesDir(null).getAbsolutePath() + "/p6slite/screenshotByDevice/";
                        String[] files = new File(path).list();
                        if (files != null) {
                            for (String file : files) {
                                if (file.contains(did)) {
                                    DeviceEditActivity.deleteImageByPath(path + file);
                                }
                            }
                            updateDeviceSnapshot();
                        }
                        // The 4G unbind upload applies only to devices that have an ICCID.
                        if (!TextUtils.isEmpty(optDevice.iccid)) {
                            TrafficStoreManager.upload4GUnbindData(AOVVisitorInfoActivity.this, did);
                        }
                        LogUtils.e("del_", "云端删除成功");
                        Intent intent = new Intent();
                        // Broadcast through the application so that alarm-message views reload
                        // without the deleted device.
                        intent.setAction("UPDATE_ALARM_MSG");
                        MyApplication.app.sendBroadcast(intent);

                        // Returns to MainActivity and finishes, because this screen's device no
                        // longer exists.
                        Intent intent2 = new Intent(AOVVisitorInfoActivity.this, MainActivity.class);
                        startActivity(intent2);
                        finish();
                    }
                }, 300L);
            }
        });
    }

    /**
     * Holds the latest directory listing made by updateDeviceSnapshot.
     */
    private String paths[];
    private File imagePathFile = null;

    private final void updateDeviceSnapshot() {
        if (imagePathFile == null) {
            final String imagePath = MyApplication.app.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/screenshotByDevice/";
            imagePathFile = new File(imagePath);
        }
        StringBuilder sb = new StringBuilder(105);
        sb.append("file://");
        int allLength = "file://".length();

        paths = imagePathFile.list();
        if (paths != null) {
            if (paths.length > 0) {
                for (String path : paths) {
                    if (path == null) {
                        continue;
                    }
                    if (path.length() == 0) {
                        continue;
                    }
                    int index = path.indexOf("_snapshot");
                    if (index == -1) {
                        continue;
                    }
                    if (index == 0) {
                        continue;
                    }
                    String fid = path.substring(0, index);
                    sb.setLength(allLength);
                    sb.append(MyApplication.app.getExternalFilesDir(null).getAbsolutePath() + "/p6slite" +
                            "/" +
                            "screenshotByDevice" +
                            "/").append(path);
                    DeviceInfo info = FList.getInstance().getDeviceInfoById(fid);
                    if (info != null) {
                        info.imagePath = sb.toString();
                    }
                }
            }
        }
    }

}
