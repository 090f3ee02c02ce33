// Stand-in for the JiGuang JGSSP ad SDK (not served): a delivered self-rendered native ad.
package cn.jiguang.jgssp.ad.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public interface ADJgNativeFeedAdInfo extends ADJgNativeAdInfo {
    String getTitle();

    String getDesc();

    String getCtaText();

    String getIconUrl();

    String getImageUrl();

    int getPlatformIcon();

    boolean hasMediaView();

    View getMediaView(FrameLayout container);

    void registerViewForInteraction(ViewGroup container, View... clickViews);

    void registerCloseView(ImageView closeView);
}
