/*
 * Loads a device's face library and alarm index over the network and turns the nested group JSON
 * into lookup maps, which are published through GlobalDataHolder. initData registers the white,
 * black and visitor maps in sonMapList and personMapList, in that order. getAllData then sends
 * three group requests and one index request. Each group response is parsed into per-parent lists
 * of folders (SonInfo) and persons (PersonInfo), maps of both keyed by id, and per-folder person
 * counts. A shared request counter tells the DataControllerCallback when all four responses are
 * back.
 */
package com.velleno.p6slite.cctv.alarm.controller;

import android.text.TextUtils;
import android.view.View;

import com.velleno.p6slite.cctv.alarm.callback.DataControllerCallback;
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel;
import com.velleno.p6slite.cctv.face.GlobalDataHolder;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.FaceApi;
import com.velleno.p6slite.model.FaceIndexInfo;
import com.velleno.p6slite.model.PersonInfo;
import com.velleno.p6slite.model.SonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceDataController extends BaseController {

    public HashMap<String, ArrayList<SonInfo>> whiteSonMap = new HashMap<>();//白名单子级别列表
    public HashMap<String, ArrayList<PersonInfo>> whitePersonMap = new HashMap<>();//白名单孙级别列表

    public HashMap<String, ArrayList<SonInfo>> blackSonMap = new HashMap<>();//黑名单子级别列表
    public HashMap<String, ArrayList<PersonInfo>> blackPersonMap = new HashMap<>();//黑名单孙级别列表

    public HashMap<String, ArrayList<SonInfo>> visitorSonMap = new HashMap<>();//陌生人子级别列表
    public HashMap<String, ArrayList<PersonInfo>> visitorPersonMap = new HashMap<>();//陌生人孙级别列表
    public FaceIndexInfo faceIndexInfo;

    /**
     * Holds the three son maps by menuType index: 0 white, 1 black, 2 visitor.
     */
    public ArrayList<HashMap<String, ArrayList<SonInfo>>> sonMapList = new ArrayList<HashMap<String, ArrayList<SonInfo>>>();

    public ArrayList<HashMap<String, ArrayList<PersonInfo>>> personMapList = new ArrayList<HashMap<String, ArrayList<PersonInfo>>>();

    /**
     * Every folder from all three lists, keyed by id; a repeated id keeps the last entry parsed.
     */
    public HashMap<String, SonInfo> sonMapAll = new HashMap<>();

    /**
     * Every person from all three lists, keyed by id; a repeated id keeps the last entry parsed.
     */
    public HashMap<String, PersonInfo> personMapAll = new HashMap<>();

    /**
     * Person count per folder id, including persons in nested subfolders; putNum builds it.
     */
    public HashMap<String, Integer> numMap = new HashMap<>();

    /**
     * Root faceIds of the first entry of each list (white, black, visitor). Items whose pid is "0"
     * are filed under the matching one. Each stays empty until that list's response is parsed.
     */
    public String whitePid = "";

    public String blackPid = "";

    public String visitorPid = "";

    private DataControllerCallback callback;
    /**
     * Number of requests still pending. getAllData resets it to 0, each request adds one before it
     * is sent, and checkDismissDialog takes one off per response.
     */
    private int alarmInterfaceIndex;

    public FaceDataController(BaseControllerModel model, View rootView) {
        super(model, rootView);
    }

    /**
     * Set before responses arrive, because checkDismissDialog reports completion only to a
     * non-null callback.
     */
    public void setCallback(DataControllerCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // parseJson and putNum index these lists by menuType, so they must be filled before
        // getAllData runs.
        sonMapList.add(whiteSonMap);
        sonMapList.add(blackSonMap);
        sonMapList.add(visitorSonMap);

        personMapList.add(whitePersonMap);
        personMapList.add(blackPersonMap);
        personMapList.add(visitorPersonMap);

        // Runs last so the lists above exist before any response is parsed.
        getAllData();
    }

    /**
     * 获取所有的数据
     */
    protected void getAllData() {
        // Three group requests plus one index request bring the counter to 4. Completion fires
        // when it drops back to 0.
        alarmInterfaceIndex = 0;
        getFaceGroup();
        getFaceIndex();
    }

    protected void getFaceIndex() {
        alarmInterfaceIndex++;
        FaceApi.getFaceIndex(mContext, new EasyCallBack() {
            @Override
            public void onSuccess(String json) {
                // Counts this response down first, so an empty body still counts as finished.
                checkDismissDialog();
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                faceIndexInfo = EasyGson.fromJson(json, FaceIndexInfo.class);
            }

            @Override
            public boolean onFail(int code, String msg) {
                // Failures count down too, so completion is still reached when some requests fail.
                checkDismissDialog();
                return true;
            }
        });
    }

    protected void getFaceGroup() {
        // Group types 1 to 3 are requested, and menuType - 1 turns them into the 0-based indexes 0
        // white, 1 black, 2 visitor. The counter is raised before each request is sent.
        for (int i = 1; i <= 3; i++) {
            alarmInterfaceIndex++;
            // Effectively final copy of i for use inside the anonymous callback.
            int menuType = i;
            FaceApi.getFaceGroup(mContext, i, new EasyCallBack() {
                @Override
                public void onSuccess(String json) {
                    if (TextUtils.isEmpty(json)) {
                        checkDismissDialog();
                        return;
                    }
                    parseJson(menuType - 1, json);
                    // GlobalDataHolder is updated after every group, not once at the end.
                    GlobalDataHolder.getInstance().setSonMapList(sonMapList);
                    GlobalDataHolder.getInstance().setPersonMapList(personMapList);
                    GlobalDataHolder.getInstance().setNumMap(numMap);
                    GlobalDataHolder.getInstance().setSonMapAll(sonMapAll);
                    // Counted down only after parsing and publishing, so completion comes after
                    // this group's data is in place.
                    checkDismissDialog();
                }

                @Override
                public boolean onFail(int code, String msg) {
                    checkDismissDialog();
                    return true;
                }
            });
        }
    }

    /**
     * 解析列表 转换对象
     */
    public void parseJson(int menuType, String json) {
        // Handles only code 200 and only the first element of data.entries. Any JSONException ends
        // this parse at that point and keeps what was already added. Example: an entries[0] with
        // faceId "W1" for menuType 0 sets whitePid to "W1".
        try {
            JSONObject jsobj = new JSONObject(json);
            int code = jsobj.getInt("code");
            if (code == 200) {
                JSONObject dataObject = jsobj.getJSONObject("data");
                JSONArray entries = dataObject.getJSONArray("entries");
                JSONObject entriesOne = null;
                // An empty entries array leaves entriesOne null, and nothing is parsed.
                if (entries != null && entries.length() > 0) {
                    entriesOne = entries.getJSONObject(0);
                }
                if (entriesOne != null) {
                    switch (menuType) {
                        case 0: //白名单级别获取
                            whitePid = entriesOne.getString("faceId");
                            break;
                        case 1://黑名单级别获取
                            blackPid = entriesOne.getString("faceId");
                            break;
                        case 2://陌生人级别获取
                            visitorPid = entriesOne.getString("faceId");
                            break;
                    }
                    // getJSONArray throws if list is missing, and the catch below turns that into
                    // an early return.
                    JSONArray listArray = entriesOne.getJSONArray("list");

                    if (listArray != null && listArray.length() > 0) {
                        for (int i = 0; i < listArray.length(); i++) {//每一个数组的数据
                            JSONObject listJsonObj = listArray.getJSONObject(i);
                            String id = listJsonObj.getString("id");
                            int type = listJsonObj.getInt("type");//0 某个文件夹 1一个人 2表基本文件（白名单黑名单陌生人）
                            String pid = listJsonObj.getString("pid");
                            String version = "";
                            // Top-level items report pid "0"; they are re-keyed under this list's
                            // root faceId so each entry hangs off a real parent id.
                            if ("0".equals(pid)) {
                                switch (menuType) {
                                    case 0://白名单级别获取
                                        pid = whitePid;
                                        break;
                                    case 1://黑名单级别获取
                                        pid = blackPid;
                                        break;
                                    case 2://陌生人级别获取
                                        pid = visitorPid;
                                        break;
                                }
                            }
                            // A son list is created for every parent id, even one that only holds
                            // persons.
                            if (!sonMapList.get(menuType).containsKey(pid)) {
                                ArrayList<SonInfo> sonInfoArrayList = new ArrayList<>();
                                sonMapList.get(menuType).put(pid, sonInfoArrayList);
                            }
                            version = listJsonObj.getString("version");

                            // For a folder: it is recorded under its parent and by id, then its
                            // son array is parsed recursively.
                            if (type == 0) {
                                String name = listJsonObj.getString("name");
                                SonInfo son = new SonInfo(id, name, type, pid, version);
                                sonMapList.get(menuType).get(pid).add(son);
                                sonMapAll.put(id, son);
                                // The nested parse catches its own JSONException, so a folder
                                // without a son array does not stop this loop.
                                parseJson(menuType, listJsonObj);

                            } else if (type == 1) {
                                // A person entry with a missing or empty person object is skipped.
                                // A missing field inside that object throws and ends this whole
                                // parse.
                                JSONObject person = listJsonObj.optJSONObject("person");
                                if (person != null && !"{}".equals(person.toString())) {
                                    String name = person.getString("name");
                                    int sex = person.getInt("sex");
                                    String idCard = person.getString("idCard");
                                    int cardType = person.getInt("cardType");
                                    String url = person.getString("url");
                                    String md5 = person.getString("md5");
                                    PersonInfo persion = new PersonInfo(id, name, type, pid, version, sex, idCard, cardType, url, md5);
                                    if (!personMapList.get(menuType).containsKey(pid)) {
                                        ArrayList<PersonInfo> personInfoArrayList = new ArrayList<>();
                                        personMapList.get(menuType).put(pid, personInfoArrayList);
                                    }
                                    personMapList.get(menuType).get(pid).add(persion);
                                    // Persons at this top level are added without putNum, so
                                    // numMap counts only persons found inside son arrays.
                                    personMapAll.put(id, persion);
                                }
                            }
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks a folder's son array like the top-level list, but without the pid "0" rewrite. It adds
     * folders and persons and counts each person into numMap through putNum. It recurses into any
     * child that has its own son array. A JSONException ends only this call, and the caller's loop
     * continues.
     */
    public void parseJson(int menuType, JSONObject json) {
        try {
            JSONArray sonArray = json.getJSONArray("son");

            if (sonArray != null && !"[]".equals(sonArray)) {
                // An empty son array ends here with nothing added.
                if (sonArray.length() < 1) {
                    return;
                }
                for (int i = 0; i < sonArray.length(); i++) {//每一个数组的数据
                    JSONObject listJsonObj = sonArray.getJSONObject(i);
                    String id = listJsonObj.getString("id");
                    int type = listJsonObj.getInt("type");//0 某个文件夹 1一个人 2表基本文件（白名单黑名单陌生人）
                    String pid = listJsonObj.getString("pid");
                    if (!sonMapList.get(menuType).containsKey(pid)) {
                        ArrayList<SonInfo> sonInfoArrayList = new ArrayList<>();
                        sonMapList.get(menuType).put(pid, sonInfoArrayList);
                    }
                    String version = listJsonObj.getString("version");
                    if (type == 0) {
                        String name = listJsonObj.getString("name");
                        SonInfo son = new SonInfo(id, name, type, pid, version);
                        sonMapList.get(menuType).get(pid).add(son);
                        sonMapAll.put(id, son);
                    } else if (type == 1) {
                        JSONObject person = listJsonObj.optJSONObject("person");
                        if (person != null && !"{}".equals(person.toString())) {
                            String name = person.getString("name");
                            int sex = person.getInt("sex");
                            String idCard = person.getString("idCard");
                            int cardType = person.getInt("cardType");
                            String url = person.getString("url");
                            String md5 = person.getString("md5");
                            PersonInfo persion = new PersonInfo(id, name, type, pid, version, sex, idCard, cardType, url, md5);
                            if (!personMapList.get(menuType).containsKey(pid)) {
                                ArrayList<PersonInfo> personInfoArrayList = new ArrayList<>();
                                personMapList.get(menuType).put(pid, personInfoArrayList);
                            }
                            personMapList.get(menuType).get(pid).add(persion);
                            personMapAll.put(id, persion);

                            // Runs after the person is stored, with its direct parent folder id.
                            putNum(pid, menuType);
                        }

                    }
                    // Recursion follows the son array of any child, folder or person, so depth
                    // follows the JSON nesting.
                    if (listJsonObj.optJSONArray("son") != null) {
                        parseJson(menuType, listJsonObj);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one to the count of folder pid and then to each ancestor. It finds the folder whose id
     * equals pid in this menu's son lists and recurses on that folder's pid. Example: a person
     * under B, where B's pid is A and A's pid is the root R, gives numMap B=1 and A=1. The walk
     * stops at the first id that matches no folder, or at an empty pid.
     */
    private void putNum(String pid, int menuType) {
        if (!TextUtils.isEmpty(pid)) {
            HashMap<String, ArrayList<SonInfo>> sonMap = sonMapList.get(menuType);
            Set<String> sonKeys = sonMap.keySet();
            Iterator iter = sonKeys.iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                ArrayList<SonInfo> sons = sonMap.get(key);
                for (SonInfo son : sons) {
                    if (son.id.equals(pid)) {
                        int num = 1;
                        // The first hit for a folder starts at 1; later hits add one.
                        if (numMap.get(pid) != null) {
                            num = numMap.get(pid) + 1;
                        }
                        numMap.put(pid, num);
                        putNum(son.pid, menuType);
                    }
                }

            }
        }
    }

    /**
     * Each response calls this once. Only the call that brings the counter to exactly 0 fires
     * onSuccess and then dismissDialog. With no callback set, the count still drops but nothing is
     * reported.
     */
    private void checkDismissDialog() {
        alarmInterfaceIndex--;
        if (alarmInterfaceIndex == 0 && callback != null) {
            callback.onSuccess();
            callback.dismissDialog();
        }
    }
}
