/*
 * Plain data holder with three public string fields and no behavior.
 */
package com.velleno.p6slite.live.cctv.model;

public class CCTVLiveAdRequestBean {

    public String algoMall;
    public String cloudMessage;
    public String cloudStore;
}
