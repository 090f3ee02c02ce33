/*
 * Pairs a picture URL with a target URL string for one banner entry.
 */
package com.velleno.p6slite.model;

public class BannerEntry {

    public  String pictureUrl;
    public  String url;

}
