package com.velleno.p6slite.model.xmlconfig;

/**
 * Capacities are strings in KB and must be parsed before arithmetic. For example, TotalCapacity
 * "1048576" is 1 GiB. The percent fields are sent only when formatting.
 */
public class DISK {

    /**
     * 磁盘编号，从“0”开始。
     */
    public String DiskID = "";
    /**
     * 磁盘类型名称，如SATA、SAS等。
     */
    public String DiskTypeName = "";
    /**
     * 磁盘总容量，单位：KB。
     */
    public String TotalCapacity = "";
    /**
     * 磁盘可用容量，单位：KB。
     */
    public String AvailableCapacity = "";
    /**
     * 磁盘存储类型，包括“简单盘”、“块存储盘”、“RAID盘”。
     */
    public String DiskStorageType = "";
    /**
     * 磁盘存储属性，包括“仅录像”、“仅图片”、“录像和图片”。
     */
    public String DiskStorageAttribute = "";
    /**
     * 存储录像分区大小百分比 0-100
     * 只支持写权限 不支持读 用于格式化时传入
     * */
    public String RecordCapacityPercent = "";
    /**
     * 图片预览分区大小百分比 0-100
     * 只支持写权限 不支持读 用于格式化时传入
     * */
    public String PictureCapacityPercent = "";
    /**
     * 磁盘格式化状态
     * 读 0:失败 1:成功 2:格式化中
     * 写 0:开始格式化 其他无意义
     * 用于格式化时传入
     * */
    public String DiskFormatStatus = "";
}
