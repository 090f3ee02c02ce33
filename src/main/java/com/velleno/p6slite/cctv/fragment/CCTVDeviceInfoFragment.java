/*
 * Extends the device info screen with three CCTV parts: it hides the 4G row for 4G-card devices,
 * offers deletion to guests without settings rights, and shows a settings ad only when
 * setVisitorSetting(true) was called before onResume. Deleting asks for confirmation and arms a
 * 15-second timeout on mCmdHandler. It then cancels the subscription if initData found one, and
 * calls the cloud delete. On success it removes the device from FList, the local database and its
 * snapshot files, refreshes the remaining snapshot paths, and returns to MainActivity. The ad
 * manager is created lazily and follows onResume, onPause and onDestroy.
 */
package com.velleno.p6slite.cctv.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.inuker.bluetooth.library.utils.BluetoothUtils;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.controller.subscribe.OnSubResult;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.fragment.DeviceInfoFragment;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.helper.TrafficStoreManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.linkwill.model.LinkDeviceType;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.sub.SubInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.ad.NewAdManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CCTVDeviceInfoFragment extends DeviceInfoFragment {

    private LinearLayout ll_dev_4g_layout;
    TextView tvDelete;
    private RelativeLayout adContainer;
    private NewAdManager adManager;
    /**
     * Set in initData only when a stored subscription entry exists for this device and
     * DeviceUtils.isSub agrees. It decides whether deletion also unsubscribes.
     */
    private boolean isSub = false;
    private SharedPreferences session;
    /**
     * File names from the last scan in updateDeviceSnapshot.
     */
    private String[] paths;
    /**
     * Makes initSettingAd run once per fragment instance, even though every onResume can call
     * ensureSettingAdReady.
     */
    private boolean isSettingAdInit = false;
    /**
     * Must be set before onResume, because onResume, onPause and onDestroy touch the ad manager
     * only when it is true.
     */
    private boolean isVisitorSetting = false;

    protected View inflate(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.cctv_fragment_dev_info, container, false);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.initView(inflater, container, savedInstanceState);
        ll_dev_4g_layout = view.findViewById(R.id.ll_dev_4g_layout);
        tvDelete = view.findViewById(R.id.tv_delete);
        adContainer = view.findViewById(R.id.ad_container);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        if (DeviceUtils.is4GCard(dev)) {
            ll_dev_4g_layout.setVisibility(View.GONE);
        }

        // The delete action is shown only to guests whose attr2 grants no settings right;
        // otherwise it keeps the layout's default visibility.
        if (DeviceUtils.isGuest(dev.getAttr3()) && !DeviceUtils.hasSettingsRight(dev.getAttr2())) {
            tvDelete.setVisibility(View.VISIBLE);
        }
        session = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Subscription state lives in the default shared preferences under "<did>_sub" as JSON. An
        // empty entry, or one that parses to null, leaves isSub false.
        String sub = session.getString(dev.getDid() + "_sub", "");
        if (!TextUtils.isEmpty(sub)) {
            SubInfo info = GsonUtils.fromJson(sub, SubInfo.class);
            if (info != null && DeviceUtils.isSub(mActivity, dev.getDid())) {
                isSub = true;
            }
        }
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDevice();
            }
        });

    }
    public void setVisitorSetting(boolean isVisitorSetting) {
        this.isVisitorSetting = isVisitorSetting;
    }

    @Override
    public void onResume() {
        super.onResume();
            // When visitor setting is on, qtSettingEventDelay runs on every resume, whether or not
            // the ad can show.
            if (isVisitorSetting) {
                if (adManager == null) {
                    adManager = new NewAdManager(mActivity, this, adContainer);
                }
                adManager.qtSettingEventDelay();
            }
            // Loading goes through ensureSettingAdReady so that initSettingAd has run once before
            // loadSettingAd.
            if (isVisitorSetting && NewAdManager.canSettingAdShow(mActivity)) {
                ensureSettingAdReady(new Runnable() {
                    @Override
                    public void run() {
                        adManager.loadSettingAd();
                    }
                });
            }

    }

    /**
     * If the container or the activity is missing, it returns without running afterInit, so no ad
     * loads. Otherwise it creates the manager if needed, initialises it once, then runs afterInit
     * synchronously.
     */
    private void ensureSettingAdReady(Runnable afterInit) {
        if (adContainer == null || mActivity == null) {
            return;
        }
        if (adManager == null) {
            adManager = new NewAdManager(mActivity, this, adContainer);
        }
        if (!isSettingAdInit) {
            adManager.initSettingAd();
            isSettingAdInit = true;
        }
        if (afterInit != null) {
            afterInit.run();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

            if (isVisitorSetting && adManager != null) {
                adManager.onSettingPause();
            }

    }


    private void deleteDevice() {
        final String cancel = getResources().getString(R.string.confirm_delete);
        final AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setMessage(cancel)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showDialog();
                        // If the progress dialog is still showing after 15 s, the user gets a
                        // timeout toast. The success and failure paths both clear mCmdHandler's
                        // callbacks, which cancels this check.
                        mCmdHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mCommonDialog.isShowing()) {
                                    ToastUtil.showToast(getString(R.string.request_timeout));
                                    dismissDialog();
                                }
                            }
                        }, 15000);
                        // The unsubscribe is fired without waiting. Its results only reach the
                        // log, and the cloud delete goes ahead regardless.
                        if (isSub) {
                            unSubByDelete(dev.getDid());
                        }
                        // The FList position is taken now and used 300 ms after success to remove
                        // the entry, so FList must not shift in between.
                        delDeviceNew(
                                dev.DBID,
                                FList.getInstance().getPosition(dev.getDid()));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void unSubByDelete(String did) {
        String language = LanguageTypeUtils.getSubLanguage(mActivity);
        DevSubManager devSubManager = new DevSubManager(mActivity, mCmdManager, language, new OnSubResult() {
            @Override
            public void onSubSuccess(int situation) {

            }

            @Override
            public void onUnSubSuccess() {
                LogUtils.e("TAG", "onUnSubSuccess");
            }

            @Override
            public void onSubError(int reason) {
                LogUtils.e("TAG", "onSubError = " + reason);
            }

            @Override
            public void onUnSubError() {
                LogUtils.e("TAG", "onUnSubError");
            }

            @Override
            public void onMiddleSubSuccess() {
                LogUtils.e("TAG", "onMiddleSubSuccess");
            }

            @Override
            public void onTimeout() {
                LogUtils.e("TAG", "onTimeout");
            }
        });
        devSubManager.unSubByDelete(did);
    }

    private void delDeviceNew(long id, final int old_pos) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", "" + id);
        params.put("sn", "YOUR_APP_SN");

        EasyHttp.getInstance().deleteForm(mActivity, HttpConst.getUrl(HttpConst.Device.DEVICE_DELETE), params, new EasyCallBack() {
            @Override
            public void onSuccess(String baseBean) {
                Intent intent = new Intent("close_all_swipe_items");
                intent.putExtra("did", dev.getDid());
                BluetoothUtils.sendBroadcast(intent);
                // The pending 15 s timeout is cleared before the dialog closes, so no timeout
                // toast follows a success.
                mCmdHandler.removeCallbacksAndMessages(null);
                dismissDialog();
                LogUtils.e("rzk", "remove-device result: " + baseBean);
                // Local cleanup runs 300 ms later and reads the device at old_pos rather than dev.
                // It removes the search code, deletes the entry from FList, disconnects unless the
                // did is a link UID, and drops the push and PTZ rows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceInfo info = FList.getInstance().get(old_pos);
                        DevicesManage.getInstance().deleteSearchCode(info.getDid());
                        FList.getInstance().delete(old_pos);
                        if (!LinkDeviceType.isLinkUid(info.getDid())) {
                            DevicesManage.getInstance().disconnectDevice(info.getDid());
                        }
                        String did = info.getDid();
                        DatabaseManager manager = new DatabaseManager(mActivity);
                        manager.removePushData(did);
                        manager.removePtzDataByDidAndChannel(did);
                        // Every snapshot file whose name contains the did is deleted.
                        // updateDeviceSnapshot then points the remaining devices at their files,
                        // and it runs only when the directory listing succeeded.
                        String imagePath = mActivity.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/screenshotByDevice/";
                        File imagePathFile = new File(imagePath);
                        String[] fileNames = imagePathFile.list();
                        if (fileNames != null) {
                            for (String fileName : fileNames) {
                                if (fileName.contains(did)) {
                                    DeviceEditActivity.deleteImageByPath(imagePath + fileName);
                                }
                            }
                            updateDeviceSnapshot();
                        }
                        // Devices with an ICCID also have their 4G unbind reported through
                        // TrafficStoreManager.
                        if (!TextUtils.isEmpty(info.iccid)) {
                            TrafficStoreManager.upload4GUnbindData(mActivity, did);
                        }
                        LogUtils.e("del_", "云端删除成功");

                        Intent intent1 = new Intent();
                        intent1.setAction("UPDATE_ALARM_MSG");
                        MyApplication.app.sendBroadcast(intent1);
                        // Opening MainActivity and finishing the host leaves the screens of the
                        // deleted device.
                        Intent iMain = new Intent(mActivity, MainActivity.class);
                        startActivity(iMain);
                        mActivity.finish();
                    }
                },300);
            }

            @Override
            public boolean onFail(int code, String message) {
                dismissDialog();
                mCmdHandler.removeCallbacksAndMessages(null);
                return false;
            }
        });
    }

    /**
     * Snapshot directory, built on first use and reused after that.
     */
    private File imagePathFile = null;

    private final void updateDeviceSnapshot() {
        if (imagePathFile == null) {
            String imagePath = MyApplication.app.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/screenshotByDevice/";
            imagePathFile = new File(imagePath);
        }
        StringBuilder imgPath = new StringBuilder(105);
        imgPath.append("file://"); // Initialize with prefix
        int prefixLength = imgPath.length(); // Store prefix length
        paths = imagePathFile.list();
        if(paths != null){
            if (paths.length > 0) {
                for (String path : paths) {
                    if(path == null || path.length() == 0){
                        continue;
                    }
                    // The did is the text before "_snapshot", so "abc_snapshot.jpg" gives "abc".
                    // Names without the marker, or that start with it, are skipped.
                    int underscoreIndex = path.indexOf("_snapshot");
                    if(underscoreIndex == -1 || underscoreIndex == 0){
                        continue;
                    }
                    String did = path.substring(0, underscoreIndex);
                    imgPath.setLength(prefixLength); // Reset using prefix length
                    imgPath.append(MyApplication.app.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/screenshotByDevice/").append(path);
                    DeviceInfo deviceInfo = FList.getInstance().getDeviceInfoById(did);
                    if (deviceInfo != null) {
                        deviceInfo.imagePath = (imgPath.toString());
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The command manager's receiver is unregistered on destroy. The ad manager is destroyed
        // only in visitor setting, the only mode that creates it.
        if(mCmdManager != null){
            mCmdManager.unRegReceiver();
        }
        if (isVisitorSetting && adManager != null) {
            adManager.onDestroy();
        }
    }
}
