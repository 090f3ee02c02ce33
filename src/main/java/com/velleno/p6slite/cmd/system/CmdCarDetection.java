/*
 * Manages license plate features on a device: the surveillance configuration, plate owner info,
 * plate groups and the plate lists inside them. Most methods send serially and store the callback
 * under the request id. getLicensePlateCfgByCallback instead passes its callback straight to
 * cmd902ByCallback and registers nothing here. The writes and list operations carry caller XML as
 * the PUT body, while the group listing is a PUT with no body. No method returns the request id.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.interfaces.CmdOriginCallback;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 车辆检测
 */
public class CmdCarDetection extends BaseCmd {
    public static final String CMD_LICENSE_PLATE_CFG = "/System/LicensePlateSurveillanceUIDesignCfg";
    public static final String CMD_LICENSE_PLATE_UPDATE = "/LicensePlateGroup/UpdateLicensePlateInfoList";
    public static final String CMD_LICENSE_PLATE_GROUP_CREATE = "/LicensePlateGroup/Create";
    public static final String CMD_LICENSE_PLATE_OWN_NER_INFO = "/System/LicensePlateOwnnerInfo";
    /**
     * This path sits under FaceGroup rather than LicensePlateGroup, and no method in this class
     * sends it.
     */
    public static final String CMD_ORGANIZATION_MEMBER_DELETE = "/FaceGroup/OrganizationMemberDelete";
    public static final String CMD_LICENSE_PLATE_GROUP_DELETE = "/LicensePlateGroup/Delete";
    public static final String CMD_LICENSE_PLATE_GROUP_MODIFY = "/LicensePlateGroup/Modify";
    public static final String CMD_LICENSE_PLATE_GROUP_DELETE_ALL = "/LicensePlateGroup/OneClickDeleteALL";
    public static final String CMD_QUERY_LICENSE_PLATE_INFO_LIST = "/LicensePlateGroup/QueryLicensePlateInfoList";
    public static final String CMD_DELETE_LICENSE_PLATE_LIST = "/LicensePlateGroup/DeleteLicensePlateInfoList";
    public static final String CMD_LICENSE_PLATE_GROUP_QUERY_ALL = "/LicensePlateGroup/QueryAll";


    public CmdCarDetection(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * CmdUtils delivers the reply through the CmdOriginCallback, so addCmdCallbackByCmdId is not
     * used and no id reaches the caller.
     */
    public void getLicensePlateCfgByCallback(String did, CmdOriginCallback cmdCallback) {
        String cmd = new Cmd(CMD_LICENSE_PLATE_CFG)
                .get().build();
        CmdUtils.cmd902ByCallback(did, cmd, cmdCallback);
    }

    public void putLicensePlateCfg(String did, String xml, CmdCallback cmdCallback) {
        // The configuration is written with the same path that getLicensePlateCfgByCallback reads,
        // but the reply comes back through the id-keyed CmdCallback.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_LICENSE_PLATE_CFG)
                .put().params(xml)
                .build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void putUpdateLicensePlateInfoList(String did, String xml, CmdCallback cmdCallback) {
        // The caller's XML is sent as given, and nothing here checks its content.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_LICENSE_PLATE_UPDATE)
                .put().params(xml)
                .build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void putLicensePlateGroupCreate(String did, String xml, CmdCallback cmdCallback) {
        // Group creation takes all its details from xml; this method adds nothing but the path and
        // the method.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_LICENSE_PLATE_GROUP_CREATE)
                .put().params(xml)
                .build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    /**
     * A plain GET with no params, answered through the id-keyed callback.
     */
    public void getLicensePlateOwnnerInfo(String did, CmdCallback cmdCallback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_LICENSE_PLATE_OWN_NER_INFO)
                .get().build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void getLicensePlateGroupInfo(String did, CmdCallback cmdCallback) {
        // Sends a PUT with no body to the QueryAll path, so the callback receives whatever that
        // query answers.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_LICENSE_PLATE_GROUP_QUERY_ALL)
                .put().build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void putLicensePlateOwnnerInfo(String did, String xml, CmdCallback cmdCallback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_LICENSE_PLATE_OWN_NER_INFO)
                .put().params(xml)
                .build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void putLicensePlateGroupDelete(String did, String xml, CmdCallback cmdCallback) {
        // Removes the group that xml identifies. Deleting every group uses the separate
        // OneClickDeleteALL path in putOneClickDeleteALL.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_LICENSE_PLATE_GROUP_DELETE)
                .put().params(xml)
                .build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void putLicensePlateGroupModify(String did, String xml, CmdCallback cmdCallback) {
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_LICENSE_PLATE_GROUP_MODIFY)
                .put().params(xml)
                .build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void putOneClickDeleteALL(String did, String xml, CmdCallback cmdCallback) {
        // Even this delete-all call sends a caller xml body, unchanged.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_LICENSE_PLATE_GROUP_DELETE_ALL)
                .put().params(xml)
                .build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void putQueryLicensePlateInfoList(String did, String xml, CmdCallback cmdCallback) {
        // The query criteria travel in xml as the PUT body, in the same way as the other list
        // operations.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_QUERY_LICENSE_PLATE_INFO_LIST)
                .put().params(xml)
                .build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

    public void putDeleteLicensePlateInfoList(String did, String xml, CmdCallback cmdCallback) {
        // The plates to delete are named in xml and sent unchanged to the delete list path.
        short cmdId = CmdUtils.cmd902Serial(did, new Cmd(CMD_DELETE_LICENSE_PLATE_LIST)
                .put().params(xml)
                .build());
        addCmdCallbackByCmdId(cmdId, cmdCallback);
    }

}
