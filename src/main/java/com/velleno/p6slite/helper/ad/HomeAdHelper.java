/*
 * Loads one native feed ad for a home screen into a caller-supplied container and manages its
 * lifecycle. initHomeAd must run first: it builds the ad loader with a width, style map, muted
 * video and a listener. loadData then asks for one ad. When an ad arrives, the listener releases
 * any previous ad and picks a view holder by ad kind; that holder inflates its layout into the
 * shared container. Each holder fills its views and registers click and close targets, and every
 * close path releases the ad and empties the container. Callers get status through OnHomeAdStatus,
 * and destroy releases the loader.
 */
package com.velleno.p6slite.helper.ad;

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

/**
 * One instance owns one loader and remembers the last shown ad, so a new delivery can replace it.
 */
public class HomeAdHelper {

    private static final String TAG = "HomeAdHelper";

    //信息流--原生广告
    private static final int ITEM_VIEW_TYPE_NATIVE_AD = 1;
    //信息流--包含mediaView的原生广告
    private static final int ITEM_VIEW_TYPE_NATIVE_AD_HAS_MEDIA_VIEW = 2;
    //信息流--模板广告
    private static final int ITEM_VIEW_TYPE_EXPRESS_AD = 3;

    /**
     * Static so the static nested holders can add views to it; each constructor call overwrites
     * it, so the most recently built helper decides where every holder puts its views.
     */
    private static ViewGroup mAdParent;
    private Context mContext;
    private ADJgNativeAd nativeAd;
    private Fragment mFragment;

    /**
     * May be null; every callback checks before calling it.
     */
    private OnHomeAdStatus mHomeAdListener;
    public interface OnHomeAdStatus{
        void onAdReceive();
        void onAdFailed();
        void onAdClose();
    }

    /**
     * The last delivered ad; it is released and its views removed when the next ad arrives.
     */
    private ADJgNativeAdInfo mLastAd;

    /**
     * Only stores references; no loader exists until initHomeAd. When fragment is null, context
     * must be an Activity, because initHomeAd casts it.
     */
    public HomeAdHelper(ViewGroup adParent, Context context,Fragment fragment,OnHomeAdStatus homeAdStatus) {
        this.mContext = context;
        this.mAdParent = adParent;
        this.mHomeAdListener = homeAdStatus;
        this.mFragment = fragment;
    }

