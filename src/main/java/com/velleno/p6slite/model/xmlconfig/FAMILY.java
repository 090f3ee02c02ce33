/*
 * Holds one person entry with index, name, image name, remark, image URI and a picture flag,
 * ordered by ItemIndex alone.
 */
package com.velleno.p6slite.model.xmlconfig;

public class FAMILY implements Comparable<FAMILY> {

    public int ItemIndex = 0;//索引
    public String PersonName = "";//人员姓名
    public String ImageName = "";//图片名称，支持32位以内的大小写和特殊字符。
    public String Remark = "";//备注，支持500位以内的大小写和特殊字符。
    public String imgUri = "";
    public boolean hasPic = false;

    @Override
    public int compareTo(FAMILY o) {
        if (ItemIndex < o.ItemIndex) {
            return -1;
        }
        if (ItemIndex > o.ItemIndex) {
            return 1;
        }
        return 0;
    }
}
