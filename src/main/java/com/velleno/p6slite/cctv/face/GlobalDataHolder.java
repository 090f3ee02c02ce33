/*
 * Keeps one process-wide holder of face-related lookup tables, reached through a lazily created
 * single instance whose collections any caller can read or replace. The getters hand back the live
 * collection objects, so edits made through them are seen by every other user of the instance. The
 * setters swap in a different collection object rather than copying entries into the existing one.
 */
package com.velleno.p6slite.cctv.face;

import com.velleno.p6slite.model.PersonInfo;
import com.velleno.p6slite.model.SonInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalDataHolder {
    private static GlobalDataHolder instance;

    private GlobalDataHolder() {}

    /**
     * Creates the instance on the first call only; the second null check inside the lock stops two
     * threads that both saw null from each building a separate holder.
     */
    public static GlobalDataHolder getInstance() {
        if (instance == null) {
            synchronized (GlobalDataHolder.class) {
                if (instance == null) {
                    instance = new GlobalDataHolder();
                }
            }
        }
        return instance;
    }

    // 全局变量
    public ArrayList<HashMap<String, ArrayList<SonInfo>>> sonMapList = new ArrayList<>();
    public ArrayList<HashMap<String, ArrayList<PersonInfo>>> personMapList = new ArrayList<>();
    /**
     * HashMap.get returns null for a missing key, so unboxing an absent count straight into an int
     * throws a NullPointerException.
     */
    public HashMap<String,Integer> numMap = new HashMap<>();
    public HashMap<String, SonInfo> sonMapAll = new HashMap<>();
    public HashMap<String, ArrayList<String>> idMap = new HashMap<String, ArrayList<String>>();
    public HashMap<String, ArrayList<SonInfo>> sonMap = new HashMap<String, ArrayList<SonInfo>>();
    public HashMap<String, ArrayList<PersonInfo>> personMap = new HashMap<String, ArrayList<PersonInfo>>();

    // Getter 和 Setter 方法
    public ArrayList<HashMap<String, ArrayList<SonInfo>>> getSonMapList() {
        return sonMapList;
    }

    /**
     * Replaces the reference only; a collection a caller fetched earlier with the getter no longer
     * reflects what the holder stores.
     */
    public void setSonMapList(ArrayList<HashMap<String, ArrayList<SonInfo>>> sonMapList) {
        this.sonMapList = sonMapList;
    }

    public ArrayList<HashMap<String, ArrayList<PersonInfo>>> getPersonMapList() {
        return personMapList;
    }

    public void setPersonMapList(ArrayList<HashMap<String, ArrayList<PersonInfo>>> personMapList) {
        this.personMapList = personMapList;
    }

    public HashMap<String, Integer> getNumMap() {
        return numMap;
    }

    public void setNumMap(HashMap<String, Integer> numMap) {
        this.numMap = numMap;
    }


    public HashMap<String, SonInfo> getSonMapAll() {
        return sonMapAll;
    }

    public void setSonMapAll(HashMap<String, SonInfo> sonMapAll) {
        this.sonMapAll = sonMapAll;
    }

    public HashMap<String, ArrayList<String>> getIdMap() {
        return idMap;
    }

    public void setIdMap(HashMap<String, ArrayList<String>> idMap) {
        this.idMap = idMap;
    }

    public HashMap<String, ArrayList<SonInfo>> getSonMap() {
        return sonMap;
    }

    public void setSonMap(HashMap<String, ArrayList<SonInfo>> sonMap) {
        this.sonMap = sonMap;
    }

    public HashMap<String, ArrayList<PersonInfo>> getPersonMap() {
        return personMap;
    }

    public void setPersonMap(HashMap<String, ArrayList<PersonInfo>> personMap) {
        this.personMap = personMap;
    }
}
