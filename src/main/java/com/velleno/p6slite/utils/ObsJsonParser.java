/*
 * Turns JSON responses from a remote service into model objects: credentials, file entries, device
 * IDs, order and server status, server URLs, and several Gson-mapped results. Most of the
 * hand-written parsers read a top-level "code" and fill their result only when it is 200,
 * re-parsing the nested "data" text as a second JSON object. On a JSONException they print the
 * stack trace and return whatever was built so far. obsFile2RemoteFile works differently: it
 * merges consecutive recording segments into RemoteFile spans, then adjusts the first and last
 * spans through TimeUtils. No state is shared, so every method can be called on its own.
 */
package com.velleno.p6slite.utils;

import android.text.TextUtils;

import com.welteren.gcd10000.core.entity.RecordListVO;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.model.OBS_AUTH;
import com.velleno.p6slite.model.OBS_FILE;
import com.velleno.p6slite.model.OBS_SERVER_STATUS;
import com.velleno.p6slite.model.OBS_SERVER_URL;
import com.velleno.p6slite.model.RemoteFile;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_HOME;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_HOME_NEW;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_SCREEN;
import com.velleno.p6slite.model.obsreturn.OBS_ADDUSER;
import com.velleno.p6slite.model.obsreturn.OBS_CHANNEL_STATUS;
import com.velleno.p6slite.model.obsreturn.OBS_COMBO;
import com.velleno.p6slite.model.obsreturn.OBS_DEVICEID;
import com.velleno.p6slite.model.obsreturn.OBS_DISPLAY;
import com.velleno.p6slite.model.obsreturn.OBS_GET_DEVICE;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObsJsonParser {

    /**
     * Returns null unless code is 200. The data value is read with optString and parsed again.
     * optString yields an object's JSON text, so data works whether it is a nested object or a
     * string holding JSON. Keys missing from data become empty strings.
     */
    public static OBS_AUTH parseObsAuth(String json) {
        JSONObject jsonobj;
        OBS_AUTH auth = null;
        try {
            jsonobj = new JSONObject(json);
            String code = jsonobj.optString("code");


            if ("200".equals(code)) {
                String datas = jsonobj.optString("data");
                JSONObject objData = new JSONObject(datas);
                auth = new OBS_AUTH();
                auth.endpoint = objData.optString("endpoint");
                auth.bucket = objData.optString("bucket");
                auth.accesskey = objData.optString("accesskey");
                auth.secretkey = objData.optString("secretkey");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return auth;
    }

    /**
     * Returns one OBS_FILE per element of data.entries, an empty list when entries is empty, and
     * null when code is not 200. On a JSONException, the entries added before the failure are
     * returned.
     */
    public static List<OBS_FILE> parseObsFileList(String json) {
        List<OBS_FILE> files = new ArrayList<OBS_FILE>();
        JSONObject jsonobj;
        try {
            jsonobj = new JSONObject(json);
            String code = jsonobj.optString("code");
            if ("200".equals(code)) {
                String datas = jsonobj.optString("data");
                JSONObject objData = new JSONObject(datas);
                String entriesStr = objData.optString("entries");
                JSONArray entries = new JSONArray(entriesStr);
                JSONObject obj = null;
                for (int i = 0; i < entries.length(); i++) {
                    obj = entries.optJSONObject(i);
                    OBS_FILE file = new OBS_FILE();
                    // Numeric fields default to 0 when absent, whether or not a fallback is given,
                    // and string fields default to the empty string.
                    file.duration = obj.optInt("duration", 0);
                    file.size = obj.optLong("size", 0);
                    file.indexes = obj.optString("indexes");
                    file.endtime = obj.optLong("endtime");
                    file.fileUrl = obj.optString("fileUrl");
                    file.beginTime = obj.optLong("beginTime");
                    file.dueTime = obj.optString("dueTime");
                    file.type = obj.optString("type");
                    file.pos = obj.optLong("pos", 0);
                    file.i = obj.optLong("i");
                    file.time = obj.optLong("time");
                    files.add(file);
                }
            } else {
                files = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Reads a single entry straight from data, field for field as in parseObsFileList. Returns
     * null when code is not 200, and an OBS_FILE with default field values if the JSON cannot be
     * parsed.
     */
    public static OBS_FILE parseObsIFile(String json) {
        JSONObject jsonobj;
        OBS_FILE file = new OBS_FILE();
        try {
            jsonobj = new JSONObject(json);
            String code = jsonobj.optString("code");
            if ("200".equals(code)) {
                String datas = jsonobj.optString("data");
                JSONObject obj = new JSONObject(datas);
                file.duration = obj.optInt("duration", 0);
                file.size = obj.optLong("size", 0);
                file.indexes = obj.optString("indexes");
                file.endtime = obj.optLong("endtime");
                file.fileUrl = obj.optString("fileUrl");
                file.beginTime = obj.optLong("beginTime");
                file.dueTime = obj.optString("dueTime");
                file.type = obj.optString("type");
                file.pos = obj.optLong("pos", 0);
                file.i = obj.optLong("i");
                file.time = obj.optLong("time");
            } else {
                file = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * Each outer pass takes itemOld and scans the items after it. A neighbor is absorbed while the
     * gap from itemOld's end to its start, in whole seconds, is at most 3. A same-type neighbor
     * extends itemOld to that neighbor's end and the scan goes on. A different-type neighbor only
     * pulls itemOld's end up to its start, and the scan stops. Times are millisecond strings read
     * with Long.parseLong.
     */
    public static List<RemoteFile> obsFile2RemoteFile(List<RecordListVO> list, String date) {
        List<RemoteFile> mFileList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            // 数据合并
            for (int i = 0; i < list.size(); i++) {
                RecordListVO itemOld = list.get(i);
                // Example: A 0–10000 type x, B 12000–20000 type x, C 21000–30000 type y. For A,
                // B's gap is 2 s, so A ends at 20000. C's gap is 1 s but its type differs, so A
                // ends at 21000 and the scan stops. The result is spans 0–21000 x and 21000–30000
                // y.
                int j = i;
                // j is incremented after the comparison, so the body sees i+1 up to the last
                // index. When no break happens, j ends at list.size().
                while (j++ < list.size() - 1) {
                    RecordListVO itemNew = list.get(j);
                    String endTimeOld = itemOld.getEnd_time();
                    long endTimeMilli = Long.parseLong(endTimeOld);
                    String startTimeNew = itemNew.getStart_time();
                    long startTimeMilli = Long.parseLong(startTimeNew);
                    // Integer division truncates, so a 3999 ms gap counts as 3 s and merges.
                    // Overlapping segments give a negative gap and merge too.
                    long dv = (startTimeMilli - endTimeMilli) / 1000;
                    if (!itemNew.getType().equals(itemOld.getType())) {
                        if (dv <= 3) {
                            // setEnd_time changes the caller's RecordListVO, so items in list are
                            // altered by this method.
                            itemOld.setEnd_time(itemNew.getStart_time());
                        }
                        break;
                    } else {
                        if (dv <= 3) {
                            itemOld.setEnd_time(itemNew.getEnd_time());
                        } else {
                            break;
                        }
                    }
                }
                // Sets i so that, after the loop's increment, the first item not absorbed starts
                // the next span. After a scan that reached the end, the loop stops.
                i = j - 1;
                RemoteFile tmpFile = new RemoteFile(Long.parseLong(itemOld.getStart_time()),
                        Long.parseLong(itemOld.getEnd_time()), itemOld.getType());
                mFileList.add(tmpFile);
            }
        }

        // Only the outer edges are adjusted; inner spans keep their merged times.
        if (mFileList.size() > 0) {
            RemoteFile first = mFileList.get(0);
            RemoteFile last = mFileList.get(mFileList.size() - 1);
            // With no date, the first span's start is recomputed from its own start and end by
            // TimeUtils.getStartTime, and the last span is left as it is.
            if (TextUtils.isEmpty(date)) {
                mFileList.get(0).setStartT(TimeUtils.getStartTime(first.getStartT(), first.getEndT()));
            } else {
                // The date is parsed with the pattern yyyyMMdd HHmmss, and that instant is handed
                // to TimeUtils to adjust the first span's start and the last span's end. With a
                // single span, both calls act on the same object.
                long startTime = TimeUtils.string2long(date, "yyyyMMdd HHmmss");
                first.setStartT(TimeUtils.getStartTime2(first.getStartT(), startTime));
                last.setEndT(TimeUtils.getEndTime(last.getEndT(), startTime));
            }
        }
        return mFileList;
    }

    /**
     * Parses yyyyMMdd HHmmss in the device's default time zone and returns 0 when the text does
     * not match.
     */
    public static long time2Mills(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.ENGLISH);
        long mills = 0;

        try {
            mills = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mills;
    }

    /**
     * code defaults to -1 when it is absent or not numeric. data is copied as a string only for
     * codes 200 and 1002; other codes leave it at OBS_ADDUSER's default.
     */
    public static OBS_ADDUSER parseOBSADDUSER(String json) {
        OBS_ADDUSER userObs = new OBS_ADDUSER();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            userObs.code = jsonObj.optInt("code", -1);
            if (200 == userObs.code) {
                userObs.data = jsonObj.optString("data");
            } else if (1002 == userObs.code) {
                userObs.data = jsonObj.optString("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userObs;
    }

    /**
     * The device ID sits two levels down, at data.registerModel.deviceId. For any code other than
     * 200, only code is set.
     */
    public static OBS_DEVICEID parseOBSDEVICEID(String json) {
        OBS_DEVICEID deviceIDObs = new OBS_DEVICEID();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            deviceIDObs.code = jsonObj.optInt("code", -1);
            if (200 == deviceIDObs.code) {
                String data = jsonObj.optString("data");
                JSONObject jsonObj1 = new JSONObject(data);
                String registerModel = jsonObj1.optString("registerModel");
                JSONObject jsonObj2 = new JSONObject(registerModel);
                deviceIDObs.deviceId = jsonObj2.optString("deviceId");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceIDObs;
    }

    /**
     * Works like parseOBSDEVICEID but reads deviceId directly from data.
     */
    public static OBS_DEVICEID parseOBSDEVICEIDByGet(String json) {
        OBS_DEVICEID deviceIDObs = new OBS_DEVICEID();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            deviceIDObs.code = jsonObj.optInt("code", -1);
            if (200 == deviceIDObs.code) {
                String data = jsonObj.optString("data");
                JSONObject jsonObj1 = new JSONObject(data);
                deviceIDObs.deviceId = jsonObj1.optString("deviceId");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceIDObs;
    }

    /**
     * Maps each comma-separated did in dids to the deviceId stored under that did's key in data.
     * An entry is kept only if its own code is 200 and its deviceId is non-empty. Example: dids
     * "a,b" with data {a:{code:200,deviceId:"x"}, b:{code:1}} yields {a=x}. A null or empty dids
     * yields an empty map.
     */
    public static Map<String, String> parseOBSDEVICEIDByGetAll(String json, String dids) {
        Map<String, String> deviceIds = new HashMap();
        List<String> listDids = new ArrayList<String>();
        int code = -1;
        JSONObject jsonObj;
        if (dids != null && dids.length() > 0) {
            if (dids.contains(",")) {
                String[] tempDids = dids.split(",");
                if (tempDids != null && tempDids.length > 0) {
                    for (int i = 0; i < tempDids.length; i++) {
                        listDids.add(tempDids[i]);
                    }
                }
            } else {
                listDids.add(dids);
            }
        }
        try {
            jsonObj = new JSONObject(json);
            code = jsonObj.optInt("code", -1);
            if (200 == code) {
                String data = jsonObj.optString("data");
                JSONObject jsonObj1 = new JSONObject(data);
                if (listDids.size() > 0) {
                    for (int i = 0; i < listDids.size(); i++) {
                        String did = listDids.get(i);
                        String value = jsonObj1.optString(did);
                        // A did absent from data gives an empty string here, which new JSONObject
                        // rejects with a JSONException. That ends the loop, so dids after it are
                        // not looked up.
                        JSONObject jsonObj2 = new JSONObject(value);
                        int tempCode = -1;
                        // optInt without a fallback gives 0 when code is missing, so such entries
                        // are skipped.
                        tempCode = jsonObj2.optInt("code");
                        if (tempCode == 200) {
                            String id = jsonObj2.optString("deviceId");
                            if (id.length() > 0) {
                                deviceIds.put(did, id);
                            }
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceIds;
    }


    /**
     * Copies code (-1 if missing) and data as raw text (empty if missing) without checking the
     * code.
     */
    public static OBS_CHANNEL_STATUS parseOBSORDER(String json) {
        OBS_CHANNEL_STATUS userObs = new OBS_CHANNEL_STATUS();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            userObs.code = jsonObj.optInt("code", -1);
            userObs.data = jsonObj.optString("data", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userObs;
    }

    /**
     * Reads main.server as an array of status entries, with status defaulting to false. An empty
     * or missing main yields an empty list.
     */
    public static List<OBS_SERVER_STATUS> parseOBSServer(String json) {
        List<OBS_SERVER_STATUS> list = new ArrayList<OBS_SERVER_STATUS>();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            String ms = jsonObj.optString("main");
            if (ms.length() > 0) {
                jsonObj = new JSONObject(ms);
                JSONArray jsonArr = new JSONArray(jsonObj.optString("server"));
                JSONObject jsonObject = null;
                for (int i = 0; i < jsonArr.length(); i++) {
                    jsonObject = jsonArr.optJSONObject(i);
                    OBS_SERVER_STATUS status = new OBS_SERVER_STATUS();
                    status.serverName = jsonObject.optString("serverName");
                    status.startTime = jsonObject.optString("startTime");
                    status.endTime = jsonObject.optString("endTime");
                    status.status = jsonObject.optBoolean("status", false);
                    // Entries named dealer-server, compared without regard to case, are left out
                    // of the result.
                    if (!"dealer-server".equalsIgnoreCase(status.serverName)) {
                        list.add(status);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Fills the URL fields from data without looking at code. If data is missing, the returned
     * object keeps its default field values.
     */
    public static OBS_SERVER_URL parseOBSServerUrl(String json) {
        OBS_SERVER_URL serverUrl = new OBS_SERVER_URL();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
            String ms = jsonObj.optString("data");
            if (ms.length() > 0) {
                jsonObj = new JSONObject(ms);
                serverUrl.ipUrl = jsonObj.optString("ipUrl");
                serverUrl.messageUrl = jsonObj.optString("messageUrl");
                serverUrl.domainUrl = jsonObj.optString("domainUrl");
                serverUrl.saleDomainUrl = jsonObj.optString("saleDomainUrl");
                serverUrl.storeDomainUrl = jsonObj.optString("storeDomainUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serverUrl;
    }

    /**
     * Each Gson-based parser hands the whole response to GsonUtils.fromJson, so the field mapping
     * is set by the target class.
     */
    public static OBS_ACTIVE parseOBSActive(String json) {
        OBS_ACTIVE obs_combo = GsonUtils.fromJson(json, OBS_ACTIVE.class);
        return obs_combo;
    }

    public static OBS_COMBO parseOBSCombo(String json) {
        OBS_COMBO obs_combo = GsonUtils.fromJson(json, OBS_COMBO.class);
        return obs_combo;
    }


    public static OBS_GET_DEVICE parseOBSGetDevice(String json) {
        OBS_GET_DEVICE obsGetDevice = GsonUtils.fromJson(json, OBS_GET_DEVICE.class);
        return obsGetDevice;
    }

    public static OBS_ACTIVE_HOME parseHomeActivity(String json) {
        OBS_ACTIVE_HOME obsActiveHome = GsonUtils.fromJson(json, OBS_ACTIVE_HOME.class);
        return obsActiveHome;
    }

    public static OBS_ACTIVE_HOME_NEW parseHomeActivityNew(String json) {
        OBS_ACTIVE_HOME_NEW obsActiveHomeNew = GsonUtils.fromJson(json, OBS_ACTIVE_HOME_NEW.class);
        return obsActiveHomeNew;
    }

    public static OBS_ACTIVE_SCREEN parseScreenActivity(String json) {
        OBS_ACTIVE_SCREEN obsActiveScreen = GsonUtils.fromJson(json, OBS_ACTIVE_SCREEN.class);
        return obsActiveScreen;
    }

    public static OBS_DISPLAY parseObsDisplay(String json) {
        OBS_DISPLAY obsDisplay = GsonUtils.fromJson(json, OBS_DISPLAY.class);
        return obsDisplay;
    }

}
