/*
 * Same holder as CCTVLiveAdRequestBean without the cloudMessage field.
 */
package com.velleno.p6slite.live.cctv.model;

public class CCTVLiveAdRequestBeanNoMsg {

    public String algoMall;
    public String cloudStore;
}
