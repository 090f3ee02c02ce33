/*
 * A banner page holds a resource id and a title, and the static factories each build one fixed
 * banner set. Every factory passes a null title, so anything that shows titles must handle null.
 * The Turkish and other-language sets hold the same two resources.
 */
package com.velleno.p6slite.model;

import com.velleno.p6slite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图的一页：本地图片资源和标题。各语言一组图：中文、土耳其语、其他语言（欧洲），AI 商城单独一组。
 */
public class BannerBean {

    /**
     * Public mutable fields, read and written directly without accessors.
     */
    public int imageRes;
    public String title;

    public BannerBean(int imageRes, String title) {
        this.imageRes = imageRes;
        this.title = title;
    }

    /**
     * 云存储页（中文）
     */
    public static List<BannerBean> getTestData() {
        List<BannerBean> list = new ArrayList<>();
        // Each call returns a new ArrayList, so a caller can add or remove pages without affecting
        // other callers.
        list.add(new BannerBean(R.drawable.back_cloud_ad_cn, null));
        list.add(new BannerBean(R.drawable.bg_bug_obs, null));
        return list;
    }

    /**
     * 云存储页（土耳其语）
     */
    public static List<BannerBean> getTrData() {
        List<BannerBean> list = new ArrayList<>();
        list.add(new BannerBean(R.mipmap.ad_img_en, null));
        list.add(new BannerBean(R.drawable.bg_bug_obs, null));
        return list;
    }

    /**
     * 云存储页（其他语言）
     */
    public static List<BannerBean> getEuropeData() {
        List<BannerBean> list = new ArrayList<>();
        list.add(new BannerBean(R.mipmap.ad_img_en, null));
        list.add(new BannerBean(R.drawable.bg_bug_obs, null));
        return list;
    }

    /**
     * AI 服务商城
     */
    public static List<BannerBean> getAiTestData() {
        List<BannerBean> list = new ArrayList<>();
        list.add(new BannerBean(R.drawable.ic_ai_cloud, null));
        list.add(new BannerBean(R.drawable.ic_ai_cloud_human, null));
        list.add(new BannerBean(R.drawable.ic_ai_cloud_car, null));
        return list;
    }
}
