/*
 * Wraps a device's face-data management paths as one method per path: organization tree,
 * organization members, face groups, person lists and the device's own attribute record. Every
 * method builds a command string with the Cmd builder and passes it with deviceId to
 * CmdUtils.cmd902Serial. It then hands the result and the caller's callback to the inherited
 * addCmdCallbackByCmdId, so replies arrive only through that callback. Only getFaceGroup and
 * getFrontDeviceOwnnerInfo use get(). All other methods use put(), including the query methods and
 * getFaceGroupsInfo. Every put method except getFaceGroupsInfo carries the caller's params string.
 */
package com.velleno.p6slite.cmd.system;

import com.velleno.p6slite.cmd.Cmd;
import com.velleno.p6slite.cmd.CmdUtils;
import com.velleno.p6slite.lib.cmd.BaseCmd;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdCallback;

/**
 * 人脸数据管理表指令
 */
public class CmdFaceGroup extends BaseCmd {

    /**
     * 获取组织结构
     */
    public final static String CMD_FACE_GROUP = "/FaceGroup/OrganizationStructureTree";

    /**
     * 设置组织添加和删除
     */
    public final static String CMD_ORGANIZATION_MEMBER_ADD = "/FaceGroup/OrganizationMemberModify";
    /**
     * Member deletion has its own path, separate from the Modify path that the add method uses.
     */
    public final static String CMD_ORGANIZATION_MEMBER_DELETE = "/FaceGroup/OrganizationMemberDelete";
    public final static String CMD_ORGANIZATION_MEMBER_SELECT = "/FaceGroup/OrganizationMemberSelect";

    /**
     * 人脸数据相关
     */
    public final static String CMD_FACE_GROUPS_CREATE = "/FaceGroups/Create";
    public final static String CMD_FACE_GROUPS_DELETE = "/FaceGroups/Delete";
    public final static String CMD_FACE_GROUPS_MODIFY = "/FaceGroups/Modify";
    /**
     * Unlike the other FaceGroups paths, this one has a fixed segment and no %s. It is sent
     * exactly as written, and params is the only per-call input.
     */
    public final static String CMD_FACE_GROUPS_DELETE_ALL = "/FaceGroup/1/DeleteAllGroupItems";
    /**
     * Used only by getFaceGroupsInfo, which sends it with put() and without params.
     */
    public final static String CMD_FACE_GROUPS_QUERY_ALL = "/FaceGroups/QueryAll";
    /**
     * Person queries go to this path as put requests, with the query criteria in params.
     */
    public final static String CMD_FACE_GROUPS_QUERY_PERSON_INFO_LIST = "/FaceGroup/QueryPersonInfoList";
    public final static String CMD_FACE_DELETE_PERSON_LIST = "/FaceGroup/DeletePersonList";

    /**
     * 本机设备属性
     */
    public final static String CMD_FRONT_DEVICE_OWN_NER_INFO = "/System/FrontDeviceOwnnerInfo";

    public CmdFaceGroup(CmdManager cmdManager) {
        super(cmdManager);
    }

    /**
     * Reads the organization structure tree with a plain get, with no params and no channel.
     */
    public void getFaceGroup(String deviceId, CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, new Cmd(CMD_FACE_GROUP).get().build()), cmdCallback);
    }

    /**
     * 查询数据
     */
    public void putOrganizationMemberSelect(String deviceId, String params,
                                            CmdCallback cmdCallback) {
        // Even though this is a selection, it is sent as a put with the criteria in params. The
        // selected data comes back only through cmdCallback.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId,
                new Cmd(CMD_ORGANIZATION_MEMBER_SELECT).put().params(params).build()), cmdCallback);
    }

    /**
     * 添加组织成员
     */
    public void putOrganizationMemberAdd(String deviceId, String params,
                                         CmdCallback cmdCallback) {
        // Adding a member uses the OrganizationMemberModify path. The params content decides what
        // the device changes.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId,
                new Cmd(CMD_ORGANIZATION_MEMBER_ADD).put().params(params).build()), cmdCallback);
    }

    /**
     * 添加组织
     */
    public void putFaceGroupsCreate(String deviceId, String params,
                                    CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId,
                new Cmd(CMD_FACE_GROUPS_CREATE).put().params(params).build()), cmdCallback);
    }

    /**
     * 删除组织成员
     */
    public void putOrganizationMemberDelete(String deviceId, String params,
                                            CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId,
                new Cmd(CMD_ORGANIZATION_MEMBER_DELETE).put().params(params).build()), cmdCallback);
    }

    /**
     * 获取本机设备属性
     */
    public void getFrontDeviceOwnnerInfo(String deviceId, CmdCallback cmdCallback) {
        // This path also serves putFrontDeviceOwnnerInfo. The read uses get(), and the write uses
        // put() with params.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId,
                new Cmd(CMD_FRONT_DEVICE_OWN_NER_INFO).get().build()), cmdCallback);
    }

    public void getFaceGroupsInfo(String deviceId, CmdCallback cmdCallback) {
        // Queries all face groups by sending put() without calling params(), rather than using
        // get().
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId, new Cmd(CMD_FACE_GROUPS_QUERY_ALL).put().build()), cmdCallback);
    }

    /**
     * 设置本机设备属性
     */
    public void putFrontDeviceOwnnerInfo(String deviceId, String params,
                                         CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId,
                new Cmd(CMD_FRONT_DEVICE_OWN_NER_INFO).put().params(params).build()), cmdCallback);
    }

    /**
     * 删除组织
     */
    public void putFaceGroupsDelete(String deviceId, String params,
                                    CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId,
                new Cmd(CMD_FACE_GROUPS_DELETE).put().params(params).build()), cmdCallback);
    }

    /**
     * 修改组织
     */
    public void putFaceGroupsModify(String deviceId, String params,
                                    CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId,
                new Cmd(CMD_FACE_GROUPS_MODIFY).put().params(params).build()), cmdCallback);
    }

    /**
     * 清空组织
     */
    public void putFaceGroupsDeleteAll(String deviceId, String params,
                                       CmdCallback cmdCallback) {
        // Clears group items through the fixed DeleteAllGroupItems path. params is still forwarded
        // to the builder.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId,
                new Cmd(CMD_FACE_GROUPS_DELETE_ALL).put().params(params).build()), cmdCallback);
    }

    /**
     * 查询人员信息
     */
    public void putQueryPersonInfoList(String deviceId, String params,
                                       CmdCallback cmdCallback) {
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId,
                new Cmd(CMD_FACE_GROUPS_QUERY_PERSON_INFO_LIST).put().params(params).build()), cmdCallback);
    }

    /**
     * 删除人员信息
     */
    public void putDeletePersonList(String deviceId, String params,
                                    CmdCallback cmdCallback) {
        // Deletes persons through the DeletePersonList path. Which persons are deleted is given
        // only by params.
        addCmdCallbackByCmdId(CmdUtils.cmd902Serial(deviceId,
                new Cmd(CMD_FACE_DELETE_PERSON_LIST).put().params(params).build()), cmdCallback);
    }
}
