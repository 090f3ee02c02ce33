/*
 * Turns server JSON responses into auth, file, channel and merge entities, then converts those
 * entities into RecordListVO rows. Every parser expects an envelope whose "code" reads as "200"
 * and whose "data" holds the payload. optString also turns a numeric 200 into "200", and a nested
 * data object into text that is parsed again. Each parser treats a non-200 code or a JSONException
 * in its own way: some return null, others an empty or partly filled result. Callers must check
 * which one they are using.
 */
package com.welteren.gcd10000.core.utils;

import com.welteren.gcd10000.core.entity.MULTI_OBS;
import com.welteren.gcd10000.core.entity.OBS_AUTH;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.RecordListVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * Description: parse the json data from OBS;
 */
public class ObsJsonParser2 {
    /**
     * Returns null both for a non-200 code and for malformed JSON. Fields missing from the data
     * object become empty strings.
     */
    public static OBS_AUTH parseObsAuth(String json) {
        OBS_AUTH auth = new OBS_AUTH();
        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject(json);
            String code = jsonObject.optString("code");
            if ("200".equals(code)) {
                // Data is read as a string and parsed again, so it works whether the server sends
                // an object or a JSON-encoded string.
                String data = jsonObject.optString("data");

                JSONObject object = new JSONObject(data);
                auth.endpoint = object.optString("endpoint");
                auth.bucket = object.optString("bucket");
                auth.accesskey = object.optString("accesskey");
                auth.secretkey = object.optString("secretkey");

                return auth;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }


        return null;
    }


    /**
     * 从OBS获取的数据中解析出有视频数据的日期列表；
     * @param json OBS获取的数据。
     * @return 可用日期的列表。
     */
    public static List<String> parseTimeList(String json) {
        // Each entry's "time" value is collected in server order. An entry with no "time" key adds
        // an empty string.
        List<String> timeList = new ArrayList<>();
        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject(json);
            String code = jsonObject.optString("code");
            if ("200".equals(code)) {
                String data = jsonObject.optString("data");

                JSONObject dataObject = new JSONObject(data);
                JSONArray liveObjects = new JSONArray(dataObject.optString("entries"));
                for (int i = 0; i < liveObjects.length(); i++) {
                    JSONObject liveObject = liveObjects.optJSONObject(i);
                    String live = liveObject.optString("time");
                    timeList.add(live);
                }
                return timeList;
            }
            // Null here means the code was not "200". The catch path below instead returns the
            // list built so far, which can be empty, for example when "entries" is missing and
            // parsing "" throws.
            return null;

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return timeList;
    }


    /**
     * Follows the same envelope and null-versus-list contract as parseTimeList, building one
     * OBS_FILE per entry.
     */
    public static List<OBS_FILE> parseFileList(String json) {
        List<OBS_FILE> fileList = new ArrayList<>();
        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject(json);
            String code = jsonObject.optString("code");
            if ("200".equals(code)) {
                String data = jsonObject.optString("data");

                JSONObject object = new JSONObject(data);
                JSONArray array = new JSONArray(object.optString("entries"));

                for (int i = 0; i < array.length(); i++) {
                    JSONObject fileObject = array.optJSONObject(i);
                    OBS_FILE file = new OBS_FILE();
                    file.duration = fileObject.optInt("duration", 0);
                    file.size = fileObject.optLong("size", 0);
                    file.indexes = fileObject.optString("indexes");
                    file.endtime = fileObject.optLong("endtime");
                    file.fileUrl = fileObject.optString("fileUrl");
                    file.beginTime = fileObject.optLong("beginTime");
                    file.dueTime = fileObject.optString("dueTime");
                    // Type defaults to 1 and duration, size and pos default to 0. The other long
                    // fields also fall back to 0 through optLong.
                    file.type = fileObject.optInt("type", 1);
                    file.pos = fileObject.optLong("pos", 0);
                    file.i = fileObject.optLong("i");
                    file.time = fileObject.optLong("time");

                    fileList.add(file);
                }

                return fileList;
            }
            return null;

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return fileList;
    }
    /**
     * Reads a single file object straight from data.
     */
    public static OBS_FILE parseFile(String json) {
        OBS_FILE file = new OBS_FILE();
        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject(json);
            String code = jsonObject.optString("code");
            if ("200".equals(code)) {
                String data = jsonObject.optString("data");

                JSONObject object = new JSONObject(data);

                file.duration = object.optInt("duration", 0);
                file.size = object.optLong("size", 0);
                file.indexes = object.optString("indexes");
                file.endtime = object.optLong("endtime");
                file.fileUrl = object.optString("fileUrl");
                file.beginTime = object.optLong("beginTime");
                file.dueTime = object.optString("dueTime");
                file.type = object.optInt("type", 1);
                file.pos = object.optLong("pos", 0);
                file.i = object.optLong("i");
                file.time = object.optLong("time");

                return file;
            }
            return null;

        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Null means a non-200 code. A JSONException instead returns the same OBS_FILE, with
        // whatever fields were set before the failure.
        return file;
    }

