/*
 * Plain holder of payment record fields with no JSON annotations. activityId is typed Object, so
 * it can hold a value of any type the caller assigns.
 */
package com.velleno.p6slite.mall.model;

public class AlgoPayResult {
    public String deviceType;
    public String algoType;
    public String did;
    public Object activityId;
    public int payWay;
    public int channelNumber;
    public int comboId;
    public int initialOperate;
    public int validTime;
    public double pricePush;
    public int payStatus;
    public long buyTime;
    public String token;
    public String payOrderId;
    public String chipId;
    public String language;
}
