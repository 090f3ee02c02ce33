/*
 * Holds the activity, command manager, command handler and device id as public mutable fields.
 */
package com.velleno.p6slite.cctv.alarm.model;

import android.app.Activity;
import android.os.Handler;

import com.velleno.p6slite.lib.cmd.CmdManager;

public class BaseControllerModel {
    public Activity mContext;
    public CmdManager mCmdManager;
    public Handler mCmdHandler;
    public String mDid;
}
