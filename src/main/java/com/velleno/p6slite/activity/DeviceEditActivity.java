/*
 * Picks the settings panel that matches the device kind, places it in the screen and wires the
 * panel's callbacks to actions that need this activity: deleting through DeleteController,
 * sharing, and opening DeviceConfigActivity pages such as restore and reboot. The device is looked
 * up in the shared FList by DID, falling back to the list position, and the screen closes without
 * one. After the panel is set up, a CloudUpgradeManager checks for new firmware and marks the
 * panel's upgrade row. The panel's upgrade click goes back to that same manager. Static members
 * hold the upgrade server URLs and small stream and file helpers.
 */
package com.velleno.p6slite.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.backcontrol.CanBackByBaseActivity;
import com.velleno.p6slite.activity.controller.delete.DeleteController;
import com.velleno.p6slite.control.HVREditControl;
import com.velleno.p6slite.control.IPCEditControl;
import com.velleno.p6slite.control.NVREditControl;
import com.velleno.p6slite.helper.CloudUpgradeManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.welteren.gcd10000.global.FList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Settings hub of an IPC, NVR or HVR: the device's name and DID on top, below it the settings
 * panel of its kind (IPCEditControl, NVREditControl or HVREditControl). The panel's own rows open
 * their screens; this screen answers the rows that need the host: delete, share, restore factory
 * settings, reboot and the cloud firmware upgrade.
 * It also holds the firmware upgrade server addresses used by the upgrade checks.
 */
public class DeviceEditActivity extends CanBackByBaseActivity {
    private static final String TAG = "DeviceEditActivity";

    /**
     * 升级服务器查询地址。系统属性 p6s.firmware.root 设置时都指向它（测试用的本地服务）。
     */
    private static final String FIRMWARE_ROOT = System.getProperty("p6s.firmware.root");
    /**
     * Each upgrade URL below is its server root plus this path. With p6s.firmware.root set, all
     * four resolve to that one root plus the path.
     */
    private static final String UPGRADE_SERVER_PATH = "/UtilERP/device/CloudUpgradeServer";
    /**
     * FIRMWARE_ROOT is declared above these fields on purpose: static initializers run in textual
     * order, and firmwareUrl reads it.
     */
    public static String updateUrl = firmwareUrl("http://firmware.vendor.example:8090");
    public static String updateUrl_test = firmwareUrl("http://firmware-test.vendor.example:8090");
    public static String updateUrl_CH = firmwareUrl("http://firmware-ch.vendor.example:8090");
    public static String CHupdateUrl_CH_test = firmwareUrl("http://firmware-ch-test.vendor.example:8090");

    /**
     * SD 卡用量（已用 / 总量），由硬盘信息页写入
     */
    public static String sdCardShow = "";

    /**
     * The key for every call in this screen; setUpListeners may replace it with the DID of the
     * device found through the position.
     */
    private String mDid;
    private int mPosition;
    private DeviceInfo mDeviceInfo;
    private TextView tvName, tvDid, tvProgress;
    private FrameLayout layoutControl;
    /**
     * At most one of mIpcControl and mNvrControl is set. The upgrade callback picks its red dot by
     * which one is non-null.
     */
    private IPCEditControl mIpcControl;
    private NVREditControl mNvrControl;
    private CloudUpgradeManager mUpgradeManager;

