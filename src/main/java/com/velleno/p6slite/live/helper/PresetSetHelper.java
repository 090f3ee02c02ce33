/*
 * Saves a PTZ preset in two independent steps. Locally, it snapshots the monitor's current frame,
 * stores the image and inserts or updates the database row for this user, device, channel 1 and
 * position. On the device, it sends a preset-set command and shows a toast for the result. Neither
 * method calls the other, so callers choose the order.
 */
package com.velleno.p6slite.live.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.List;

public class PresetSetHelper {
    private Context mContext;
    private Monitor mMonitor;
    private String mDid;
    private int mChannel;
    private DatabaseManager db;
    private CmdManager mCmdManager;
    private Handler mCmdHandler;

    public PresetSetHelper(Context context, Monitor monitor, String did, int channel, DatabaseManager databaseManager, CmdManager cmdManager, Handler cmdHandler) {
        this.mContext = context;
        this.mMonitor = monitor;
        this.mDid = did;
        this.mChannel = channel;
        this.db = databaseManager;
        this.mCmdManager = cmdManager;
        this.mCmdHandler = cmdHandler;
    }

    /**
     * Converts the monitor's current YUV frame to a bitmap and saves it as the preset image. An
     * existing row for the position is reused and updated in place, keeping its dbid. A new point
     * starts with dbid -1 and gets the id returned by the insert. The name is the preset label
     * plus the position, e.g. position 3 gives the label followed by 3.
     */
    public PtzPresetPoint savePresetToLocal(int position) {
        Bitmap bitmap = Monitor.convertBitmap(mMonitor.m_yuvDatas, mMonitor.m_width, mMonitor.m_height);
        // 本地保存图片
        String imgUrl = MediaManager.saveScreenPresetPoint(mContext, mDid, 1, position, bitmap);
        String username = SharedPreferenceUtil.getString(mContext, "username");
        List<PtzPresetPoint> presetList = db.getPtzListByChannel(username, mDid, 1);
        PtzPresetPoint existPreset = PresetHelper.getExistPreset(presetList, position);
        PtzPresetPoint point;
        if (existPreset != null) {
            point = existPreset;
        } else {
            point = new PtzPresetPoint();
            point.dbid = -1;
        }
        point.imgUrl = imgUrl;
        point.did = mDid;
        point.name = mContext.getString(R.string.preset_point) + position;
        point.account = username;
        point.position = position;
        point.channel = 1;
        if (existPreset != null) {
            db.updatePtz(point);
        } else { // 插入
            long dbid = db.addPtzData(point);
            point.dbid = dbid;
        }
        return point;
    }

    public void savePresetToDevice(int position) {
        // The command takes an index one lower than the local position, so position 1 is sent as
        // 0.
        new CmdPreset(mCmdManager).putPresetSet(mDid, 1, position - 1, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_set_success));
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                // The two listed status codes show the low-battery PTZ message; any other failure
                // shows the generic set-failed message.
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.device_battery_level_is_too_low_ptz));
                } else {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.ptz_set_failed));
                }
            }
        });
    }
}
