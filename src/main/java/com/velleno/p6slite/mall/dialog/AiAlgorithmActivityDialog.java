/*
 * Shows a non-cancelable carousel of picture entries for one chip ID, with up to five tappable
 * indicator views. When the banner opens, and on each later page change, modifyHomeTipInfo sends a
 * request through AlgoApi with the entry's homeId and the chip ID. The map of already-sent homeIds
 * limits this to one request per homeId for the dialog's lifetime. The click listener is captured
 * by the adapter in onCreate, so it must be set before the dialog is shown.
 */
package com.velleno.p6slite.mall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.interfaces.algo.AlgoCallback;
import com.velleno.p6slite.http.manager.AlgoApi;
import com.velleno.p6slite.mall.adapter.AiAlgorithmActivityAdapter;
import com.velleno.p6slite.mall.model.DeviceActivityPage;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;

public class AiAlgorithmActivityDialog extends Dialog {
    private Context mContext;
    /**
     * Sent with every modifyHomeTipInfo request and given to the constructor.
     */
    private String chipID = "";

    /**
     * Records homeIds whose request has been sent; the only value ever stored is true.
     */
    HashMap<Long, Boolean> map = new HashMap<>();

    /**
     * Must be non-null with one entry per banner page, because modifyHomeTipInfo indexes it by
     * page position.
     */
    protected List<DeviceActivityPage.PictureData> list;
    private Banner banner;
    private LinearLayout ll_indicator;
    private AiAlgorithmActivityAdapter mActivityAdapter;
    private ClickOpenObsActiListener mListener;

    public AiAlgorithmActivityDialog(Context context, List<DeviceActivityPage.PictureData> list, String chipId) {
        super(context);
        this.list = list;
        mContext = context;
        this.chipID = chipId;
    }

    public void setListener(ClickOpenObsActiListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_activities);
        findViewById(R.id.layout_close_obs_acti_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        banner = findViewById(R.id.banner);
        ll_indicator = findViewById(R.id.ll_indicator);
        // The back key and outside taps do not dismiss the dialog; only the close view does.
        setCancelable(false);
        initBanner();
    }

    private void initBanner() {
        mActivityAdapter = new AiAlgorithmActivityAdapter(mContext, list, mListener);
        banner.setAdapter(mActivityAdapter);
        // The first entry is reported directly here, but only when the list is non-empty.
        if (list.size() > 0) {
            modifyHomeTipInfo(0);
        }
        initIndicator();
        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int truePosition;
                // Clamps to the last of the five indicators; for example, page 6 highlights
                // indicator 4.
                if (position > 5) {
                    truePosition = 4;
                } else {
                    truePosition = position;
                }
                setSelect(truePosition);
                // Receives the raw position, not the clamped one, because it indexes the list
                // itself.
                modifyHomeTipInfo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void modifyHomeTipInfo(int position) {
        // position must be a valid list index, or get throws.
        DeviceActivityPage.PictureData oneBean = list.get(position);
        long id = 0;
        // A null entry is reported under id 0, so all null entries share one key and one request.
        if (oneBean != null)
            id = oneBean.homeId;
        // For example, selecting pages 0, 1 and then 0 again sends requests for the homeIds of
        // pages 0 and 1 only; the revisit returns here.
        if (map.containsKey(id) && map.get(id).booleanValue()) {
            return;
        }
        // The id is marked before the request is sent and the callback does nothing, so an id is
        // not sent again whatever the result.
        map.put(id, true);
        AlgoApi.modifyHomeTipInfo(mContext, id, chipID, new AlgoCallback() {
            @Override
            public void onSuccess(String result) {
            }
        });
    }


    /**
     * 展示tab
     */
    private void setSelect(int id) {
        // getChildAt returns null for indices past the last indicator, and those indices are
        // skipped.
        for (int i = 0; i < list.size(); i++) {
            View child = ll_indicator.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (i == id) {
                child.setBackground(mContext.getResources().getDrawable(R.drawable.banner_select_bg));
            } else {
                child.setBackground(mContext.getResources().getDrawable(R.drawable.link_custom_dialog_bg));
            }
        }
    }

    private void initIndicator() {
        // With fewer than two pictures no indicators are built, and the row keeps whatever it
        // already held.
        if (list == null || list.size() < 2) {
            return;
        }
        ll_indicator.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Stops after index 4, so no more than five indicators exist.
            if (i > 4) {
                break;
            }
            View view = new View(mContext);
            //初始化指示器
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ScreenUtils.dip2px(mContext, 40f), ScreenUtils.dip2px(mContext, 45f));
            params.setMargins(ScreenUtils.dip2px(mContext, 6f), 0, ScreenUtils.dip2px(mContext, 6f), 0);
            view.setLayoutParams(params);
            if (i == 0) {
                //默认选中第一张图
                view.setBackground(mContext.getResources().getDrawable(R.drawable.banner_select_bg));
            } else {
                view.setBackground(mContext.getResources().getDrawable(R.drawable.link_custom_dialog_bg));
            }

            // Stores i + 1, which the click handler passes to setCurrentItem.
            view.setTag(i + 1);
            //小圆点绑定点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换时先暂停轮播
                    banner.stop();
                    int id = (int) v.getTag();
                    banner.setCurrentItem(id);
                    //启动轮播，会重新计时
                    banner.start();
                }
            });
            ll_indicator.addView(view);
        }
    }

    /**
     * Does nothing when onCreate has not yet assigned the banner.
     */
    public void destroyBanner() {
        if (banner != null) {
            banner.destroy();
        }
    }

    /**
     * Receives the chip ID, an app name and a URL; it reaches the adapter only if set before
     * onCreate.
     */
    public interface ClickOpenObsActiListener {
        void onClick(String chipID, String appName, String url);
    }
}
