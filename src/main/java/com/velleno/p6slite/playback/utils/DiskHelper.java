/*
 * Works out which hint to give when no SD-card playback is found for a device. It fetches and
 * caches the disk list and checks the first disk's storage attribute. For IPC devices with a
 * usable card, it queries the device capability and then the recording schedule in old or V2
 * format. Results reach the caller as OnDiskCallback.onSuccess with the disk list and a string
 * resource id, or as onTimeout. The steps chain through command callbacks built with the caller's
 * Handler, and the cached list lives in the singleton without being keyed by device id.
 */
package com.velleno.p6slite.playback.utils;

import android.content.Intent;
import android.os.Handler;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.CmdSdcardRecord;
import com.velleno.p6slite.cmd.disk.CmdDisk;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.model.RecordScheduleV2;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.DISK;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.playback.callback.OnDiskCallback;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.XmlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiskHelper {
    private static DiskHelper instance;
    /**
     * Disk list from the last getDisk reply. It stays null until then, and once non-empty
     * getDiskList reuses it without asking the device again.
     */
    private List<DISK> mList;

    /**
     * Creates the single shared instance lazily; the second null check inside the class lock stops
     * two threads from each creating one.
     */
    public static DiskHelper getInstance() {
        if (instance == null) {
            synchronized (DiskHelper.class) {
                if (instance == null) {
                    instance = new DiskHelper();
                }
            }
        }
        return instance;
    }


    /**
     * A non-empty cache skips the disk command. A response-status reply also moves on to
     * showSDCardTips, where an empty cache yields the insert-SD hint; only a timeout ends in
     * onTimeout.
     */
    public void getDiskList(CmdManager cmdManager, String did, Handler handler, OnDiskCallback callback) {
        if (mList != null && !mList.isEmpty()) {
            showSDCardTips(cmdManager, did, handler, callback);
            return;
        }
        new CmdDisk(cmdManager).getDisk(did, new CmdSerialCallback(handler) {
            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rs, Intent intent) {
                showSDCardTips(cmdManager, did, handler, callback);
                return true;
            }

            @Override
            protected boolean onResult(String result, Intent intent) {
                // Replaces the cache with whatever the device returned, even an empty or null
                // list, before evaluating it.
                mList = XmlUtils.parseDiskList(result);
                showSDCardTips(cmdManager, did, handler, callback);
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onTimeout();
                }
            }
        });

    }

    /**
     * Decision order: no disks or "nodisk" gives pls_insert_sd; non-IPC devices get
     * playback_sd_no_video; IPC devices with an exception attribute get playback_sd_exception;
     * other IPC devices go on to the record-plan check. Only the first disk's attribute is
     * examined.
     */
    protected void showSDCardTips(CmdManager cmdManager, String did, Handler handler, OnDiskCallback callback) {
        if (mList == null || mList.isEmpty()) {
            if (callback != null)
                callback.onSuccess(mList, R.string.pls_insert_sd);
            return;
        }
        String attr = mList.get(0).DiskStorageAttribute;
        if ("nodisk".equals(attr)) {
            if (callback != null)
                callback.onSuccess(mList, R.string.pls_insert_sd);
            return;
        } else if (DeviceUtils.isIPC(FList.getInstance().getDeviceInfoById(did))) {
            if (isSDException(attr)) {
                if (callback != null)
                    callback.onSuccess(mList, R.string.playback_sd_exception);
                return;
            } else if(!isSDException(attr)){
                // The capability picks the schedule format: RecordPlanV2 true selects the V2
                // command, while a null cap or false selects the older one.
                DeviceCapManager.INSTANCE.getDeviceCap(did, cmdManager, handler, new DeviceCapCallback() {
                    @Override
                    public void onSuccess(DEV_CAP cap) {
                        if (cap != null && cap.RecordPlanV2) {
                            getRecordPlanV2(cmdManager, did, handler, callback);
                        } else {
                            getRecordPlan(cmdManager, did, handler, callback);
                        }
                    }
                });
            } else {
                if (callback != null)
                    callback.onSuccess(mList, R.string.playback_sd_exception);
                return;
            }
        } else {
            if (callback != null)
                callback.onSuccess(mList, R.string.playback_sd_no_video);
            return;
        }
    }

    /**
     * Only a legal but disabled V2 schedule gives pls_inspect_record_derail; an illegal schedule
     * or an enabled one gives playback_sd_no_video.
     */
    protected void getRecordPlanV2(CmdManager cmdManager, String did, Handler handler, OnDiskCallback callback) {
        new CmdSdcardRecord(cmdManager).getRecordScheduleV2(did, 0, new CmdSerialCallback(handler) {
            @Override
            protected boolean onResult(String result, Intent intent) {
                RecordScheduleV2 recordScheduleV2 = XmlUtils.parseRecordScheduleV2(result);
                if (!recordScheduleV2.isLegal()) {
                    if (callback != null)
                        callback.onSuccess(mList, R.string.playback_sd_no_video);
                } else if (!recordScheduleV2.isEnable()) {
                    if (callback != null)
                        callback.onSuccess(mList, R.string.pls_inspect_record_derail);
                } else {
                    if (callback != null)
                        callback.onSuccess(mList, R.string.playback_sd_no_video);
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onTimeout();
                }
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS rs, Intent intent) {
                if (callback != null)
                    callback.onSuccess(mList, R.string.playback_sd_no_video);
                return super.onResponseStatus(rs, intent);
            }
        });

    }

    /**
     * The reply counts only when the intent's "result" extra is "ok"; otherwise callback is not
     * called. Each entry of the "schedule" map then produces its own callback: an all-zero value
     * gives pls_inspect_record_derail, and any other value gives playback_sd_no_video.
     */
    protected void getRecordPlan(CmdManager cmdManager, String did, Handler handler, OnDiskCallback callback) {
        new CmdSdcardRecord(cmdManager).getRecordSchedule(did, 0, new CmdCallback(handler) {

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                if (callback != null) {
                    callback.onTimeout();
                }
            }

            @Override
            public boolean onSuccess(String status, Intent data) {
                if (!"ok".equals(data.getStringExtra("result"))) {
                    return false;
                }
                HashMap<String, String> schedule = (HashMap<String, String>) data.getSerializableExtra("schedule");
                for (Map.Entry<String, String> entry : schedule.entrySet()) {
                    // an all-zero schedule means no recording is planned
                    if (entry.getValue().equalsIgnoreCase("000000000000000000000000000000000000000000000000")) {
                        if (callback != null)
                            callback.onSuccess(mList, R.string.pls_inspect_record_derail);
                    } else {
                        if (callback != null)
                            callback.onSuccess(mList, R.string.playback_sd_no_video);
                    }

                }
                return false;
            }
        });
    }

    /**
     * True for exactly four attribute values. The literal is the receiver of equals, so null
     * returns false, and the match is case-sensitive, so "DiskError" also returns false.
     */
    protected boolean isSDException(String attr) {
        if ("diskexception".equals(attr)) {
            return true;
        } else if ("diskerror".equals(attr)) {
            return true;
        } else if ("exceptionneedformat".equals(attr)) {
            return true;
        } else if ("exceptionneedChangeDisk".equals(attr)) {
            return true;
        }
        return false;
    }

}
