/*
 * Holds the integer command ids that go into the "cmdId" field of the JSON commands sent to a
 * device, as ECDevInfoGetCommand and ECDevInfoSetCommand do with the dev-info ids. The ids are
 * grouped by their high byte: base commands sit at 0x00xx, talk at 0x01xx, settings and controls
 * at 0x02xx, records and messages at 0x03xx, firmware upgrade at 0x04xx, factory, log and PIR
 * tools at 0x05xx, and station commands at 0x10xx. Every value in the class is distinct, so the
 * device can tell any two commands apart by this field alone. A new id should keep that rule and
 * should sit in the range of its group.
 */
package com.velleno.p6slite.linkwill.easycam;

public class ECCommandId {

    // Base command
    public static final int EC_CMD_ID_LOGIN = 0;
    /**
     * The base ids run 0 to 5 with no gaps.
     */
    public static final int EC_CMD_ID_LOGOUT = 1;
    public static final int EC_CMD_ID_GET_P6S_SCODE = 2;
    public static final int EC_CMD_ID_P6S_BIND_ACCOUNT = 3;
    public static final int EC_CMD_ID_GET_P6S_SUBKEY = 4;
    public static final int EC_CMD_ID_SET_P6S_DEV_ID = 5;

    // Talk
    public static final int EC_CMD_ID_OPEN_TALK = 0x0100;
    public static final int EC_CMD_ID_CLOSE_TALK = 0x0101;

    // Record
    public static final int EC_CMD_ID_GET_RECORD_BITMAP_BY_MON = 0x0300;
    public static final int EC_CMD_ID_GET_PLAY_RECORD_LIST = 0x0301;
    public static final int EC_CMD_ID_START_PLAY_EVENT_RECORD = 0x0302;
    public static final int EC_CMD_ID_START_PLAY_RECORD = 0x0303;
    public static final int EC_CMD_ID_STOP_PLAY_RECORD = 0x0304;

    // Set
    public static final int EC_CMD_ID_CHANGE_PASSWORD = 0x0202;
    public static final int EC_CMD_ID_VIDEO_MIRROR = 0x0203;
    public static final int EC_CMD_ID_VIDEO_FLIP = 0x0204;
    public static final int EC_CMD_ID_GET_DEV_INFO = 0x0200;
    public static final int EC_CMD_ID_SET_DEV_INFO = 0x0201;
    public static final int EC_CMD_ID_SET_PIR_INFO = 0x0206;
    public static final int EC_CMD_ID_GET_PIR_INFO = 0x0205;
    public static final int EC_CMD_ID_SET_PTZ_CONTROL = 0x0270;
    public static final int EC_CMD_ID_RESTORE_TO_FACTORY = 0x0207;
    public static final int EC_CMD_ID_FORMAT_SD_CARD = 0x0208;
    public static final int EC_CMD_ID_SET_LED_FILL_LIGHT_SETTING = 0x020B;
    public static final int EC_CMD_ID_GET_LED_FILL_LIGHT_SETTING = 0x020A;

    /**
     * 0x020D and 0x020E come after OPEN_LOCK's 0x020C in value, though they are declared before
     * it.
     */
    public static final int EC_CMD_ID_SET_RTMP_PUSH_ADDR_REQ_URL = 0x020D;
    public static final int EC_CMD_ID_GET_RTMP_PUSH_ADDR_REQ_URL = 0x020E;

    public static final int EC_CMD_ID_OPEN_LOCK = 0x020C;
    /**
     * 0x0213 is not used between the siren ids and the lamp ids.
     */
    public static final int EC_CMD_ID_START_PLAY_SIREN = 0x0211;
    public static final int EC_CMD_ID_STOP_PLAY_SIREN = 0x0212;
    //灯
    public static final int EC_CMD_ID_SET_OPEN_OR_CLOSE_LAMP = 0x0214;
    /**
     * CHANGE_STREAM_TYPE lies in the 0x02xx device block, and the station block has its own id for
     * the same action at 0x1008.
     */
    public static final int EC_CMD_ID_CHANGE_STREAM_TYPE = 0x0217;
    public static final int EC_CMD_ID_GET_LAMP_STATE = 0x0218;
    public static final int EC_CMD_ID_GET_DUAL_LED_MODE = 0x0219;
    public static final int EC_CMD_ID_SET_DUAL_LED_MODE = 0x021A;

    // Ota
    public static final int EC_CMD_ID_FW_UPGRADE = 0x0400;

