/*
 * Reads and writes image settings for a device, along with two device-wide /System settings, as
 * get/put pairs. Each method builds a Cmd from one path constant and adds the verb. It also adds
 * the channel for the /Images paths and, for puts, the caller's params string. The built string
 * goes with the uuid to CmdUtils.cmd902Serial, and the callback is registered through BaseCmd
 * under the short id that call returns. Every method returns void, so callers never see that id.
 */
package com.velleno.p6slite.cmd.images;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

public class CmdIrCutFilter extends BaseCmd {
    /**
     * Device-wide path with no placeholder; the indicator light get and put build it without a
     * channel.
     */
    public static final String CMD_Indicator_Light = "/System/IndicatorLightCfg";

    public static final String CMD_NIGHT_CFG = "/System/DeviceNightVisionCfg";

    /**
     * Each path with a %s placeholder is built below together with channel(channel), while the two
     * /System paths above never get a channel.
     */
    public static final String CMD_IRCUT = "/Images/%s/IrCutFilter";
    public static final String CMD_IRCUT_EX = "/Images/%s/IrCutFilterEx";

    public static final String CMD_Basic = "/Images/%s/Basic";

    public CmdIrCutFilter(CmdManager cmdImp) {
        super(cmdImp);
    }

    /**
     * 获取IrCutFilterEx
     *
     * @param uuid
     * @param channel
     * @param callback
     */
    public void getIrCutFilterEx(String uuid, int channel, CmdCallback callback) {
        // A get carries no params; only the verb and the channel are added before build().
        String cmdValue = new Cmd(CMD_IRCUT_EX).get().channel(channel).build();
        // The id only exists once cmd902Serial returns, so the callback has to be registered after
        // this call and under exactly this id.
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置IrCutFilterEx
     *
     * @param uuid
     * @param channel
     * @param params
     * @param callback
     */
    public void putIrCutFilterEx(String uuid, int channel, String params,
                                 CmdCallback callback) {
        // The params string is the whole payload and is passed as the caller gives it, so its
        // content must suit this path; otherwise this matches getIrCutFilterEx except for the
        // verb.
        String cmdValue = new Cmd(CMD_IRCUT_EX).put().channel(channel)
                .params(params).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }


    /**
     * 获取IrCutFilter
     *
     * @param uuid
     * @param channel
     * @param callback
     */
    public void getIrCutFilter(String uuid, int channel, CmdCallback callback) {
        // Same shape as getIrCutFilterEx, but on the plain IrCutFilter path; callers pick which of
        // the two paths to use.
        String cmdValue = new Cmd(CMD_IRCUT).get().channel(channel).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置IrCutFilter
     *
     * @param uuid
     * @param channel
     * @param params
     * @param callback
     */
    public void putIrCutFilter(String uuid, int channel, String params,
                               CmdCallback callback) {
        // Same shape as putIrCutFilterEx, but on the plain IrCutFilter path.
        String cmdValue = new Cmd(CMD_IRCUT).put().channel(channel)
                .params(params).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取图像基础信息
     *
     * @param uuid
     * @param channel
     * @param callback
     */
    public void getIrCutBasic(String uuid, int channel, CmdCallback callback) {
        // Despite the IrCut in the method name, this reads the per-channel /Images/%s/Basic path.
        String cmdValue = new Cmd(CMD_Basic).get().channel(channel).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置图像基础信息
     *
     * @param uuid
     * @param channel
     * @param params
     * @param callback
     */
    public void putIrCutBasic(String uuid, int channel, String params,
                              CmdCallback callback) {
        // Writes the Basic path for one channel, with params as the only payload.
        String cmdValue = new Cmd(CMD_Basic).put().channel(channel).params(params).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 获取指示灯配置
     *
     * @param uuid
     * @param callback
     */
    public void getIndicatorLight(String uuid, CmdCallback callback) {
        // No channel() call here, since CMD_Indicator_Light has no placeholder.
        String cmdValue = new Cmd(CMD_Indicator_Light).get()
                .build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置指示灯配置
     *
     * @param uuid
     * @param params
     * @param callback
     */
    public void putIndicatorLight(String uuid, String params,
                                  CmdCallback callback) {
        // Device-wide put: the verb and params only, with no channel.
        String cmdValue = new Cmd(CMD_Indicator_Light).put().params(params).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);

    }

    /**
     * 获取夜视配置
     *
     * @param uuid
     * @param callback
     */
    public void getNightCfg(String uuid, CmdCallback callback) {
        // Night vision config is device-wide, so no channel is added.
        String cmdValue = new Cmd(CMD_NIGHT_CFG).get()
                .build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }

    /**
     * 设置夜视配置
     *
     * @param uuid
     * @param params
     * @param callback
     */
    public void putNightCfg(String uuid, String params,
                            CmdCallback callback) {
        // Same shape as putIndicatorLight, but on the night vision path.
        String cmdValue = new Cmd(CMD_NIGHT_CFG).put().params(params).build();
        short cmdId = CmdUtils.cmd902Serial(uuid, cmdValue);
        addCmdCallbackByCmdId(cmdId, callback);
    }

}