    /**
     * Runs once per field at class load, so changing the system property later has no effect. An
     * empty or absent property keeps the default root.
     */
    private static String firmwareUrl(String defaultRoot) {
        return (TextUtils.isEmpty(FIRMWARE_ROOT) ? defaultRoot : FIRMWARE_ROOT) + UPGRADE_SERVER_PATH;
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it. On a read error the text read so far is
     * returned.
     */
    public static String readStream(InputStream inStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream gives an empty string.
        if (inStream == null) return "";
        byte[] buffer = new byte[4096];
        try {
            int len;
            // Reads in 4 KB chunks until read returns -1. Only the len bytes actually read are
            // copied, so a short last chunk adds no stale bytes.
            while ((len = inStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "readStream: " + e.getMessage());
        } finally {
            // The stream is closed in every case, including after a read error, so a caller must
            // not read from it again.
            try {
                inStream.close();
            } catch (IOException ignored) {
            }
        }
        // Bytes are decoded only after all have been collected, so a multi-byte UTF-8 character
        // split across two chunks still decodes whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Deletes a saved picture (device snapshot or screenshot).
     */
    public static void deleteImageByPath(String path) {
        if (TextUtils.isEmpty(path)) return;
        File file = new File(path);
        // Only a regular file is deleted. A missing path or a directory is skipped silently, and
        // only a failed delete of an existing file is logged.
        if (file.isFile() && !file.delete()) {
            LogUtils.e(TAG, "cannot delete " + path);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_edit;
    }

    @Override
    protected String[] getActions() {
        // 设备查询（能力集、升级检查）的应答通过该广播回到 mCmdManager
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.set);
        tvName = findViewById(R.id.tv_device_edit_name);
        tvDid = findViewById(R.id.tv_device_edit_did);
        tvProgress = findViewById(R.id.tv_device_edit_progress);
        layoutControl = findViewById(R.id.layout_device_edit_control);
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        mPosition = getIntent().getIntExtra("position", -1);
        // The DID extra is tried first and the position is only a fallback. When the fallback is
        // used, mDid is rewritten from the found device so later calls use its real DID.
        mDeviceInfo = FList.getInstance().getDeviceInfoById(mDid);
        if (mDeviceInfo == null && mPosition >= 0) {
            mDeviceInfo = FList.getInstance().get(mPosition);
            mDid = mDeviceInfo == null ? null : mDeviceInfo.getDid();
        }
        if (mDeviceInfo == null) {
            showToast(R.string.user_device_does_not_exist);
            finish();
            return;
        }
        tvName.setText(mDeviceInfo.getNickName());
        tvDid.setText(mDid);

        // The HVR test runs before the NVR test. The HVR panel is stored in mNvrControl, so
        // initNvrControl, the red dot and the upgrade click treat it as an NVR panel. Only the HVR
        // panel gets setVisibility.
        if (DeviceUtils.isHVR(mDeviceInfo)) {
            HVREditControl control = new HVREditControl(this, mDid, mCmdManager, mCmdHandler);
            control.build();
            control.setVisibility();
            mNvrControl = control;
            showControl(control.getBaseView());
            initNvrControl();
        } else if (DeviceUtils.isNVR(mDeviceInfo)) {
            mNvrControl = new NVREditControl(this, mDid, mCmdManager, mCmdHandler);
            mNvrControl.build();
            showControl(mNvrControl.getBaseView());
            initNvrControl();
        } else {
            mIpcControl = new IPCEditControl(this, mDid, mCmdManager, mCmdHandler);
            mIpcControl.build();
            showControl(mIpcControl.getBaseView());
            initIpcControl();
        }
        // Runs after the panel is chosen, so the upgrade callback finds mIpcControl or mNvrControl
        // already set.
        initUpgrade();
    }

    private void showControl(View view) {
        // The container is cleared first so only one panel is shown, even if this runs again.
        layoutControl.removeAllViews();
        layoutControl.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initIpcControl() {
        // Share goes through shareDevice, which checks activation and picks the share page.
        // Restore and reboot open DeviceConfigActivity pages by tag.
        mIpcControl.setListener(this::deleteDevice);
        mIpcControl.setListener2(this::shareDevice);
        mIpcControl.setResumeListener(() -> startConfig(DeviceConfigActivity.TAG_SYSTEM));
        mIpcControl.setRebootListener(() -> startConfig(DeviceConfigActivity.TAG_REBOOT));
        mIpcControl.setOnCloudUpdateClickListener(new IPCEditControl.OnCloudUpdateClick() {
            @Override
            public void onUpgradeCallback() {
                upgrade();
            }

            @Override
            public void onRebootCallback() {
                startConfig(DeviceConfigActivity.TAG_REBOOT);
            }
        });
        // setShareVisibility is called only when isDeviceShared is false; the rows after it follow
        // the device's 4G, cloud, push, upgrade and sleep capabilities.
        if (!mDeviceInfo.isDeviceShared) {
            mIpcControl.setShareVisibility();
        }
        if (DeviceUtils.isSupport4G(mDeviceInfo)) {
            mIpcControl.set4GVisibility();
        }
        if (DeviceUtils.isSupportCloud(mDeviceInfo)) {
            mIpcControl.setCloudVisibility();
        }
        if (DeviceUtils.isObsMessageDev(mDeviceInfo)) {
            mIpcControl.setPushVisibility();
        }
        // cloud_upgrade is a text flag: "true" in any letter case turns the row on, while any
        // other value or null leaves it as it is.
        if ("true".equalsIgnoreCase(mDeviceInfo.cloud_upgrade)) {
            mIpcControl.setUpgradeVisibility();
        }
        if (mDeviceInfo.isSleepCap()) {
            mIpcControl.setSleepVisibility();
        }
        mIpcControl.setVersion(mDeviceInfo.version);
    }

    private void initNvrControl() {
        mNvrControl.setOnCloudUpdateClickListener(new NVREditControl.OnCloudUpdateClick() {
            @Override
            public void onUpgradeCallback() {
                upgrade();
            }

            @Override
            public void onRebootCallback() {
                startConfig(DeviceConfigActivity.TAG_REBOOT);
            }
        });
        if ("true".equalsIgnoreCase(mDeviceInfo.cloud_upgrade)) {
            mNvrControl.setUpgradeVisibility();
        }
        mNvrControl.setVersion(mDeviceInfo.version);
    }

    /**
     * Asks the device for firmware it can upgrade to; the upgrade row gets a red dot and the new
     * version when there is one.
     */
    private void initUpgrade() {
        mUpgradeManager = new CloudUpgradeManager(mContext, mDid, 1, mCmdManager, mCmdHandler);
        // The view update goes through runOnUiThread, so it runs on the main thread whatever
        // thread delivers the result. The flag is also stored on the shared DeviceInfo.
        mUpgradeManager.setCheckUpgradeCallback((hasUpgrade, version) -> runOnUiThread(() -> {
            mDeviceInfo.isCloudUpgrade = hasUpgrade;
            if (mIpcControl != null) {
                mIpcControl.showRedDot(hasUpgrade);
            } else if (mNvrControl != null) {
                mNvrControl.showRedDot(hasUpgrade);
            }
        }));
        mUpgradeManager.initFirmwareUpdate();
    }

    private void upgrade() {
        // A click that arrives before initUpgrade has run is ignored.
        if (mUpgradeManager != null) {
            mUpgradeManager.clickUpgrade();
        }
    }

    private void deleteDevice() {
        DeleteController deleteController = new DeleteController(this, mDid, mCmdManager, mCmdHandler);
        // Waiting codes show the dialog. Refusal and failure close it and show the tip, or the
        // timeout text when the tip is empty. Any other code only closes it.
        deleteController.setCallback((code, tip) -> {
            switch (code) {
                case DeleteController.CODE_START:
                case DeleteController.CODE_WAITING:
                    showCommonDialog();
                    break;
                case DeleteController.CODE_REFUSED:
                case DeleteController.CODE_FAILED:
                    dismissCommonDialog();
                    showToast(TextUtils.isEmpty(tip) ? getString(R.string.request_timeout) : tip);
                    break;
                default:
                    dismissCommonDialog();
                    break;
            }
        });
        // The callback is set before unbind is called, so the first status is already handled.
        deleteController.unbind();
    }

    private void shareDevice() {
        // IPCEditControl.onClick 已做过防连点判断，这里再判断会在同一次点击里把它当成连点
        if (mDeviceInfo.isNeedActive()) {
            // A device that needs activation cannot be shared; the user gets a notice and no page
            // opens.
            showToast(R.string.migration_dev_limit_title);
            return;
        }
        // attr3 equal to "0" opens the host variant of the share page. Any other value, null
        // included, opens the plain share page.
        startConfig("0".equals(mDeviceInfo.getAttr3()) ? DeviceConfigActivity.TAG_SHARE_HOST : DeviceConfigActivity.TAG_SHARE);
    }

    private void startConfig(String tag) {
        Intent intent = new Intent(this, DeviceConfigActivity.class);
        intent.putExtra("tag", tag);
        // The position is looked up again from mDid at call time instead of reusing mPosition, so
        // it follows the current FList order.
        intent.putExtra("position", FList.getInstance().getPosition(mDid));
        intent.putExtra("did", mDid);
        startActivity(intent);
    }

    /**
     * 录像计划
     */
    public void startRecordActivity() {
        Intent intent = new Intent(this, SdCardRecordActivity.class);
        intent.putExtra("did", mDid);
        startActivity(intent);
    }

    /**
     * 邮箱设置
     */
    public void setEmail() {
        startConfig(DeviceConfigActivity.TAG_EMAIL);
    }

    /**
     * Moves the upgrade percentage label to left (pixels) over the progress bar; hidden at 100%.
     */
    public void setPro(int left, String percent) {
        // Returns early if the label is not yet bound.
        if (tvProgress == null) return;
        // Any text containing "100", such as "100%", hides the label. For example setPro(120,
        // "45%") shows "45%" with a 120 px left margin.
        if (percent == null || percent.contains("100")) {
            tvProgress.setVisibility(View.GONE);
        } else {
            // New params are built on each call, so any earlier margins or rules on the label are
            // replaced, not merged.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = left;
            tvProgress.setLayoutParams(params);
            tvProgress.setText(percent);
            tvProgress.setVisibility(View.VISIBLE);
        }
    }
}
