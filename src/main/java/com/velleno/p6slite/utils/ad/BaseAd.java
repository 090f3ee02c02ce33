/*
 * Defines the contract each ad implementation fulfils: SDK setup reported through OnAdInit, then a
 * splash ad plus home, personal and settings screen ads. Each screen is split into an init step
 * that receives the fragment, container and listener, a load step and a show step. AdManager
 * subclasses this and forwards every call to whichever implementation it picked, so any method
 * added here must also be forwarded there.
 */
package com.velleno.p6slite.utils.ad;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velleno.p6slite.utils.ad.callback.OnHomeAdListener;
import com.velleno.p6slite.utils.ad.callback.OnSplashAdListener;

public abstract class BaseAd {

    /**
     * 初始化
     */
    public abstract void initAd(Context context,OnAdInit onAdInit);

    /**
     * 初始化开屏广告
     */
    public abstract void initSplashAd(Context context, ViewGroup adContainer,OnSplashAdListener onSplashAdListener);


    /**
     * 显示开屏广告
     */
    public abstract void showSplashAd(Context context, ViewGroup adContainer);


    /**
     * 初始化首页广告
     */
    public abstract void initHomeAd(Context context, Fragment fragment,ViewGroup adContainer, OnHomeAdListener onHomeAdListener);

    /**
     * 加载首页广告
     */
    public abstract void loadHomeAd(OnHomeAdListener onHomeAdListener);

    /**
     * 显示首页广告
     */
    public abstract void showHomeAd(Context context, ViewGroup adContainer);



    /**
     * 初始化个人界面
     */
    public abstract void initMyAd(Context context, Fragment fragment,ViewGroup adContainer, OnHomeAdListener onHomeAdListener);

    /**
     * 加载个人界面广告
     */
    public abstract void loadMyAd(OnHomeAdListener onHomeAdListener);

    /**
     * 显示个人界面广告
     */
    public abstract void showMyAd(Context context, ViewGroup adContainer);

    /**
     * 初始化设置界面
     */
    public abstract void initSettingAd(Context context, Fragment fragment,ViewGroup adContainer, OnHomeAdListener onHomeAdListener);

    /**
     * 加载设置界面广告
     */
    public abstract void loadSettingAd(OnHomeAdListener onHomeAdListener);

    /**
     * 显示设置界面广告
     */
    public abstract void showSettingAd(Context context, ViewGroup adContainer);


    /**
     * Callback an implementation uses to report that its SDK setup has finished.
     */
    public interface OnAdInit {
        void onInit();
    }

    /**
     * 销毁广告
     */
    public abstract void destroyAd();

    /**
     * 销毁设置广告
     */
    public abstract void destroySettingAd();

    /**
     * Reports whether the home-screen ad has been set up; AdManager returns false while no
     * implementation is chosen.
     */
    public abstract boolean isHomeAdInit();

}
