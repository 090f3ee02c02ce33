/*
 * Shared constants with no state: a command timeout code, a blacklist-offline code, a support mail
 * value, four server region numbers, SD card status strings, the maximum device name length and an
 * "iccid" key. The SD statuses are plain lowercase or mixed-case words and match only by exact,
 * case-sensitive comparison, so the mixed case in DISK_STATUS_ATTR_EXCEP_DISK and the spelling of
 * DISK_STATUS_WRITTING must stay exactly as written.
 */
package com.velleno.p6slite.consts;

/**
 * Only static final members, so no instance is ever needed; the server types 1 to 4 are distinct
 * and can be matched with ==.
 */
public class CommonConst {

    /**
     * 连接回调超时，下发指令超时；也就是-1001
     */
    public static final int CMD_TIMEOUT = -1001;

    /**
     * 黑名单设备离线
     */
    public static final int DEVICE_OFFLINE_BLACKLIST = 101;


    /**
     * 网络设备平台邮箱
     */
    public static final String EMAIL = "support@mail.example";

    /**
     * 欧洲服务器
     */
    public static final int SERVER_TYPE_EUROPE = 1;

    /**
     * 美国服务器
     */
    public static final int SERVER_TYPE_AMERICA = 2;

    /**
     * 中国服务器
     */
    public static final int SERVER_TYPE_CHINA = 3;

    /**
     * 远程服务器
     */
    public static final int SERVER_TYPE_INTERNATIONAL = 4;

    /**
     * SD卡状态：无SD卡
     */
    public static final String DISK_STATUS_NO_SD = "nodisk";

    /**
     * SD卡状态：异常，需要格式化
     */
    public static final String DISK_STATUS_ATTR_EXCEP_FORMAT = "exceptionneedformat";

    /**
     * SD卡状态：异常，需要更换SD卡
     */
    public static final String DISK_STATUS_ATTR_EXCEP_DISK = "exceptionneedChangeDisk";

    /**
     * SD卡状态：格式化失败，需要重启
     */
    public static final String DISK_STATUS_ATTR_REBOOT = "formatfailedneedreboot";

    /**
     * SD卡状态：闲置
     */
    public static final String DISK_STATUS_IDLE = "idle";

    /**
     * SD卡状态：只读
     */
    public static final String DISK_STATUS_READONLY = "readonly";

    /**
     * SD卡状态：读写
     */
    public static final String DISK_STATUS_READWRITE = "readwrite";

    /**
     * SD卡状态：错误
     */
    public static final String DISK_STATUS_ERROR = "diskerror";

    /**
     * SD卡状态：正在读取
     */
    public static final String DISK_STATUS_READING = "reading";

    /**
     * SD卡状态：正在写入
     */
    public static final String DISK_STATUS_WRITTING = "writting";

    /**
     * SD卡状态：异常
     */
    public static final String DISK_STATUS_EXCE = "diskexception";

    /**
     * 最大设备名称的长度
     */
    public static final int MAX_DEVICE_NAME_LENGTH = 30;

    /**
     * A compile-time constant, so code that uses it inlines "iccid" and must be recompiled if the
     * value changes.
     */
    public static final String ICCID = "iccid";

}
