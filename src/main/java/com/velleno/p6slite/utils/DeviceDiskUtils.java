/*
 * Asks a device for its disk status through the command layer and reacts to the first disk
 * reported. A faulty disk shows an error dialog on devices that get SD tips. A working disk tells
 * the listener to show a recording image on devices configured for it. One lazily created instance
 * holds the context, command manager and listener. init stores these and sends the query at once,
 * and the listener is read only when the reply arrives.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.DISK;

import java.util.List;

public class DeviceDiskUtils {

    private static DeviceDiskUtils Instance;
    private Context mContext;
    private CmdManager mCmdManager;
    private Handler mCmdHandler;
    private OnDeviceDiskListener listener;

    public void setListener(OnDeviceDiskListener listener) {
        this.listener = listener;
    }

    /**
     * The instance is created on the first call and shared after that. The context and listener
     * from the latest init and setListener serve every caller.
     */
    public static DeviceDiskUtils getInstance() {
        if (Instance == null) {
            synchronized (DeviceDiskUtils.class) {
                if (Instance == null) {
                    Instance = new DeviceDiskUtils();
                }
            }
        }
        return Instance;
    }

    /**
     * Each call replaces the stored context and manager, and the instance keeps that context until
     * the next init.
     */
    public void init(Context mContext, CmdManager mCmdManager, Handler mCmdHandler, String did) {
        this.mContext = mContext;
        this.mCmdManager = mCmdManager;
        this.mCmdHandler = mCmdHandler;
        getDisk(did);
    }

    /**
     * 获取设备磁盘信息
     */
    private void getDisk(String did) {
        CmdDisk cmdDisk = new CmdDisk(mCmdManager);
        cmdDisk.getDisk(did, new CmdSerialCallback() {

            @Override
            protected boolean onResult(String json, Intent intent) {
                // The reply text is parsed as a disk list and handed on with the same did.
                List<DISK> disks = XmlUtils.parseDiskList(json);
                showSdCardTips(did, disks);
                return false;
            }
        });
    }
    private void showSdCardTips(String did, List<DISK> disks) {
        // Only the first disk is inspected. A null or empty list, a null first entry or the
        // "nodisk" state ends without any message.
        if (disks == null || disks.isEmpty()) return;
        DISK disk = disks.get(0);
        if (disk == null) return;
        DeviceInfo device = FList.getInstance().getDeviceInfoById(did);
        if ("nodisk".equals(disk.DiskStorageAttribute)) return;
        // NVR devices get disk wording and other devices get SD card wording. Devices that
        // DeviceUtils excludes get no dialog at all.
        if (isSDException(disk.DiskStorageAttribute)) {
            if (DeviceUtils.isShowSdTipsDevice(device)) {
                if (DeviceUtils.isNVR(device)) {
                    showDialog(mContext.getString(R.string.disk_error_tip));
                } else {
                    showDialog(mContext.getString(R.string.sdcard_error_tip));
                }
            }
        } else {
            // Any attribute other than "nodisk" and the five error states counts as a working
            // disk.
            if (DeviceUtils.isShowRecordImageDevice(device)) {
                if (listener != null) {
                    listener.onShowRecordImageView();
                }
            }
        }
    }

    private void showDialog(String message) {
        CustomTipsDialog customTipsDialog = new CustomTipsDialog(mContext);
        customTipsDialog.setTitle(message);
        customTipsDialog.setShowCancel(false);
        customTipsDialog.setShowContent(false);
        // Cancel and content are hidden, so the only action closes the dialog.
        customTipsDialog.setListener(dialog -> {
            dialog.dismiss();
        });
        customTipsDialog.show();
    }

    /**
     * The match is exact and case-sensitive, and null gives false. "exceptionneedChangeDisk"
     * contains capitals, so "exceptionneedchangedisk" is not treated as an error.
     */
    protected boolean isSDException(String attrStr) {
        if ("diskexception".equals(attrStr)) {
            return true;
        }
        if ("diskerror".equals(attrStr)) {
            return true;
        }
        if ("exceptionneedformat".equals(attrStr)) {
            return true;
        }
        if ("exceptionneedChangeDisk".equals(attrStr)) {
            return true;
        }
        if ("formatfailedneedreboot".equals(attrStr)) {
            return true;
        }
        return false;
    }

    public interface OnDeviceDiskListener {
        abstract void onShowRecordImageView();
    }
}