    //message manage
    public static final int EC_CMD_ID_GET_MSG_DATE_BITMP = 0x0320;
    /**
     * Message-management ids start at 0x0320, in the same 0x03xx high byte as the record ids, but
     * in a separate block of values.
     */
    public static final int EC_CMD_ID_GET_MSG_LIST_BY_TIME = 0x0321;
    public static final int EC_CMD_ID_DELETE_MSG = 0x0322;
    public static final int EC_CMD_ID_DELETE_ALL_MSGS = 0x0323;
    public static final int EC_CMD_ID_GET_MSG_THUMBNAILS = 0x0324;


    /**
     * 0x0501 is not used between the factory-data id and the sleep id.
     */
    public static final int EC_CMD_ID_SET_FACTORY_DATA = 0x0500;
    public static final int EC_CMD_ID_START_SLEEP = 0x0502;

    //日志相关
    public static final int EC_CMD_ID_GET_LOG_FILE_LIST = 0x0503;
    public static final int EC_CMD_ID_GET_LOG_CONFIG = 0x0504;
    public static final int EC_CMD_ID_SET_LOG_CONFIG = 0x0505;
    public static final int EC_CMD_ID_START_FILE_DOWNLOAD = 0x0506;
    public static final int EC_CMD_ID_STOP_FILE_DOWNLOAD = 0x0507;

    /**
     * The PIR-data and AE tool ids continue the 0x05xx run without a gap, ending at 0x050C.
     */
    public static final int EC_CMD_ID_START_RECV_PIR_DATA = 0x0508;
    public static final int EC_CMD_ID_STOP_RECV_PIR_DATA = 0x0509;
    public static final int EC_CMD_ID_GET_PIR_STATUS = 0x050A;
    public static final int EC_CMD_ID_CLEAR_PIR_STATUS = 0x050B;
    public static final int EC_CMD_ID_GET_AE_INFOS = 0x050C;

    // Station
    public static final int EC_STATION_CMD_ID_START_SETUP_DEV = 0x1000;
    public static final int EC_STATION_CMD_ID_STOP_SETUP_DEV = 0x1001;
    public static final int EC_STATION_CMD_ID_GET_PAIRED_DEV_LIST = 0x1003;
    public static final int EC_STATION_CMD_ID_SET_PAIRED_DEV_NAME = 0x1004;
    public static final int EC_STATION_CMD_ID_DEL_DEV = 0x1002;
    public static final int EC_STATION_CMD_ID_FORMAT_SD_CARD = 0x1005;
    public static final int EC_STATION_CMD_ID_CHANGE_STREAM_TYPE = 0x1008;
    public static final int EC_STATION_CMD_ID_GET_DEV_INFO = 0x1010;
    public static final int EC_STATION_CMD_ID_SET_DEV_INFO = 0x1011;
    public static final int EC_STATION_CMD_ID_GET_PAIRED_DEV_UPGRADE_INFO = 0x1007;
    public static final int EC_STATION_CMD_ID_STATION_UPGRADE = 0x1006;
    public static final int EC_STATION_CMD_ID_CHANGE_PASSWORD = 0x1012;
    public static final int EC_STATION_CMD_ID_RESTORE_TO_FACTORY = 0x1013;
    public static final int EC_STATION_CMD_ID_GET_RECORD_BITMAP_BY_MON = 0x1020;
    public static final int EC_STATION_CMD_ID_GET_RECORD_LIST = 0x1021;
    public static final int EC_STATION_CMD_ID_START_PLAY_EVENT_RECORD = 0x1022;
    public static final int EC_STATION_CMD_ID_START_PLAY_RECORD = 0x1023;
    /**
     * CMD_PLAY_RECORD is 0x1025, one above STOP_PLAY_RECORD's 0x1024, even though it is declared
     * first.
     */
    public static final int EC_STATION_CMD_ID_CMD_PLAY_RECORD = 0x1025;
    public static final int EC_STATION_CMD_ID_STOP_PLAY_RECORD = 0x1024;
    public static final int EC_STATION_CMD_ID_GET_MESSAGE = 0x1031;
    public static final int EC_STATION_CMD_ID_DELETE_MSG = 0x1032;
    public static final int EC_STATION_CMD_ID_DELETE_ALL_MSGS = 0x1033;
    public static final int EC_STATION_CMD_ID_GET_MSG_THUMBNAILS = 0x1034;

    /* device stream CMD 0x0.. - 0x2.. */
    public static final int EC_STATION_CMD_ID_FORCE_I_FRAME = 0x0282;
}
