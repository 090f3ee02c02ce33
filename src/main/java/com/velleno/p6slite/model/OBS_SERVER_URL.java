/*
 * Groups service addresses as IP and domain strings, including separate sale and store pairs.
 * Every field defaults to an empty string.
 */
package com.velleno.p6slite.model;

/**
 * @Description: OBS服务地址
 */
public class OBS_SERVER_URL {
    public String ipUrl = "";
    public String messageUrl = "";
    public String domainUrl = "";

    public String saleIpUrl = "";
    public String storeIpUrl = "";
    public String saleDomainUrl = "";
    public String storeDomainUrl = "";
}