    public void initHomeAd() {

        // The ad width is the screen width minus 20dp of margin; on a 1080px-wide screen where
        // dp2px(20) gives 60, the width is 1080 - 60 = 1020px.
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int width = screenWidth - ADJgDisplayUtil.dp2px(20);

        // A Fragment-bound loader is used when a fragment was given; otherwise the context cast
        // throws ClassCastException if it is not an Activity.
        if (mFragment != null)
            nativeAd = new ADJgNativeAd(mFragment);
        else
            nativeAd = new ADJgNativeAd((Activity) mContext);

        Map<String, Object> nativeExtraMap = new HashMap<>();
        //设置原生信息流广告样式
        nativeExtraMap.put(BeiziNativeConfig.TEMPLATE_TYPE_KEY, BeiziNativeConfig.TEMPLATE_TYPE_SMALL_PIC);
        // The width computed above goes into the ad size in pixels, together with the style map
        // and muted video playback.
        ADJgExtraParams extraParams = new ADJgExtraParams.Builder()
                //广告宽度，单位px
                .adSize(new ADJgAdSize(width,0))
                .nativeExtraMap(nativeExtraMap)
                //信息流视频静音播放
                .nativeAdPlayWithMute(true).build();

        nativeAd.setLocalExtraParams(extraParams);
        // 指定信息流广告的渠道
        nativeAd.setOnlySupportPlatform("");
        nativeAd.setListener(new ADJgNativeAdListener() {
            @Override
            public void onAdReceive(List<ADJgNativeAdInfo> list) {

                // When the local home-ad switch is off, the delivered ad is dropped: it is not
                // shown or stored, and no listener call or event is fired.
                if (!AdUtils.INSTANCE.getLocalHomeShowAd()) {
                    return;
                }

                // A still-live previous ad is released and the container cleared, so only one ad
                // shows at a time; an ad already released by a close path is skipped because that
                // path has already cleared the container.
                if (mLastAd != null && !mLastAd.isReleased()) {
                    mLastAd.release();
                    mAdParent.removeAllViews();
                }

                // Only the first ad is used, matching the count of 1 requested in loadData.
                ADJgNativeAdInfo adInfo = list.get(0);
                int adType = getAdType(adInfo);
                mLastAd = adInfo;
                LogUtils.e("HomeAd", "onAdReceive" + list.size() + " adType:" + adType);

                // Each holder constructor adds its inflated view to mAdParent itself, so creating
                // the holder is what puts the ad on screen.
                if (ITEM_VIEW_TYPE_NATIVE_AD == adType) {//原生广告，没有mediaView
                    new NativeAdViewHolder(mAdParent, R.layout.item_native_ad_native_ad).setData(mContext, (ADJgNativeFeedAdInfo) adInfo);
                } else if (ITEM_VIEW_TYPE_NATIVE_AD_HAS_MEDIA_VIEW == adType) {//原生广告，有mediaView
                    new NativeAdMediaViewHolder(mAdParent, R.layout.item_native_ad_native_ad_media).setData(mContext, (ADJgNativeFeedAdInfo) adInfo);
                } else if (ITEM_VIEW_TYPE_EXPRESS_AD == adType) {//模板广告
                    NativeModelAdViewHolder nativeModelAdViewHolder = new NativeModelAdViewHolder(mAdParent, R.layout.item_native_ad_express_ad);
                    String platform = adInfo.getPlatform();
                    // Express ads whose platform equals "ksad" (case-insensitive) get an extra
                    // close button through setDataWithClose; all other express ads use plain
                    // setData.
                    if (!TextUtils.isEmpty(platform) && ("ksad".equalsIgnoreCase(platform))) {//快手的模版广告需自行添加关闭按钮
                        nativeModelAdViewHolder.setDataWithClose((ADJgNativeExpressAdInfo) adInfo);
                    } else {
                        nativeModelAdViewHolder.setData((ADJgNativeExpressAdInfo) adInfo);
                    }
                }
                if (mHomeAdListener != null)
                    mHomeAdListener.onAdReceive();

                // Fill duration is the current time minus AdManager's loadHomeAdStartTime; for
                // example, a start at 1000 ms and a receipt at 1450 ms report 450 ms.
                AdQtEvent.adFillResultEvent("\u4fe1\u606f\u6d41", "\u9996\u9875\u8bbe\u5907", true,
                        System.currentTimeMillis() - AdManager.getInstance().loadHomeAdStartTime, "");
                AdQtEvent.adShowEvent("\u4fe1\u606f\u6d41", "\u9996\u9875\u8bbe\u5907", true, "");
            }

            @Override
            public void onAdClick(ADJgNativeAdInfo nativeAdInfo) {
                LogUtils.e("HomeAd", "onAdClick");
            }

            @Override
            public void onAdExpose(ADJgNativeAdInfo nativeAdInfo) {
                // Exposure is recorded in AdUtils before the show-result event is sent.
                AdUtils.INSTANCE.setExpose(true);
                LogUtils.e("HomeAd", "onAdExpose");
                AdQtEvent.adShowResultEvent("\u4fe1\u606f\u6d41", "\u9996\u9875\u8bbe\u5907", true, "");

            }

            @Override
            public void onAdFailed(ADJgError error) {
                LogUtils.e("HomeAd", "onAdFailed");
                if (mHomeAdListener != null)
                    mHomeAdListener.onAdFailed();

                // A null error is reported with an empty reason instead of throwing.
                AdQtEvent.adFillResultEvent("\u4fe1\u606f\u6d41", "\u9996\u9875\u8bbe\u5907", false,
                        System.currentTimeMillis() - AdManager.getInstance().loadHomeAdStartTime, error == null ? "" : error.getError());
            }

            @Override
            public void onRenderSuccess(ADJgNativeAdInfo nativeAdInfo) {
            }

            @Override
            public void onRenderFailed(ADJgNativeAdInfo nativeAdInfo, ADJgError error) {
                LogUtils.e("HomeAd", "onRenderFailed");
                // A render failure is reported as a failed show event; the container and mLastAd
                // are left as they are.
                AdQtEvent.adShowEvent("\u4fe1\u606f\u6d41", "\u9996\u9875\u8bbe\u5907", false, error == null ? "" : error.getError());
            }

            @Override
            public void onAdClose(ADJgNativeAdInfo nativeAdInfo) {
                if (mHomeAdListener != null)
                    mHomeAdListener.onAdClose();
                LogUtils.e("HomeAd", "onAdClose");
                // The ad is released before its views are removed. mLastAd still points to it, but
                // isReleased then makes the next onAdReceive skip it.
                nativeAdInfo.release();
                mAdParent.removeAllViews();

            }
        });
    }

    /**
     * This is a no-op before initHomeAd or after destroy. It requests exactly one ad, and results
     * come back through the listener set in initHomeAd.
     */
    public void loadData() {
        if (nativeAd == null)
            return;

        nativeAd.loadAd("YOUR_HOME_AD_PLACEMENT_ID", 1);
    }

