/*
 * Loads one native ad for the "我的" screen and shows it inside a single container view shared by
 * the whole class. initMyAd configures the ad loader and its callbacks, loadData requests one ad,
 * and destroy releases the loader, so they must be called in that order. When an ad arrives,
 * getAdType picks one of three holders: self-rendered without media, self-rendered with a media
 * view, or an SDK-rendered template. Each holder inflates its layout into the container and binds
 * the ad. Load, fill, show and close results go to the host through OnMyAdStatus and are reported
 * through AdQtEvent.
 */
package com.velleno.p6slite.utils.ad.jg;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jiguang.jgssp.ad.ADJgNativeAd;
import cn.jiguang.jgssp.ad.data.ADJgNativeAdInfo;
import cn.jiguang.jgssp.ad.data.ADJgNativeExpressAdInfo;
import cn.jiguang.jgssp.ad.data.ADJgNativeFeedAdInfo;
import cn.jiguang.jgssp.ad.entity.ADJgAdSize;
import cn.jiguang.jgssp.ad.entity.ADJgExtraParams;
import cn.jiguang.jgssp.ad.error.ADJgError;
import cn.jiguang.jgssp.ad.listener.ADJgNativeAdListener;
import cn.jiguang.jgssp.ad.listener.ADJgNativeVideoListener;
import cn.jiguang.jgssp.util.ADJgAdUtil;
import cn.jiguang.jgssp.util.ADJgDisplayUtil;
import cn.jiguang.jgssp.util.ADJgViewUtil;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.kotlin.utils.AdUtils;
import com.velleno.p6slite.umeng.qtconfig.AdQtEvent;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ad.AdManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdHelper {

    /**
     * The ad currently bound to the container, kept so the next received ad can release it and
     * clear the old views first.
     */
    private ADJgNativeAdInfo mLastAd;
    private Context mContext;
    /**
     * Static, so every instance shares it, and each construction replaces it; the holders and
     * callbacks all add views to, and clear, whichever container was set last.
     */
    private static ViewGroup mAdParent;
    private ADJgNativeAd nativeAd;
    /**
     * May be null; every call through it is null-checked.
     */
    private OnMyAdStatus mMyAdListener;
    /**
     * When null, the context is cast to Activity at loader creation, so a non-Activity context
     * then throws ClassCastException.
     */
    private Fragment mFragment;

    /**
     * onAdReceive fires after the ad view is bound, onAdClose before the ad is released and the
     * container cleared, and onAdFailed when a load fails.
     */
    public interface OnMyAdStatus {
        void onAdClose();
        void  onAdReceive();
        void onAdFailed();
    }

    public MyAdHelper(ViewGroup viewGroup, Context context, Fragment fragment, OnMyAdStatus adListener) {
        this.mContext = context;
        this.mAdParent = viewGroup;
        this.mMyAdListener = adListener;
        this.mFragment = fragment;
    }

    public void initMyAd() {

        // Example: a 1080 px wide screen where dp2px(28) gives 84 yields an ad width of 996; the
        // height of 0 is passed to the SDK as the size's height.
        int widthPx = mContext.getResources().getDisplayMetrics().widthPixels;
        //广告宽度：屏幕宽度减去两侧边距
        int adWidth = widthPx - ADJgDisplayUtil.dp2px(28);

        //初始化广告对象
        if (mFragment != null) {
            // The loader is bound to the fragment when there is one, otherwise to the activity.
            nativeAd = new ADJgNativeAd(mFragment);
        } else {
            nativeAd = new ADJgNativeAd((Activity) mContext);
        }

        // Requests the small-picture template style (value 4) through the native extra map.
        Map<String, Object> nativeMap = new HashMap<>();
        nativeMap.put(BeiziNativeConfig.TEMPLATE_TYPE_KEY, BeiziNativeConfig.TEMPLATE_TYPE_SMALL_PIC);

        //设置广告的尺寸
        ADJgExtraParams extraParams = new ADJgExtraParams.Builder()
                .adSize(new ADJgAdSize(adWidth, 0))
                .nativeExtraMap(nativeMap)
                .nativeAdPlayWithMute(true)
                .build();
        nativeAd.setLocalExtraParams(extraParams);
        nativeAd.setOnlySupportPlatform("");
        //设置广告回调监听
        nativeAd.setListener(new ADJgNativeAdListener() {
            @Override
            public void onAdReceive(List<ADJgNativeAdInfo> list) {
                // Skips the release when the old ad is already released, as after a close, whose
                // handler has already cleared the container.
                if (mLastAd != null) {
                    if (!mLastAd.isReleased()) {
                        mLastAd.release();
                        mAdParent.removeAllViews();
                    }
                }
                // Only the first entry is used because loadData asks for one ad; an empty list
                // would throw IndexOutOfBoundsException here.
                ADJgNativeAdInfo adInfo = list.get(0);
                int itemViewType = getAdType(adInfo);
                mLastAd = adInfo;

                LogUtils.e("MyAD","onAdReceive"+list.size() + " adType:"+itemViewType);

                // Example: an express ad maps to 3 and gets the template holder; a feed ad with a
                // media view maps to 2; any other feed ad maps to 1.
                if (ITEM_VIEW_TYPE_NATIVE_AD == itemViewType) {
                    NativeAdViewHolder holder = new NativeAdViewHolder(mAdParent, R.layout.item_native_ad_native_ad);
                    holder.setData(mContext, (ADJgNativeFeedAdInfo) adInfo);
                } else if (ITEM_VIEW_TYPE_NATIVE_AD_HAS_MEDIA_VIEW == itemViewType) {
                    NativeAdMediaViewHolder holder = new NativeAdMediaViewHolder(mAdParent, R.layout.item_native_ad_native_ad_media);
                    holder.setData(mContext, (ADJgNativeFeedAdInfo) adInfo);
                }else if (ITEM_VIEW_TYPE_EXPRESS_AD == itemViewType) {
                    NativeModelAdViewHolder holder = new NativeModelAdViewHolder(mAdParent, R.layout.item_native_ad_express_ad);

                    String platform = adInfo.getPlatform();
                    // The platform name is compared case-insensitively; only this platform's
                    // template ads get the extra close button.
                    if (!TextUtils.isEmpty(platform) && "ksad".equalsIgnoreCase(platform)) {
                        //快手的模板广告，需要自己添加关闭按钮
                        holder.setDataWithClose((ADJgNativeExpressAdInfo) adInfo);
                    } else {
                        holder.setData((ADJgNativeExpressAdInfo) adInfo);
                    }

                }
                if (mMyAdListener != null) {
                    mMyAdListener.onAdReceive();
                }

                // Fill time is the milliseconds elapsed since the start time stored on the
                // AdManager singleton, e.g. a start of 1000 and a receive at 1450 report 450.
                AdQtEvent.adFillResultEvent("信息流", "我的",true, System.currentTimeMillis()-AdManager.getInstance().loadMeAdStartTime,"");
                AdQtEvent.adShowEvent("信息流","我的",true, "");

            }

            @Override
            public void onAdExpose(ADJgNativeAdInfo adInfo) {

                // Marks the ad as exposed through the shared AdUtils flag before reporting a
                // successful show.
                AdUtils.INSTANCE.setExpose(true);

                LogUtils.e("MyAD","onAdExpose");
                AdQtEvent.adShowResultEvent("信息流","我的",true, "");
            }

            @Override
            public void onAdClick(ADJgNativeAdInfo adInfo) {
                LogUtils.e("MyAD","onAdClick");

            }

            @Override
            public void onAdClose(ADJgNativeAdInfo adInfo) {

                // The host is told first, then the ad is released and its views removed, so a
                // later receive finds it released and skips its own cleanup.
                if (mMyAdListener != null) {
                    mMyAdListener.onAdClose();
                }

                LogUtils.e("MyAD","onAdClose");
                adInfo.release();
                mAdParent.removeAllViews();
            }


            @Override
            public void onRenderSuccess(ADJgNativeAdInfo adInfo) {

            }


            @Override
            public void onRenderFailed(ADJgNativeAdInfo adInfo, ADJgError error) {
                LogUtils.e("MyAD","onRenderFailed");
                // A null error is reported with an empty message.
                AdQtEvent.adShowEvent("信息流","我的",false, error == null?"":error.getError());

            }

            @Override
            public void onAdFailed(ADJgError adJgError) {
                LogUtils.e("MyAD","onAdFailed");

                if (mMyAdListener != null) {
                    mMyAdListener.onAdFailed();
                }

                // Reports a failed fill with the same elapsed-time measure as a successful one.
                AdQtEvent.adFillResultEvent("信息流","我的",false, System.currentTimeMillis()-AdManager.getInstance().loadMeAdStartTime,adJgError == null?"":adJgError.getError());

            }
        });

    }


    public void loadData() {

        // Does nothing before initMyAd has run or after destroy has cleared the loader.
        if (nativeAd == null) {
            return;
        }

        // Requests a single ad for this position.
        nativeAd.loadAd("YOUR_AD_POSITION_ID", 1);
    }

    public void destroy() {

        // Nulling the loader makes later loadData calls no-ops until initMyAd runs again.
        if (nativeAd != null) {
            nativeAd.release();
            nativeAd = null;
        }

    }


    private static final int ITEM_VIEW_TYPE_NATIVE_AD = 1;
    private static final int ITEM_VIEW_TYPE_NATIVE_AD_HAS_MEDIA_VIEW = 2;
    private static final int ITEM_VIEW_TYPE_EXPRESS_AD = 3;

    /**
     * Template ads are checked first; the cast to the feed type relies on every non-template ad
     * being a feed ad.
     */
    private int getAdType(ADJgNativeAdInfo adInfo) {
        if (adInfo.isNativeExpress()) {
            return ITEM_VIEW_TYPE_EXPRESS_AD;
        }
        if (((ADJgNativeFeedAdInfo) adInfo).hasMediaView()) {
            return ITEM_VIEW_TYPE_NATIVE_AD_HAS_MEDIA_VIEW;
        }
        return ITEM_VIEW_TYPE_NATIVE_AD;
    }

    private static final String TAG = "MyAdHelper";

    /**
     * Only video ads get a listener, and it only logs playback events.
     */
    private static void setVideoListener(ADJgNativeAdInfo adInfo) {
        if (adInfo.isVideo()) {
            adInfo.setVideoListener(new ADJgNativeVideoListener() {
                @Override
                public void onVideoLoad(ADJgNativeAdInfo adInfo) {
                    Log.d(TAG, "onVideoLoad.... ");
                }

                @Override
                public void onVideoStart(ADJgNativeAdInfo adInfo) {
                    Log.d(TAG, "onVideoStart.... ");
                }

                @Override
                public void onVideoPause(ADJgNativeAdInfo adInfo) {
                    Log.d(TAG, "onVideoPause.... ");
                }

                @Override
                public void onVideoComplete(ADJgNativeAdInfo adInfo) {
                    Log.d(TAG, "onVideoComplete.... ");
                }

                @Override
                public void onVideoError(ADJgNativeAdInfo adInfo, ADJgError error) {
                    Log.d(TAG, "onVideoError.... " + error.toString());

                }
            });
        }

    }

    /**
     * Shared holder for self-rendered feed ads: it inflates the layout, finds the common views,
     * and binds the ad, letting subclasses fill the image or media slot.
     */
    private static class BaseNativeAdViewHolder {

        public View itemView;
        private RelativeLayout rlAdContainer;
        private ImageView ivIcon;
        private ImageView ivAdTarget;
        private ImageView ivClose;
        private TextView tvTitle;
        private TextView tvDesc;
        private TextView tvAdType;

        public BaseNativeAdViewHolder(ViewGroup parent, int layoutId) {
            initView(parent, layoutId);
        }

        protected void initView(ViewGroup parent, int layoutId) {
            // Inflated without attaching so that it can be added below to the shared container
            // with full width and wrapped height.
            itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

            mAdParent.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);

            rlAdContainer = (RelativeLayout) itemView.findViewById(R.id.rlAdContainer);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            ivAdTarget = (ImageView) itemView.findViewById(R.id.ivAdTarget);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvAdType = (TextView) itemView.findViewById(R.id.tvAdType);
            ivClose = (ImageView) itemView.findViewById(R.id.ivClose);
        }

        /**
         * Binds the media first, then the texts and icons, then registers the whole item with
         * rlAdContainer and the call-to-action text as the clickable views, and the close icon as
         * the close trigger.
         */
        public void setData(Context context, ADJgNativeFeedAdInfo adInfo) {
            //判断SDK是否已经释放，防止重复绑定
            if(ADJgAdUtil.adInfoIsRelease(adInfo)){
                //SDK已经释放，需要重新获取广告
                return;
            }
            //视频事件监听
            setVideoListener(adInfo);
            // 设置图片或视频
            setImageOrMediaData(context, adInfo);
            //设置icon
            Glide.with(context).load(adInfo.getIconUrl()).into(ivIcon);
            //设置厂商logo
            ivAdTarget.setImageResource(adInfo.getPlatformIcon());
            //设置标题
            tvTitle.setText(adInfo.getTitle());
            //设置介绍
            tvDesc.setText(adInfo.getDesc());
            //设置文案
            tvAdType.setText(adInfo.getCtaText());
            //广告绑定
            adInfo.registerViewForInteraction((ViewGroup) itemView, rlAdContainer, tvAdType);
            //设置关闭广告的view
            adInfo.registerCloseView(ivClose);
        }

        // 设置图片或视频
        protected void setImageOrMediaData(Context context, ADJgNativeFeedAdInfo adInfo) {
        }
    }


    // 有视图广告 Holder
    private static class NativeAdMediaViewHolder extends BaseNativeAdViewHolder {
        /**
         * This initializer runs after the superclass constructor, so itemView is already inflated
         * when the lookup happens.
         */
        private final FrameLayout flMediaContainer = itemView.findViewById(R.id.flMediaContainer);

        /**
         * Always inflates the media layout.
         */
        public NativeAdMediaViewHolder(ViewGroup parent, int layoutId) {
            super(parent, R.layout.item_native_ad_native_ad_media);
        }

        /**
         * The SDK builds the media view with the container as its parent, and ADJgViewUtil places
         * it inside that container.
         */
        protected void setImageOrMediaData(Context context, ADJgNativeFeedAdInfo adInfo) {
            //获取媒体视图
            View mediaView = adInfo.getMediaView(flMediaContainer);
            //使用ADJgViewUtil将视频/图片view绑定至媒体容器
            ADJgViewUtil.addAdViewToAdContainer(flMediaContainer, mediaView);
        }
    }


    // 无视图广告 Holder
    private class NativeAdViewHolder extends BaseNativeAdViewHolder {
        /**
         * Looked up after the superclass constructor has inflated itemView, and used only once
         * setData runs.
         */
        private ImageView ivImage;

        public NativeAdViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            ivImage = itemView.findViewById(R.id.ivImage);
        }

        @Override
        protected void setImageOrMediaData(Context context, ADJgNativeFeedAdInfo adInfo) {
            // The ad's image URL is loaded into the image slot with Glide.
            Glide.with(context).load(adInfo.getImageUrl()).into(ivImage);
        }
    }

    /**
     * Holder for SDK-rendered template ads; the inflated layout itself serves as the container
     * that the SDK view is placed into and rendered in. It is an inner class so the close button
     * can reach the context and the host listener.
     */
    private class NativeModelAdViewHolder {

        public View itemView;

        public NativeModelAdViewHolder(ViewGroup parent, int layoutId) {
            initView(parent, layoutId);
        }

        protected void initView(ViewGroup parent, int layoutId) {
            // Like the feed holder, it adds the inflated view to the shared container rather than
            // attaching it during inflation.
            itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);

            mAdParent.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);


        }


        public void setData(ADJgNativeExpressAdInfo adInfo) {

            //判断SDK是否已经释放，防止重复绑定
            if(ADJgAdUtil.adInfoIsRelease(adInfo)){
                //SDK已经释放，需要重新获取广告
                return;
            }
            // The template view is obtained for itemView, added at full width and wrapped height,
            // and only then rendered.
            setVideoListener(adInfo);
            //获取模板广告视图
            View nativeExpressAdView = adInfo.getNativeExpressAdView((ViewGroup) itemView);
            // The template view is added at full width with wrapped height.
            ADJgViewUtil.addAdViewToAdContainer((ViewGroup) itemView, nativeExpressAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //绑定view，最后调用
            adInfo.render((ViewGroup) itemView);

        }

        /**
         * Binds the same way as setData, then adds a hand-made close button for template ads that
         * do not supply one.
         */
        public void setDataWithClose(ADJgNativeExpressAdInfo adInfo) {
            //判断SDK是否已经释放，防止重复绑定
            if(ADJgAdUtil.adInfoIsRelease(adInfo)){
                //SDK已经释放，需要重新获取广告
                return;
            }
            //视频事件监听
            setVideoListener(adInfo);
            //获取模板广告视图
            View nativeExpressAdView = adInfo.getNativeExpressAdView((ViewGroup) itemView);
            // The same full-width, wrapped-height placement as in setData.
            ADJgViewUtil.addAdViewToAdContainer((ViewGroup) itemView, nativeExpressAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //绑定view，最后调用
            adInfo.render((ViewGroup) itemView);

            // close
            ImageView imageView = new ImageView(mContext);
            // A 20 dp square close icon aligned to the end edge; that alignment rule applies only
            // when the shared container is a RelativeLayout.
            imageView.setBackgroundResource(R.drawable.icon_close);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = ADJgDisplayUtil.dp2px(20);
            layoutParams.height = ADJgDisplayUtil.dp2px(20);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            // Clicking tells the host, releases the ad and clears the container, which also
            // removes this button.
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (mMyAdListener != null) {
                        mMyAdListener.onAdClose();
                    }

                    LogUtils.e("MyAD","positive onAdClose");
                    adInfo.release();
                    mAdParent.removeAllViews();

                }
            });
            // The button is added to the shared container beside the ad item, not inside the item
            // itself.
            mAdParent.addView(imageView, layoutParams);



        }

    }


    /**
     * Keys and values for the native extra map; initMyAd uses only the small-picture style.
     */
    public static class BeiziNativeConfig {

        // 模板样式
        public static final String TEMPLATE_TYPE_KEY = "templateType";

        /**
         * 只有大图样式
         */
        public static final int TEMPLATE_TYPE_ONLY_PIC = 1;
        /**
         * 小图样式
         */
        public static final int TEMPLATE_TYPE_SMALL_PIC = 4;

    }
}
