/*
 * Shows a non-cancelable dialog holding a carousel of activity entries, with up to five tappable
 * indicator views below it. onCreate inflates the layout, wires the close view and calls
 * initBanner. initBanner attaches the adapter, builds the indicators and, on each page change,
 * highlights the matching indicator. notifyData swaps in a new list and rebuilds the indicators,
 * so it must be called only after onCreate has created the adapter. show() also reports a popup
 * exposure event when a name pair was supplied.
 */
package com.velleno.p6slite.mall.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;
import com.velleno.p6slite.R;
import com.velleno.p6slite.mall.adapter.ActivityAdapter;
import com.velleno.p6slite.model.obsreturn.OBS_ACTIVE_HOME;
import com.velleno.p6slite.umeng.qtconfig.CommonEventUtil;
import com.velleno.p6slite.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;

public class AcitivtiesDialog extends Dialog {
    private Context mContext;
    private View dialogContent;

    /**
     * Must be non-null by the time onCreate runs, because initBanner reads its size without a null
     * check; the one-argument constructor leaves it null.
     */
    private List<OBS_ACTIVE_HOME.DataBean.EntriesBean> list;
    HashMap<Long, Boolean> map = new HashMap<>();
    /**
     * first and second are passed as the two names in both exposure events in show(); when this is
     * null, no event is reported.
     */
    private Pair<String, String> pairName;

    private String pageName;
    private Banner banner;
    private LinearLayout ll_indicator;
    private ActivityAdapter mActivityAdapter;
    private ClickOpenObsActiListener mListener;

    public AcitivtiesDialog(Context context) {
        super(context);
    }

    public AcitivtiesDialog(Context context, List<OBS_ACTIVE_HOME.DataBean.EntriesBean> list) {
        super(context);
        this.list = list;
        mContext = context;
    }

    public void setListener(ClickOpenObsActiListener listener) {
        mListener = listener;
    }


    public AcitivtiesDialog(Context context, List<OBS_ACTIVE_HOME.DataBean.EntriesBean> list, String pageName, Pair<String, String> pairName) {
        this(context, list);
        this.pairName = pairName;
        this.pageName = pageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_activities);
        findViewById(R.id.layout_close_obs_acti_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialogContent = findViewById(R.id.dialog_content);
        banner = findViewById(R.id.banner);
        ll_indicator = findViewById(R.id.ll_indicator);
        // The back key and outside taps do not dismiss the dialog, so the close view is the only
        // way out.
        setCancelable(false);
        initBanner();
    }

    private void initBanner() {
        mActivityAdapter = new ActivityAdapter(mContext, list, mListener);
        banner.setAdapter(mActivityAdapter);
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
                // Only indicators 0 to 4 exist, so any position above 5 is highlighted as the last
                // one; for example, page 7 gives indicator 4, while page 3 stays 3.
                if (position > 5) {
                    truePosition = 4;
                } else {
                    truePosition = position;
                }
                setSelect(truePosition);
                modifyHomeTipInfo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 展示tab
     */
    private void setSelect(int id) {
        // This runs to the list size, but there are at most five indicator children; getChildAt
        // returns null past the last child, and those indices are skipped.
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

    /**
     * Uses mActivityAdapter, which exists only after onCreate has run initBanner.
     */
    public void notifyData(List<OBS_ACTIVE_HOME.DataBean.EntriesBean> list) {
        this.list = list;
        mActivityAdapter.setDatas(list);
        mActivityAdapter.notifyDataSetChanged();
        initIndicator();
    }

    private void initIndicator() {
        // With fewer than two entries no indicators are built, and any views already in the row
        // are left as they are.
        if (list == null || list.size() < 2) {
            return;
        }
        ll_indicator.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // Caps the row at five indicators, indices 0 to 4, however long the list is.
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

            // The tag holds i + 1, and the click handler passes it straight to setCurrentItem, so
            // indicator 0 requests banner item 1.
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
     * Does nothing if onCreate has not yet assigned the banner.
     */
    public void destroyBanner() {
        if (banner != null) {
            banner.destroy();
        }
    }

    private void modifyHomeTipInfo(int position) {
    }

    @Override
    public void show() {
        super.show();
        // This runs after super.show(), so onCreate has already bound dialogContent. The exposure
        // callback reports a second event with the same names.
        if (pairName != null && dialogContent != null) {
            CommonEventUtil.popupExpEvent(dialogContent, pairName.first, pageName, pairName.second, null, new QTExposureConfig.Builder().setCallback(view -> {
                CommonEventUtil.customExpPopupEvent(pairName.first, pageName, pairName.second, null);
            }).build());
        }
    }

    /**
     * Handed to the adapter when initBanner runs, so a listener set by setListener after onCreate
     * does not reach the adapter.
     */
    public interface ClickOpenObsActiListener {
        void onClick(OBS_ACTIVE_HOME.DataBean.EntriesBean bean, String link);
    }
}
