/*
 * Sends the user to the right screen after a device is added. The singleton keeps the command
 * manager, its handler and four analytics values, which setCmdManager and setQtParams must store
 * before a start call can pass them on. startAddDeviceSuccessActivity finds the device by its id.
 * A weak-password device that is not an algorithm device logs an event and opens
 * AddDeviceSuccessActivity for a result. Every other device is handed to an edit-name controller,
 * along with the stored manager, handler and analytics values.
 */
package com.velleno.p6slite.activity.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.activity.AddDeviceSuccessActivity;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.mall.controller.AddDeviceSuccessEditNameActivityController;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.umeng.qtconfig.AddDeviceEventUtil;
import com.velleno.p6slite.utils.DeviceUtils;

public class ActivityController {

    private static ActivityController instance;
    private CmdManager mCmdManager;
    private Handler mCmdHandler;

    /**
     * SCAN is the default used by the shorter overloads and turns on the "show" extra;
     * CHANGE_PASSWORD sets the edit-name controller's boolean flag; LAN has no branch of its own
     * here.
     */
    public static final int TYPE_ADD_SUCCESS_SCAN = 161;
    public static final int TYPE_ADD_SUCCESS_LAN = 162;
    public static final int TYPE_ADD_SUCCESS_CHANGE_PASSWORD = 163;

    protected long startTime;
    protected String referButton;
    protected String scanType;
    protected String addType;


    /**
     * Double-checked creation: only callers that see null take the class lock, and the second null
     * check stops two such callers from each building an instance.
     */
    public static ActivityController getInstance() {
        if (instance == null) {
            synchronized (ActivityController.class) {
                if (instance == null) {
                    instance = new ActivityController();
                }
            }
        }
        return instance;
    }

    public void setCmdManager(CmdManager manager, Handler cmdHandler) {
        mCmdManager = manager;
        mCmdHandler = cmdHandler;
    }

    public void startAddDeviceSuccessActivity(Activity context, String did) {
        startAddDeviceSuccessActivity(context, did, TYPE_ADD_SUCCESS_SCAN);
    }

    public void startAddDeviceSuccessActivity(Activity context, String did, int type) {
        startAddDeviceSuccessActivity(context, did, type, false);
    }

    /**
     * These values are stored only to be forwarded later; a null referButton suppresses the
     * analytics event in the weak-password branch.
     */
    public void setQtParams(long startTime, String referButton, String scanType, String addType) {
        this.startTime=startTime;
        this.referButton =referButton;
        this.scanType =scanType;
        this.addType=addType;
    }

    /**
     * An id with no DeviceInfo in FList does nothing at all: no screen opens and no event is
     * logged.
     */
    public void startAddDeviceSuccessActivity(Activity context, String did, int type, boolean isNetwork) {
        DeviceInfo info = FList.getInstance().getDeviceInfoById(did);
        if (info != null) {
            if (info.isWeakPassword && !DeviceUtils.isAlgorithmDevice(info)) {
                if (referButton!=null) {
                    AddDeviceEventUtil.adsScanResultClickEventSuccess(FList.getInstance().getDevice(did),
                            "",referButton,scanType,addType,startTime);
                }
                Intent intent = new Intent(context, AddDeviceSuccessActivity.class);
                intent.putExtra("did", info.getDid());
                // The extra is true only for TYPE_ADD_SUCCESS_SCAN; for example, type 162 (LAN)
                // puts false.
                intent.putExtra("show", type == TYPE_ADD_SUCCESS_SCAN);
                // Request code 101 is what the calling activity will see in its result callback.
                context.startActivityForResult(intent, 101);
            } else {
                // mCmdManager and mCmdHandler are null here unless setCmdManager ran earlier on
                // this singleton.
                AddDeviceSuccessEditNameActivityController controller = new AddDeviceSuccessEditNameActivityController(context,
                        mCmdManager, mCmdHandler, did, type == TYPE_ADD_SUCCESS_CHANGE_PASSWORD, "", isNetwork);
                controller.setQtParams(startTime,referButton,scanType,addType);
                controller.start2Activity();
            }
        }
    }

}