    /**
     * The loader is nulled after release, so loadData does nothing until initHomeAd builds a new
     * one.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.release();
            nativeAd = null;
        }
    }

    /**
     * 根据实际情况获取 自渲染原生广告 还是 模板广告
     */
    private int getAdType(ADJgNativeAdInfo nativeAdInfo) {
        // Express is checked first, so the cast to the feed type is only reached for self-rendered
        // ads. Those are split by whether they carry a media view.
        if (nativeAdInfo.isNativeExpress()) {//模版信息流广告
            return ITEM_VIEW_TYPE_EXPRESS_AD;
        } else {//原生自渲染广告
            if (((ADJgNativeFeedAdInfo) nativeAdInfo).hasMediaView()) {//是否含有mediaView视频控件
                return ITEM_VIEW_TYPE_NATIVE_AD_HAS_MEDIA_VIEW;
            }
            return ITEM_VIEW_TYPE_NATIVE_AD;
        }
    }

    /**
     * Static so the static holders can call it. Only video ads get a listener, and its callbacks
     * only log; onVideoError assumes a non-null error.
     */
    private static void setVideoListener(ADJgNativeAdInfo nativeAdInfo){
        if (nativeAdInfo.isVideo()) {//是否为视频内容
            nativeAdInfo.setVideoListener(new ADJgNativeVideoListener() {
                @Override
                public void onVideoLoad(ADJgNativeAdInfo nativeAdInfo) {
                    Log.d(TAG, "onVideoLoad.... ");
                }
                @Override
                public void onVideoStart(ADJgNativeAdInfo nativeAdInfo) {
                    Log.d(TAG, "onVideoStart.... ");
                }
                @Override
                public void onVideoPause(ADJgNativeAdInfo nativeAdInfo) {
                    Log.d(TAG, "onVideoPause.... ");
                }
                @Override
                public void onVideoComplete(ADJgNativeAdInfo nativeAdInfo) {
                    Log.d(TAG, "onVideoComplete.... ");
                }
                @Override
                public void onVideoError(ADJgNativeAdInfo nativeAdInfo, ADJgError error) {
                    Log.d(TAG, "onVideoError.... " + error.toString());
                }
            });
        }
    }

    /**
     * Shared base for self-rendered ads. Its layouts must contain every view id looked up in
     * initView, or the later setters hit null views.
     */
    private static class BaseNativeAdViewHolder {
        public View itemView;


        private RelativeLayout rlAdContainer;
        private ImageView ivIcon, ivAdTarget;
        private TextView tvTitle, tvDesc, tvAdType;
        private ImageView ivClose;


        /**
         * The constructor calls initView, so subclass fields such as ivImage are assigned only
         * after this returns and must not be used inside initView.
         */
        public BaseNativeAdViewHolder(ViewGroup parent, int layoutResId) {
            initView(parent, layoutResId);
        }


        protected void initView(ViewGroup parent, int layoutResId) {
            this.itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            // The view is inflated against parent for layout params but not attached there. It is
            // then added to the static mAdParent at full width and wrapped height.
            mAdParent.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            rlAdContainer = (RelativeLayout) itemView.findViewById(R.id.rlAdContainer);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            ivAdTarget = (ImageView) itemView.findViewById(R.id.ivAdTarget);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDesc = (TextView) itemView.findViewById(R.id.tvDesc);
            tvAdType = (TextView) itemView.findViewById(R.id.tvAdType);
            ivClose = (ImageView) itemView.findViewById(R.id.ivClose);
        }


        public void setData(Context context, final ADJgNativeFeedAdInfo nativeFeedAdInfo) {

            // For an already released ad, nothing is filled or registered, although the empty
            // layout stays attached to the container.
            if (ADJgAdUtil.adInfoIsRelease(nativeFeedAdInfo)) {
                return;
            }

            // The video listener and media are set before the texts. Interaction and close
            // registration come last, once every view holds its content.
            setVideoListener(nativeFeedAdInfo);
            setImageOrMediaData(context, nativeFeedAdInfo);

            // 设置图标
            Glide.with(context).load(nativeFeedAdInfo.getIconUrl()).into(ivIcon);

            // 设置广告平台
            ivAdTarget.setImageResource(nativeFeedAdInfo.getPlatformIcon());

            // 设置标题
            tvTitle.setText(nativeFeedAdInfo.getTitle());

            // 设置描述文字
            tvDesc.setText(nativeFeedAdInfo.getDesc());

            // 设置交互文字
            tvAdType.setText(nativeFeedAdInfo.getCtaText());

            // 注册可交互的控件
            nativeFeedAdInfo.registerViewForInteraction((ViewGroup) this.itemView, rlAdContainer, tvAdType);

            // 注册关闭按钮
            nativeFeedAdInfo.registerCloseView(ivClose);
        }

