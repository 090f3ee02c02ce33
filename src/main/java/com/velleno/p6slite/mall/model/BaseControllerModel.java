/*
 * Bundles shared controller state in public fields, including an Android Context, the parsed
 * AiAlgoInfo, a CmdManager and a Handler. Nothing in this class sets them.
 */
package com.velleno.p6slite.mall.model;

import android.content.Context;
import android.os.Handler;

import com.velleno.p6slite.lib.cmd.CmdManager;

public class BaseControllerModel {
    public Context mContext;
    public AiAlgoInfo mAiAlgoInfo;
    public CmdManager mCmdManager;
    public String algoType;
    public long orderAggreId;
    public String mDid;
    public Handler mCmdHandler;
}