    /**
     * Unlike the list parsers, a non-200 code returns an empty map rather than null.
     */
    public static Map<Integer, OBS_FILE> parseChannelFileMap(String json) {
        Map<Integer, OBS_FILE> fileList = new HashMap<>();
        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject(json);
            String code = jsonObject.optString("code");
            if ("200".equals(code)) {
                String data = jsonObject.optString("data");

                JSONObject object = new JSONObject(data);
                JSONArray array = object.optJSONArray("entries");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject channelObject = array.optJSONObject(i);
                    int  channel = channelObject.optInt("channel");
                    JSONObject fileObject = channelObject.optJSONObject("iFrameObject");
                    OBS_FILE file = new OBS_FILE();
                    file.size = fileObject.optLong("size", 0);
                    file.stream = fileObject.optInt("stream", 0);
                    file.endtime = fileObject.optLong("endtime");
                    file.fileUrl = fileObject.optString("fileUrl");
                    file.beginTime = fileObject.optLong("beginTime");
                    file.type = fileObject.optInt("type", 1);
                    file.pos = fileObject.optLong("pos", 0);

                    // Keys are shifted to zero-based channels: channel 1 maps to key 0, and a
                    // missing "channel" (optInt gives 0) maps to -1. When two entries share a
                    // channel, the later one replaces the earlier.
                    fileList.put(channel -1, file);
                }

                return fileList;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return fileList;
    }

    /**
     * Fills a single MULTI_OBS with merge ranges from "channelMerge" and per-channel file lists
     * from "channes". A non-200 code or a JSONException returns the object as filled so far, so
     * the result is not null.
     */
    public static MULTI_OBS parseMultiObs(String json){
        MULTI_OBS multiObs = new MULTI_OBS();
        JSONObject jsonObject = null;
        try {

            jsonObject = new JSONObject(json);
            String code = jsonObject.optString("code");
            if ("200".equals(code)) {
                String data = jsonObject.optString("data");

                JSONObject object = new JSONObject(data);
                JSONArray array = object.optJSONArray("channelMerge");
                for(int i = 0; i < array.length(); i++){
                    MULTI_OBS.OBS_MERGE merge = new MULTI_OBS.OBS_MERGE();
                    JSONObject mergeObject = array.optJSONObject(i);
                    merge.beginTime = mergeObject.optLong("beginTime");
                    // The JSON key is lowercase "endtime", while the field is endTime.
                    merge.endTime = mergeObject.optLong("endtime");
                    merge.type = mergeObject.optInt("type");

                    multiObs.listMerge.add(merge);
                }

                // "channes" is the key name read as it stands.
                JSONArray allChannelObj = object.optJSONArray("channes");
                for(int i = 0; i < allChannelObj.length(); i++){
                    JSONObject channelObj = allChannelObj.optJSONObject(i);
                     int channel = channelObj.optInt("channel");
                    List<OBS_FILE> files = new ArrayList<>();

                    JSONArray array1 = channelObj.optJSONArray("channelFiles");
                    for (int j = 0; j < array1.length(); j++) {
                        JSONObject fileObject = array1.optJSONObject(j);
                        OBS_FILE file = new OBS_FILE();
                        file.duration = fileObject.optInt("duration", 0);
                        file.size = fileObject.optLong("size", 0);
                        file.stream = fileObject.optInt("stream", 0);
                        file.endtime = fileObject.optLong("endtime");
                        file.fileUrl = fileObject.optString("fileUrl");
                        file.beginTime = fileObject.optLong("beginTime");
                        file.type = fileObject.optInt("type", 1);
                        file.pos = fileObject.optInt("pos", 0);
                        files.add(file);
                    }

                    // Channel numbers become zero-based keys here too. A repeated channel replaces
                    // the earlier file list.
                    multiObs.recordMap.put(channel -1, files);
                }

                return multiObs;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

        return multiObs;
    }

    /**
     * A null or empty input gives an empty list. For example, a merge with type 2, beginTime 1000
     * and endTime 2000 becomes RecordListVO("1", "2", "1000", "2000", "").
     */
    public static List<RecordListVO> toMergeRecordList(List<MULTI_OBS.OBS_MERGE> obsList){
        List<RecordListVO> recordList = new ArrayList<>();

        if(obsList != null && obsList.size() > 0){
            for(int i = 0; i < obsList.size(); i++){
                MULTI_OBS.OBS_MERGE obsFile = obsList.get(i);
                // The first argument is "1" here, whereas toRecordList passes "", and the last
                // argument is always an empty URL.
                RecordListVO listVO = new RecordListVO("1", obsFile.type +"", String.valueOf(obsFile.beginTime), String.valueOf(obsFile.endTime),"");
                recordList.add(listVO);
            }
        }


        return recordList;
    }


    /**
     * Like toMergeRecordList, this builds one row per file, but it carries the file's URL and an
     * empty first argument.
     */
    public static List<RecordListVO> toRecordList(List<OBS_FILE> obsList){
        List<RecordListVO> recordList = new ArrayList<>();

        if(obsList != null && obsList.size() > 0){
            for(int i = 0; i < obsList.size(); i++){
                OBS_FILE obsFile = obsList.get(i);
                RecordListVO listVO = new RecordListVO("", obsFile.type+"", String.valueOf(obsFile.beginTime), String.valueOf(obsFile.endtime), obsFile.fileUrl);
                // Attaches the source OBS_FILE so later code can reach fields the row's strings do
                // not carry.
                listVO.setObs_file(obsFile);
                recordList.add(listVO);
            }
        }


        return recordList;
    }


}