        /**
         * 由子holder实现
         */
        protected void setImageOrMediaData(Context context, final ADJgNativeFeedAdInfo nativeFeedAdInfo) {

        }
    }

    /**
     * Adds a main image loaded by Glide for ads without a media view. ivImage is looked up after
     * the base constructor has inflated itemView.
     */
    private class NativeAdViewHolder extends BaseNativeAdViewHolder {

        private ImageView ivImage;

        public NativeAdViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, layoutResId);

            ivImage = (ImageView) itemView.findViewById(R.id.ivImage);
        }


        @Override
        protected void setImageOrMediaData(Context context, final ADJgNativeFeedAdInfo nativeFeedAdInfo) {
            // 设置主图
            Glide.with(context).load(nativeFeedAdInfo.getImageUrl()).into(ivImage);
        }

    }


    /**
     * The ad supplies its own media view, which is placed into flMediaContainer instead of a
     * static image.
     */
    private static class NativeAdMediaViewHolder extends BaseNativeAdViewHolder {

        private final FrameLayout flMediaContainer;

        public NativeAdMediaViewHolder(ViewGroup parent, int layoutResId) {
            super(parent, R.layout.item_native_ad_native_ad_media);

            flMediaContainer = (FrameLayout) itemView.findViewById(R.id.flMediaContainer);
        }

        @Override
        protected void setImageOrMediaData(Context context, final ADJgNativeFeedAdInfo nativeFeedAdInfo) {
            // 设置MediaView(视频content view或图文的大图view)
            View mediaView = nativeFeedAdInfo.getMediaView(flMediaContainer);
            ADJgViewUtil.addAdViewToAdContainer(flMediaContainer, mediaView);
        }

    }

    /**
     * An inner class because setDataWithClose needs mContext and mHomeAdListener from the helper.
     * Express ads draw their own content, so only the container view is inflated.
     */
    private class NativeModelAdViewHolder {

        public View itemView;


        public NativeModelAdViewHolder(ViewGroup parent, int layoutResId) {
            initView(parent, layoutResId);
        }


        protected void initView(ViewGroup parent, int layoutResId) {
            this.itemView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            mAdParent.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }


        public void setData(final ADJgNativeExpressAdInfo nativeExpressAdInfo) {

            // A released ad leaves the inflated container empty.
            if (ADJgAdUtil.adInfoIsRelease(nativeExpressAdInfo)) {
                return;
            }

            setVideoListener(nativeExpressAdInfo);
            // The order matters: the express view is fetched for itemView, added to it, and only
            // then rendered into it.
            View aView = nativeExpressAdInfo.getNativeExpressAdView((ViewGroup) itemView);
            ADJgViewUtil.addAdViewToAdContainer((ViewGroup) itemView, aView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            //渲染调用
            nativeExpressAdInfo.render((ViewGroup) itemView);

        }

        //模板广告并额外添加一个关闭按钮
        public void setDataWithClose(final ADJgNativeExpressAdInfo nativeExpressAdInfo) {
            if (ADJgAdUtil.adInfoIsRelease(nativeExpressAdInfo)) {
                return;
            }

            setVideoListener(nativeExpressAdInfo);

            View aView = nativeExpressAdInfo.getNativeExpressAdView((ViewGroup) itemView);
            ADJgViewUtil.addAdViewToAdContainer((ViewGroup) itemView, aView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            //渲染调用
            nativeExpressAdInfo.render((ViewGroup) itemView);

            // The 20dp close button is added to mAdParent rather than itemView. Its end alignment
            // only applies when mAdParent is a RelativeLayout.
            ImageView ivClose = new ImageView(mContext);
            ivClose.setBackgroundResource(R.drawable.icon_close);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.width = ADJgDisplayUtil.dp2px(20);
            layoutParams.height = ADJgDisplayUtil.dp2px(20);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the listener's onAdClose path: notify, release the ad, then clear
                    // the container, which also removes this button.
                    if (mHomeAdListener != null)
                        mHomeAdListener.onAdClose();
                    LogUtils.e("HomeAd", "positive onAdClose");
                    nativeExpressAdInfo.release();
                    mAdParent.removeAllViews();
                }
            });
            mAdParent.addView(ivClose, layoutParams);
        }
    }

    /**
     * Keys and values for the native extra map; initHomeAd sends TEMPLATE_TYPE_SMALL_PIC under
     * TEMPLATE_TYPE_KEY.
     */
    public static class BeiziNativeConfig {
        /**
         * 信息流广告样式的配置键
         */
        public static final String TEMPLATE_TYPE_KEY = "templateType";
        public static final int TEMPLATE_TYPE_ONLY_PIC = 1;
        public static final int TEMPLATE_TYPE_SMALL_PIC = 4;
    }
}
