/*
 * Removes one device from the account. unbind looks the device up and asks for confirmation, and
 * deleteOnServer sends the delete request with the device's database id. On success, removeLocal
 * clears the list entry, connection, database rows, snapshot files and 4G data before the app
 * returns to MainActivity. Each stage is reported to the Callback with one of the CODE_ values.
 */
package com.velleno.p6slite.activity.controller.delete;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.DeviceEditActivity;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.helper.TrafficStoreManager;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.LogUtils;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Deletes a device from the account after the user confirms: removes it on the server, then from
 * the device list, the local database and the saved snapshots, and returns to the home screen.
 * Progress goes to the Callback:
 * 0 the server request started, 1 waiting for the server, 2 deleted, 3 the server refused
 * (tip holds its message), 4 the request failed, 5 the device is no longer in the list.
 */
public class DeleteController {
    public static final int CODE_START = 0;
    public static final int CODE_WAITING = 1;
    public static final int CODE_SUCCESS = 2;
    public static final int CODE_REFUSED = 3;
    public static final int CODE_FAILED = 4;
    public static final int CODE_NO_DEVICE = 5;

    private final Context mContext;
    private final String mDid;
    private Callback mCallback;

    public DeleteController(Context context, String did, CmdManager cmdManager, Handler handler) {
        mContext = context;
        mDid = did;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private void report(int code, String tip) {
        if (mCallback != null) {
            mCallback.onResult(code, tip);
        }
    }

    /**
     * Asks for confirmation, then deletes.
     */
    public void unbind() {
        final DeviceInfo device = FList.getInstance().getDeviceInfoById(mDid);
        // A device missing from the list is reported at once and no dialog is shown.
        if (device == null) {
            report(CODE_NO_DEVICE, null);
            return;
        }
        CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(mContext.getString(R.string.delete_device));
        dialog.setContent(device.getNickName());
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog d) {
                d.dismiss();
                deleteOnServer(device);
            }

            @Override
            public void onCancel(CustomDialog d) {
                // Cancelling reports nothing to the Callback.
                d.dismiss();
            }
        });
        dialog.show();
    }

    private void deleteOnServer(final DeviceInfo device) {
        report(CODE_START, null);
        Map<String, Object> params = new HashMap<>();
        // The server identifies the device by its DBID, sent as a string.
        params.put("id", String.valueOf(device.DBID));
        EasyHttp.getInstance().deleteForm(mContext, HttpConst.getUrl(HttpConst.Device.DEVICE_DELETE), params, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.e("DeleteController", "device-delete " + mDid + ": " + result);
                // Local cleanup runs before CODE_SUCCESS is reported, so the callback already sees
                // the device gone from the list.
                removeLocal(device);
                report(CODE_SUCCESS, null);
                Intent home = new Intent(mContext, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and closes the activities
                // stacked above it; when the context is an Activity it is finished as well.
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(home);
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }

            @Override
            public boolean onFail(int code, String msg) {
                // A positive code means the server answered with a refusal and msg carries its
                // text; zero or a negative code counts as a failed request, so code 0 gives
                // CODE_FAILED.
                report(code > 0 ? CODE_REFUSED : CODE_FAILED, msg);
                return false;
            }
        });
        report(CODE_WAITING, null);
    }

    /**
     * Removes what the phone keeps about the device.
     */
    private void removeLocal(DeviceInfo device) {
        // Broadcasts the device id so receivers of close_all_swipe_items can close their open rows
        // for it before its entry disappears.
        Intent close = new Intent("close_all_swipe_items");
        close.putExtra("did", mDid);
        mContext.sendBroadcast(close);

        // The position is read before anything is removed; a negative value means the device is no
        // longer listed, and only the search code and connection are dropped.
        int position = FList.getInstance().getPosition(mDid);
        DevicesManage.getInstance().deleteSearchCode(mDid);
        if (position >= 0) {
            FList.getInstance().delete(position);
        }
        DevicesManage.getInstance().disconnectDevice(mDid);

        DatabaseManager dm = new DatabaseManager(mContext);
        dm.removePushData(mDid);
        dm.removePtzDataByDidAndChannel(mDid);

        // Snapshots are matched by name: with did ABC123, a file such as ABC123_1.jpg in
        // screenshotByDevice is deleted because its name contains the id.
        File dir = mContext.getExternalFilesDir(null);
        if (dir != null) {
            String path = dir.getAbsolutePath() + "/p6slite/screenshotByDevice/";
            // list() returns null when the folder does not exist or cannot be read, and the check
            // below then skips the loop.
            String[] files = new File(path).list();
            if (files != null) {
                for (String file : files) {
                    if (file.contains(mDid)) {
                        DeviceEditActivity.deleteImageByPath(path + file);
                    }
                }
            }
        }
        // Only devices with a non-empty iccid, that is with a 4G card, upload unbind data.
        if (!TextUtils.isEmpty(device.iccid)) {
            TrafficStoreManager.upload4GUnbindData(mContext, mDid);
        }
        Intent update = new Intent("UPDATE_ALARM_MSG");
        // Sent last, once every local record of the device is gone.
        MyApplication.app.sendBroadcast(update);
    }

    public interface Callback {
        void onResult(int code, String tip);
    }
}
