/*
 * Region names and codes for the seid, kept as two arrays that match by index.
 */
package com.velleno.p6slite.utils;

public class AreaCodeUtils {

    /**
     * seid号的地区码表
     */
    public static String[] areaList = {"USA", "Russia", "Canada", "Indonesia",
            "Mexico", "Brazil", "Korea", "Turkey", "India", "Thailand"};
    /**
     * areaCodeList[i] belongs to areaList[i], so both arrays must keep the same length and order.
     * Codes repeat, such as "001" for two regions, so a code alone does not identify a region.
     */
    public static String[] areaCodeList = {"001", "007", "001", "062", "052",
            "55", "082", "090", "091", "066"};
}
