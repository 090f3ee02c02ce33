/*
 * Loads one native ad from the ADJg SDK and shows it in a container the caller supplies, reporting
 * what happens to an OnSettingAdStatus listener and to AdQtEvent analytics. Callers construct the
 * helper, call initSettingAd to build the ad object and its listener, call loadData to request an
 * ad, and call destroy to release it. When an ad arrives, the previous ad is released and the
 * container cleared, then getAdType picks one of three view holders, which inflates its layout
 * into the container and binds the ad. A close, whether from the SDK callback or from the button
 * added for one platform, releases the ad and empties the container. The container field is
 * static, so every instance and view holder shares it.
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

public class SettingAdHelper {
    private static final String TAG = "SettingAdHelper";
    /**
     * Static and reassigned by each constructor call, so the latest helper's container is the one
     * every view holder adds its views to.
     */
    private static ViewGroup mAdParent;
    /**
     * Created by initSettingAd and nulled by destroy; loadData returns without doing anything
     * while it is null.
     */
    private ADJgNativeAd nativeAd;
    /**
     * The ad currently on screen, kept so it can be released and its views removed when the next
     * ad arrives.
     */
    private ADJgNativeAdInfo mLastAd;
    private Context mContext;
    private OnSettingAdStatus mSettingAdListener;
    private Fragment mFragment;
    /**
     * Type codes that getAdType returns and onAdReceive matches to choose a view holder.
     */
    private static final int ITEM_VIEW_TYPE_NATIVE_AD = 1;
    private static final int ITEM_VIEW_TYPE_NATIVE_AD_HAS_MEDIA_VIEW = 2;
    private static final int ITEM_VIEW_TYPE_EXPRESS_AD = 3;


    public SettingAdHelper(ViewGroup viewGroup, Context context, Fragment fragment, OnSettingAdStatus listener){
        this.mContext = context;
        this.mAdParent = viewGroup;
        this.mSettingAdListener = listener;
        this.mFragment = fragment;
    }

    public void initSettingAd() {
        // Ad width is the screen width minus 28 dp; for example, 1080 px at density 3 gives 1080 -
        // 84 = 996 px, sent with a height of 0.
        int width = mContext.getResources().getDisplayMetrics().widthPixels - ADJgDisplayUtil.dp2px(28);
        //新建自渲染广告位
        if (mFragment != null) {
            nativeAd = new ADJgNativeAd(mFragment);
        } else {
            nativeAd = new ADJgNativeAd((Activity) mContext);
        }

        Map<String, Object> nativeExtraMap = new HashMap<>();
        // Requests the small-picture template through the key defined in BeiziNativeConfig.
        nativeExtraMap.put(BeiziNativeConfig.TEMPLATE_TYPE_KEY, BeiziNativeConfig.TEMPLATE_TYPE_SMALL_PIC);
        ADJgExtraParams adJgExtraParams = new ADJgExtraParams.Builder()
                .adSize(new ADJgAdSize(width, 0))
                .nativeExtraMap(nativeExtraMap)
                .nativeAdPlayWithMute(true)
                .build();

        nativeAd.setLocalExtraParams(adJgExtraParams);
        nativeAd.setOnlySupportPlatform("");
        nativeAd.setListener(new ADJgNativeAdListener() {
            @Override
            public void onAdReceive(List<ADJgNativeAdInfo> adJgNativeAdInfoList) {
                // The isReleased check skips an ad that onAdClose already released, so it is not
                // released twice, while a live ad is cleared before the new one is added.
                if (mLastAd != null && !mLastAd.isReleased()) {
                    mLastAd.release();
                    mAdParent.removeAllViews();
                }
                //广告mapping类型
                ADJgNativeAdInfo adInfo = adJgNativeAdInfoList.get(0);
                int type = getAdType(adInfo);
                mLastAd = adInfo;
                LogUtils.e("SettingAd", "onAdReceive" + adJgNativeAdInfoList.size() + " adType:" + type);
                if (ITEM_VIEW_TYPE_NATIVE_AD == type) {
                    NativeAdViewHolder ADViewHolder = new NativeAdViewHolder(mAdParent, R.layout.item_native_ad_native_ad);
                    ADViewHolder.setData(mContext, (ADJgNativeFeedAdInfo) adInfo);
                } else if (ITEM_VIEW_TYPE_NATIVE_AD_HAS_MEDIA_VIEW == type) {
                    NativeAdMediaViewHolder ADViewHolder = new NativeAdMediaViewHolder(mAdParent, R.layout.item_native_ad_native_ad_media);
                    ADViewHolder.setData(mContext, (ADJgNativeFeedAdInfo) adInfo);
                } else if (ITEM_VIEW_TYPE_EXPRESS_AD == type) {
                    NativeModelAdViewHolder ADViewHolder = new NativeModelAdViewHolder(mAdParent, R.layout.item_native_ad_express_ad);
                    String platform = adInfo.getPlatform();
                    // For the platform "ksad", compared without case, setDataWithClose adds its
                    // own close button; every other express ad goes through plain setData.
                    if (!TextUtils.isEmpty(platform) && "ksad".equalsIgnoreCase(platform)){
                        ADViewHolder.setDataWithClose((ADJgNativeExpressAdInfo) adInfo);
                    } else {
                        ADViewHolder.setData((ADJgNativeExpressAdInfo) adInfo);
                    }
                }
                // The listener is told only after the view holder has added the ad view to the
                // container.
                if (mSettingAdListener != null) {
                    mSettingAdListener.onAdReceive();
                }
                // Fill time is the current time minus AdManager's loadSettingAdStartTime; for
                // example, a start at 1000 ms and a receive at 1350 ms reports 350.
                AdQtEvent.adFillResultEvent("信息流", "设置", true, System.currentTimeMillis() - AdManager.getInstance().loadSettingAdStartTime, "");
                AdQtEvent.adShowEvent("信息流", "设置", true, "");
            }

            @Override
            public void onAdExpose(ADJgNativeAdInfo adJgNativeAdInfo) {
                // Sets the shared AdUtils exposure flag as soon as the SDK reports the ad as seen.
                AdUtils.INSTANCE.setExpose(true);
                LogUtils.e("SettingAd", "onAdExpose");
                AdQtEvent.adShowResultEvent("信息流", "设置", true, "");
            }

            @Override
            public void onAdFailed(ADJgError adJgError) {
                LogUtils.e("SettingAd", "onAdFailed" + adJgError.toString());
                if (mSettingAdListener != null) {
                    mSettingAdListener.onAdFailed();
                }
                // Failure uses the same elapsed-time computation and adds the SDK's error text as
                // the reason.
                AdQtEvent.adFillResultEvent("信息流", "设置", false, System.currentTimeMillis() - AdManager.getInstance().loadSettingAdStartTime, adJgError.getError());
            }

            @Override
            public void onAdClick(ADJgNativeAdInfo adJgNativeAdInfo) {
                LogUtils.e("SettingAd", "onAdClick");
            }

            @Override
            public void onAdClose(ADJgNativeAdInfo adJgNativeAdInfo) {
                if (mSettingAdListener != null) {
                    mSettingAdListener.onAdClose();
                }
                LogUtils.e("SettingAd", "onAdClose");
                // mLastAd still points at this released ad, and onAdReceive later detects that
                // through isReleased.
                adJgNativeAdInfo.release();
                mAdParent.removeAllViews();
            }

            @Override
            public void onRenderFailed(ADJgNativeAdInfo adJgNativeAdInfo, ADJgError adJgError) {
                LogUtils.e("SettingAd", "onRenderFailed");
                // A render failure is reported as a failed show event, and a null error becomes an
                // empty reason.
                AdQtEvent.adShowEvent("信息流", "设置", false, adJgError == null ? "" : adJgError.getError());
            }

            @Override
            public void onRenderSuccess(ADJgNativeAdInfo adJgNativeAdInfo) {
            }
        });
    }

    public void loadData(){
        if (nativeAd == null){
            return;
        }
        // Requests one ad for this position; results arrive only through the listener set in
        // initSettingAd, so that method must run first.
        nativeAd.loadAd("YOUR_AD_POS_ID", 1);
    }

    /**
     * Releases the loader and nulls it, so later loadData calls are no-ops until initSettingAd
     * runs again.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.release();
            nativeAd = null;
        }
    }

    /**
     * The express check comes first; any other info is cast to feed info and split by whether it
     * supplies a media view.
     */
    private int getAdType(ADJgNativeAdInfo nativeAdInfo) {
        if (nativeAdInfo.isNativeExpress()) {
            return ITEM_VIEW_TYPE_EXPRESS_AD;
        } else {
            if (((ADJgNativeFeedAdInfo) nativeAdInfo).hasMediaView()) {
                return ITEM_VIEW_TYPE_NATIVE_AD_HAS_MEDIA_VIEW;
            }
            return ITEM_VIEW_TYPE_NATIVE_AD;
        }
    }

    /**
     * Host callbacks; onAdClose fires both for the SDK close and for the close button added in
     * setDataWithClose.
     */
    public interface OnSettingAdStatus {
        void onAdReceive();

        void onAdClose();

        void onAdFailed();
    }

    /**
     * 原生广告模板配置
     */
    public static class BeiziNativeConfig {
        /**
         * The key in the native extra map; initSettingAd pairs it with TEMPLATE_TYPE_SMALL_PIC.
         */
        public final static String TEMPLATE_TYPE_KEY = "templateType";
        // 仅大图
        public static final int TEMPLATE_TYPE_ONLY_PIC = 1;
        // 小图
        public static final int TEMPLATE_TYPE_SMALL_PIC = 4;
    }

    /**
     * Shared binder for self-rendered feed ads: it inflates the layout and fills the icon, text
     * and click views, and subclasses fill only the image or media slot through
     * setImageOrMediaData.
     */
    private static class BaseNativeAdViewHolder {
        public View itemView;
        private RelativeLayout rlAdContainer;
        private ImageView ivIcon;
        private ImageView ivAdTarget;
        private TextView tvTitle;
        private TextView tvDesc;
        private TextView tvAdType;
        private ImageView ivClose;

        public BaseNativeAdViewHolder(ViewGroup parent, int resId) {
            initView(parent, resId);
        }

        protected void initView(ViewGroup parent, int resId) {
            // Inflates against parent without attaching, then adds the view to the container with
            // width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT).
            itemView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
            mAdParent.addView(itemView, -1, -2);
            // Each layout passed in must contain these ids, because setData uses every one of
            // these views.
            rlAdContainer = itemView.findViewById(R.id.rlAdContainer);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            ivAdTarget = itemView.findViewById(R.id.ivAdTarget);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvAdType = itemView.findViewById(R.id.tvAdType);
            ivClose = itemView.findViewById(R.id.ivClose);
        }

        public void setData(Context context, ADJgNativeFeedAdInfo data) {
            // Stops binding when the ad has already been released, for example after a close that
            // came before binding.
            if (ADJgAdUtil.adInfoIsRelease(data)) {
                return;
            }
            // 设置 video 的监听
            setVideoListener(data);
            // The subclass hook runs before the icon, text and interaction registration.
            setImageOrMediaData(context, data);
            // 图标
            Glide.with(context).load(data.getIconUrl()).into(ivIcon);
            // 广告源标识
            ivAdTarget.setImageResource(data.getPlatformIcon());
            tvTitle.setText(data.getTitle());
            tvDesc.setText(data.getDesc());
            tvAdType.setText(data.getCtaText());
            // Gives the SDK the root view along with the container and the call-to-action text for
            // interaction tracking.
            data.registerViewForInteraction((ViewGroup) itemView, rlAdContainer, tvAdType);
            data.registerCloseView(ivClose);
        }

        protected void setImageOrMediaData(Context context, ADJgNativeFeedAdInfo data) {
        }
    }

    /**
     * Only video ads get a listener, and its callbacks only log under TAG.
     */
    private static void setVideoListener(ADJgNativeAdInfo data) {
        if(data.isVideo()){
            data.setVideoListener(new ADJgNativeVideoListener() {
                @Override
                public void onVideoLoad(ADJgNativeAdInfo adJgNativeAdInfo) {
                    Log.d(TAG, "onVideoLoad.... ");
                }

                @Override
                public void onVideoStart(ADJgNativeAdInfo adJgNativeAdInfo) {
                    Log.d(TAG, "onVideoStart.... ");
                }

                @Override
                public void onVideoPause(ADJgNativeAdInfo adJgNativeAdInfo) {
                    Log.d(TAG, "onVideoPause.... ");
                }

                @Override
                public void onVideoComplete(ADJgNativeAdInfo adJgNativeAdInfo) {
                    Log.d(TAG, "onVideoComplete.... ");
                }

                @Override
                public void onVideoError(ADJgNativeAdInfo adJgNativeAdInfo, ADJgError adJgError) {
                    Log.d(TAG, "onVideoError.... " + adJgError.toString());
                }
            });
        }
    }

    /**
     * 图片
     */
    private class NativeAdViewHolder extends BaseNativeAdViewHolder {
        private ImageView ivImage;

        public NativeAdViewHolder(ViewGroup parent, int resId) {
            super(parent, resId);
            // Looked up after the super constructor, because itemView is assigned only by
            // initView.
            ivImage = itemView.findViewById(R.id.ivImage);
        }

        @Override
        protected void setImageOrMediaData(Context context, ADJgNativeFeedAdInfo data) {
            // Loads the ad's main image URL into ivImage with Glide.
            Glide.with(context).load(data.getImageUrl()).into(ivImage);
        }
    }

    /**
     * MediaView
     */
    private static class NativeAdMediaViewHolder extends BaseNativeAdViewHolder {
        private final FrameLayout flMediaContainer;

        public NativeAdMediaViewHolder(ViewGroup parent, int resId) {
            super(parent, R.layout.item_native_ad_native_ad_media);
            // Holds the media view that the SDK builds for this container.
            flMediaContainer = itemView.findViewById(R.id.flMediaContainer);

        }

        @Override
        protected void setImageOrMediaData(Context context, ADJgNativeFeedAdInfo data) {
            // The SDK creates the media view for flMediaContainer, and ADJgViewUtil then places it
            // inside that container.
            View mediaView = data.getMediaView(flMediaContainer);
            ADJgViewUtil.addAdViewToAdContainer(flMediaContainer, mediaView);
        }
    }

    /**
     * Express
     */
    private class NativeModelAdViewHolder {
        /**
         * The inflated layout, which also serves as the container for the express ad view.
         */
        public View itemView;

        public NativeModelAdViewHolder(ViewGroup parent, int resId) {
            initView(parent, resId);
        }

        protected void initView(ViewGroup parent, int resId) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
            mAdParent.addView(itemView, -1, -2);
        }

        public void setData(ADJgNativeExpressAdInfo data) {
            if (ADJgAdUtil.adInfoIsRelease(data)) {
                return;
            }
            //设置 video 的监听
            setVideoListener(data);

            // The SDK builds the express view for itemView; it is added at full width and wrapped
            // height before render is called on the same container.
            View nativeExpressAdView = data.getNativeExpressAdView((ViewGroup) itemView);
            ADJgViewUtil.addAdViewToAdContainer((ViewGroup) itemView, nativeExpressAdView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 正常渲染
            data.render((ViewGroup) itemView);
        }

        /**
         * Binds the ad the same way setData does, then adds a close button of its own.
         */
        public void setDataWithClose(ADJgNativeExpressAdInfo data) {
            if (ADJgAdUtil.adInfoIsRelease(data)) {
                return;
            }
            //设置 video 的监听
            setVideoListener(data);

            View nativeExpressAdView = data.getNativeExpressAdView((ViewGroup) itemView);
            ADJgViewUtil.addAdViewToAdContainer((ViewGroup) itemView, nativeExpressAdView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 正常渲染
            data.render((ViewGroup) itemView);

            // The close button is 20 dp square (60 px at density 3) and uses RelativeLayout params
            // aligned to the end, and it is added to the shared container rather than to itemView.
            ImageView ivClose = new ImageView(mContext);
            ivClose.setBackgroundResource(R.drawable.icon_close);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            params.width = ADJgDisplayUtil.dp2px(20);
            params.height = ADJgDisplayUtil.dp2px(20);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Matches onAdClose: notify the host, release this ad, then clear the
                    // container, which also removes this button.
                    if (mSettingAdListener != null) {
                        mSettingAdListener.onAdClose();
                    }
                    LogUtils.e("SettingAd", "positive onAdClose");
                    data.release();
                    mAdParent.removeAllViews();
                }
            });
            mAdParent.addView(ivClose, params);
        }
    }
}
